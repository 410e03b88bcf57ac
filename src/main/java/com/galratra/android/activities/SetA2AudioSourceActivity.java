/*
 * Lists the A2 device's speakers and microphones as rows, each tagged with its numeric audio type
 * and checked when it is the current output or input, and lets the user switch either one through
 * SocketHelper. onCreate builds two error dialogs, fills the name-id tables, fetches the device
 * list and registers a notify listener whose device-list syncs redraw both lists; onDestroy
 * unregisters that listener. Pull-to-refresh runs the same fetch. selectedSpeakerView and
 * selectedMicView hold the rows currently showing the check mark, so a later reply can move the
 * mark.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2Base.A2AudioType;
import com.galratra.android.socketclient.protocolbuffers.A2User.A2DeviceInfoList;
import com.galratra.android.socketclient.protocolbuffers.A2User.GetA2ControlRsp;
import com.galratra.android.socketclient.protocolbuffers.A2User.InviteA2ControlReq;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

public class SetA2AudioSourceActivity extends EZLoginUserBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout speakerList;
    private LinearLayout micList;
    private SwipeRefreshLayout refreshLayout;

    private MicClickListener micClickListener;
    private SpeakerClickListener speakerClickListener;

    private View selectedSpeakerView;
    private View selectedMicView;

    private AlertDialog loadErrorDialog;
    private AlertDialog setAudioErrorDialog;
    private LoadingDialog loadingDialog;

    private SocketHelper.NotifyListener deviceListener;

    /**
     * Maps type keys 0 to 2 to string resource ids, filled by startRefresh; the rows drawn by
     * showDevices take their names from the device list instead.
     */
    private SparseArray<Integer> speakerNameIds = new SparseArray<>();
    private SparseArray<Integer> micNameIds = new SparseArray<>();

    /**
     * Stays true only until the first fetch, so the loading dialog appears once; later refreshes
     * rely on the swipe spinner.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.SetA2AudioSourceActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_a2_audio_source);

        speakerList = (LinearLayout) findViewById(R.id.seta2audio_speakerlist);
        micList = (LinearLayout) findViewById(R.id.seta2audio_miclist);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.seta2audio_refreshlayout);
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.meetcontrol_audiosource_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        micClickListener = new MicClickListener();
        speakerClickListener = new SpeakerClickListener();

        // One builder serves both dialogs: the second create() picks up the changed message and
        // keeps the same OK button, so the two dialogs differ only in their text.
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
        errorBuilder.setMessage(R.string.EZ00079);
        errorBuilder.setPositiveButton(R.string.EZ00040, null);
        loadErrorDialog = errorBuilder.create();
        errorBuilder.setMessage(R.string.EZ00755);
        setAudioErrorDialog = errorBuilder.create();
        // Order: fill the tables, start the first fetch with its loading dialog, then register for
        // pushed device-list updates.
        startRefresh();
        stopRefresh();
        updateNetworkStatus();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in onCreate, so SocketHelper stops delivering syncs to
        // this destroyed activity.
        loadStatusIcons();
        super.onDestroy();
    }

    /**
     * Only fills the lookup tables; calling it again overwrites the same keys.
     */
    private void startRefresh() {
        speakerNameIds.put(0, R.string.EZ00760);
        speakerNameIds.put(1, R.string.EZ00758);
        speakerNameIds.put(2, R.string.EZ00757);

        micNameIds.put(0, R.string.EZ00759);
        micNameIds.put(1, R.string.EZ00758);
        micNameIds.put(2, R.string.EZ00756);
    }

    /**
     * Fetches the device list and redraws the rows from the reply; only the first call shows the
     * loading dialog.
     */
    private void stopRefresh() {

        if(firstLoad) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("");
            loadingDialog.show();
            firstLoad = false;
        }

        SocketHelper.getInstance().getDeviceList(new SocketHelper.Callback2<A2DeviceInfoList>() {
            @Override
            public void onResult(int error, final A2DeviceInfoList deviceList) {
                // The reply can arrive after the activity is gone, in which case it is dropped.
                if (!isActive()){
                    return;
                }
                // Error 0 means success; any other code shows the load error dialog, but never a
                // second copy while one is already showing.
                if (error == 0) {
                    showDevices(deviceList);
                } else if (loadErrorDialog != null && !loadErrorDialog.isShowing()) {
                    loadErrorDialog.show();
                }
                // Runs on both success and failure, so neither the swipe spinner nor the loading
                // dialog is left spinning.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds both lists from scratch, tagging each row with its boxed audio type.
     * findViewWithTag compares tags with equals, so a later reply's int matches a row's tag by
     * value. For example, with speakers tagged 1 and 2 and an output of 2, row 2 is checked and
     * becomes selectedSpeakerView.
     */
    private void showDevices(A2DeviceInfoList deviceList) {

        speakerList.removeAllViews();
        for (int i = 0; i < deviceList.getSoundCount(); i++) {
            int sound = deviceList.getSound(i);
            View child = LayoutInflater.from(this).inflate(R.layout.item_controla2_audiosource, speakerList, false);
            ((TextView) child.findViewById(R.id.name)).setText(deviceList.getSoudname(i));
            child.setTag(sound);
            child.setOnClickListener(speakerClickListener);
            if (deviceList.getAudiooutput() == sound) {
                selectedSpeakerView = child;
                child.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
            } else {
                child.findViewById(R.id.status_selected).setVisibility(View.GONE);
            }
            speakerList.addView(child);
            LogUtil.logDebug("SetA2AudioSourceActivity", "获取A2扬声器列表， 发现设备类型： " + sound);
        }

        micList.removeAllViews();
        // Bounded by the microphone name count while reading types at the same index, so the two
        // lists are expected to have equal length.
        for (int i = 0; i < deviceList.getMicronameCount(); i++) {
            int microphone = deviceList.getMicrophone(i);
            View child = LayoutInflater.from(this).inflate(R.layout.item_controla2_audiosource, micList, false);
            ((TextView) child.findViewById(R.id.name)).setText(deviceList.getMicroname(i));
            child.setTag(microphone);
            child.setOnClickListener(micClickListener);
            if (deviceList.getAudioinput() == microphone) {
                selectedMicView = child;
                child.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
            } else {
                child.findViewById(R.id.status_selected).setVisibility(View.GONE);
            }
            micList.addView(child);
            LogUtil.logDebug("SetA2AudioSourceActivity", "获取A2麦克风列表， 发现设备类型： " + microphone);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    /**
     * Runs the same fetch as onCreate; firstLoad is already false, so only the swipe spinner
     * shows.
     */
    @Override
    public void onRefresh() {
        stopRefresh();
    }

    /**
     * Sends the tapped microphone as the new input and passes null for the output. The check mark
     * moves only when a reply carries a device list; this listener shows no waiting spinner or
     * error dialog.
     */
    private class MicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            LogUtil.logError("SetA2AudioSourceActivity", "设置音频输入为 " + (Integer) view.getTag());
            SocketHelper.getInstance().setAudioDevices(A2AudioType.valueOf((Integer) view.getTag()), null, new SocketHelper.Callback2<A2DeviceInfoList>() {
                @Override
                public void onResult(int error, A2DeviceInfoList deviceList) {
                    if(deviceList != null){
                        // Looks up the input the device reports, not the tapped tag, so the check
                        // mark follows the device's actual state.
                        View inputView = micList.findViewWithTag(deviceList.getAudioinput());
                        if(inputView != null) {
                            if (selectedMicView != null) {
                                selectedMicView.findViewById(R.id.status_selected).setVisibility(View.GONE);
                            }
                            selectedMicView = inputView;
                            selectedMicView.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
                        }
                        LogUtil.logError("SetA2AudioSourceActivity", "audioInput = " + A2AudioType.valueOf(deviceList.getAudioinput()).toString());
                        LogUtil.logError("SetA2AudioSourceActivity", "audioOutPut = " + A2AudioType.valueOf(deviceList.getAudiooutput()).toString());
                    }
                }
            });
        }
    }

    /**
     * Hides the tapped row's check mark and shows its spinner while the request is pending. The
     * reply then moves the mark, shows an error dialog, or both.
     */
    private class SpeakerClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            final ProgressBar progress = (ProgressBar) view.findViewById(R.id.status_waiting);
            progress.setVisibility(View.VISIBLE);
            view.findViewById(R.id.status_selected).setVisibility(View.GONE);
            // Kept so the reply can be compared with the requested output.
            final int outputId = (Integer)view.getTag();
            LogUtil.logError("SetA2AudioSourceActivity", "设置音频输出为 " + (Integer) view.getTag());
            SocketHelper.getInstance().setAudioDevices(null, A2AudioType.valueOf(((Integer) view.getTag()).intValue()), new SocketHelper.Callback2<A2DeviceInfoList>() {
                @Override
                public void onResult(int error, A2DeviceInfoList deviceList) {
                    // Ignores replies that arrive after the activity is gone, before any view is
                    // touched.
                    if(!isActive()) return;
                    progress.setVisibility(View.GONE);
                    if (error == 0) {
                        if(deviceList != null) {
                            View inputView = speakerList.findViewWithTag(deviceList.getAudiooutput());
                            if(inputView != null) {
                                if (selectedSpeakerView != null) {
                                    selectedSpeakerView.findViewById(R.id.status_selected).setVisibility(View.GONE);
                                }
                                selectedSpeakerView = inputView;
                                selectedSpeakerView.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
                            }
                            // Even with error 0, the device may report a different output than the
                            // one requested; that case also shows the set-audio error dialog.
                            if(deviceList.getAudiooutput() != outputId) {
                                if(setAudioErrorDialog != null && !setAudioErrorDialog.isShowing()) {
                                    setAudioErrorDialog.show();
                                }
                            }
                            // Rebuilds both lists from this reply, replacing the rows just updated
                            // and choosing selectedSpeakerView and selectedMicView again from the
                            // new rows.
                            showDevices(deviceList);
                            LogUtil.logError("SetA2AudioSourceActivity", "audioInput = " + A2AudioType.valueOf(deviceList.getAudioinput()).toString());
                            LogUtil.logError("SetA2AudioSourceActivity", "audioOutPut = " + A2AudioType.valueOf(deviceList.getAudiooutput()).toString());
                        }
                    } else {
                        // A non-zero error shows the set-audio error dialog once; the spinner is
                        // already hidden.
                        if(setAudioErrorDialog != null && !setAudioErrorDialog.isShowing()) {
                            setAudioErrorDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates and registers the notify listener; only device-list syncs act, and the other
     * callbacks do nothing.
     */
    private void updateNetworkStatus() {
        deviceListener = new SocketHelper.NotifyListener() {
            @Override
            public void onControlResponse(GetA2ControlRsp notify) {
            }

            @Override
            public void onDeviceListSync(A2DeviceInfoList deviceList) {
                LogUtil.logDebug("SetA2AudioSourceActivity", "000000000000  null?  " + (deviceList == null) + " len = " +deviceList.getSoudnameList().size());
                for(String s : deviceList.getSoudnameList()){
                    LogUtil.logDebug("SetA2AudioSourceActivity", "000000000000    " + s);
                }
                // A pushed device list redraws both lists exactly as a fetched one does.
                showDevices(deviceList);
            }

            @Override
            public void onA2Notify(long notify) {
            }

            @Override
            public void onInviteControl(InviteA2ControlReq notify) {
            }

            @Override
            public void onSyncA2State(A2Base.A2StateType type, long value) {
            }
        };
        SocketHelper.getInstance().addNotifyListener(deviceListener);
    }

    /**
     * The null check covers the case where no listener was created before onDestroy runs.
     */
    private void loadStatusIcons() {
        if (deviceListener != null) {
            SocketHelper.getInstance().removeNotifyListener(deviceListener);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.SetA2AudioSourceActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.SetA2AudioSourceActivity");
        super.onStart();
    }
}
