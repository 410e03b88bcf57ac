/*
 * Lets the user pick a square part of a preview by dragging and pinching a frame over it, and
 * sends the frame's zoom and position through SocketHelper.setZoomCamera. onCreate sizes the
 * preview to the screen width, then restores and sends the zoom and position saved in AppState.
 * ZoomTouchListener turns one-finger drags into moveFrame and two-finger pinches into doZoom, and
 * snaps zoom to tens with selectStatusIcons when a finger lifts. During a drag FrameSyncThread
 * sends the position every 50 ms; lifting the last finger sends the final values, and going back
 * saves them to AppState. Positions travel as 1/10000 of the preview size, and zoom as a
 * percentage.
 */
package com.galratra.android.activities;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.CropImageView;
import com.google.firebase.perf.metrics.AppStartTrace;

public class DisplayRangeSetActivity extends EZLoginUserBaseActivity {

    /**
     * Filled with the display size in onCreate; only its width is used, to size the square
     * preview.
     */
    private final Point screenSize = new Point();
    /**
     * Used as 10 / 20, it makes the smallest frame half the preview side, which keeps the computed
     * zoom ratio at about 200 or below.
     */
    private final float zoomStepDp = 10;
    /**
     * Compared directly with touch coordinates in pixels: moves of 4 or less on both axes are
     * ignored.
     */
    private final float moveSlopDp = 4;
    /**
     * Divides the diagonal range in loadStatusIcons and the zoom gap in onResume.
     */
    private final float zoomStepFactor = 10;
    private final int zoomMinSize = 50;
    private final int zoomMaxSize = 200;
    private final int zoomDefaultSize = 100;
    /**
     * Sends the frame position every 50 ms during a drag; setFrameMoving replaces it only when it
     * is absent or no longer alive.
     */
    private FrameSyncThread moveThread;
    /**
     * Read by FrameSyncThread on its own thread; the touch listener changes it through
     * setFrameMoving.
     */
    private boolean frameMoving = false;
    /**
     * Frame position in 1/10000 of the preview size, as sent to setZoomCamera and stored in
     * AppState.progress and minProgress.
     */
    private int contentX = 0;
    private int contentY = 0;
    /**
     * Zoom percentage last sent; a frame as large as the preview is 100.
     */
    private int zoom;
    private double frameDiagonal = 1;
    /**
     * Frame position and size in preview pixels; the preview is square and the zoom code keeps
     * height and width equal.
     */
    private int frameX = 0;
    private int frameY = 0;
    private int frameHeight = 0;
    private int frameWidth = 0;
    private int minFrameHeight = 0;
    private int minFrameWidth = 0;
    private double minDiagonal = 0;

    @BindView(R.id.displayrangeset_back)
    ImageButton displayrangesetBack;
    @BindView(R.id.displayrangeset_preview)
    CropImageView previewImage;
    @BindView(R.id.displayrangeset_preview_container)
    RelativeLayout previewContainer;

    private ViewGroup.LayoutParams previewParams;
    /**
     * Set in onResume to (100 - 50) / 10 = 5; adding it before rounding down to tens in
     * selectStatusIcons rounds to the nearest ten instead.
     */
    private int zoomBase;
    private double touchDistance = 0;
    /**
     * Parsed from AppState's resolution text in onCreate; both stay 0 unless the text splits into
     * exactly two parts.
     */
    private int deviceWidth, deviceHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.DisplayRangeSetActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_range_set);
        ButterKnife.bind(this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(screenSize);

        if (AppState.getA2Info() != null) {
            LogUtil.logDebug("DisplayRangeSetActivity", "进入调整A2显示区域界面，\n 当前A2分辨率：getResolution = " + AppState.getA2Info().getResolution());
            String resolution = AppState.getA2Info().getResolution();
            // Split on a literal asterisk, escaped because split takes a regex: "1920*1080" gives
            // 1920 and 1080. A non-numeric part makes Integer.valueOf throw NumberFormatException.
            String[] arr = resolution.split("\\*");
            if (arr.length == 2) {
                deviceWidth = Integer.valueOf(arr[0]);
                deviceHeight = Integer.valueOf(arr[1]);
            }
            LogUtil.logDebug("DisplayRangeSetActivity", "a2Width = " + deviceWidth + ",a2Height = " + deviceHeight);
        }
        // Sizes the preview before the saved frame is restored, since startRefresh divides by
        // previewParams.
        updateTimeZone();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.DisplayRangeSetActivity");
        super.onResume();
        zoomBase = (int) ((zoomDefaultSize - zoomMinSize) / zoomStepFactor);
    }

    private void updateTimeZone() {
        updateNetworkStatus();
        startRefresh();
    }

    private void startRefresh() {

        // Saved state as written by stopRefresh: progress holds x, minProgress holds y, and
        // maxProgress holds zoom.
        contentX = AppState.progress;
        contentY = AppState.minProgress;
        zoom = AppState.maxProgress;
        // Converts back to pixels: x 2500 in a 984 px preview gives 2500 * 984 / 10000 = 246.
        frameX = contentX * previewParams.width / 10000;
        frameY = contentY * previewParams.height / 10000;
        previewImage.setContentXY(frameX, frameY);
        // Frame size is the preview size scaled by 100/zoom; zoom 200 on 1000 px gives 500.
        frameHeight = (previewParams.height * 100 / zoom);
        frameWidth = (previewParams.width * 100 / zoom);
        // setContentSize takes height first, then width.
        previewImage.setContentSize(frameHeight, frameWidth);
        // Pulls the restored frame back inside the preview if the saved position no longer fits at
        // this size.
        clampFrame();
        // Sends the restored zoom and position through SocketHelper straight away.
        getSignalIcon(zoom);
        LogUtil.logDebug("DisplayRangeSetActivity", "restoreRangeFrameSizePosition zoom: " + zoom + " x " + contentX + " y " + contentY);
    }

    private void stopRefresh() {
        // readRangePosition turns the current pixel frame into 1/10000 units before they are
        // stored.
        AppState.maxProgress = zoom;
        readRangePosition();
        AppState.progress = contentX;
        AppState.minProgress = contentY;
        LogUtil.logDebug("DisplayRangeSetActivity", "saveRangeFrameSizePosition zoom: " + zoom + " x " + contentX + " y " + contentY);
    }

    private void updateNetworkStatus() {

        // The preview becomes a square of the screen width minus 16 dp on each side; a 1080 px
        // screen at 3 px per dp gives 1080 - 96 = 984.
        previewParams = previewImage.getLayoutParams();
        int px = AppUtils.dipToPx(this, 16);
        int size = screenSize.x - px * 2;
        previewParams.height = size;
        previewParams.width = size;

        // The smallest frame is half the side: 984 * 10 / 20 = 492.
        minFrameHeight = (int) (previewParams.height * zoomStepDp / 20.0F);
        minFrameWidth = (int) (previewParams.width * zoomStepDp / 20.0F);
        // For a 984 px square the diagonals are about 1391.6 and 695.8, which gives
        // loadStatusIcons a threshold of (1391.6 - 695.8) / 10 = 69.
        frameDiagonal = Math.sqrt(previewParams.height * previewParams.height + previewParams.width * previewParams.width);
        minDiagonal = Math.sqrt(minFrameHeight * minFrameHeight + minFrameWidth * minFrameWidth);
        previewImage.setLayoutParams(previewParams);
        // The frame starts as the full preview, i.e. zoom 100, until startRefresh applies the
        // saved values.
        previewImage.setContentSize(previewParams.height, previewParams.width);
        frameHeight = previewParams.height;
        frameWidth = previewParams.width;
        loadStatusIcons();
    }

    private void loadStatusIcons() {
        // The threshold only gates pinch handling: when the diagonals differ by less than 10 it is
        // 0, and two-finger zoom is off.
        final ZoomTouchListener zoomTouchListener = new ZoomTouchListener((int) ((frameDiagonal - minDiagonal) / zoomStepFactor));
        previewContainer.setOnTouchListener(zoomTouchListener);
    }

    @OnClick({R.id.displayrangeset_back
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.displayrangeset_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saves to AppState before the activity finishes, so the next opening restores the same
        // frame.
        stopRefresh();
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }


    private void doZoom(double dist) {
        int zoomDiff;
        LogUtil.logDebug("DisplayRangeSetActivity", "doZoom:  dist = " + dist);

        // The spacing change is treated as a square's diagonal and turned into a side length: +100
        // px gives sqrt(100 * 100 / 2) = 70, and -100 gives -70.
        if (dist > 0) {
            zoomDiff = (int) Math.sqrt(dist * dist / 2);
        } else {
            zoomDiff = -(int) Math.sqrt(dist * dist / 2);
        }
        LogUtil.logDebug("DisplayRangeSetActivity", "doZoom: diffLen = " + zoomDiff);

        // The new side is held between the smallest frame and the full preview: a frame of 984
        // with a change of -70 becomes 914.
        int height = Math.max(minFrameHeight, Math.min(previewParams.height, zoomDiff + frameHeight));
        int diff = height - frameHeight;
        frameHeight = height;
        frameWidth = height;
        if (diff != 0) {
            previewImage.setContentSize(frameHeight, frameWidth);
            // Shifting by half the size change keeps the frame centred: shrinking by 70 moves it
            // 35 right and 35 down.
            moveFrame(-diff / 2, -diff / 2);
            //修订10的倍数
            int zoomNew = computeZoomRatio() / 10 * 10;
            int zoomOld = zoom / 10 * 10;

            // Zoom is sent only when the ratio crosses a ten, so going from 100 to 107 sends
            // nothing and reaching 140 sends 140. To go down, the ratio must fall more than ten
            // below the last sent value, and zoom is then set one ten above the new reading: sent
            // 140 and read 120 gives 130.
            if (zoomNew > zoomOld) {
                zoom = zoomNew;
                //放大
                getSignalIcon(zoom);
            } else if (zoomNew < zoomOld - 10) {
                zoom = zoomNew + 10;
                getSignalIcon(zoom);
            }
        }
    }

    private void selectStatusIcons() {

        //修订10的倍数
        int newZoomWithBase = (computeZoomRatio() + zoomBase) / 10 * 10;

        // The frame is resized to match the snapped zoom, 984 * 100 / 150 = 656, then clamped and
        // recentred as in doZoom.
        int newHeight = (previewParams.height * 100 / newZoomWithBase);

        int height = Math.max(minFrameHeight, Math.min(previewParams.height, newHeight));
        int diff = height - frameHeight;
        frameHeight = height;
        frameWidth = height;
        if (diff != 0) {
            previewImage.setContentSize(frameHeight, frameWidth);
            moveFrame(-diff / 2, -diff / 2);
        }
        // Sends only when the snapped value differs from the last zoom.
        if (zoom != newZoomWithBase) {
            zoom = newZoomWithBase;
            getSignalIcon(newZoomWithBase);
        }
    }

    // Frame position in units of 1/10000 of the preview size
    private void readRangePosition() {
        // frameX 246 in a 984 px preview gives 246 * 10000 / 984 = 2500.
        contentX = frameX * 10000 / previewParams.width;
        contentY = frameY * 10000 / previewParams.height;
    }

    private int computeZoomRatio() {
        // A full-size frame gives 100 and a half-size frame gives 200; integer division truncates,
        // so 984 * 100 / 656 = 150.
        return (previewParams.height * 100 / frameHeight);
    }

    private void getSignalIcon(int zoom) {
        LogUtil.logDebug("DisplayRangeSetActivity", "A2缩放, " + zoom);
        readRangePosition();
        // The position is recomputed first, so zoom and position go out together; the result is
        // only logged.
        SocketHelper.getInstance().setZoomCamera(zoom, contentX, contentY, 0, 0, new SocketHelper.Callback2<Boolean>() {
            @Override
            public void onResult(int errorCode, Boolean aBoolean) {

                LogUtil.logDebug("DisplayRangeSetActivity", "设置a2Zoom返回 status = " + errorCode + ", aBoolean = " + (aBoolean == null ? "false" : aBoolean ? "true" : "false"));
            }
        });
    }

    private void moveFrame(int dx, int dy) {
        // Keeps the frame fully inside the preview: width 984, frame 492, x 480 and dx 50 clamp to
        // 492.
        int newX = Math.max(0, Math.min(frameX + dx, previewParams.width - frameWidth));
        int newY = Math.max(0, Math.min(frameY + dy, previewParams.height - frameHeight));

        // CropImageView is updated only when the position actually changes.
        if (frameX != newX || frameY != newY) {
            CropImageView cropImageView = previewImage;
            frameX = newX;
            frameY = newY;
            cropImageView.setContentXY(newX, newY);
        }
    }

    private void sendRangeSettings() {
        readRangePosition();
        SocketHelper.getInstance().setZoomCamera(zoom, contentX, contentY, 0, 0, new SocketHelper.Callback2<Boolean>() {
            @Override
            public void onResult(int errorCode, Boolean aBoolean) {

            }
        });
    }

    public void setFrameMoving(boolean frameMoving) {
        LogUtil.logDebug("DisplayRangeSetActivity", "setFrameMoving frameMoving = " + frameMoving + " isFrameMoving = " + this.frameMoving);
        // Repeated calls with the same value do nothing. A thread starts only on a change to true,
        // and only when none exists or the previous one is new or has ended.
        if (frameMoving != this.frameMoving) {
            this.frameMoving = frameMoving;
            if (frameMoving && (moveThread == null ||
                    moveThread.getState() == Thread.State.NEW ||
                    !moveThread.isAlive())) {
                moveThread = new FrameSyncThread();
                LogUtil.logDebug("DisplayRangeSetActivity", "开启发送移动显示区域线程 a2MoveThread.getState() " + moveThread.getState());
                moveThread.start();
            }
        }
    }

    private void clampFrame() {
        int newX = Math.max(0, Math.min(frameX, previewParams.width - frameWidth));
        int newY = Math.max(0, Math.min(frameY, previewParams.height - frameHeight));
        if (frameX != newX || frameY != newY) {
            CropImageView cropImageView = previewImage;
            frameX = newX;
            frameY = newY;
            cropImageView.setContentXY(newX, newY);
        }
    }


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.DisplayRangeSetActivity");
        super.onStart();
    }

    private class FrameSyncThread extends Thread {
        int lastX, lastY;

        /**
         * Loops until isActive() returns false, not until moving stops; while frameMoving is false
         * it wakes every 50 ms but sends nothing.
         */
        @Override
        public synchronized void run() {
            super.run();
            while (isActive()) {
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readRangePosition();
                // Only changed positions are sent, so a finger held still sends nothing; lastX and
                // lastY start at 0.
                if (frameMoving && (lastX != contentX || lastY != contentY)) {
                    SocketHelper.getInstance().setZoomCamera(zoom, contentX, contentY, 0, 0, new SocketHelper.Callback2<Boolean>() {
                        @Override
                        public void onResult(int errorCode, Boolean aBoolean) {

                        }
                    });
                    lastX = contentX;
                    lastY = contentY;
                }
            }
        }
    }

    /**
     * Routes one-finger drags to moveFrame and two-finger spacing changes to doZoom, snapping zoom
     * when a finger lifts.
     */
    private class ZoomTouchListener implements View.OnTouchListener {
        private double startSpacing = 0;
        private double lastSpacing = 0;
        private int downX = 0, downY = 0;
        private int moveX = 0, moveY = 0;
        private boolean skipNextMove = false;
        private int zoomThreshold;

        ZoomTouchListener(int zoomThreshold) {
            this.zoomThreshold = zoomThreshold;
            LogUtil.logDebug("DisplayRangeSetActivity", " zoomThreshold = " + zoomThreshold);

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer index, so secondary-finger down and up events match
            // their cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    LogUtil.logDebug("DisplayRangeSetActivity", "ACTION_DOWN " + event.getX() + ", " + event.getY());
                    // A touch-down starts the position-sync thread at once.
                    setFrameMoving(true);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    LogUtil.logDebug("DisplayRangeSetActivity", "ACTION_POINTER_DOWN " + event.getX() + ", " + event.getY());
                    // Records the starting spacing for pinch deltas and stops drag syncing while
                    // two fingers are down.
                    lastSpacing = spacing(event);
                    setFrameMoving(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Each move with two or more pointers zooms by the spacing change since the
                    // previous event.
                    if (zoomThreshold > 0 && event.getPointerCount() >= 2) {
                        startSpacing = spacing(event);
                        doZoom(startSpacing - lastSpacing);
                        lastSpacing = startSpacing;
                    } else if (event.getPointerCount() == 1) {
                        moveX = (int) event.getX(0);
                        moveY = (int) event.getY(0);
                        // Only moves past the slop count. The reference point then jumps to the
                        // current touch, so each step is measured from the last one.
                        boolean needUpdatePosition = (Math.abs(moveX - downX) > moveSlopDp) || (Math.abs(moveY - downY) > moveSlopDp);
                        if (needUpdatePosition) {
                            // After a finger lifts, downX and downY may still hold a position from
                            // before the pinch. The first qualifying one-finger move therefore
                            // only resets them instead of moving the frame.
                            if (skipNextMove) {
                                skipNextMove = false;
                            } else {
                                DisplayRangeSetActivity.this.moveFrame(moveX - downX, moveY - downY);
                            }
                            downX = moveX;
                            downY = moveY;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    LogUtil.logDebug("DisplayRangeSetActivity", "ACTION_UP " + event.getX() + ", " + event.getY());
                    setFrameMoving(false);
                    // The final position and zoom are sent once the last finger lifts.
                    DisplayRangeSetActivity.this.sendRangeSettings();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    LogUtil.logDebug("DisplayRangeSetActivity", "ACTION_POINTER_UP " + event.getX() + ", " + event.getY());
                    // At ACTION_POINTER_UP the count still includes the lifting finger, so 2 means
                    // one finger remains and dragging resumes.
                    skipNextMove = true;
                    selectStatusIcons();
                    if (event.getPointerCount() == 2) {
                        setFrameMoving(true);
                    }
                    break;
            }
            // Consuming every event keeps the later move and up events of the gesture coming to
            // this listener.
            return true;
        }

        /**
         * 多点触控计算两点间距离
         */
        double spacing(MotionEvent event) {
            // Distance between the first two pointers; it is called only for events with at least
            // two pointers.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }

    }
}
