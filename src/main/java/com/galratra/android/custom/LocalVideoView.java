/*
 * Shows the local camera preview inside a layout it inflates itself, with an overlay for the local
 * user's name and, optionally, video parameters. Each constructed instance joins a static list of
 * active views, and visibility and window-attach changes keep that list in step. One static
 * handler, started when parameter display is switched on, refreshes the parameter text of every
 * listed view every 5000 ms. On each layout pass the surface is resized to the camera aspect ratio
 * and centred, and the overlay's text sizes and margins come from presets held in RemoteVideoView.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoView extends VideoView {

    /**
     * Shared by all instances; setShowVideoParamInfo is the only writer, and it also starts or
     * stops the refresh timer and reapplies every listed view's overlay.
     */
    private static boolean showVideoParam = false;

    // 2: hidden, 1: parameter text on two lines, 0: parameter text on one line
    private int videoInfoLayoutType = 2;
    /**
     * Name and parameter text are shown only while showInfo is also true; each visibility update
     * checks both flags.
     */
    private boolean showName = true;
    private boolean showInfo = true;
    private LocalVideoSurface videoSurface;
    private View videoInfoLayout;
    private TextView videoNameText;
    private TextView videoParamText;
    /**
     * Match-parent in both directions; the size the surface actually gets is set later by
     * updateVideoLayout, which calls layout() on it directly.
     */
    private RelativeLayout.LayoutParams surfaceLayoutParams;
    private ProgressBar loadingBar;

    /**
     * Null while parameter display is off; startInfoTimer creates it only when it is null, so
     * there is never more than one refresh loop.
     */
    private static Handler infoHandler;
    /**
     * Views whose parameter text the timer refreshes and whose overlay setShowVideoParamInfo
     * reapplies; add sites check contains first, because a list allows the same view twice.
     */
    private static List<LocalVideoView> activeViews = new ArrayList<LocalVideoView>();

    private View.OnLayoutChangeListener layoutChangeListener;

    /**
     * Preview width seen by the last recomputation, so that a call with forceUpdate false
     * recomputes only after the camera preview width changes.
     */
    private int lastPreviewWidth;

    public LocalVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    /**
     * Inflates the layout with no parent and adds it as a child only after the overlay is
     * configured; the view then registers itself and makes sure the shared timer is running if
     * parameters are shown.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view =
                layoutInflater.inflate(R.layout.localvideoview, null);

        videoSurface = (LocalVideoSurface) view
                .findViewById(R.id.lvs_video);

        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        videoInfoLayout = view.findViewById(R.id.layout_videoinfo);
        videoParamText = (TextView)view.findViewById(R.id.tv_video_param);
        videoNameText = (TextView) view.findViewById(R.id.tv_video_name);
        // The audio level image starts hidden; setShowInfo(false) hides it again.
        audioLevelView = (ImageView) view.findViewById(R.id.iv_energy);
        audioLevelView.setVisibility(GONE);
        surfaceLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoSurface.setLayoutParams(surfaceLayoutParams);

        // Recomputes the surface bounds from the reported edges, in the same way as onLayout.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtil.logInfo("LocalVideoView", "onLayoutChange - left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom);
                updateVideoLayout(true, left, top, right, bottom);
            }
        };

        applyVideoInfoLayout();
        addView(view);
        // Registered before any visibility change, so a newly built view is refreshed even if
        // setVisibility is never called.
        activeViews.add(this);
        startInfoTimer();

    }

    public void setPreview(boolean isPreview) {
        videoSurface.setPreview(isPreview);
    }

    /**
     * Type 2 hides the whole overlay; types 1 and 0 show it and differ only in which text size
     * preset they use (index 0 for the name, 1 for parameters). The user name is reloaded on every
     * call, including when hidden.
     */
    private void applyVideoInfoLayout() {
        if (videoInfoLayoutType == 2) {
            videoInfoLayout.setVisibility(GONE);
        } else if (videoInfoLayoutType == 1) {
            videoInfoLayout.setVisibility(VISIBLE);
            videoNameText.setVisibility((showName&&showInfo)?VISIBLE:GONE);
            videoParamText.setVisibility(showVideoParam&&showInfo?VISIBLE:GONE);
            videoNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RemoteVideoView.textSizesLayoutOne[0]);
            videoParamText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RemoteVideoView.textSizesLayoutOne[1]);
        } else if(videoInfoLayoutType == 0){
            videoInfoLayout.setVisibility(VISIBLE);
            videoNameText.setVisibility((showName&&showInfo)?VISIBLE:GONE);
            videoParamText.setVisibility(showVideoParam&&showInfo?VISIBLE:GONE);
            videoNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RemoteVideoView.textSizesLayoutZero[0]);
            videoParamText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RemoteVideoView.textSizesLayoutZero[1]);

        }
        updateUserName();
    }

    public void setVideoInfoLayoutType(int mode){
        videoInfoLayoutType = mode;
        applyVideoInfoLayout();
    }

    /**
     * Picks a margin preset row: type 1 always uses row 4; type 0 uses row 1 for 1–2 videos, row 2
     * for 3 and row 3 for 4 or more; type 2 or a count of 0 or less uses row 0.
     */
    public void setVideInfoMarginByVideoCount(int count){
        int resolution = 0;
        if (videoInfoLayoutType == 1) {
            resolution = 4;
        } else if (videoInfoLayoutType == 0 && count > 0) {
            resolution =
                    count <= 2 ? 1 : count <= 3 ? 2 : 3;
        }
        setVideoInfoMarginResolution(resolution);
    }

    public void setVideoInfoMarginResolution(int resolution){
        // An index past the end of the preset table falls back to row 0.
        if(resolution>=RemoteVideoView.marginPresets.length){
            resolution = 0;
        }
        // Each preset row must hold at least six values: left, top, right and bottom margins,
        // overlay width, and bottom margin under the parameter text.
        int[] params = RemoteVideoView.marginPresets[resolution];
        setVideoInfoMargin(params[0],params[1],params[2],params[3],params[4],params[5]);
    }

    /**
     * The overlay is given new wrap-content params whose width is then overwritten by
     * videoParamWidth, so the overlay has a fixed width while the parameter text keeps
     * wrap-content size.
     */
    public void setVideoInfoMargin(int left,int top,int right,int bottom,int videoParamWidth,int videoParamBottom){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, right, bottom);
        layoutParams.width = videoParamWidth;
        videoInfoLayout
                .setLayoutParams(layoutParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,videoParamBottom);
        videoParamText.setLayoutParams(params);
    }

    /**
     * Bitrate is shown in thousands with integer division, so 1500 becomes "1K"; type 1 puts the
     * size on a second line, type 0 on the same line after four spaces, and type 2 clears the
     * text.
     */
    private void updateVideoParamText(int fps, int bitrate, int width, int height) {
        String videoParamTxt = "";
        if(videoInfoLayoutType==1)
        {
            videoParamTxt = bitrate/1000 + "K " + fps+"F"+"\n"+width+"*"+height;
        }
        else if(videoInfoLayoutType==0){
            videoParamTxt = bitrate/1000 + "K " + fps+"F"+"    "+width+"*"+height;
        }
        videoParamText.setText(videoParamTxt);

    }

    private void setVideoUserName(String name){
        videoNameText.setText(name);
    }

    /**
     * The name comes from native calls for the local user id on every refresh, so name changes
     * show on the next overlay update.
     */
    private void updateUserName(){
        String name = UserManager.native_getUserNameById(UserManager.native_getLocalUserId());
        setVideoUserName(name);
    }

    /**
     * Chooses between the superclass's landscape and ratio layout params according to the camera's
     * orientation.
     */
    public void setLayoutParams() {
        if(CameraControl.getInstance().isCameraLandscape()) {
            this.setLayoutParams(getNormalLanscapeLayoutParam());
        } else {
            this.setLayoutParams(getNormalRotioLayoutParam());
        }
    }

    /**
     * Fits the largest rectangle of the camera aspect ratio into the given bounds and centres it.
     * Example: landscape camera, ratio 1.778, bounds 1000x1000: 1.778 >= 1.0, so height becomes
     * 562 and the top margin (1000-562)/2 = 219, giving the surface (0, 219, 1000, 781).
     */
    private void updateVideoLayout(boolean forceUpdate, int left, int top, int right, int bottom) {

        int layout_l = 0;
        int layout_t = 0;
        int layout_b = 0;
        int layout_r = 0;

        LogUtil.logInfo("LocalVideoView","updateVideoLayout - l = " + left + " t = " + top + " r = " + right + " b = " + bottom);
        // onLayout and the layout listener both pass forceUpdate as true, so from them the
        // preview-width check never skips the work.
        if (forceUpdate || (lastPreviewWidth != CameraControl.getInstance().getPreviewWidth())) {
            lastPreviewWidth = CameraControl.getInstance().getPreviewWidth();
            double ratio = CameraControl.getInstance().getAspectRatio();

            // Only differences of the edges are used, so the result is relative to this view's own
            // origin.
            int width = right - left;
            int height = bottom - top;

            int margin = 0;

            // A landscape camera, or a portrait camera on a landscape screen, treats ratio as
            // width over height; a portrait camera on a portrait screen treats it as height over
            // width.
            if (CameraControl.getInstance().isCameraLandscape()) {
                if (ratio >= width * 1.0 / height) {
                    height = (int) (width / ratio);
                } else {
                    width = (int) (ratio * height);
                }
            } else {
                // Example: ratio 1.778 on a 1080x1600 view: 1600/1080 = 1.48 is below the ratio,
                // so width becomes 1600/1.778 = 900 and the left margin is (1080-900)/2 = 90.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (ratio > height * 1.0 / width) {
                        width = (int) (height / ratio);
                    } else {
                        height = (int) (ratio * width);
                    }
                } else {
                    if (ratio >= width * 1.0 / height) {
                        height = (int) (width / ratio);
                    } else {
                        width = (int) (ratio * height);
                    }
                }
            }


            // Integer halving of the spare space; an odd remainder of one pixel goes to the right
            // or bottom.
            margin = (right - left - width) / 2;
            layout_l = margin;
            layout_r = width + layout_l;

            margin = (bottom - top - height) / 2;
            layout_t = margin;
            layout_b = height + layout_t;

            // Sets the child's bounds directly, outside the normal measure pass; a later layout
            // pass repeats the calculation.
            videoSurface.layout(layout_l, layout_t, layout_r, layout_b);
        }

    }

    /**
     * Also drives the audio level flag; turning info off hides the level image at once, while
     * turning it on leaves the image as it is.
     */
    public void setShowInfo(boolean show){
        showInfo = show;
        videoNameText.setVisibility((showName&&showInfo)?VISIBLE:GONE);
        videoParamText.setVisibility(showVideoParam&&showInfo?VISIBLE:GONE);
        showEnergy = show;
        if(!showEnergy){
            audioLevelView.setVisibility(GONE);
        }
    }

    public void setShowName(boolean show){
        showName = show;
        videoNameText.setVisibility(((showName&&showInfo)?VISIBLE:GONE));
    }

    /**
     * Removes the pending refresh message and drops the handler; nulling it also makes an
     * in-flight callback skip its reschedule.
     */
    private static void stopInfoTimer() {

        if(infoHandler!=null)
        {
            infoHandler.removeCallbacksAndMessages(null);
            infoHandler = null;
        }
    }

    /**
     * The handler is bound to the calling thread's Looper, so this has to run on a thread with a
     * Looper. It does nothing while parameter display is off or a timer already exists.
     */
    public static void startInfoTimer() {
        if(infoHandler == null) {
            if(showVideoParam) {
                infoHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0:
                                refreshVideoParams();
                                // Reschedules itself each time it runs, so the refresh repeats
                                // every 5000 ms until stopInfoTimer nulls the handler.
                                if(infoHandler!=null) {
                                    infoHandler.sendEmptyMessageDelayed(0,5000);
                                }
                                break;
                            default:
                                break;

                        }
                        return false;
                    }
                });

                // The first refresh comes after 5000 ms, not at once.
                infoHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }

    }

    /**
     * Besides the normal change, applies the visibility to the surface, reapplies the overlay and
     * hides the loading indicator, whatever value is passed.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        videoSurface.setVisibility(visibility);

        applyVideoInfoLayout();

        // Only visible views stay in the refresh list; any other visibility removes the view.
        if(visibility == VISIBLE) {
            if(!activeViews.contains(this)) {
                activeViews.add(this);
            }
        } else {
            activeViews.remove(this);
        }

        loadingBar.setVisibility(GONE);
    }

    /**
     * Fills each active view's parameter text from the current preview size.
     */
    private static void refreshVideoParams() {
        if(showVideoParam) {
            for (LocalVideoView videoView : activeViews
                    ) {
                // Frame rate and bitrate are fixed at 15 and 0, so the text reads "0K 15F" plus
                // the preview size, for example "0K 15F\n1280*720" in layout type 1.
                videoView.updateVideoParamText(15, 0, CameraControl.getInstance().getPreviewWidth(), CameraControl.getInstance().getPreviewHeight());
            }
        }
    }

    /**
     * Updates the shared flag first, so the timer start check and each overlay reapply already see
     * the new value.
     */
    public static void setShowVideoParamInfo(boolean show) {
        showVideoParam = show;
        if(showVideoParam) {
            startInfoTimer();
        } else {
            stopInfoTimer();
        }

        for (LocalVideoView videoView : activeViews
                ) {
            videoView.applyVideoInfoLayout();
        }
    }



    /**
     * Callback pair for surface creation and destruction with the SurfaceHolder concerned.
     */
    public interface SurfaceListener {
        public void onSurfaceCreated(SurfaceHolder holder);
        public void onSurfaceDestroyed(SurfaceHolder holder);
    }

    public void releaseVideoSurface(){
        if(videoSurface!=null)
        {
            videoSurface.release();
        }
    }

    /**
     * Runs the superclass layout first and then places the surface, so the aspect fit overrides
     * the match-parent bounds the child got.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        updateVideoLayout(true, left, top, right, bottom);
    }

    /**
     * Re-registers on attach only when visible, because a hidden view was removed by setVisibility
     * and must stay out of the refresh list.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(getVisibility() == VISIBLE && !activeViews.contains(this)) {
            activeViews.add(this);
        }
    }

    /**
     * Removed before the superclass detach so the timer cannot refresh a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        activeViews.remove(this);
        super.onDetachedFromWindow();
    }

    /**
     * Delegates to the static reset of the surface class, which affects every surface of that
     * class, not only this view's.
     */
    public static void resetSurfaces() {
        LocalVideoSurface.reset();
    }
}
