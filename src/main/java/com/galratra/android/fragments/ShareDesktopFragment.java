/*
 * Shows a remote user's shared desktop inside a meeting pager and overlays the main speaker's
 * video through the activity's toolbar. Lifecycle callbacks set started2 and page callbacks set
 * selected, and both flags gate handleMessage2 and showRemoteVideo. videoCheckRunnable is the
 * delayed path into showRemoteVideo: onStart, onShown and handleUserVideo post it, and stopSharing
 * cancels it. Native messages start or stop the desktop view on screenView and close the loading
 * dialog once large view sizes arrive. After repeated retry messages, the parent pager moves to
 * page 1, and messages queued on the activity are replayed in onResume.
 */
package com.galratra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.custom.ScreenShareView;
import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.ScreenShareImpl;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;

public class ShareDesktopFragment extends BaseMeetingFragment implements KeyMessageCallback, UserBindManager.UserBindListener {

    /**
     * Host activity, cast in onAttach, so attaching to any other Activity type throws
     * ClassCastException there.
     */
    private MeetingHomeBaseActivity activity;
    private RelativeLayout shareLayout;
    private Handler handler = new Handler();
    private Runnable videoCheckRunnable;
    private Runnable pageSelectRunnable;
    private TextView remoteVideoText;
    /**
     * Set to false on the first toolbar show and never set back, so only that first show passes an
     * explicit position.
     */
    private boolean firstShow = true;
    /**
     * Static, so every instance shares it: set in onCreateView, cleared in onDestroyView, and read
     * by pageSelectRunnable before it schedules a video check.
     */
    public static boolean active = false;

    public Dialog loadingDialog = null;


    /**
     * True between onStart and onStop; handleMessage2 drops every message and showRemoteVideo
     * returns early while it is false.
     */
    private boolean started2;
    private long localUserId;

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            this.activity = (MeetingHomeBaseActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        localUserId = UserManager.native_getLocalUserId();
        // Checks selected so that a check still pending after the page is hidden does nothing.
        videoCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (selected) {
                    showRemoteVideo();
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    public View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        active = true;
        // The view is built once and reused, so createView, including its local-video check and
        // the loading dialog, runs only on the first call.
        if (rootView == null) {
            rootView = createView(inflater, container);
        }
        //attatch 前移除 parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // Adding a view that still has a parent throws, so the old container is emptied first;
            // this removes all of that parent's children, not only rootView.
            parent.removeAllViews();
        }
        // Paired with removeListener in onDestroyView, so bind changes arrive only while the view
        // exists.
        UserBindManager.getInstance().addListener(this);
        return rootView;
    }

    public ScreenShareView screenView;

    private ShareContainerFragment containerFragment;

    protected View createView(final LayoutInflater inflater, final ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_desktopshare, container, false);
        shareLayout = (RelativeLayout) view.findViewById(R.id.fragment_share_layout);

        // The parent fragment must be a ShareContainerFragment; the exit click and the pager
        // switch in handleMessage2 both go through it.
        containerFragment = (ShareContainerFragment) getParentFragment();

        if (RoomUserInfo.native_getUserVideoState(localUserId)) {
            activity.addLocalSurface();
        }

        screenView = (ScreenShareView) view.findViewById(R.id.screenshared_view);
        screenView.setOnCustomClick(new ScreenShareView.CustomClickListener() {
            @Override
            public void onCustomClick() {
                containerFragment.exitMeeting();
            }
        });

        remoteVideoText = (TextView) view.findViewById(R.id.remoteVideo_tv);
        String remoteVideoName = getMainSpeakerName();
        remoteVideoText.setText(remoteVideoName + getString(R.string.EZ00178));
        // The dialog text is fixed from the speaker name at this moment, because
        // ensureLoadingDialog does nothing once the dialog exists.
        ensureLoadingDialog(remoteVideoName + getString(R.string.EZ00178));
        showLoadingDialog();
        return view;
    }

    private void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void showRemoteVideoText() {
        if (remoteVideoText != null) {
            remoteVideoText.setVisibility(View.VISIBLE);
        }
    }

    public void hideRemoteVideoText() {
        if (remoteVideoText != null) {
            remoteVideoText.setVisibility(View.GONE);
        }
    }

    private void ensureLoadingDialog(String userName) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity, R.style.LoadingDialog);
            loadingDialog.setContentView(R.layout.screen_desktop_loading);
            loadingDialog.setCanceledOnTouchOutside(true);
            TextView tv1 = (TextView) loadingDialog.findViewById(R.id.dlgloading_tv1);
            tv1.setText(getString(R.string.EZ00179) + userName);
        }
    }

    private int retryCount = 0;

    public boolean isStarted() {
        return started2;
    }

    @Override
    public void onStop() {
        started2 = false;
        stopSharing();
        super.onStop();
    }

    @Override
    public void onStart() {
        started2 = true;
        // Schedules the first speaker-video check one second after start; stopSharing in onStop
        // cancels it if the fragment stops first.
        handler.postDelayed(videoCheckRunnable, 1000);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideOverlay(shareLayout);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart has set started2, so handleMessage2 accepts the replayed messages.
        processPendingMessages();
        showOverlay(shareLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        active = false;
        // rootView and loadingDialog are cached, so the dialog is closed here and when a view size
        // arrives in handleMessage2.
        dismissLoadingDialog();
        UserBindManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private void showRemoteVideo() {
        // Returns early unless the page is selected, the fragment is started and the activity is
        // active, and also whenever AppState reports state 1.
        if (!selected || !isStarted() || !activity.isActive() ||
                AppState.getState() == 1) {
            return;
        }
        long userID = getSpeakerUserId();
        // The local user's own video is never shown in this overlay.
        if (UserManager.native_getLocalUserId() == userID) {
            return;
        }
        if (RoomUserInfo.native_getUserVideoState(userID) && selected) {
            if (firstShow) {
                firstShow = false;
                // The first show passes the point (Integer.MAX_VALUE, title bar height), for
                // example (Integer.MAX_VALUE, 72) for a 72-pixel bar; later shows pass a null
                // point.
                activity
                        .getToolbar()
                        .show(userID, new Point(
                                Integer.MAX_VALUE,
                                activity
                                        .getTitleBarHeight()));
            } else {
                activity.getToolbar().show(userID, (Point) null);
            }
        }
    }

    /**
     * Cancels both pending delayed checks, so no showRemoteVideo runs afterward, then dismisses
     * the toolbar. onStop, onHidden and main-speaker operation 0 all call it.
     */
    private void stopSharing() {
        if (pageSelectRunnable != null) {
            handler.removeCallbacks(pageSelectRunnable);
        }
        if (videoCheckRunnable != null) {
            handler.removeCallbacks(videoCheckRunnable);
        }
        activity.getToolbar().dismiss();
    }

    @Override
    public boolean handleMessage2(Message msg) {
        if (isStarted()) {
            // Every accepted message is logged; the method always returns false.
            LogUtil.logError("ShareDesktopFragment", "msg =" + msg.what + " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
            switch (msg.what) {
                case 205: {
                    int userId = msg.arg1;
                    break;
                }

                case 206: {
                    // arg2 packs the operate type in the low byte and the capture type in the next byte
                    int userId = msg.arg1;
                    // For example, arg2 0x0102 gives operateType 2 and captureType 1.
                    int operateType = msg.arg2 & 0x000000ff;
                    int captureType = (msg.arg2 & 0x0000ff00) >> 8;
                    handleUserVideo(userId, operateType);
                    break;
                }
                case 270: {
                    // Dismisses the toolbar only when it is showing the user given in arg1.
                    if (msg.arg1 == activity.getToolbar().getCurrentUserId()) {
                        activity.getToolbar().dismiss();
                    }
                    break;
                }
                case 207: {
                    LogUtil.logDebug("ShareDesktopFragment", "ShareDesktopFragmentMessageDef.USERVNCSTATE");
                    if (msg.arg2 == 2) {
                        // screenView's bounds relative to its parent are handed to native code
                        // before the desktop view starts on screenView.
                        Rect rect = new Rect(screenView.getLeft(), screenView.getTop(),
                                screenView.getRight(), screenView.getBottom());
                        ScreenShareImpl.native_setViewRect(rect);
                        LogUtil.logDebug("ShareDesktopFragment",
                                "USERVNCSTATE startHost = " + ScreenShareImpl.native_startVncView(screenView) + ",rect = " + rect);
                        showLoadingDialog();
                        setVncRunning(true);
                    } else {
                        if (screenView != null) {
                            screenView.setRenderFinished(true);
                        }
                        ScreenShareImpl.native_stopVncView();
                        setVncRunning(false);
                    }
                    break;
                }

                case 550: {
                    LogUtil.logError("lcj", "--------------FSMC_MSG_SCREEN_VIEW arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
                    // Only when both arguments exceed 10000 does the dialog close; the native
                    // rect's size then becomes ScreenShareView's static minimum size, which every
                    // instance shares.
                    if (msg.arg1 > 10000 && msg.arg2 > 10000) {
                        dismissLoadingDialog();
                        Rect rect = ScreenShareImpl.native_getViewRect();
                        if (rect != null) {
                            ScreenShareView.minViewWidth = rect.width();
                            ScreenShareView.minViewHeight = rect.height();
                            LogUtil.logError("lcj", "-------------after 加载完  Width = " + rect.width()+" Height = "+rect.height());
                        }
                        screenView.setRenderFinished(true);
                        screenView.invalidate();
                    }
                    // retryCount counts arg1 == 2 messages over the fragment's life. The 31st
                    // switches the pager to item 1 and resets the count, but only while the view
                    // exists; otherwise the count keeps growing and each later such message tries
                    // again.
                    if (msg.arg1 == 2) {
                        retryCount++;
                        if (retryCount > 30) {
                            if (getView() != null) {
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        containerFragment.viewPager.setCurrentItem(1);
                                    }
                                });
                                retryCount = 0;
                            }
                        }

                    }
                    break;
                }
            }
        }

        return false;
    }

    private void handleUserVideo(long userId, int operateType) {
        // Only the main speaker matters: operation 2 schedules a video check one second later, 0
        // cancels checks and hides the toolbar, and any other value is ignored.
        if (isMainSpeaker(userId)) {
            if (operateType == 2) {
                handler.postDelayed(videoCheckRunnable, 1000);
            }else if ( operateType== 0) {
                stopSharing();
            }
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void onShown() {
        LogUtil.logDebug("ShareDesktopFragment",
                "ShareDesktopFragment onPageSelected");
        this.selected = true;

        // Created once and reused, so removeCallbacks in stopSharing can cancel it by identity.
        if (pageSelectRunnable == null) {
            pageSelectRunnable = new Runnable() {
                @Override
                public void run() {
                    if (active && selected) {
                        // The two delays chain, 500 ms plus 1000 ms, so the speaker video is
                        // checked about 1.5 s after the page is shown, provided it is still active
                        // and selected.
                        handler.postDelayed(videoCheckRunnable, 1000);
                    }
                }
            };
        }
        handler.postDelayed(pageSelectRunnable, 500);
        showOverlay(shareLayout);
    }

    @Override
    public void onHidden() {
        // stopSharing dereferences activity, so it is skipped while no activity is attached.
        if (activity != null) {
            stopSharing();
        }
        this.selected = false;
        hideOverlay(shareLayout);
    }

    @Override
    public boolean isKeyConsumed(int keyCode) {
        // Key code 0 hides the overlay and 2 shows it; the method always returns false, so no key
        // is marked consumed.
        if (keyCode == 0) {
            hideOverlay(shareLayout);
        } else if (keyCode == 2) {
            showOverlay(shareLayout);
        }
        return false;
    }

    private void processPendingMessages() {
        // Each queued message goes through handleMessage2 and then the list is cleared, so each
        // message is replayed at most once, even if it was ignored.
        if (activity != null && activity.isActive() && activity.deferredMessages != null) {
            for (Message msg : activity.deferredMessages) {
                handleMessage2(msg);
                LogUtil.logDebug("ShareDesktopFragment",
                        "processTempMessage-msg.what = " + msg.what);
            }
            activity.deferredMessages.clear();
        }
    }

    /**
     * Static, so it holds the last start or stop from any instance; in this class, only
     * handleMessage2 changes it.
     */
    private static boolean vncRunning = false;

    public static void setVncRunning(boolean running) {
        vncRunning = running;
    }

    public static boolean getVncRunning() {
        return vncRunning;
    }

    @Override
    public void onActiveUserChanged(long userID) {

    }

    @Override
    public void onUserBoundChanged(long userId, boolean lockStatus) {
        // Users whose video is off are skipped; a lock maps to operation 0 and an unlock maps to
        // operation 2.
        if (RoomUserInfo.native_getUserVideoState(userId)) {
            handleUserVideo(userId, lockStatus ? 0 : 2);
        }
    }
}
