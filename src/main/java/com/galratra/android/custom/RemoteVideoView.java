/*
 * Wraps a remote video surface in a view with a loading spinner, an overlay for the user name and
 * stream parameters, and an optional "more" button, and it keeps every live instance in a static
 * list. One static Handler is started when a view is built or attached, and it stops once the list
 * empties. It fires every refreshIntervalMs: it shows the spinner on any view that got no
 * notifyVideoData call since the previous tick, re-arms the loading flag, and refreshes the
 * bitrate, frame-rate and size text from native code when that text is enabled. Margin presets and
 * text-size tables fit the overlay to the number of videos on screen.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.os.Bundle;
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

import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoView extends VideoView {

    private static String logTag = "RemoteVideoView";

    /**
     * Callback pair for surface creation and destruction, keyed by the video user ID.
     */
    public interface VideoSurfaceCallback {
        public void onSurfaceCreated(SurfaceHolder holder, long videoUserID);

        public void onSurfaceDestroyed(SurfaceHolder holder, long videoUserID);
    }

    public interface MoreClickListener {
        public void onMoreClick(View v, RemoteVideoView remoteVideoView);
    }

    /**
     * Shared by all instances. startRefreshTimer creates it lazily, and it is set back to null
     * when the last view leaves the list, so at most one tick loop runs.
     */
    private static android.os.Handler timerHandler;

    private ProgressBar loadingBar;
    /**
     * notifyVideoData clears loading and each tick sets it again; loadingShown records whether the
     * spinner is visible, so a data arrival touches the view only when the spinner needs hiding.
     */
    private boolean loading = true;
    private boolean loadingShown = true;

    private TextView videoParamText;
    private TextView videoNameText;

    /**
     * Tick period of the shared timer, in milliseconds.
     */
    private static long refreshIntervalMs = 5000;
    /**
     * Registry walked by the timer, notifyVideoData and the static setters. Views join in initView
     * and onAttachedToWindow, and they leave on release, detach or removeVideoViewsByUser.
     */
    private static List<RemoteVideoView> videoViews = new ArrayList<RemoteVideoView>();


    private View videoInfoLayout;
    private ImageView moreIcon;
    private MoreClickListener moreClickListener;

    private RemoteVideoSurface remoteSurface;

    /**
     * Each preset holds, in order, the left, top, right and bottom margins of the info block, its
     * width, and the bottom margin of the parameter text, as setVideoInfoMarginResolution reads
     * them.
     */
    public static int[] marginPresetSingle = new int[]{50, 0, 0, 54, 330, 20};
    public static int[] marginPresetDouble = new int[]{50, 0, 0, 40, 330, 20};
    public static int[] marginPresetTriple = new int[]{50, 0, 0, 30, 330, 20};
    public static int[] marginPresetQuad = new int[]{30, 0, 0, 30, 330, 20};
    public static int[] marginPresetDefault = new int[]{11, 11, 0, 11, ViewGroup.LayoutParams.WRAP_CONTENT, 11};
    /**
     * Name and parameter text sizes, in pixels, for layout type 1 and layout type 0.
     */
    public static int[] textSizesLayoutOne = new int[]{30, 24};
    public static int[] textSizesLayoutZero = new int[]{36, 28};
    /**
     * Indexed by setVideoInfoMarginResolution; index 4, the default preset, is the one layout type
     * 1 uses.
     */
    public static int[][] marginPresets = {
            marginPresetSingle,
            marginPresetDouble,
            marginPresetTriple,
            marginPresetQuad,
            marginPresetDefault
    };public RemoteVideoView(Context context) {
        super(context, null);

        initView(context);
        // Only this constructor turns the energy indicator on; the AttributeSet constructor does
        // not set it.
        showEnergy = true;
    }

    public RemoteVideoView(Context context, AttributeSet attrs)
    {

        super(context, attrs);

        initView(context);
    }

    /**
     * Inflates the overlay layout, hides the more icon and the audio level icon until asked for,
     * and applies the current info layout type. It then registers this view and makes sure the
     * shared timer is running.
     */
    private void initView(Context context)
    {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(com.galratra.android.R.layout.videoview, null);

        moreIcon = (ImageView) view.findViewById(com.galratra.android.R.id.iv_more);
        moreIcon.setVisibility(View.GONE);

        remoteSurface = (RemoteVideoSurface) view.findViewById(com.galratra.android.R.id.rvs_video);

        loadingBar = (ProgressBar) view.findViewById(com.galratra.android.R.id.pb_loading);

        videoInfoLayout = view.findViewById(com.galratra.android.R.id.layout_videoinfo);
        videoParamText = (TextView) view.findViewById(com.galratra.android.R.id.tv_video_param);
        videoNameText = (TextView) view.findViewById(com.galratra.android.R.id.tv_video_name);

        audioLevelView = (ImageView) view.findViewById(com.galratra.android.R.id.iv_energy);
        audioLevelView.setVisibility(View.GONE);

        // With the default type 2 this hides the whole info block.
        updateInfoLayout();

        addView(view);

        // add to list
        videoViews.add(this);

        // Registering in initView counts a view for the timer even before it is attached;
        // onAttachedToWindow checks contains so the view is not listed twice.
        startRefreshTimer();

    }

    /**
     * Shows the more icon and forwards its clicks with this view as the second argument. The
     * listener is read at click time, so a later call replaces it.
     */
    public void setMoreClickListenerAndShow(MoreClickListener listener){
        moreIcon.setVisibility(View.VISIBLE);
        moreClickListener = listener;

        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(moreClickListener!=null){

                    moreClickListener.onMoreClick(v,RemoteVideoView.this);

                }
            }
        });

    }

    public void setPreview(boolean preview) {

        remoteSurface.setPreview(preview);
    }

    public boolean isPreviewing(){

        return remoteSurface.isPreviewing();
    }

    /**
     * Sets the name overlay from the native user table before handing the IDs to the surface, and
     * returns the surface's result.
     */
    public boolean startVideo(String logName, long userId, int mediaID) {

        setVideoUserName(UserManager.native_getUserNameById(userId));

        return remoteSurface.createVideo(logName, userId, mediaID);
    }

    /**
     * Removes the native video, drops this view from the registry, and stops the shared timer if
     * no view remains.
     */
    public void releaseVideo() {

        remoteSurface.removeVideo();
        videoViews.remove(this);
        stopRefreshTimerIfIdle();

    }

    @Override
    protected void onAttachedToWindow(){
        // Re-registers the view after a detach and restarts the timer if it had stopped.
        super.onAttachedToWindow();

        if(!videoViews.contains(this)){
            videoViews.add(this);
        }
        startRefreshTimer();
    }

    @Override
    protected void onDetachedFromWindow(){

        // Unregisters before the superclass detach, so the timer stops when this was the last
        // view.
        videoViews.remove(this);
        stopRefreshTimerIfIdle();

        super.onDetachedFromWindow();
    }

    public double getPhoneRemoteVideoAspectRatio() {
        return remoteSurface.phoneRemoteVideoAspectRatio;
    }

    public long getVideoUserId() {
        return remoteSurface.getVideoUserId();
    }

    public void setVideoUserId(long vUserId) {
        remoteSurface.setVideoUserId(vUserId);
    }

    public void setVideoMediaID(int videoMediaID) {
        remoteSurface.setVideoMediaID(videoMediaID);
    }

    public int getVideoMediaID() {
        return remoteSurface.getVideoMediaID();
    }

    public void updateVideoParam(Bundle dataBundle)
    {
        remoteSurface.updateVideoParam(dataBundle);
    }

    /**
     * Reads the native stream statistics for a user. refreshVideoParams reads the keys nFrameRate,
     * nBitrate, dwWidth and dwHeight and skips a null result.
     */
    public static Bundle getVideoParam(long vUserId){

        return RemoteVideoSurface.native_getVideoParam(vUserId);
    }

    public void setVideoSize(int width, int height) {
        remoteSurface.setVideoSize(width, height);
    }

    /**
     * Clears the native videos and the registry together, which also halts the timer.
     */
    public static void releaseAllVideos(){
        RemoteVideoSurface.removeAllVideos();
        videoViews.clear();
        stopRefreshTimerIfIdle();
    }

    /**
     * Called when frames arrive for a user. Every registered view showing that user is marked as
     * not loading, and its spinner is hidden only if it is currently shown. For example, a spinner
     * shown at a tick disappears on the first data call, while a view whose spinner is already
     * hidden is left alone.
     */
    public static void notifyVideoData(long videoUserID){

        LogUtil.logDebug(logTag, "notifyVideoViewData--userId = " + videoUserID);

        for (RemoteVideoView vv : videoViews) {
            if(vv.getVideoUserId() == videoUserID) {
                vv.loading = false;

                if (vv.loadingShown){

                    vv.setVideoViewState();

                }

            }
        }
    }

    /**
     * Applies the loading flag to the spinner and records the result in loadingShown. INVISIBLE
     * keeps the spinner's space in the layout.
     */
    public void setVideoViewState() {

        LogUtil.logDebug(logTag, "setVideoViewState-userId = " + remoteSurface.getVideoUserId() + " isLoading = " + loading);

        loadingBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        loadingShown = loading;
    }

    // 2: info hidden, 1 and 0: info shown with different text sizes
    private int infoLayoutType = 2;
    private boolean showInfo = true;
    private boolean showName = true;
    /**
     * Type 2 hides the block. Types 1 and 0 show it, with the name and parameter lines each
     * visible only when showInfo and their own flag are set, and they differ only in text sizes.
     * Any other value leaves the views unchanged.
     */
    private void updateInfoLayout()
    {

        if(infoLayoutType == 2){

            videoInfoLayout.setVisibility(View.GONE);

        }else if(infoLayoutType == 1){

            videoInfoLayout.setVisibility(View.VISIBLE);

            videoNameText.setVisibility(showName && showInfo ? View.VISIBLE : View.GONE);
            videoParamText.setVisibility(showVideoParam && showInfo ? View.VISIBLE : View.GONE);

            videoNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizesLayoutOne[0]);
            videoParamText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizesLayoutOne[1]);

        }else if(infoLayoutType == 0){

            videoInfoLayout.setVisibility(View.VISIBLE);

            videoNameText.setVisibility(showName && showInfo ? View.VISIBLE : View.GONE);
            videoParamText.setVisibility(showVideoParam && showInfo ? View.VISIBLE : View.GONE);

            videoNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizesLayoutZero[0]);
            videoParamText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizesLayoutZero[1]);

        }
    }

    /**
     * Reapplies visibility and text sizes, then reloads the name for the surface's current user
     * ID.
     */
    public void setVideoInfoLayoutType(int type){

        infoLayoutType = type;

        updateInfoLayout();
        updateUserName();
    }

    /**
     * Picks a margin preset. Type 1 always uses preset 4. Type 0 maps video counts to presets: 0
     * or fewer to 0, 1 to 2 to 1, 3 to 2, and 4 or more to 3. Any other type uses preset 0.
     */
    public void setVideInfoMarginByVideoCount(int count){

        int margins;

        if(infoLayoutType == 1){

            margins = 4;

        }else if(infoLayoutType == 0){

            if(count <=0)
                margins = 0;
            else if(count <= 2)
                margins = 1;
            else if(count <= 3)
                margins = 2;
            else
                margins = 3;
        }else {

            margins = 0;
        }

        setVideoInfoMarginResolution(margins);
    }

    public void setVideoInfoMarginResolution(int resolution){

        // Indices past the end of the table fall back to preset 0; for example, 5 yields the
        // single-video preset.
        if(resolution >= marginPresets.length)
            resolution=0;

        int[] margins = marginPresets[resolution];

        setVideoInfoMargin(margins[0],margins[1],margins[2],margins[3],margins[4],margins[5]);

    }

    public void setVideoInfoMargin(int left, int top, int right, int bottom, int width, int margin){

        // Builds new layout params instead of editing the existing ones, so rules set on the block
        // in its layout are not carried over. The width may be WRAP_CONTENT, as in the default
        // preset.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        lp.width = width;

        videoInfoLayout.setLayoutParams(lp);


        // The last argument becomes the bottom margin of the parameter text only.
        LinearLayout.LayoutParams mllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mllp.setMargins(0, 0, 0, margin);
        videoParamText.setLayoutParams(mllp);


    }

    /**
     * Formats the bitrate in whole kilobits. For example, bitRate 512345, frameRate 15 and 640×480
     * give "512K 15F" and "640*480" on two lines for type 1, or the same parts on one line with
     * four spaces between them for type 0. Any other type sets empty text.
     */
    private void setVideoParamText(int frameRate, int bitRate, int width, int height)
    {

        String paramText = "";
        if(infoLayoutType == 1){

            paramText = bitRate / 1000 + "K " + frameRate + "F\n" + width + "*" + height;

        }else if(infoLayoutType == 0){

            paramText = bitRate / 1000 + "K " + frameRate + "F    " + width + "*" + height;

        }

        videoParamText.setText(paramText);
    }

    private void setVideoUserName(String userName){ videoNameText.setText(userName); }

    private void updateUserName(){

        setVideoUserName(UserManager.native_getUserNameById(remoteSurface.getVideoUserId()));

    }

    /**
     * Hiding info also hides the audio level icon and stops it from being shown; showing info only
     * re-enables it.
     */
    public void setShowInfo(boolean show){
        showInfo = show;

        videoNameText.setVisibility(showName && showInfo ? View.VISIBLE : View.GONE);
        videoParamText.setVisibility(showVideoParam && showInfo ? View.VISIBLE : View.GONE);

        // set can show energy
        showEnergy = showInfo;

        if(showEnergy == false)
            audioLevelView.setVisibility(View.GONE);
    }

    public void setShowName(boolean show){
        showName = show;
        // The name still stays hidden while showInfo is false.
        videoNameText.setVisibility(showName && showInfo ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops ticking only when no view is registered. Removing the queued messages ends the
     * self-rescheduling loop, and nulling the handler lets startRefreshTimer build a new one
     * later.
     */
    private static void stopRefreshTimerIfIdle() {

        if (videoViews.isEmpty() && timerHandler != null)
        {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * Runs on each tick. It first shows or hides each spinner from the current flag, then re-arms
     * the flag. A view that receives notifyVideoData before the next tick stays hidden; one that
     * does not shows the spinner at that tick.
     */
    public static void refreshAllViews(){

        LogUtil.logDebug(logTag, "checkVideoViewState");

        for (RemoteVideoView vv : videoViews) {

            vv.setVideoViewState();
            vv.loading = true;

        }

    }

    /**
     * Does nothing unless parameter display is on. Otherwise it updates every view from the native
     * statistics, reading missing keys as 0.
     */
    private static void refreshVideoParams(){

        if(showVideoParam == false)
            return;

        for (RemoteVideoView vv : videoViews) {

            Bundle bundle = getVideoParam(vv.remoteSurface.getVideoUserId());
            if(bundle!=null){
                vv.setVideoParamText(bundle.getInt("nFrameRate", 0),
                        bundle.getInt("nBitrate", 0),
                        bundle.getInt("dwWidth" ,0),
                        bundle.getInt("dwHeight", 0));
            }
        }
    }

    /**
     * Only the first call has an effect: it builds a Handler on the calling thread's Looper and
     * posts the first tick one interval out. Each tick then reposts itself.
     */
    public static void startRefreshTimer() {

        if (timerHandler == null) {

            timerHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {

                        case 0:
                            refreshAllViews();
                            refreshVideoParams();
                            timerHandler.sendEmptyMessageDelayed(0,
                                    refreshIntervalMs);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            timerHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
        }


    }

    /**
     * Global switch shared by all views; updating each layout applies it at once rather than at
     * the next tick.
     */
    private static boolean showVideoParam = false;
    public static void setShowVideoParamInfo(boolean showVideoParamInfo) {
        showVideoParam = showVideoParamInfo;


        for (RemoteVideoView vv : videoViews) {
            vv.updateInfoLayout();
        }
    }

    /**
     * With keepPreview false, drops the registry entries showing this user; they are collected
     * first, so the list is not changed while it is being iterated. The surfaces are not touched
     * and the timer keeps running. With keepPreview true nothing happens.
     */
    public static void removeVideoViewsByUser(long userID, boolean keepPreview){

        if(keepPreview == false){

            List<RemoteVideoView> tmpViews = new ArrayList<RemoteVideoView>();

            for (RemoteVideoView vv : videoViews) {
                if(vv.getVideoUserId() == userID){
                    tmpViews.add(vv);
                }
            }

            if(tmpViews.isEmpty() == false){

                videoViews.removeAll(tmpViews);
            }
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        remoteSurface.setZOrderOnTop(onTop);
    }

    @Override
    public void setVisibility(int visibility) {
        // Mirrors the visibility onto the surface child as well.
        super.setVisibility(visibility);
        remoteSurface.setVisibility(visibility);
    }


    public static void releasePreviewListeners() {
        RemoteVideoSurface.removePreviewListeners();
    }
}
