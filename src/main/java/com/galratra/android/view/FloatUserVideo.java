/*
 * Shows one room user's video, or their name and an audio-level icon when their video is off, in a
 * small draggable window added straight to the WindowManager. show() picks the user, chooses the
 * video or name area, adds the window once and sizes it through updateVideoLayout. That method
 * derives the window size from a screen fraction and the video aspect ratio, clamps the position
 * to the screen and stores it as screen percentages so later layouts can restore it. Later show()
 * calls for a user with video on go through switchUser, which clears the shown local or remote
 * view and shows the new one. dismiss() removes the window and resets userId, keepPosition and
 * allowClick, so the same instance can be shown again.
 */
package com.galratra.android.view;

import com.galratra.android.R;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.custom.VideoView;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;

import java.util.Locale;

public class FloatUserVideo {
    private ViewGroup rootView;
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;

    /**
     * True from the addView in show() until the removeViewImmediate in dismiss(); it stops a
     * second addView and gates switchUser and the remote video updates.
     */
    private boolean isViewAdded;
    /**
     * In dp; the constructor converts it to the pixel value held in edgeMargin.
     */
    private final int defaultMargin = 5;

    private PreviewClickListener clickListener;
    private VideoTouchListener touchListener;

    private ViewGroup iconContainer;
    private TextView nameText;
    private OldColorCircleView colorCircleView;
    private ViewGroup videoContainer;
    private ProgressBar progressBar;
    private ImageView backgroundView;
    private ImageView switchCamView;
    private RelativeLayout remoteSurfaceContainer;
    private LocalVideoView localVideoView;
    private RemoteVideoView remoteVideoView;
    private ImageView audioEnergyView;

    /**
     * Refreshed from the default display at each layout update, so rotation is picked up there.
     */
    private Point screenSize;
    private int edgeMargin;
    /**
     * Window position as a fraction of the screen size, e.g. x 540 on a 1080 px wide screen is
     * 0.5; -1 means nothing saved yet, so calcWindowCoordinate uses the default corner.
     */
    private float lastXPercent = -1;
    private float lastYPercent = -1;

    /**
     * -1 means no user is shown; dismiss() puts it back to -1.
     */
    private long userId = -1;
    private FloatVideoCallback callback;

    private int videoWidth;
    private int videoHeight;

    /**
     * Bounding box the window size is fitted into: a third of the screen width and a fifth of its
     * height in portrait, the reverse in landscape.
     */
    private int maxVideoWidth;
    private int maxVideoHeight;

    private Context context;
    /**
     * extraTop is a lower bound for a restored y and is added to the default y; extraBottom is
     * added to the default y and to y in updateLayoutPosition.
     */
    private int extraTop;
    private int extraLeft;
    private int extraBottom;
    private boolean unusedFlag = false;
    /**
     * When true, the position is remembered as percentages, the window can be dragged, and width
     * changes keep the right edge in place.
     */
    private boolean keepPosition = true;
    /**
     * A click is forwarded to callback.onViewClick only while this is true.
     */
    private boolean allowClick = false;

    /**
     * Last position and size pushed to the WindowManager; left and top hold x and y, while right
     * and bottom hold width and height rather than edges. updateVideoLayout compares against it to
     * skip updateViewLayout when nothing changed.
     */
    private Rect lastWindowRect = new Rect();


    public FloatUserVideo(Context context) {
        this.context = context;
        isViewAdded = false;
        edgeMargin =  AppUtils.dipToPx(context, defaultMargin);
        screenSize = new Point();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        windowParams = new WindowManager.LayoutParams();

        // TOP | START makes x and y offsets from the top-left corner, which every coordinate
        // calculation here assumes.
        int gravity = Gravity.TOP;
        gravity |= Gravity.START;

        windowParams.gravity = gravity;
        // FLAG_NOT_FOCUSABLE lets key input go to the window behind the floating video, and the
        // screen is kept on while it shows.
        windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_APPLICATION attaches the window to an application window token, so it needs a
        // context that has one, such as an activity.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        updateVideoLayout(true, true);

        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_floatuservideo, null, false);

        videoContainer = (ViewGroup) rootView.findViewById(R.id.layout_video);
        iconContainer = (ViewGroup) rootView.findViewById(R.id.layout_icon);
        // Hidden until showUserNameArea is used for a user whose video is off.
        iconContainer.setVisibility(View.GONE);

        audioEnergyView = (ImageView) rootView.findViewById(R.id.iv_audio_energy);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(videoWidth, videoHeight));
        touchListener = new VideoTouchListener();
        clickListener = new PreviewClickListener();
        // The touch listener always returns false, so the click listener still gets taps; a drag
        // turns the release into a cancel to suppress the click.
        rootView.setOnTouchListener(touchListener);
        rootView.setOnClickListener(clickListener);

        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        colorCircleView = (OldColorCircleView) rootView.findViewById(R.id.ccv_icon);

        progressBar = (ProgressBar) rootView.findViewById(R.id.floatvideo_progressbar);
        backgroundView = (ImageView) rootView.findViewById(R.id.floatvideo_background);
        remoteSurfaceContainer = (RelativeLayout) rootView.findViewById(R.id.floatvideo_remotesurface_container);
        localVideoView = (LocalVideoView) rootView.findViewById(R.id.floatvideo_localsurface);
        localVideoView.setVideoInfoLayoutType(1);
        localVideoView.setVideInfoMarginByVideoCount(0);
        localVideoView.setShowName(false);
        switchCamView = (ImageView) rootView.findViewById(R.id.floatvideo_switchcam);
        // Writing camera data to native is restarted right after the camera switch.
        switchCamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraControl.getInstance().switchCamera();
                CameraControl.getInstance().startWriteDataToNative();
            }
        });
    }

    /**
     * Takes effect only at the next coordinate calculation, i.e. updateVideoLayout with calCoor
     * true.
     */
    public void setExtraTop(int extraTop) {
        LogUtil.logDebug("FloatUserVideo", "setExtraTop " + extraTop);
        this.extraTop = extraTop;
    }

    /**
     * With keepPosition and both percentages saved, the old spot is restored: on a 1080x1920
     * screen, 0.5 and 0.1 give x 540 and y 192, with y raised to extraTop if smaller. Otherwise
     * the default goes to the top right, e.g. width 360, edgeMargin 15 and extraLeft 0 give x =
     * 1080 - 360 - 15 = 705. updateVideoLayout clamps the result afterwards.
     */
    private void calcWindowCoordinate(Point screenSize) {
        if(keepPosition && !(lastXPercent < 0) && !(lastYPercent < 0)) {
            windowParams.x = (int) (screenSize.x * lastXPercent);
            windowParams.y = (int) (screenSize.y * lastYPercent);
            windowParams.y = Math.max(windowParams.y, extraTop);
        } else {
            // default position: top right corner
            windowParams.x = screenSize.x - videoWidth + extraLeft - edgeMargin;
            windowParams.y = edgeMargin + extraTop + extraBottom;
        }
        LogUtil.logDebug("FloatUserVideo", "calWindowViewCoordinate, extraTop " + extraTop
                + ", extraLeft " + extraLeft + ", mParams.x " + windowParams.x + ", mParams.y " + windowParams.y + ", lastXInPercent " + lastXPercent + ", lastYInPercent " + lastYPercent);
    }

    /**
     * Fits the video aspect ratio into the max box, e.g. portrait 1080x1920 gives max 360x384. A
     * remote ratio of 16/9 (1.78) exceeds 360/384 (0.94), so width is 360 and height 360 / 1.78 =
     * 202. For the local user the camera ratio is used instead.
     */
    private void calcVideoSize(Point screenSize) {
        double ratio;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxVideoWidth = screenSize.x / 3;
            maxVideoHeight = screenSize.y / 5;
        } else {
            maxVideoWidth = screenSize.x / 5;
            maxVideoHeight = screenSize.y / 3;
        }

        if (userId == UserManager.native_getLocalUserId()) {
            ratio = CameraControl.getInstance().getAspectRatio();
            // With a landscape camera the ratio is taken as width over height, as for remote
            // video.
            if(CameraControl.getInstance().isCameraLandscape()) {
                if(ratio > maxVideoWidth*1.0/maxVideoHeight) {
                    videoWidth = maxVideoWidth;
                    videoHeight = (int)(videoWidth/ratio);
                } else {
                    videoHeight= maxVideoHeight;
                    videoWidth = (int)(videoHeight*ratio);
                }
            } else {
                // With a portrait camera on a portrait screen the ratio is taken as height over
                // width: 1.78 exceeds 384/360 (1.07), so height is 384 and width 384 / 1.78 = 216.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(ratio > maxVideoHeight*1.0/maxVideoWidth) {
                        videoHeight = maxVideoHeight;
                        videoWidth = (int)(videoHeight/ratio);
                    } else {
                        videoWidth = maxVideoWidth;
                        videoHeight = (int)(videoWidth*ratio);
                    }
                } else {
                    if(ratio > maxVideoWidth*1.0/maxVideoHeight) {
                        videoWidth = maxVideoWidth;
                        videoHeight = (int)(videoWidth/ratio);
                    } else {
                        videoHeight= maxVideoHeight;
                        videoWidth = (int)(videoHeight*ratio);
                    }
                }
            }
        } else {
            // fall back to the ratio of the maximum area when the remote ratio is unknown
            ratio = maxVideoWidth*1.0/maxVideoHeight;
            if (remoteVideoView != null) {
                double remoteRatio = remoteVideoView.getPhoneRemoteVideoAspectRatio();
                if (remoteRatio > 0) {
                    ratio = remoteRatio;
                }
            }
            if(ratio > maxVideoWidth*1.0/maxVideoHeight) {
                videoWidth = maxVideoWidth;
                videoHeight = (int)(videoWidth/ratio);
            } else {
                videoHeight = maxVideoHeight;
                videoWidth = (int)(videoHeight*ratio);
            }
            // A ratio extreme enough to round one side to 0 falls back to the whole max box and
            // puts the views back into the loading state.
            if(videoHeight <= 0 || videoWidth <= 0) {
                videoHeight = maxVideoHeight;
                videoWidth = maxVideoWidth;
                resetViews();
            }
        }

        LogUtil.logDebug("FloatUserVideo", String.format(Locale.getDefault(),
                "calVideoSize: userId %d, maxVideoWidth %d, maxVideoHeight %d , ratio %f , videoWidth %d, videoHeight %d",
                userId, maxVideoWidth, maxVideoHeight, ratio, videoWidth, videoHeight));
    }

    /**
     * Refreshes the screen size, optionally recomputes the size, then the coordinates, adjusts and
     * clamps the position, saves it as percentages and pushes it to the WindowManager only if it
     * differs from lastWindowRect. With calVideoSize false the last computed size is reused. Call
     * it only while the window is added, as updateViewLayout applies only to an added view.
     */
    public void updateVideoLayout(boolean calVideoSize, boolean calCoor) {
        LogUtil.logDebug("FloatUserVideo", "updateVideoLayoutParam, windowView != null "
                + (rootView != null) + ", reCalcVideoSize " + calVideoSize + ", reCalcWindowCoor " + calCoor);
        long start = System.currentTimeMillis();

        windowManager.getDefaultDisplay().getSize(screenSize);
        // Read before the width is overwritten, so the right-edge adjustment below can use the old
        // width.
        int lastW = windowParams.width;
        if (calVideoSize) {
            calcVideoSize(screenSize);
        }

        windowParams.width = videoWidth;
        windowParams.height = videoHeight;

        if (calCoor) {
            calcWindowCoordinate(screenSize);
        }

        if(keepPosition) {
            LogUtil.logDebug("FloatUserVideo", "updateVideoLayoutParam mParams.x " + windowParams.x + ", lastW " + lastW + ", mParams.width " + windowParams.width);
            // keep the right edge in place when the width changes
            if(lastW>0 && windowParams.x>0 && windowParams.x<screenSize.x && lastW <= maxVideoWidth && windowParams.width > 0 && windowParams.width <= maxVideoWidth) {
                // E.g. old width 360, new width 216 and x 705 give x 849, so the right edge stays
                // at 1065; this applies only when both widths fit the max box and x lies inside
                // the screen.
                windowParams.x = windowParams.x + lastW - windowParams.width;
            }

            LogUtil.logDebug("FloatUserVideo", "updateVideoLayoutParam mParams.x " + windowParams.x);
        }

        // x is kept between edgeMargin and screen width - width - edgeMargin, e.g. x 900 with 1080
        // px, width 216 and margin 15 becomes 849; y has edgeMargin on top only. If the window is
        // wider than the screen, the outer max wins and x becomes edgeMargin.
        windowParams.x = Math.max(edgeMargin, Math.min(windowParams.x, screenSize.x - videoWidth - edgeMargin));
        windowParams.y = Math.max(edgeMargin, Math.min(windowParams.y, screenSize.y - videoHeight));

        // Saved after clamping, so a later restore gives the clamped spot.
        if (keepPosition) {
            lastXPercent = windowParams.x * 1.0f / screenSize.x;
            lastYPercent = windowParams.y * 1.0f / screenSize.y;
        }

        // rootView is null only during the constructor's call.
        if (rootView != null) {
            boolean isSizeChanged;
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = videoHeight;
            layoutParams.width = videoWidth;

            // Size change is judged against the last size pushed to the WindowManager, not against
            // the old view params.
            isSizeChanged = layoutParams == null || isSizeChanged(layoutParams);
            boolean isPositionChanged = isPositionChanged(windowParams);

            LogUtil.logDebug("FloatUserVideo", "updateVideoLayoutParam, isSizeChanged " + isSizeChanged + ", isPositionChanged " + isPositionChanged);

            if (isSizeChanged) {
                rootView.setLayoutParams(layoutParams);
            }

            if (isSizeChanged || isPositionChanged) {
                windowManager.updateViewLayout(rootView, windowParams);
                // Recorded after each push so the next call compares against what the window
                // really has.
                saveWindowRect(windowParams);
            }
        }

        long end = System.currentTimeMillis();
        LogUtil.logDebug("FloatUserVideo", "updateVideoLayoutParam used " + (end - start) + " ms");
    }

    private void saveWindowRect(WindowManager.LayoutParams params) {
        lastWindowRect.left = params.x;
        lastWindowRect.top = params.y;
        lastWindowRect.bottom = params.height;
        lastWindowRect.right = params.width;
    }

    private boolean isSizeChanged(ViewGroup.LayoutParams params) {
        return params.height != lastWindowRect.bottom || params.width != lastWindowRect.right;
    }

    private boolean isPositionChanged(WindowManager.LayoutParams params) {
        return params.x != lastWindowRect.left || params.y != lastWindowRect.top;
    }

    /**
     * Runs only for an added window and a positive id. The local preview is hidden or the remote
     * view removed, then resetViews shows the loading state. For a remote user the view is shown
     * before the layout because calcVideoSize reads the ratio from remoteVideoView, which
     * showRemoteVideo creates; the coordinates are recomputed only when the position is not kept.
     */
    private void switchUser(long userId) {
        LogUtil.logDebug("FloatUserVideo", "switchUser userId " + userId + " this.userId " + this.userId);
        if(isViewAdded && userId > 0) {
            long localUserId = UserManager.native_getLocalUserId();
            boolean isLocalUser = (userId == localUserId) ;
            if(this.userId == UserManager.native_getLocalUserId()) {
                hideLocalVideo(false);
            }
            if (this.userId != localUserId) {
                if (remoteVideoView != null) {
                    removeRemoteVideo();
                }
            }

            resetViews();
            if(isLocalUser) {
                LogUtil.logDebug("FloatUserVideo", "switch to showLocalVideo");
                updateVideoLayout(true, !keepPosition);
                showLocalVideo();
            } else {
                LogUtil.logDebug("FloatUserVideo", "switch to showRemoteVideo");
                showRemoteVideo();
                updateVideoLayout(true, !keepPosition);
            }
        }
    }

    /**
     * Loading state: background and progress bar visible, both video views and the camera switch
     * hidden.
     */
    private void resetViews() {
        rootView.setVisibility(View.VISIBLE);

        if(remoteVideoView != null) {
            remoteVideoView.setVisibility(View.GONE);
        }

        localVideoView.setVisibility(View.GONE);
        switchCamView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Also stores the new view in remoteVideoView besides returning it.
     */
    private RemoteVideoView createRemoteVideoView() {
        remoteVideoView = new RemoteVideoView(context);
        remoteVideoView.setVideoInfoLayoutType(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        remoteVideoView.setLayoutParams(params);

        return remoteVideoView;
    }

    /**
     * Preview is stopped before the view is detached. All children of the container are removed,
     * and the field is nulled so the next showRemoteVideo builds a fresh view and calcVideoSize
     * falls back to the max-box ratio.
     */
    private void removeRemoteVideo() {
        if (remoteVideoView != null) {
            remoteVideoView.setPreview(false);
        }
        remoteSurfaceContainer.removeAllViews();
        remoteVideoView = null;
    }

    /**
     * Cached video parameters for the user are applied before the stream starts, and the stream
     * uses the user's broadcasting media id. onRemoteShown fires only after the view is in the
     * container.
     */
    private void showRemoteVideo() {
        if(remoteVideoView == null) {
            remoteVideoView = createRemoteVideoView();
        }
        Bundle videoParam = RemoteVideoView.getVideoParam(userId);
        if(null != videoParam) {
            remoteVideoView.updateVideoParam(videoParam);
        }
        int mediaId = RoomUserInfo.native_getBroadcastingMediaId(userId);

        backgroundView.setVisibility(View.VISIBLE);
        switchCamView.setVisibility(View.GONE);
        localVideoView.setVisibility(View.GONE);
        remoteVideoView.startVideo("FloatUserVideo", userId, mediaId);
        remoteVideoView.setVideoInfoLayoutType(1);
        remoteVideoView.setVideInfoMarginByVideoCount(0);
        progressBar.setVisibility(View.GONE);
        remoteVideoView.setPreview(true);
        remoteVideoView.setVisibility(View.VISIBLE);

        remoteSurfaceContainer.addView(remoteVideoView);

        if (callback != null) {
            callback.onRemoteShown();
        }
    }

    /**
     * The camera switch shows only with more than one camera; only the preview flag is turned on
     * here, without opening the camera. Any remote view is removed so one video view remains.
     */
    private void showLocalVideo() {
        if(CameraControl.getInstance().getCameraCount()>1 ) {
            switchCamView.setVisibility(View.VISIBLE);
        }else {
            switchCamView.setVisibility(View.GONE);
        }

        localVideoView.setVisibility(View.VISIBLE);
        localVideoView.setPreview(true);

        if (remoteVideoView != null) {
            removeRemoteVideo();
        }

        backgroundView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns this for chaining; dismiss() sets it back to true.
     */
    public FloatUserVideo setKeepPosition(boolean keepPosition) {
        this.keepPosition = keepPosition;
        return this;
    }

    public boolean isKeepPosition() {
        return keepPosition;
    }

    public FloatUserVideo setAllowClick(boolean allowClick) {
        this.allowClick = allowClick;
        return this;
    }

    private boolean isLocalUser() {
        return userId == UserManager.native_getLocalUserId();
    }

    /**
     * Same as the three-argument show with isMySelf false.
     */
    public void show(long userId, Point position) {
        show(userId, position, false);
    }

    /**
     * A non-positive userId falls back to the main speaker, and the window then shows that user.
     */
    public void show(long userId, Point position, boolean isMySelf) {
        if (userId <= 0) {
            userId = UserManager.native_getMainSpeakerUserId();
        }
        this.userId = userId;

        LogUtil.logDebug("FloatUserVideo", "show, isViewAdd " + isViewAdded + " userId = " + userId + " localUserId = " + UserManager.native_getLocalUserId());
        LogUtil.logDebug("FloatUserVideo", "show, position " + (position == null ? "null" : position.x + "," + position.y));
        if (userId > 0) {
            // isMySelf forces the video area for the local user even if the native video state is
            // off.
            boolean videoState = RoomUserInfo.native_getUserVideoState(userId);
            if(isMySelf && UserManager.native_getLocalUserId() == userId){
                videoState = true;
            }

            if(videoState) {
                showVideoArea(userId);
            }else {
                showUserNameArea(userId);
            }
            // The first call adds the window, after detaching rootView from any ViewGroup parent,
            // since a view can have only one parent.
            if (!isViewAdded) {
                isViewAdded = true;
                ViewParent parent = rootView.getParent();
                if (parent != null) {
                    ViewGroup parentVG = (ViewGroup) parent;
                    parentVG.removeView(rootView);
                }
                rootView.setVisibility(View.VISIBLE);
                windowManager.addView(rootView, windowParams);

                // The video views are started after addView, so they are attached to a live
                // window.
                if(videoState) {
                    if (isLocalUser()) {
                        showLocalVideo();
                        LogUtil.logDebug("FloatUserVideo", "show showLocalVideo");
                    } else {
                        showRemoteVideo();
                        LogUtil.logDebug("FloatUserVideo", "show showRemoteVideo");
                    }
                }

                // A null position uses the saved or default spot; a given position is used as is
                // and then clamped, e.g. (2000, 50) on a 1080 px screen with width 216 and margin
                // 15 becomes x 849.
                if (position == null) {
                    updateVideoLayout(true, true);
                } else {
                    windowParams.x = position.x;
                    windowParams.y = position.y;
                    updateVideoLayout(true, false);
                }
            } else {
                // When already added and the video is off, only the name area was switched in
                // above; no video view is torn down here.
                if(videoState) {
                    switchUser(userId);
                }
            }
        }
    }

    /**
     * Swaps the loading state for the remote video; the screen size is refreshed but no relayout
     * runs.
     */
    public void setRemoteVideoVisible() {
        LogUtil.logDebug("FloatUserVideo", "setRemoteVideoVisible, isViewAdd " + isViewAdded + ", remoteVideoSurface != null " + (remoteVideoView != null));
        if (isViewAdded && remoteVideoView != null) {
            switchCamView.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);

            remoteVideoView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            windowManager.getDefaultDisplay().getSize(screenSize);
        }
    }

    /**
     * Zero sizes and other users are ignored. The size goes to the remote view first because
     * calcVideoSize reads the remote aspect ratio from it.
     */
    public void onVideoSizeChanged(long userId, int w, int h) {
        if(isViewAdded && this.userId == userId && remoteVideoView!= null && w != 0 && h != 0) {
            remoteVideoView.setVideoSize(w, h);
            updateVideoLayout(true, !keepPosition);
        }
    }

    /**
     * Same guard as onVideoSizeChanged; the new parameters are applied before the size is
     * recomputed from them.
     */
    public void updateRemoteVideoInfo(long userId, Bundle bundle) {
        if(isViewAdded && this.userId == userId && remoteVideoView != null) {
            remoteVideoView.updateVideoParam(bundle);
            updateVideoLayout(true, !keepPosition);
        }
    }

    /**
     * The local view is hidden without stopping the camera. Percentages are saved before
     * keepPosition is reset to true, so the next show restores this spot; if keepPosition was
     * false, the earlier saved percentages stay.
     */
    public void dismiss() {
        LogUtil.logDebug("FloatUserVideo", "dismiss " + isViewAdded);

        if (userId == UserManager.native_getLocalUserId()) {
            hideLocalVideo(false);
        }

        removeRemoteVideo();
        rootView.setVisibility(View.GONE);

        if (isViewAdded) {
            // Removes the window synchronously, unlike removeView.
            windowManager.removeViewImmediate(rootView);
            isViewAdded = false;
        }

        if(keepPosition) {
            lastXPercent = windowParams.x * 1.0f / screenSize.x;
            lastYPercent = windowParams.y * 1.0f / screenSize.y;
        }

        keepPosition = true;
        allowClick = false;
        userId = -1;
    }

    /**
     * true also stops the camera preview and native data writing and closes the camera; false only
     * hides the local view and the switch button.
     */
    public void hideLocalVideo(boolean isStopAllCamera) {
        if (localVideoView != null) {
            if(isStopAllCamera) {
                CameraControl.getInstance().stopCameraPreview();
                CameraControl.getInstance().stopWriteDataToNative();
                CameraControl.getInstance().closeCamera();
            }
            localVideoView.setVisibility(View.GONE);
            switchCamView.setVisibility(View.GONE);
        }
    }

    /**
     * Coordinates are applied without clamping, extraBottom is added to y, and the window is
     * updated directly, so lastWindowRect is left as it was. The window must already be added.
     */
    public void updateLayoutPosition(boolean updateX, int x, boolean updateY, int y) {
        if(updateX) {
            windowParams.x = x;

            if(keepPosition) {
                lastXPercent = windowParams.x * 1.0f / screenSize.x;
            }
        }

        if(updateY) {
            windowParams.y = y;
            if(extraBottom > 0) {
                windowParams.y += extraBottom;
            }

            if(keepPosition) {
                lastYPercent = windowParams.y * 1.0f / screenSize.y;
            }
        }

        windowManager.updateViewLayout(rootView, windowParams);
    }

    /**
     * Returns a new Point, so changing it does not move the window.
     */
    public Point getPosition() {
        return new Point(windowParams.x, windowParams.y);
    }

    public long getUserId() {
        return userId;
    }

    public boolean isViewAdded() {
        return isViewAdded;
    }

    /**
     * True when the progress bar exists and is not visible.
     */
    public boolean isLoadingHidden() {
        return progressBar != null && progressBar.getVisibility() != View.VISIBLE;
    }

    /**
     * Drags the window only while keepPosition is true, moving it by the raw delta since the last
     * event. A move beyond 15 px from the down point in either axis ends the click, e.g. down at
     * (500, 800) and move to (510, 805) still counts as a click.
     */
    private class VideoTouchListener implements View.OnTouchListener {
        int lastRawX ;
        int lastRawY;
        private int downRawX;
        private int downRawY;
        private boolean isClick ;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(keepPosition) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = true;
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        downRawX = lastRawX;
                        downRawY = lastRawY;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        int dx = rawX - lastRawX;
                        int dy = rawY - lastRawY;

                        if (Math.abs(rawX - downRawX) > 15 || Math.abs(rawY - downRawY) > 15) {
                            isClick = false;
                        }

                        // Clamped to 0 and the screen edge here, without the edgeMargin used in
                        // updateVideoLayout.
                        windowParams.x = Math.max(0, Math.min(screenSize.x - videoWidth, dx + windowParams.x));
                        windowParams.y = Math.max(0, Math.min(screenSize.y - videoHeight, windowParams.y + dy));

                        // The int is stored first and divided after, so the division is done in
                        // float.
                        lastXPercent = windowParams.x;
                        lastXPercent /= screenSize.x;

                        lastYPercent = windowParams.y;
                        lastYPercent /= screenSize.y;

                        windowManager.updateViewLayout(rootView, windowParams);
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isClick) {
                            // The listener returns false, so the view's own handling then sees a
                            // cancel and does not fire the click after a drag.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isClick = false;
                        break;
                    default:
                        break;
                }
            }

            return false;
        }
    }

    private class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogUtil.logDebug("FloatUserVideo", "onClick allowClick " + allowClick);
            // Clicks are dropped unless allowClick is set and a callback exists.
            if(allowClick && callback != null) {
                callback.onViewClick();
            }
        }
    }

    public void setCallback(FloatVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Only for the shown remote user with an existing remote view; it swaps the loading state for
     * the video.
     */
    public void showRemoteSurface(long userId) {
        if(userId != this.userId || this.remoteVideoView == null || userId == UserManager.native_getLocalUserId()) {
            return;
        }

        rootView.setVisibility(View.VISIBLE);

        localVideoView.setVisibility(View.GONE);

        this.remoteVideoView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Re-applies preview only to a remote view that is already previewing.
     */
    public void resumePreview() {
        if(remoteVideoView != null && remoteVideoView.isPreviewing()) {
            remoteVideoView.setPreview(true);
        }
    }

    private void showVideoArea(long userId) {
        iconContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The name fills both the text and the coloured circle.
     */
    private void showUserNameArea(long userId) {
        String name = UserManager.native_getUserNameById(userId);
        nameText.setText(name);
        colorCircleView.setText(name);

        iconContainer.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
    }

    public long getCurrentUserId() {
        return userId;
    }

    /**
     * With video on, the level goes to the video view's energy overlay; with video off, to the
     * icon in the name area.
     */
    public void refreshVolumeLevel() {
        int level = AudioEnergyManager.getInstance().getSpeakLevel(userId);
        boolean videoState = RoomUserInfo.native_getUserVideoState(userId);

        if(videoState) {
            updateVideoEnergy(level);
        } else {
            showAudioLevelIcon(level);
        }
    }

    private void updateVideoEnergy(int level) {
        VideoView videoView;
        if (userId == UserManager.native_getLocalUserId()) {
            videoView = localVideoView;
        } else {
            videoView = remoteVideoView;
        }

        // remoteVideoView can be null for a remote user, in which case the level is dropped.
        if (videoView != null) {
            videoView.setShowEnergy(true);
            videoView.setAudioLevel(level);
        }
    }

    private void showAudioLevelIcon(int level) {
        // A negative level hides the icon; levels 0 to 4 map to their images, and any level above
        // 4 keeps the level0 image.
        if (level < 0) {
            audioEnergyView.setVisibility(View.GONE);
        } else {
            int resId = R.drawable.audio_white_level0;
            switch (level) {
                case 0:
                    resId = R.drawable.audio_white_level0;
                    break;
                case 1:
                    resId = R.drawable.audio_white_level1;
                    break;
                case 2:
                    resId = R.drawable.audio_white_level2;
                    break;
                case 3:
                    resId = R.drawable.audio_white_level3;
                    break;
                case 4:
                    resId = R.drawable.audio_white_level4;
                    break;

            }
            audioEnergyView.setImageResource(resId);
            audioEnergyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onViewClick comes from a click while allowClick is set; onRemoteShown comes after the remote
     * view is added to its container.
     */
    public interface FloatVideoCallback {
        void onViewClick();
        void onRemoteShown();
    }

    public void setExtraBottom(int extraBottom) {
        // Non-positive values are ignored, so this method cannot set extraBottom back to 0.
        if(extraBottom > 0) {
            this.extraBottom = extraBottom;
        }
    }
}
