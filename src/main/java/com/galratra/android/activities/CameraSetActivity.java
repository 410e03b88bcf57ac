/*
 * Resolution picker: shows a video preview above a list of resolution descriptions from
 * ResolutionManager and applies the one the user taps. onCreate builds the adapter and the preview
 * header, then registers for list changes. A tap goes to selectResolution, which saves the choice.
 * In state 0 it reconfigures the local camera at once; otherwise it sends a socket request and
 * marks the row only on success. Either way it then resizes the preview. onResolutionsChanged
 * rebuilds the adapter from a pushed list. The static isVisible and activeInstance are set only
 * between onCreate and onDestroy.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.adapter.ResolutionAdapter;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.e.ItemClickListener;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.LinkedList;
import java.util.List;

/**
 * Registered with ResolutionManager from the end of onCreate until onDestroy, during which the
 * manager can push new lists to onResolutionsChanged.
 */
public class CameraSetActivity extends MeetingBaseActivity implements ResolutionManager.ResolutionListener {
    private RecyclerView resolutionList;

    private ResolutionAdapter resolutionAdapter;

    private RelativeLayout videoContainer;

    /**
     * Either a LocalVideoView or a RemoteVideoView, created by createHeaderView; selectResolution
     * later changes its layout params.
     */
    private View videoView;

    /**
     * Read once in onCreate; createHeaderView uses it to find the media to preview.
     */
    private long localUserId;

    /**
     * Width and height parsed from the first element of the last chosen pair.
     */
    private int videoWidth;

    private int videoHeight;

    private RelativeLayout.LayoutParams videoLayoutParams;

    /**
     * Static reference set in onCreate and cleared in onDestroy.
     */
    private static Activity activeInstance;

    public static boolean isVisible = false;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records a start-trace timestamp tagged with this class name; onStart and onResume do the
        // same.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.CameraSetActivity");
        setContentView(R.layout.activity_camera_set);
        localUserId = UserManager.native_getLocalUserId();
        ImageButton btnBack = (ImageButton) findViewById(R.id.camera_set_back);
        // Clicks on the back button go to this activity's onClick.
        btnBack.setOnClickListener(this);
        resolutionList = (RecyclerView) findViewById(R.id.camera_set_recycleview);
        videoContainer = (RelativeLayout) findViewById(R.id.layout_video_container);

        // Each pair's second element is the label shown in the list. Its first element is a size
        // string that parseSize later reads.
        List<Pair<String, String>> resolutions = ResolutionManager.getInstance().getResolutions(
                AppState.getState());
        List<String> descriptions = new LinkedList<>();
        String description = ResolutionManager.getInstance().getSelectedDescription(
                AppState.getState());
        int index = 0;
        for (int i = 0; i < resolutions.size(); i++) {
            Pair<String, String> pair = resolutions.get(i);
            descriptions.add(pair.second);
            // Case-insensitive match against the saved description. With no match index stays 0,
            // and with several the last wins. Example: a match at item 2 selects row 3 when the
            // adapter has a header.
            if (pair.second.equalsIgnoreCase(description)) {
                index = i;
            }
        }
        LogUtil.logDebug("CameraSetActivity ", "resolutions : " + descriptions.size());
        resolutionAdapter = new ResolutionAdapter(descriptions);
        // The preview goes into the container above the list, not into the adapter. Building it
        // also assigns videoView, which selectResolution resizes.
        videoContainer.addView(createHeaderView());
        if (resolutionAdapter.hasHeader()) {
            resolutionAdapter.setSelectedPosition(index + 1);
        } else {
            resolutionAdapter.setSelectedPosition(index);
        }
        resolutionAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the row that is already selected does nothing.
                if (resolutionAdapter.getSelectedPosition() != position) {
                    selectResolution(position);
                }
            }
        });
        resolutionList.setAdapter(resolutionAdapter);
        resolutionList.setLayoutManager(new LinearLayoutManager(this));
        resolutionList.setItemAnimator(new DefaultItemAnimator());

        isVisible = true;
        activeInstance = this;
        // Registered only after the adapter exists, since onResolutionsChanged replaces it.
        ResolutionManager.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    private void selectResolution(final int position) {
        // Reloaded from the manager rather than taken from the adapter. A header shifts rows by
        // one, so row 3 maps to list index 2.
        List<Pair<String, String>> resolutions = ResolutionManager.getInstance().getResolutions(
                AppState.getState());
        final Pair<String, String> selectedPair;
        if (resolutionAdapter.hasHeader()) {
            selectedPair = resolutions.get(position - 1);
        } else {
            selectedPair = resolutions.get(position);
        }
        // Saved before it is applied, so the saved choice stands even if the socket request below
        // fails.
        ResolutionManager.getInstance().saveResolution(this, selectedPair, AppState.getState());
        if (selectedPair != null) {
            // parseSize is called twice: its first value becomes the width and its second the
            // height.
            videoWidth = (Integer) ResolutionManager.getInstance().parseSize((String) selectedPair.first).first;
            videoHeight = (Integer) ResolutionManager.getInstance().parseSize((String) selectedPair.first).second;
            LogUtil.logDebug("CameraSetActivity ", "width= " + videoWidth + ",height= "
                                                   + videoHeight);
            // State 0 applies the size to CameraControl at once. If the camera is on, frame
            // writing to native is restarted, the local video state is set to 2, and the row is
            // marked selected straight away.
            if (AppState.getState() == 0) {
                CameraControl.getInstance().setResolution(videoWidth, videoHeight);
                if (MeetingHomeActivity.cameraOn) {
                    CameraControl.getInstance().startWriteDataToNative();
                    RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 2);
                }
                resolutionAdapter.setSelectedPosition(position);
            } else {
                // Sends the size as "width,height", for example "1280,720". The row is marked only
                // when the reply code is 0 and the activity is still active.
                SocketHelper.getInstance().setResolution(videoWidth + "," + videoHeight,
                                                         new SocketHelper.Callback2<A2User.SetA2ResolutionRsp>() {
                                                             @Override
                                                             public void onResult(int code,
                                                                                  A2User.SetA2ResolutionRsp obj) {
                                                                 LogUtil.logDebug("CameraSetActivity ",
                                                                                  "setA2Resolution status = "
                                                                                  + code);
                                                                 if (code == 0 && isActive()) {
                                                                     resolutionAdapter.setSelectedPosition(position);
                                                                 }
                                                             }
                                                         });
            }
            // Preview size: landscape orientation uses a 200dp height with width = height × aspect
            // ratio. State 1 uses a 350dp width with height = width ÷ ratio. A landscape camera
            // repeats the first rule. Otherwise a 200dp width gives height = width × ratio.
            // Example: 200dp at density 2 is 400 px, so a ratio of 1.5 gives 600×400.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int height = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(
                        (int) (height * CameraControl.getInstance().getAspectRatio()), height);
            } else if (AppState.getState() == 1) {
                int width = AppUtils.dipToPx(CameraSetActivity.this, 350.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(width,
                                                                    (int) (width / CameraControl.getInstance().getAspectRatio()));
            } else if (CameraControl.getInstance().isCameraLandscape()) {
                int height = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(
                        (int) (height * CameraControl.getInstance().getAspectRatio()), height);

            } else {
                int width = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(width,
                                                                    (int) (width * CameraControl.getInstance()
                                                                                                .getAspectRatio()));
            }
            LogUtil.logDebug("CameraSetActivity ",
                             "lp.width= " + videoLayoutParams.width + ",lp.height= "
                             + videoLayoutParams.height);
            // Centered in the header container; the size comes from whichever branch ran above.
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(videoLayoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_set_back:
                // The on-screen back button reports RESULT_OK, while the system back key reports
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                                          R.anim.tran_lr_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                                  R.anim.tran_lr_out);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops the manager from calling into this destroyed screen. The
        // static flags are then cleared for other code that reads them.
        ResolutionManager.getInstance().removeListener(this);
        videoView = null;
        isVisible = false;
        activeInstance = null;
        overridePendingTransition(android.R.anim.fade_in,
                                  R.anim.tran_lr_out);
        super.onDestroy();
    }

    /**
     * State 0 builds a local camera preview plus a switch-camera button. Any other state builds a
     * remote view that plays the local user's broadcasting media as a preview.
     */
    private ViewGroup createHeaderView() {

        ViewGroup headerView = (ViewGroup) View.inflate(this, R.layout.header_resolution_list, null);
        RelativeLayout container = (RelativeLayout) headerView.findViewById(R.id.header_resolution_container);
        if (AppState.getState() == 0) {
            videoView = new LocalVideoView(CameraSetActivity.this);
            ((LocalVideoView) videoView).setVideoInfoLayoutType(2);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int height = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(
                        (int) (height * CameraControl.getInstance().getAspectRatio()), height);
            } else if (AppState.getState() == 1) {
                int width = AppUtils.dipToPx(CameraSetActivity.this, 350.0F);

                videoLayoutParams = new RelativeLayout.LayoutParams(width,
                                                                    (int) (width / CameraControl.getInstance()
                                                                                                .getAspectRatio()));
            } else if (CameraControl.getInstance().isCameraLandscape()) {
                int height = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(
                        (int) (height * CameraControl.getInstance().getAspectRatio()), height);
            } else {
                int width = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);

                videoLayoutParams = new RelativeLayout.LayoutParams(width,
                                                                    (int) (width * CameraControl.getInstance()
                                                                                                .getAspectRatio()));
            }
            // The local video state is set to 2 when the camera is on and 0 otherwise, so the
            // preview follows the current camera state.
            if (MeetingHomeActivity.cameraOn) {
                RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 2);
            } else {
                RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
            }
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(videoLayoutParams);
            // Cleared so the inflated container holds only this preview.
            container.removeAllViews();
            container.addView(videoView);
            ImageButton imageButton = new ImageButton(this);
            ((ViewGroup) container.getParent()).addView(imageButton);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                              ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_LEFT, container.getId());
            rlp.addRule(RelativeLayout.ALIGN_TOP, container.getId());
            // Removing the background leaves only the selector image visible.
            imageButton.setBackgroundDrawable(null);
            imageButton.setImageResource(R.drawable.btn_selector_switch_camera_large);
            imageButton.setLayoutParams(rlp);
            imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After switching cameras, frame writing is restarted if the camera is on,
                    // matching what a resolution change does.
                    CameraControl.getInstance().switchCamera();
                    if (MeetingHomeActivity.cameraOn) {
                        CameraControl.getInstance().startWriteDataToNative();
                        RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 2);
                    }
                }
            });
            // Hidden unless the device reports exactly two cameras.
            if (CameraControl.getInstance().getCameraCount() != 2) {
                imageButton.setVisibility(View.GONE);
            }
        } else {
            videoView = new RemoteVideoView(CameraSetActivity.this);
            // Looks up the media the local user is broadcasting and starts playing it in the
            // remote view.
            int mediaId = RoomUserInfo.native_getBroadcastingMediaId(localUserId);
            ((RemoteVideoView) videoView).startVideo("CameraSetActivity ", localUserId, mediaId);
            // The same sizing rules as for the local preview, but without the landscape-camera
            // case.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int height = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(
                        (int) (height * CameraControl.getInstance().getAspectRatio()), height);
            } else if (AppState.getState() == 1) {
                int width = AppUtils.dipToPx(CameraSetActivity.this, 350.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(width,
                                                                    (int) (width / CameraControl.getInstance()
                                                                                                .getAspectRatio()));
            } else {
                int width = AppUtils.dipToPx(CameraSetActivity.this, 200.0F);
                videoLayoutParams = new RelativeLayout.LayoutParams(width,
                                                                    (int) (width * CameraControl.getInstance()
                                                                                                .getAspectRatio()));
            }
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(videoLayoutParams);
            LogUtil.logDebug("CameraSetActivity", "getVideoView, createRemoteVideo");
            ((RemoteVideoView) videoView).setPreview(true);
            container.addView(videoView);

        }

        return headerView;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.CameraSetActivity");
        super.onResume();
    }

    @Override
    public void onResolutionsChanged(List<Pair<String, String>> resolutions) {
        // Ignored when the list is null or the screen is no longer active. Otherwise it repeats
        // onCreate's list building, including the header offset.
        if (resolutions != null && isActive()) {
            List<String> descriptions = new LinkedList<>();
            int index = 0;
            String description = ResolutionManager.getInstance().getSelectedDescription(
                    AppState.getState());
            for (int i = 0; i < resolutions.size(); i++) {
                Pair<String, String> pair = resolutions.get(i);
                descriptions.add(pair.second);
                if (pair.second.equalsIgnoreCase(description)) {
                    index = i;
                }
            }
            LogUtil.logDebug("CameraSetActivity ",
                             "realResolutionsListenerChange : " + descriptions.size());
            // A new adapter replaces the old one; the layout manager and item animator set in
            // onCreate stay in place.
            resolutionAdapter = new ResolutionAdapter(descriptions);

            if (resolutionAdapter.hasHeader()) {
                resolutionAdapter.setSelectedPosition(index + 1);
            } else {
                resolutionAdapter.setSelectedPosition(index);
            }
            resolutionAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (resolutionAdapter.getSelectedPosition() != position) {
                        // selectResolution reads the list from the manager again, not the list
                        // passed here.
                        selectResolution(position);
                    }
                }
            });
            resolutionList.setAdapter(resolutionAdapter);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.CameraSetActivity");
        super.onStart();
    }
}
