/*
 * Hosts a remote user's video that native code renders into this surface, tracks which view owns
 * each user's preview, and detects double taps. A static map from user ID to view lets one view
 * per user be the previewing one. setPreview(true) claims that slot and, if the surface exists,
 * creates, resumes and positions native video. setPreview(false) tells listeners at once, then
 * after one second frees the slot and pauses the video, unless a new request cancels the delay.
 * When a previewing view's surface is created again, the native video is created again for it.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.galratra.android.span.ActionCallback;
import com.galratra.android.utils.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class RemoteVideoSurface extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;

    // 用户ID到正在预览的视图
    private static HashMap<Long, RemoteVideoSurface> userVideoSurfaceMap = new HashMap<>();

    /**
     * Per-instance and grows by "." plus the user name on each call to the public createVideo.
     */
    private String TAG = "RemoteVideoSurface";

    // 默认视频16:9
    public static double remoteVideoAspectRatio = 16 * 1.0 / 9;

    /**
     * Width-to-height ratio of the incoming video, 4:3 until updateVideoParam or setVideoSize
     * replaces it; 0 when the height is 0.
     */
    public double phoneRemoteVideoAspectRatio = 4 * 1.0 / 3;

    public int mVideoHeight;
    public int mVideoWidth;
    public int mFrameRate, mBitrate, mEncoderId;

    /**
     * Bundle keys read by updateVideoParam.
     */
    public static final String VideoParam_Key_FrameRate = "nFrameRate";
    public static final String VideoParam_Key_Bitrate = "nBitrate";
    public static final String VideoParam_Key_EncoderID = "nEncoderID";
    public static final String VideoParam_Key_Width = "dwWidth";
    public static final String VideoParam_Key_Height = "dwHeight";


    /**
     * -1 means no user or media is assigned; removeVideo restores these values.
     */
    private long videoUserID = -1;
    private int videoMediaID = -1;
    private boolean isSurfaceCreated;
    private Rect mRect;
    private MotionEvent mPreviousDownEvent;
    /**
     * Milliseconds between setPreview(false) and the actual cancelPreview.
     */
    private static final long DEFAULT_DELAY_CANCEL = 1000;

    /**
     * Uptime stamps of the last two ACTION_DOWN events, oldest at index 0, used by isDoubleClick.
     */
    private long[] mHits;
    private int touchSlop;
    private ActionCallback mDoubleClickListener;


    public RemoteVideoSurface(Context context) {
        this(context, null);
    }

    public RemoteVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(this);

        setClickable(true);
        mHits = new long[2];
        touchSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
        mRect = new Rect();
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        isSurfaceCreated = true;
        boolean previewing = isPreviewing();
        LogUtil.logDebug(TAG, "surfaceCreated ,videoUserID = " + videoUserID + " ,isPreviewing = " + previewing + Thread.currentThread().getName());
        // A preview requested before the surface existed skipped native creation in
        // requestPreview, so it is done here once the surface is ready.
        if (previewing) {
            createVideo(videoUserID, videoMediaID);
            refreshVideoView();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        boolean previewing = isPreviewing();
        LogUtil.logDebug(TAG, "surfaceChanged ,videoUserID = " + videoUserID + " ,isPreviewing = " + previewing + Thread.currentThread().getName());
        // Only the owning view pushes its new bounds to the native renderer.
        if (previewing) {
            setPos();
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Only the flag changes; the native video is neither removed nor paused here.
        isSurfaceCreated = false;
        LogUtil.logDebug(TAG, "surfaceDestroyed ,videoUserID = " + videoUserID + Thread.currentThread().getName());
    }

    private void setPos() {
        // getLeft/getTop/getRight/getBottom are this view's bounds within its parent, not screen
        // coordinates.
        mRect.set(getLeft(), getTop(), getRight(), getBottom());
        LogUtil.logDebug(TAG, "setPos");
        // Before layout the bounds are zero-sized, and such a rect is not sent to native code.
        if (isRectValid(mRect)) {
            native_setVideoPos(videoUserID, videoMediaID, mRect);
            LogUtil.logDebug(TAG, "native_setVideoPos mRect = " + mRect.left + " " + mRect.right + " " + mRect.top + " " + mRect.bottom);
        }
    }

    private boolean isRectValid(Rect rect) {
        // True only for a non-null rect with positive width and height; (0,0,0,0) gives false.
        return !(rect == null || !(rect.right > rect.left && rect.bottom > rect.top));
    }

    public void clearCurrentContent() {
        Canvas canvas = null;
        try {
            // lockCanvas returns null when the surface is not available, in which case nothing is
            // cleared.
            canvas = holder.lockCanvas();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (canvas != null) {
            try {
                Paint paint = new Paint();
                // CLEAR mode sets every pixel to fully transparent rather than painting a color.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(paint);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    try {
                        // Every successful lockCanvas must be paired with unlockCanvasAndPost, so
                        // this runs even if drawing throws.
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * Only records the IDs and extends the log tag, and returns false; the native video is created
     * later by requestPreview or surfaceCreated.
     */
    public boolean createVideo(String user, long userID, int nMediaID) {
        TAG = TAG + "." + user;
        LogUtil.logDebug(TAG, "createVideo-videoUserID = " + userID + " videoMediaID = " + nMediaID);
        videoUserID = userID;
        videoMediaID = nMediaID;
        return false;
    }

    private boolean createVideo(long userID, int videoMediaID) {
        LogUtil.logDebug(TAG, "createVideo-videoUserID = " + userID + " videoMediaID = " + videoMediaID);
        return native_createVideo(userID, videoMediaID, this);
    }

    public void removeVideo() {
        LogUtil.logDebug(TAG, "removeVideo-videoUserID = " + videoUserID + " videoMediaID = " + videoMediaID);
        native_removeVideo(videoUserID, videoMediaID, this);
        videoUserID = -1;
        videoMediaID = -1;
    }


    public void resetVideoView(long userID, int videoMediaID) {
        LogUtil.logDebug(TAG, "resetVideoView-videoUserID = " + userID + " videoMediaID = " + videoMediaID);
        videoUserID = userID;
        this.videoMediaID = videoMediaID;
        native_resetVideoView(userID, videoMediaID, this);
    }


    public void refreshVideoView() {
        LogUtil.logDebug(TAG, "refreshVideoView-videoUserID = " + videoUserID + " videoMediaID = " + videoMediaID);
        // Rebinds native video to this surface with the stored IDs and then resumes it, since the
        // third argument 0 means not paused.
        native_resetVideoView(videoUserID, videoMediaID, this);
        native_pauseVideo(videoUserID, videoMediaID, 0);
    }

    public void pauseVideo() {
        LogUtil.logDebug(TAG, "pauseVideo-videoUserID = " + videoUserID + " videoMediaID = " + videoMediaID);
        native_pauseVideo(videoUserID, videoMediaID, 1);
    }

    public void restartVideo() {
        LogUtil.logDebug(TAG, "restartVideo-videoUserID = " + videoUserID + " videoMediaID = " + videoMediaID);
        native_pauseVideo(videoUserID, videoMediaID, 0);
    }


    public long getVideoUserId() {
        return videoUserID;
    }


    public void setVideoUserId(long userId) {
        this.videoUserID = userId;
    }

    public void setVideoMediaID(int videoMediaID) {
        this.videoMediaID = videoMediaID;
    }

    public int getVideoMediaID() {
        return videoMediaID;
    }

    private boolean isDoubleClick(MotionEvent ev) {
        // Shifts the stamps left and appends the current time, so mHits always holds the two most
        // recent downs.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mPreviousDownEvent == null) {
            // MotionEvent.obtain makes a copy, since the framework may reuse the event object
            // after dispatch.
            mPreviousDownEvent = MotionEvent.obtain(ev);
        }
        // Downs at 1000 ms and 1200 ms leave mHits as {1000, 1200}, and 1000 >= 1200 - 300, so the
        // second down counts if it lands within the double-tap slop of the first.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 300)) {
            int deltaX = (int) ev.getX() - (int) mPreviousDownEvent.getX();
            int deltaY = (int) ev.getY() - (int) mPreviousDownEvent.getY();
            if (deltaX * deltaX + deltaY * deltaY < touchSlop * touchSlop) {
                mPreviousDownEvent.recycle();
                mPreviousDownEvent = null;
                return true;
            }
        } else {
            // Too slow for a double tap, so this down becomes the reference for the next one; a
            // quick but distant second down keeps the old reference.
            mPreviousDownEvent = MotionEvent.obtain(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Only ACTION_DOWN is examined. Returning false means this view does not take the rest of
        // the gesture unless a double tap fired.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isDoubleClick(event) && mDoubleClickListener != null) {
                    mDoubleClickListener.onAction();
                    handled = true;
                }
        }
        return handled;
    }

    public void setOnDoubleClickListener(ActionCallback listener) {
        mDoubleClickListener = listener;
    }

    public void updateVideoParam(Bundle bundle) {
        if(bundle!=null){
            LogUtil.logDebug(TAG, "user = " + ",nFrameRate =" + bundle.getInt(VideoParam_Key_FrameRate) + ",nBitrate =" + bundle
                    .getInt(VideoParam_Key_Bitrate) + ",nEncoderID =" + bundle.getInt(VideoParam_Key_EncoderID) + ",dwWidth =" + bundle
                    .getInt(VideoParam_Key_Width) + ",dwHeight =" + bundle.getInt(VideoParam_Key_Height));
            mVideoHeight = bundle.getInt(VideoParam_Key_Height);
            mBitrate = bundle.getInt(VideoParam_Key_Bitrate);
            mFrameRate = bundle.getInt(VideoParam_Key_FrameRate);
            mEncoderId = bundle.getInt(VideoParam_Key_EncoderID);
            mVideoWidth = bundle.getInt( VideoParam_Key_Width);
            // Bundle.getInt returns 0 for a missing key, so absent sizes end up as ratio 0; a
            // 1280x720 video gives 1280 / 720 ≈ 1.78.
            phoneRemoteVideoAspectRatio = mVideoHeight == 0 ? 0 : mVideoWidth * 1.0 / mVideoHeight;
            LogUtil.logDebug(TAG, "phoneRemoteVideoAspectRatio = " + phoneRemoteVideoAspectRatio);
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoHeight = height;
        mVideoWidth = width;
        phoneRemoteVideoAspectRatio = mVideoHeight == 0 ? 0 : mVideoWidth * 1.0 / mVideoHeight;
    }

    /**
     * Static listener list shared by all views; created on the first add and set back to null by
     * removePreviewListeners.
     */
    private static LinkedList<RemoteVideoView.VideoSurfaceCallback> mPreviewListeners;

    public static void removeAllVideos() {
        native_removeAllVideos();
    }

    /**
     * 请求预览
     */
    private void requestPreview() {
        // Cancels a pending delayed cancel, so turning preview off and quickly on again never
        // pauses the video.
        removeCallbacks(mCancelPreviewRunnable);
        boolean previewing = isPreviewing();
        LogUtil.logDebug(TAG, "requestPreview videoUserID = " + videoUserID + " isPreviewing = " + previewing + " isSurfaceCreated = " + isSurfaceCreated);
        // Already owning the user means nothing happens, and listeners are not notified again.
        if (!previewing) {
            // The map is claimed even without a surface, so surfaceCreated later sees this view as
            // previewing and creates the video.
            userVideoSurfaceMap.put(videoUserID, this);
            if (isSurfaceCreated) {
                // 调用底层创建并播放
                createVideo(videoUserID, videoMediaID);
                refreshVideoView();
                setPos();
            }
            notifyPreview(getHolder(), videoUserID);
            LogUtil.logDebug(TAG, "requestPreview success");
        }
    }

    private Runnable mCancelPreviewRunnable;

    /**
     * 异步请求取消预览
     */
    private void cancelPreviewDelay() {
        // getHandler is null while the view is detached; then no cancel is scheduled and only the
        // listeners are notified.
        Handler mainLooperHandler = getHandler();
        if (mainLooperHandler != null) {
            // One Runnable is reused so removeCallbacks here and in requestPreview can match the
            // posted instance.
            if (mCancelPreviewRunnable == null) {
                mCancelPreviewRunnable = new Runnable() {
                    @Override
                    public void run() {
                        cancelPreview();
                    }
                };
            }
            mainLooperHandler.removeCallbacks(mCancelPreviewRunnable);
            mainLooperHandler.postDelayed(mCancelPreviewRunnable, DEFAULT_DELAY_CANCEL);
        }

        // Listeners are told at once, not after the delay.
        notifyCancelPreview(getHolder(), videoUserID);
    }

    private void cancelPreview() {
        boolean previewing = isPreviewing();
        LogUtil.logDebug(TAG, "cancelPreview videoUserID = " + videoUserID + " isPreviewing = " + previewing + " isSurfaceCreated = " + isSurfaceCreated);
        // Another view may have claimed this user during the delay; then isPreviewing is false and
        // this view leaves the map and the video alone.
        if (previewing) {
            userVideoSurfaceMap.remove(videoUserID);
            // The native video is paused, not removed, so a later request can resume it.
            pauseVideo();
            LogUtil.logDebug(TAG, "cancelPreview success");
        }
    }

    public boolean isPreviewing() {
        // Compares identity with the map entry; a user with no entry gives null and so false.
        return this == userVideoSurfaceMap.get(videoUserID);
    }

    /**
     * 请求或取消预览
     */
    public void setPreview(boolean state) {
        if (state) {
            requestPreview();
        } else {
            // 延时取消预览
            cancelPreviewDelay();
        }
    }

    public static void addPreviewListener(RemoteVideoView.VideoSurfaceCallback callback) {
        if (mPreviewListeners == null) {
            mPreviewListeners = new LinkedList<>();
        }
        // Duplicates, judged by equals, are added only once.
        if (!mPreviewListeners.contains(callback)) {
            mPreviewListeners.add(callback);
        }
    }

    public static void removePreviewListener(RemoteVideoView.VideoSurfaceCallback callback) {
        if (mPreviewListeners != null && mPreviewListeners.contains(callback)) {
            mPreviewListeners.remove(callback);
        }
    }

    public static void removePreviewListeners() {
        if (mPreviewListeners != null) {
            mPreviewListeners.clear();
            mPreviewListeners = null;
        }
    }

    private static void notifyPreview(SurfaceHolder holder, long userId) {
        if (mPreviewListeners != null) {
            for (RemoteVideoView.VideoSurfaceCallback listener : mPreviewListeners) {
                if (listener != null) {
                    listener.onSurfaceCreated(holder, userId);
                }
            }
        }
    }

    private void notifyCancelPreview(SurfaceHolder holder, long userId) {
        if (mPreviewListeners != null) {
            for (RemoteVideoView.VideoSurfaceCallback listener : mPreviewListeners) {
                if (listener != null) {
                    listener.onSurfaceDestroyed(holder, userId);
                }
            }
        }
    }

    private static native boolean native_removeAllVideos();

    private native boolean native_setVideoPos(long userID, int nMediaID, Rect rect);

    private native boolean native_createVideo(long userID, int nMediaID, SurfaceView videoSurface);

    private native void native_resetVideoView(long userID, int nMediaID, SurfaceView videoSurface);

    private native boolean native_removeVideo(long userID, int nMediaID, SurfaceView videoSurface);

    /**
     * bPause is 1 to pause and 0 to resume, as pauseVideo and restartVideo pass.
     */
    private native boolean native_pauseVideo(long userID, int nMediaID, int bPause);

    public static native Bundle native_getVideoParam(long userID);

    public static native Bundle native_checkVideoParam(long userID);
}
