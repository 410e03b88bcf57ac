/*
 * Runs a meeting control panel whose buttons are repeated across six role-specific layouts. It
 * shows meeting, device, share and recording state on those buttons and passes their clicks to the
 * hosting MeetingHomeBaseActivity, often by briefly swapping the clicked view's id to one the
 * activity handles. State arrives from numbered Messages via handleMessage2, share-button state
 * callbacks, RecordManager callbacks and SocketHelper device-list syncs, and each source calls the
 * matching update method. onCreateView must run first because it sets activity, meetingStarted and
 * the view lists that every updater reads. The audio, video and screen-layout dialogs are built on
 * first use, kept, and refilled from RoomManager's cached device list each time they are shown.
 */
package com.galratra.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingAudioSetActivity;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.activities.MeetingVideoSetActivity;
import com.galratra.android.activities.WebinarHomeAcitivty;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.InviteDialog;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.manager.EventBusManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.VolumeManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the click target for its bound buttons and for the views inside its dialogs and
 * popups. It is also the receiver for activity string messages, share-state changes, cloud-record
 * changes and socket notifications, so onCreateView, onDestroyView, onResume and onPause must
 * register and unregister it in pairs.
 */
public class RoomsControllerFragment extends BaseFragment implements View.OnClickListener, MeetingHomeBaseActivity.StringCallback, EZShareButton.ShareButtonListener, MessageCallback, RecordManager.ManagerEventListener, SocketHelper.NotifyListener {

    /**
     * Prefix for LogUtil calls; the trailing space keeps the message text apart from the tag.
     */
    private static final String TAG = "RoomsControllerFragment ";

    /**
     * ButterKnife fills these fields in onCreateView. Controls whose ids end in digits are copies
     * of one control placed in different role layouts, and initViews gathers them into lists so
     * each update reaches every copy.
     */
    @BindView(R.id.tv_tip)
    TextView mTipTv;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.tv_back)
    TextView mBackTv;
    @BindView(R.id.tv_participants_count)
    TextView mParticipantsCountTv0;
    @BindView(R.id.tv_participants_count1)
    TextView mParticipantsCountTv1;
    @BindView(R.id.tv_participants_count2)
    TextView mParticipantsCountTv2;
    @BindView(R.id.tv_participants_count3)
    TextView mParticipantsCountTv3;
    @BindView(R.id.tv_participants_count4)
    TextView mParticipantsCountTv4;
    @BindView(R.id.tv_messages_count)
    TextView mMessagesCountTv0;
    @BindView(R.id.tv_messages_count1)
    TextView mMessagesCountTv1;
    @BindView(R.id.tv_messages_count2)
    TextView mMessagesCountTv2;
    @BindView(R.id.tv_messages_count3)
    TextView mMessagesCountTv3;
    @BindView(R.id.tv_messages_count4)
    TextView mMessagesCountTv4;
    @BindView(R.id.tv_messages_count5)
    TextView mMessagesCountTv5;
    /**
     * Shown as INVISIBLE rather than GONE for a user whose right is 1, so the surrounding layout
     * keeps its space.
     */
    @BindView(R.id.layout_media_setting)
    ViewGroup mMediaSetLayout;
    @BindView(R.id.iv_speaker)
    ImageView mSpeakerIv;
    @BindView(R.id.tv_volume)
    TextView mVolumeTv;
    /**
     * Progress stays within 0..100; touch drags and the volume-key handler in initKeyListener both
     * drive it, and onProgressChanged sends each new value.
     */
    @BindView(R.id.sb_volume)
    SeekBar mVolumeSb;
    @BindView(R.id.tv_video)
    TextView mVideoTv;
    @BindView(R.id.tv_audio)
    TextView mAudioTv;
    @BindView(R.id.tv_share)
    TextView mShareTv0;
    @BindView(R.id.tv_share1)
    TextView mShareTv1;
    @BindView(R.id.tv_share2)
    TextView mShareTv2;
    @BindView(R.id.tv_share3)
    TextView mShareTv3;
    @BindView(R.id.tv_share4)
    TextView mShareTv4;
    @BindView(R.id.tv_cloud_record)
    TextView mCloudRecordTv0;
    @BindView(R.id.tv_cloud_record2)
    TextView mCloudRecordTv2;
    @BindView(R.id.tv_change_view)
    TextView mChangeViewTv0;
    @BindView(R.id.tv_change_view1)
    TextView mChangeViewTv1;
    @BindView(R.id.tv_change_view2)
    TextView mChangeViewTv2;
    @BindView(R.id.tv_change_view3)
    TextView mChangeViewTv3;
    @BindView(R.id.tv_change_view4)
    TextView mChangeViewTv4;
    @BindView(R.id.tv_change_view5)
    TextView mChangeViewTv5;
    /**
     * updateLayoutVisibility chooses which of these six role layouts is visible; the per-layout
     * copies of a control are only updated while their parent layout is visible.
     */
    @BindView(R.id.layout_meeting_host_opt)
    ViewGroup mMeetingHostLayout;
    @BindView(R.id.layout_meeting_participant_opt)
    ViewGroup mMeetingParticipantLayout;
    @BindView(R.id.layout_webinar_visitor_opt)
    ViewGroup mWebinarVisitorLayout;
    @BindView(R.id.layout_webinar_host_opt)
    ViewGroup mWebinarHostLayout;
    @BindView(R.id.layout_webinar_maispeaker_opt)
    ViewGroup mWebinarMainspeakerLayout;
    @BindView(R.id.layout_webinar_participant_opt)
    ViewGroup mWebinarParticipantLayout;

    /**
     * Filled by initViews with the bound duplicates of each control; the loops that walk them skip
     * null entries.
     */
    private List<TextView> participantCountViews;
    private List<TextView> messageCountViews;
    private List<TextView> cloudRecordTextViews;
    private List<TextView> shareTextViews;
    /**
     * Last volume value, read from the activity in initVolume and overwritten on every seek-bar
     * change; the volume keys step from it by 10.
     */
    private int volume;
    /**
     * Set in onCreateView by casting the host, so a host that is not a MeetingHomeBaseActivity
     * fails there with ClassCastException.
     */
    private MeetingHomeBaseActivity activity;
    private List<TextView> changeViewTextViews;
    private MeetingHomeBaseActivity.KeyEventListener keyListener;
    /**
     * True when the app step was 6 at initViews, or after refreshAll. Before that, onClick ignores
     * everything except tv_close and icons are dimmed to alpha 51.
     */
    private boolean meetingStarted;
    /**
     * Released in onDestroy, after onDestroyView has removed the outside listeners.
     */
    private Unbinder unbinder;
    private SparseArray<Integer> shareStateTexts;
    private SparseArray<Integer> recordStateTexts;
    private ViewGroup rootView;
    /**
     * Rebuilt by showChangeViewDialog: one row per screen and four columns in screenLayoutTypes
     * order, so [i][j] is screen i's option for screenLayoutTypes[j].
     */
    private ImageView[][] screenLayoutViews;
    private ViewGroup microphoneLayout;
    private ViewGroup speakerLayout;
    private ViewGroup cameraLayout;
    /**
     * Layout type per dialog row, with -1 meaning no screen in that row. Its length is
     * maxScreenCount once created, and setScreenLayout does nothing while it is null.
     */
    private int[] screenLayouts;
    /**
     * The dialogs and popups below are created lazily on first show and reused afterwards; each
     * paired View is the inflated content that later refreshes search by id.
     */
    private Dialog audioDialog;
    private Dialog videoDialog;
    private View audioPopupView;
    private View videoPopupView;
    private View changeViewDialogView;
    private PopupWindow sharePopup;
    private View sharePopupView;
    private PopupWindow cloudRecordPopup;
    private View cloudRecordView;
    private PopupWindow morePopup;
    private View moreView;
    private Dialog changeViewDialog;

    /**
     * Caps both the rows shown in the change-view dialog and the length of screenLayouts.
     */
    private final int maxScreenCount = 3;
    /**
     * Share button state from the activity, changed through onShareStateChanged. Values 0 to 3
     * choose the share popup texts, the btn_opt actions and the local user's share icon.
     */
    private int shareStatus = 0;
    /**
     * Share source, taken from activity.getShareSource() or from RoomWndState.bDataActive. The
     * values 10 and 1 are compared in the share click handler and in updateShareButtons.
     */
    private int shareState = 0;
    /**
     * Column order of the change-view dialog. The click cases map iv_main to 0, iv_muti to 1,
     * iv_share to 6 and iv_share_no_video to 7, so the column index of a type is its index here.
     */
    private final int[] screenLayoutTypes = new int[]{0, 1, 6, 7};

    public RoomsControllerFragment() {
    }

    /**
     * The fragment loads its state from managers and the host activity in onCreateView and
     * onResume, not from this argument bundle.
     */
    public static RoomsControllerFragment newInstance(long roomId) {
        LogUtil.logInfo(TAG, "newInstance: " + roomId);
        RoomsControllerFragment fragment = new RoomsControllerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_rooms_controller, container, false);
        // Binding must come before initViews, which copies the bound fields into lists and would
        // otherwise store nulls.
        unbinder = ButterKnife.bind(this, rootView);
        activity = (MeetingHomeBaseActivity) getActivity();
        // Order matters here. initViews reads the share state and meetingStarted, which
        // initShareListener and later updates depend on, and initKeyListener needs activity
        // already set.
        initViews();
        initShareListener();
        initStringMaps();
        initKeyListener();
        // The cast picks which listener type this multi-interface fragment is registered under.
        activity.addMessageListener((MeetingHomeBaseActivity.StringCallback) this);
        SocketHelper.getInstance().addNotifyListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onCreateView, so neither the activity nor the
        // SocketHelper singleton calls into this fragment after its views are gone.
        activity.removeMessageListener(this);
        activity.setKeyListener(null);
        SocketHelper.getInstance().removeNotifyListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The unbinder stays null if onCreateView never ran, for example when the fragment is
        // destroyed before its view is created.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Everything is re-read on each resume, because cloud-record callbacks are not received
        // while paused.
        super.onResume();
        updateTitle();

        // Re-syncs shareStatus from the activity and redraws the share buttons, even before the
        // meeting has started.
        onShareStateChanged(activity.getShareStatus());

        if (meetingStarted) {
            // updateLayoutVisibility runs before the count and record updates because those only
            // touch copies whose parent layout is currently visible.
            updateLayoutVisibility();
            updateVideoButton();
            updateAudioButton();
            initVolume();
            updateShareButtons();
            updateChangeViewButtons();
            updateCloudRecordButtons();
            updateMessageCounts();
            updateParticipantCounts();
            updateMediaSetVisibility();
        } else {
            // Before the meeting starts, the fragment only dims icons; button states are filled in
            // later by refreshAll or a later resume.
            refreshAllAlpha();
        }

        // Registered here and removed in onPause, so cloud-record changes reach
        // updateCloudRecordButtons only while the fragment is resumed.
        RecordManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RecordManager.getInstance().removeListener(this);
    }

    /**
     * Handles both the ButterKnife-bound ids listed here and the btn_* and iv_* ids of dialog and
     * popup views that call setOnClickListener(this). Many cases set the view id to one that
     * activity.onClick recognises, call it, then restore the original id so later clicks still
     * match these cases.
     */
    @Override
    @OnClick({R.id.tv_invite, R.id.tv_invite1, R.id.tv_more, R.id.tv_participants, R.id.tv_participants1, R.id.tv_back,
            R.id.tv_participants2, R.id.tv_participants3, R.id.tv_participants4, R.id.iv_audio_more, R.id.tv_audio,
            R.id.iv_video_more, R.id.tv_video, R.id.tv_change_view, R.id.tv_change_view1, R.id.tv_change_view2, R.id.tv_change_view3,
            R.id.tv_change_view4, R.id.tv_change_view5, R.id.tv_share, R.id.tv_share1, R.id.tv_share2, R.id.tv_share3, R.id.tv_share4,
            R.id.tv_cloud_record, R.id.tv_cloud_record2, R.id.tv_messages, R.id.tv_messages1, R.id.tv_messages2, R.id.tv_messages3,
            R.id.tv_messages4, R.id.tv_messages5, R.id.tv_close})
    public void onClick(View v) {
        int id = v.getId();
        // Before the meeting has started, every click except tv_close is dropped.
        if (!(meetingStarted || id == R.id.tv_close)) return;

        switch (id) {
            case R.id.tv_invite:
            case R.id.tv_invite1:
                // The invite dialog gets the current meeting from MeetingManager and is anchored
                // at the bottom of the activity's decor view.
                MRMeeting meeting = MeetingManager.getInstance().getCurrentMeeting();
                InviteDialog inviteDialog = new InviteDialog(activity, meeting, true);
                inviteDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_back: // back
                if (activity != null) {
                    activity.onBackClick();
                }
                break;
            case R.id.tv_messages: // meetingdefault_bottom_chat
            case R.id.tv_messages1:
            case R.id.tv_messages2:
            case R.id.tv_messages3:
            case R.id.tv_messages4:
            case R.id.tv_messages5:
                if (activity != null) {
                    // The chat buttons in all six layouts share one activity action; the id is
                    // restored right after the call so this view keeps matching tv_messages* on
                    // later clicks.
                    v.setId(R.id.meetingdefault_bottom_chat);
                    activity.onClick(v);
                    v.setId(id);
                }
                break;
            case R.id.tv_participants: // meetingdefault_userlist
            case R.id.tv_participants1:
            case R.id.tv_participants2:
            case R.id.tv_participants3:
            case R.id.tv_participants4:
                if (activity != null) {
                    v.setId(R.id.meetingdefault_userlist);
                    activity.onClick(v);
                    v.setId(id);
                }
                break;
            case R.id.tv_more: // show more popup
                showMorePopup();
                break;
            // btn_record comes from the more popup and btn_record1 from the cloud record popup.
            // Both popups are dismissed before the click is forwarded as btn_record, and the
            // view's own id is then restored.
            case R.id.btn_record: // btn_record
            case R.id.btn_record1: // btn_record
                dismissMorePopup();
                dismissCloudRecordPopup();
                if (activity != null) {
                    if (activity != null) {
                        v.setId(R.id.btn_record);
                        activity.onClick(v);
                        v.setId(id);
                    }
                }
                break;
            case R.id.btn_stop_record: // btn_stop_record
            case R.id.btn_stop_record1:
                dismissMorePopup();
                dismissCloudRecordPopup();
                if (activity != null) {
                    if (activity != null) {
                        v.setId(R.id.btn_stop_record);
                        activity.onClick(v);
                        v.setId(id);
                    }
                }
                break;
            case R.id.btn_vote: // btn_vote
                dismissMorePopup();
                if (activity != null) {
                    activity.onClick(v);
                }
                break;
            case R.id.btn_set: // btn_set
                dismissMorePopup();
                if (activity != null) {
                    if (activity != null) {
                        activity.onClick(v);
                    }
                }
                break;
            case R.id.btn_live_support: // btn_live_support
                dismissMorePopup();
                if (activity != null) {
                    activity.onClick(v);
                }
                break;
            // The only action allowed before the meeting starts; it goes through the activity's
            // back handling.
            case R.id.tv_close: // close
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.iv_video_more: // video more
                showVideoPopup();
                break;
            case R.id.tv_video: // video
                if (activity != null) {
                    // meetingdefault_camera
                    v.setId(R.id.meetingdefault_camera);
                    // The activity handles the camera toggle and updateVideoButton then redraws
                    // from activity.cameraOn, so the icon follows the activity's state rather than
                    // a local flag.
                    activity.onClick(v);
                    v.setId(id);
                    updateVideoButton();
                }
                break;
            case R.id.btn_video_setting:
                // The dialog is dismissed before the settings activity starts, so it is not left
                // open when the user returns.
                dismissVideoPopup();
                AppUtils.startActivityWithTransition(activity, MeetingVideoSetActivity.class);
                break;
            case R.id.iv_audio_more: // audio more
                showAudioPopup();
                break;
            case R.id.tv_audio: // audio
                if (activity != null) {
                    v.setId(R.id.meetingdefault_micphone);
                    activity.onClick(v);
                    v.setId(id);
                }
                break;
            case R.id.btn_audio_setting: // audio setting
                dismissAudioPopup();
                AppUtils.startActivityWithTransition(activity, MeetingAudioSetActivity.class);
                break;
            case R.id.tv_change_view: // change view
            case R.id.tv_change_view1: // change view
            case R.id.tv_change_view2: // change view
            case R.id.tv_change_view3: // change view
            case R.id.tv_change_view4: // change view
            case R.id.tv_change_view5: // change view
                // The dialog only opens from the device-list callback, and only after a successful
                // fetch; a failed request shows nothing.
                requestDeviceList(); // then showChangeViewDialog()
                break;
            case R.id.iv_main: // change view
                // Dialog rows 0, 1 and 2 come from the id suffix (none, 1, 2), and the second
                // argument is the layout type of the tapped column.
                setScreenLayout(0, 0);
                break;

            case R.id.iv_muti: // change view
                setScreenLayout(0, 1);
                break;

            case R.id.iv_share: // change view
                setScreenLayout(0, 6);
                break;

            case R.id.iv_share_no_video: // change view
                setScreenLayout(0, 7);
                break;

            case R.id.iv_main1: // change view
                setScreenLayout(1, 0);
                break;

            case R.id.iv_muti1: // change view
                setScreenLayout(1, 1);
                break;


            case R.id.iv_share1: // change view
                setScreenLayout(1, 6);
                break;

            case R.id.iv_share_no_video1: // change view
                setScreenLayout(1, 7);
                break;

            case R.id.iv_main2: // change view
                setScreenLayout(2, 0);
                break;

            case R.id.iv_muti2: // change view
                setScreenLayout(2, 1);
                break;

            case R.id.iv_share2: // change view
                setScreenLayout(2, 6);
                break;

            case R.id.iv_share_no_video2: // change view
                setScreenLayout(2, 7);
                break;
            case R.id.tv_share: // share
            case R.id.tv_share1: // share
            case R.id.tv_share2: // share
            case R.id.tv_share3: // share
            case R.id.tv_share4: // share
                //判断当前是否存在共享用户
                long mShareUserId = RoomUserInfo.getShareUserId();
                // If the local user is sharing with shareStatus 1, or another user is sharing with
                // source 10, event 2 is posted instead of opening the popup. For example, share id
                // 7, local id 5 and shareState 10 posts the event, while share id 0 opens the
                // popup.
                long mLocalUserId = UserManager.native_getLocalUserId();

                if ((mShareUserId == mLocalUserId && shareStatus == 1) || (mShareUserId > 0
                        && mShareUserId != mLocalUserId && shareState == 10)) {
                    EventBusManager.getInstance().postEvent(2, RoomsControllerFragment.class);
                } else {
                    showSharePopup();
                }
                break;
            case R.id.btn_opt1: // share opt
                dismissSharePopup();
                // The action depends on shareStatus: 0 becomes share_wb, 2 becomes pause and 3
                // becomes resume, each forwarded to the activity's share button. Status 1 does
                // nothing beyond closing the popup.
                if (shareStatus == 0) {
                    v.setId(R.id.btn_android_share_wb);
                    activity.getShareButton().onClick(v);
                    v.setId(id);
                } else if (shareStatus == 2) {
                    v.setId(R.id.btn_android_share_pause);
                    activity.getShareButton().onClick(v);
                    v.setId(id);
                } else if (shareStatus == 3) {
                    v.setId(R.id.btn_android_share_resume);
                    activity.getShareButton().onClick(v);
                    v.setId(id);
                }
                break;
            case R.id.btn_opt2: // share opt
                dismissSharePopup();
                // Status 0 starts a share only when the local user is not already the share user;
                // status 2 or 3 stops it; other cases only close the popup.
                if (!RoomUserInfo.isLocalShareUser() && shareStatus == 0) {
                    v.setId(R.id.btn_android_share_start);
                    activity.getShareButton().onClick(v);
                    v.setId(id);
                } else if (shareStatus == 2 || shareStatus == 3) {
                    v.setId(R.id.btn_android_share_stop);
                    activity.getShareButton().onClick(v);
                    v.setId(id);
                }
                break;
            case R.id.tv_cloud_record: // cloud record
            case R.id.tv_cloud_record2: // cloud record
                dismissMorePopup();
                // If RecordManager allows recording directly, the click is forwarded as
                // btn_record. Otherwise the popup opens for any record state except 0, a state in
                // which updateCloudRecordButtons also disables these buttons.
                int recordState = RecordManager.getInstance().getRecordState();
                if (RecordManager.getInstance().canRecordDirectly()) {
                    if (activity != null) {
                        v.setId(R.id.btn_record);
                        activity.onClick(v);
                        v.setId(id);
                    }
                } else {
                    if (recordState != 0) showCloudRecordPopup();
                }
                break;
        }
    }

    /**
     * Always returns false. Codes 200, 202, 213 and 552 all refresh the participant counts and
     * change-view buttons; the other listed codes redraw single areas.
     */
    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {
            case 200: // update participants
                updateParticipantCounts();
                updateChangeViewButtons();
                break;
            case 202: // update participants
                updateParticipantCounts();
                updateChangeViewButtons();
                break;
            case 260: // update messages count
                updateMessageCounts();
                break;
            case 212: // refresh layouts
                updateLayoutVisibility();
                updateMediaSetVisibility();
                break;
            case 213:// update participants
                updateParticipantCounts();
                updateChangeViewButtons();
                break;
            case 552:
                updateParticipantCounts();
                updateChangeViewButtons();
                break;
            case 204: // update audio
                // arg1 is an int widened to long for the comparison. The audio button only redraws
                // when the message concerns the local user or the id bound to it.
                long userId = UserManager.native_getLocalUserId();

                if (msg.arg1 == userId || msg.arg1 == UserManager.native_getUserBindedIdById(userId)) {
                    updateAudioButton();
                }
                break;
            case 206:
                // The video icon only redraws for the local user, but change-view availability is
                // rechecked for any user's video change.
                if (msg.arg1 == UserManager.native_getLocalUserId()) {
                    updateVideoButton();
                }
                updateChangeViewButtons();
                break;
            case 205: // update share layout
                // The share source is re-read before redrawing, because both updateShareButtons
                // and updateLayoutVisibility depend on shareState.
                shareState = activity.getShareSource();
                updateLayoutVisibility();
                updateShareButtons();
                updateChangeViewButtons();
                break;
            case 254: // whiteboard state change
                // msg.obj must be a RoomWndState, since any other object fails the cast. Its
                // bDataActive becomes the new shareState, and an open change-view dialog is
                // reloaded.
                final RoomWndState mViewState = (RoomWndState) msg.obj;
                shareState = mViewState.bDataActive;
                updateShareButtons();
                refreshChangeViewDialog(); // refresh change view dialog
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Installs a key listener on the activity; onDestroyView clears it again with
     * setKeyListener(null).
     */
    private void initKeyListener() {
        keyListener = new MeetingHomeBaseActivity.KeyEventListener() {

            @Override
            public boolean onKeyDown2(int keyCode, KeyEvent event) {
                // Volume key downs return true and other keys return false; the volume change
                // itself happens on key up.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onKeyUp2(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        // The new value is clamped to 0..100; for example, volume 95 plus 10 gives
                        // 100. setProgress fires onProgressChanged, which sends the value and
                        // stores it in volume, but only after initVolume has attached that
                        // listener.
                        mVolumeSb.setProgress(Math.max(0, Math.min(100, volume - 10)));
                    } else {
                        mVolumeSb.setProgress(Math.max(0, Math.min(100, volume + 10)));
                    }

                    return true;
                }
                return false;
            }

            @Override
            public boolean onKeyLongPress2(int keyCode, KeyEvent event) {
                // Long presses on the volume keys are only logged and return false.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    LogUtil.logDebug(TAG, "长按音量键 ");
                }
                return false;
            }

        };
        activity.setKeyListener(keyListener);
    }

    /**
     * Enabled only when a cached device list exists and reports at least one camera. Without a
     * camera the closed icon is shown; with one, activity.cameraOn picks open or closed.
     */
    private void updateVideoButton() {
        A2User.A2DeviceInfoList infoList = RoomManager.getInstance().getDeviceInfoList();
        Drawable drawable = null;
        boolean enabled = false;
        if (infoList != null && infoList.getCameraCount() != 0) { // support video
            enabled = true;
            if (activity.cameraOn) {
                drawable = activity.getResources().getDrawable(R.drawable.controller_video_open);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.controller_video_close);
            }
        } else { // do not support
            drawable = activity.getResources().getDrawable(R.drawable.controller_video_close);
        }
        if (drawable != null) {
            // Alpha 255 needs both a started meeting and a camera; anything else gives 51, which
            // is 51/255 or 20% opacity.
            drawable.setAlpha(meetingStarted && enabled ? 255 : 51);
            // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds
            // variant, draws the drawable with whatever bounds it already has.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mVideoTv.setCompoundDrawables(null, drawable, null, null);
            mVideoTv.setEnabled(enabled);
        }
    }

    /**
     * Picks one text and icon for every share button. For the local share user the choice follows
     * shareStatus; otherwise it follows whether someone is sharing and, if so, shareState. For
     * example, another user sharing with shareState 1 gives EZ01190 with the default
     * controller_screen_selected icon.
     */
    private void updateShareButtons() {
        int defaultResString = 0;
        int defaultResId = R.drawable.controller_screen_selected;
        //判断当前共享用户id
        long mShareUserId = RoomUserInfo.getShareUserId();
        long mLocalUserId = UserManager.native_getLocalUserId();

        if (mShareUserId == mLocalUserId) { // local user is share user
            // Statuses 2 and 3 keep the default screen icon. An unknown status zeroes both ids, so
            // the defaultResId > 0 check below leaves all buttons untouched.
            switch (shareStatus) {
                case 0:
                    defaultResString = R.string.EZ00814;
                    defaultResId = R.drawable.controller_share;
                    break;
                case 1:
                    defaultResString = R.string.EZ01181;
                    defaultResId = R.drawable.controller_whiteboard_selected;
                    break;
                case 2:
                    defaultResString = R.string.EZ01190;
                    break;
                case 3:
                    defaultResString = R.string.EZ01185;
                    break;
                default:
                    defaultResId = 0;
                    defaultResString = 0;
                    break;
            }
        } else { // other's share
            if (mShareUserId > 0) {// 当前有共享
                if (shareState == 10) {
                    defaultResString = R.string.EZ01181;
                    defaultResId = R.drawable.controller_whiteboard_selected;
                } else if (shareState == 1) {
                    defaultResString = R.string.EZ01190;
                } else {
                    defaultResString = R.string.EZ00814;
                    defaultResId = R.drawable.controller_share;
                }
            } else {
                defaultResString = R.string.EZ00814;
                defaultResId = R.drawable.controller_share;
            }
        }
        // When defaultResId is 0 the buttons keep their previous text and icon.
        if (defaultResId > 0) {
            Drawable drawable = activity.getResources().getDrawable(defaultResId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            drawable.setAlpha(meetingStarted ? 255 : 51);

            Drawable gray = activity.getResources().getDrawable(defaultResId);
            // mutate gives this copy its own state, so setting alpha 51 on it does not change the
            // other drawable loaded from the same resource, which may share state with it.
            gray.mutate();
            gray.setBounds(0, 0, gray.getMinimumWidth(), gray.getMinimumHeight());
            gray.setAlpha(51);

            for (TextView textView : shareTextViews) {
                if (textView != null) {
                    // tv_share4 is enabled only when shareState is 10 and WhiteBoardImpl reports
                    // the whiteboard mark state as true; otherwise it gets the gray icon and is
                    // disabled.
                    if (textView.getId() == R.id.tv_share4) {
                        if (shareState == 10
                                && WhiteBoardImpl.native_getRoomWBMarkState()) { // whiteboard
                            textView.setCompoundDrawables(null, drawable, null, null);
                            textView.setText(defaultResString);
                            textView.setEnabled(meetingStarted);
                        } else { // whiteboard
                            textView.setCompoundDrawables(null, gray, null, null);
                            textView.setText(defaultResString);
                            textView.setEnabled(false);
                        }
                    } else {
                        textView.setText(defaultResString);
                        long userId = UserManager.native_getLocalUserId();
                        // In a webinar, the buttons are enabled when the local user is chair and
                        // someone is sharing, or when the local user is not the main speaker. Only
                        // the main speaker without that chair case gets the gray, disabled button.
                        if (activity.isWebinarMeeting()) {
                            if (UserManager.native_getChiarUserId() == userId && mShareUserId > 0) {
                                textView.setCompoundDrawables(null, drawable, null, null);
                                textView.setEnabled(true);
                            } else if (UserManager.native_getMainSpeakerUserId() != userId) {
                                textView.setCompoundDrawables(null, drawable, null, null);
                                textView.setEnabled(true);
                            } else {
                                textView.setCompoundDrawables(null, gray, null, null);
                                textView.setEnabled(false);
                            }
                        } else {
                            textView.setCompoundDrawables(null, drawable, null, null);
                            textView.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The speak state of the bound id is read when the local user has one above 0, otherwise that
     * of the local id. State 2 shows the open microphone and any other value shows the closed one.
     */
    private void updateAudioButton() {
        int defaultId = R.drawable.controller_audio_close;
        long userId = UserManager.native_getLocalUserId();
        long bindId = UserManager.native_getUserBindedIdById(userId);
        // judge current is me or bind me
        boolean isSelf = (bindId > 0) ? true : false;
        // judge support
        A2User.A2DeviceInfoList infoList = RoomManager.getInstance().getDeviceInfoList();
        // The button is enabled only when a cached device list exists and reports at least one
        // microphone.
        boolean support = (infoList != null && infoList.getMicrophoneCount() != 0) ? true : false;
        // judge open or mute
        int state = RoomUserInfo.native_getUserSpeakState(isSelf ? bindId : userId);
        Drawable drawable = null;
        if (isSelf) {
            drawable = activity.getResources().getDrawable(state == 2 ? R.drawable.controller_audio_open : R.drawable.controller_audio_close);
        } else {
            drawable = activity.getResources().getDrawable(state == 2 ? R.drawable.controller_audio_open : defaultId);
        }
        if (drawable != null) {
            // Full alpha needs both a started meeting and a microphone; otherwise the alpha is 51.
            drawable.setAlpha(meetingStarted && support ? 255 : 51);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mAudioTv.setCompoundDrawables(null, drawable, null, null);
            mAudioTv.setEnabled(support);
        }
    }

    private void updateMediaSetVisibility() {
        int rights = UserManager.native_getUserRightById(UserManager.native_getLocalUserId());
        // Right 1 hides the media settings but keeps their space; any other right shows them.
        mMediaSetLayout.setVisibility(rights == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onCloudRecordChanged(int state) {
        updateCloudRecordButtons();
    }

    /**
     * Applies the new type to screenLayouts, validates the whole set, restores the old type on
     * error, redraws the selection, and sends the layouts only when valid. For example, [1, 0, -1]
     * with multi tapped on row 1 becomes [1, 1, -1], which gives error 1, so it reverts to [1, 0,
     * -1] and shows the multi tip.
     */
    private void setScreenLayout(int screenIndex, int layoutType) {
        if (screenIndex < maxScreenCount && screenLayouts != null) {
            int oldLayout = screenLayouts[screenIndex];
            screenLayouts[screenIndex] = layoutType;
            boolean hasShareLayout = hasShareLayout();
            int error = checkScreenLayouts(screenLayouts, hasShareLayout);
            if (error != 0) { // invalid combination, restore the previous layout
                screenLayouts[screenIndex] = oldLayout;
            }
            // Runs on both outcomes, so after an error the old selection is redrawn with the
            // matching error tips shown.
            updateScreenLayoutSelection(screenLayouts, error);
            if (error == 0) {
                List<Integer> screenIndexes = new ArrayList<>();
                List<Integer> layouts = new ArrayList<>();
                A2User.A2DeviceInfoList infoList = RoomManager.getInstance().getDeviceInfoList();
                // Only rows holding a layout are sent. Each row index is turned into the server's
                // screen index with getScreenindex(i), and the two lists are kept the same length
                // and order.
                for (int i = 0; i < screenLayouts.length; i++) {
                    if (screenLayouts[i] != -1) {
                        screenIndexes.add(infoList.getScreenindex(i));
                        layouts.add(screenLayouts[i]);
                    }
                }
                if (!screenIndexes.isEmpty()) {
                    SocketHelper.getInstance().setLayoutByIds(screenIndexes, layouts,
                            new SocketHelper.Callback2<Boolean>() {
                                @Override
                                public void onResult(int result, Boolean data) {
                                    // After a successful layout change the device list is fetched
                                    // again; its result is only logged here.
                                    if (result == 0 && data) {
                                        SocketHelper.getInstance().getDeviceList(
                                                new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
                                                    @Override
                                                    public void onResult(int code, A2User.A2DeviceInfoList deviceList) {
                                                        LogUtil.logDebug(TAG, "toSetScreenLayout");
                                                    }
                                                });
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Bit 1 of error shows the multi-view tip and bit 0x10 the share-view tip. Each used row then
     * marks the one column matching its type; a type not in screenLayoutTypes gives index 4, so no
     * column in that row is marked.
     */
    private void updateScreenLayoutSelection(int[] layouts, int error) {
        if (changeViewDialogView != null && screenLayoutViews != null) {
            TextView muti = (TextView) changeViewDialogView.findViewById(R.id.tv_error_mutiview_count_tip);
            TextView share = (TextView) changeViewDialogView.findViewById(R.id.tv_error_shareview_count_tip);
            muti.setVisibility((error & 1) != 0 ? View.VISIBLE : View.GONE);
            share.setVisibility((error & 0x10) != 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < layouts.length; i++) {
                if (layouts[i] != -1) {
                    int layoutIndex = screenLayoutTypes.length;
                    for (int j = 0; j < screenLayoutTypes.length; j++) {
                        if (layouts[i] == screenLayoutTypes[j]) {
                            layoutIndex = j;
                            break;
                        }
                    }
                    for (int j = 0; j < screenLayoutViews[i].length; j++) {
                        screenLayoutViews[i][j].setSelected(j == layoutIndex);
                    }
                }
            }
        }
    }

    // Returns 0 if valid; bit 0 set when more than one screen uses the multi layout,
    // bit 4 set when a share layout is required but none is selected.
    private int checkScreenLayouts(int[] layouts, boolean hasShareLayout) {
        // typeCounts[j] counts rows of type screenLayoutTypes[j]; -1 and unknown types match no
        // column and are not counted.
        int[] typeCounts = {0, 0, 0, 0};
        for (int i = 0; i < layouts.length; i++) {
            for (int j = 0; j < screenLayoutTypes.length; j++) {
                if (layouts[i] == screenLayoutTypes[j]) {
                    typeCounts[j]++;
                }
            }
        }
        int error;
        if (typeCounts[1] > 1) {
            error = 1;
        } else {
            error = 0;
        }
        // && binds tighter than ?:, so bit 0x10 is added only when a share layout exists and no
        // row uses type 6 or 7. For example, hasShareLayout true with [0, 1, -1] gives {1,1,0,0}
        // and returns 0x10, which is 16.
        return hasShareLayout && typeCounts[2] + typeCounts[3] < 1 ? error | 0x10 : error;
    }

    private void requestDeviceList() {
        SocketHelper.getInstance().getDeviceList(new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
            @Override
            public void onResult(int result, A2User.A2DeviceInfoList data) {
                // The dialog reads RoomManager's cached list, not this data argument; the callback
                // only decides whether to show it.
                if (result == 0 && data != null) {
                    showChangeViewDialog();
                }
            }
        });
    }

    private void refreshChangeViewDialog() {
        // Reloading happens only while the dialog is visible; a hidden dialog is refilled the next
        // time it is shown.
        if (changeViewDialog != null && changeViewDialog.isShowing()) {
            requestDeviceList();
        }
    }

    private void showChangeViewDialog() {
        A2User.A2DeviceInfoList infoList = RoomManager.getInstance().getDeviceInfoList();
        // Without a cached device list nothing is built or shown.
        if (infoList == null) return;
        // The dialog and its view are created once and kept. Every later call rebinds listeners,
        // titles and selection on the same view.
        if (changeViewDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            changeViewDialogView = LayoutInflater.from(activity).inflate(R.layout.popmenu_controller_change_view, null);
            dialogBuilder.setView(changeViewDialogView);
            dialogBuilder.setCancelable(true);
            changeViewDialog = dialogBuilder.create();
        }

        TextView title1 = (TextView) changeViewDialogView.findViewById(R.id.tv_title);
        TextView title2 = (TextView) changeViewDialogView.findViewById(R.id.tv_title1);
        TextView title3 = (TextView) changeViewDialogView.findViewById(R.id.tv_title2);

        ImageView mainView1 = (ImageView) changeViewDialogView.findViewById(R.id.iv_main);
        ImageView mainView2 = (ImageView) changeViewDialogView.findViewById(R.id.iv_main1);
        ImageView mainView3 = (ImageView) changeViewDialogView.findViewById(R.id.iv_main2);
        ImageView mutiView1 = (ImageView) changeViewDialogView.findViewById(R.id.iv_muti);
        ImageView mutiView2 = (ImageView) changeViewDialogView.findViewById(R.id.iv_muti1);
        ImageView mutiView3 = (ImageView) changeViewDialogView.findViewById(R.id.iv_muti2);
        ImageView shareView1 = (ImageView) changeViewDialogView.findViewById(R.id.iv_share);
        ImageView shareView2 = (ImageView) changeViewDialogView.findViewById(R.id.iv_share1);
        ImageView shareView3 = (ImageView) changeViewDialogView.findViewById(R.id.iv_share2);
        ImageView shareNoVideoView1 = (ImageView) changeViewDialogView.findViewById(R.id.iv_share_no_video);
        ImageView shareNoVideoView2 = (ImageView) changeViewDialogView.findViewById(R.id.iv_share_no_video1);
        ImageView shareNoVideoView3 = (ImageView) changeViewDialogView.findViewById(R.id.iv_share_no_video2);
        // Both error tips are reset on every show, so a tip from an earlier rejected choice does
        // not remain.
        TextView muti = (TextView) changeViewDialogView.findViewById(R.id.tv_error_mutiview_count_tip);
        muti.setVisibility(View.GONE);
        TextView share = (TextView) changeViewDialogView.findViewById(R.id.tv_error_shareview_count_tip);
        share.setVisibility(View.GONE);

        // These taps come back to this fragment's onClick, where the iv_* cases call
        // setScreenLayout with the row and type.
        mainView1.setOnClickListener(this);
        mainView2.setOnClickListener(this);
        mainView3.setOnClickListener(this);
        mutiView1.setOnClickListener(this);
        mutiView2.setOnClickListener(this);
        mutiView3.setOnClickListener(this);
        shareView1.setOnClickListener(this);
        shareView2.setOnClickListener(this);
        shareView3.setOnClickListener(this);
        shareNoVideoView1.setOnClickListener(this);
        shareNoVideoView2.setOnClickListener(this);
        shareNoVideoView3.setOnClickListener(this);


        title1.setText(activity.getResources().getString(R.string.EZ10633) + " 1");
        title2.setText(activity.getResources().getString(R.string.EZ10633) + " 2");
        title3.setText(activity.getResources().getString(R.string.EZ10633) + " 3");

        // Rows follow the screens and columns follow screenLayoutTypes, which
        // updateScreenLayoutSelection and the selection loop below both rely on.
        screenLayoutViews = new ImageView[][]{
                {mainView1, mutiView1, shareView1, shareNoVideoView1},
                {mainView2, mutiView2, shareView2, shareNoVideoView2},
                {mainView3, mutiView3, shareView3, shareNoVideoView3},
        };

        // The array is created once, then reset to -1 on every show so rows without a screen are
        // never sent.
        if (screenLayouts == null) {
            screenLayouts = new int[maxScreenCount];
        }
        for (int i = 0; i < screenLayouts.length; i++) {
            screenLayouts[i] = -1;
        }

        int count;
        // Uses the lesser of the reported screen count and 3; for example, 5 screens fill only
        // rows 0 to 2.
        if (infoList.getScreenindexCount() > maxScreenCount) {
            count = maxScreenCount;
        } else {
            count = infoList.getScreenindexCount();
        }
        for (int i = 0; i < count; i++) {
            int layoutType = infoList.getScreenlayout(i);
            if (layoutType == 5) { // four type
                // Type 5 has no column, so it is shown and stored as 0. If the user then changes
                // another row, this screen is sent back as type 0.
                layoutType = 0;
            }
            screenLayouts[i] = layoutType;
            int layoutIndex = screenLayoutTypes.length;
            for (int j = 0; j < screenLayoutTypes.length; j++) {
                if (layoutType == screenLayoutTypes[j]) {
                    layoutIndex = j;
                    break;
                }
            }

            for (int j = 0; j < screenLayoutViews[i].length; j++) {
                screenLayoutViews[i][j].setSelected(j == layoutIndex);
            }
        }

        // A count of 1 or 2 hides the unused row groups; any other count, including 0, shows all
        // three.
        switch (count) {
            case 1:
                ((ViewGroup) title1.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) title2.getParent()).setVisibility(View.GONE);
                ((ViewGroup) title3.getParent()).setVisibility(View.GONE);
                break;
            case 2:
                ((ViewGroup) title1.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) title2.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) title3.getParent()).setVisibility(View.GONE);
                break;
            default:
                ((ViewGroup) title1.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) title2.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) title3.getParent()).setVisibility(View.VISIBLE);
                break;
        }

        // Share columns are shown on every row only when some screen in the cached list already
        // uses layout 6 or 7.
        boolean hasShareLayout = hasShareLayout();
        if (hasShareLayout) {
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share_no_video).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share1).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share_no_video1).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share2).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share_no_video2).getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share).getParent()).setVisibility(View.GONE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share_no_video).getParent()).setVisibility(View.GONE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share1).getParent()).setVisibility(View.GONE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share_no_video1).getParent()).setVisibility(View.GONE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share2).getParent()).setVisibility(View.GONE);
            ((ViewGroup) changeViewDialogView.findViewById(R.id.iv_share_no_video2).getParent()).setVisibility(View.GONE);
        }
        // Checking isShowing lets a refresh update an open dialog in place instead of calling show
        // again.
        if (!changeViewDialog.isShowing()) {
            changeViewDialog.show();
        }
    }

    /**
     * Builds the dialog once, then clears and refills the microphone and speaker rows on every
     * call. If the cached device list is null it returns after clearing the rows, without showing
     * the dialog.
     */
    private void showAudioPopup() {
        if (audioDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            audioPopupView = LayoutInflater.from(activity).inflate(R.layout.popmenu_controller_audio, null);
            dialogBuilder.setView(audioPopupView);
            dialogBuilder.setCancelable(true);
            audioDialog = dialogBuilder.create();
            audioPopupView.findViewById(R.id.btn_audio_setting).setOnClickListener(this);
        }
        microphoneLayout = (ViewGroup) audioPopupView.findViewById(R.id.layout_microphone);
        speakerLayout = (ViewGroup) audioPopupView.findViewById(R.id.layout_speaker);
        microphoneLayout.removeAllViews();
        speakerLayout.removeAllViews();
        A2User.A2DeviceInfoList list = RoomManager.getInstance().getDeviceInfoList();
        if (list == null) return;
        // Names and ids are read at the same index, so getMicroname(i) and getMicrophone(i) must
        // describe the same device. Each row's tag stores the id for its click handler.
        for (int i = 0; i < list.getMicronameCount(); i++) {
            View mMic = LayoutInflater.from(activity).inflate(R.layout.item_controller_device,
                    microphoneLayout, false);
            TextView textView = (TextView) mMic.findViewById(R.id.name);
            textView.setText(list.getMicroname(i));
            mMic.setTag(list.getMicrophone(i));
            mMic.setOnClickListener(new View.OnClickListener() { // microphone

                @Override
                public void onClick(View v) {
                    // The tag is unboxed and converted to an A2AudioType before the request; the
                    // speaker argument is null here and in the speaker handler below the
                    // microphone argument is null.
                    SocketHelper.getInstance().setAudioDevices(
                            A2Base.A2AudioType.valueOf((Integer) v.getTag()), null,
                            new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
                                @Override
                                public void onResult(int result, A2User.A2DeviceInfoList data) {
                                    // The reply can arrive after the fragment has left the screen,
                                    // so views are only touched while isActive() is true.
                                    if (!isActive()) return;
                                    if (result == 0 && data != null) {
                                        updateMicrophoneSelection(data);
                                    }
                                }
                            });
                }
            });
            // The row whose id equals the current audio input is marked selected when built; later
            // changes are marked by updateMicrophoneSelection.
            if (list.getAudioinput() == list.getMicrophone(i)) { // selected
                mMic.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
            } else {
                mMic.findViewById(R.id.status_selected).setVisibility(View.GONE);
            }
            microphoneLayout.addView(mMic);
        }
        // Speaker rows are built the same way from getSoudname and getSound, and matched against
        // getAudiooutput.
        for (int i = 0; i < list.getSoundCount(); i++) {
            View mSpk = LayoutInflater.from(activity).inflate(R.layout.item_controller_device,
                    speakerLayout, false);
            TextView textView = (TextView) mSpk.findViewById(R.id.name);
            textView.setText(list.getSoudname(i));
            mSpk.setTag(list.getSound(i));
            mSpk.setOnClickListener(new View.OnClickListener() { // speaker

                @Override
                public void onClick(View v) {
                    SocketHelper.getInstance().setAudioDevices(null,
                            A2Base.A2AudioType.valueOf((Integer) v.getTag()),
                            new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
                                @Override
                                public void onResult(int result, A2User.A2DeviceInfoList data) {
                                    if (!isActive()) return;
                                    if (result == 0 && data != null) {
                                        updateSpeakerSelection(data);
                                    }
                                }
                            });
                }
            });
            if (list.getAudiooutput() == list.getSound(i)) { // selected
                mSpk.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
            } else {
                mSpk.findViewById(R.id.status_selected).setVisibility(View.GONE);
            }
            speakerLayout.addView(mSpk);
        }

        // A refresh through refreshAudioPopup rebuilds the rows of the open dialog without showing
        // it again.
        if (!audioDialog.isShowing()) {
            audioDialog.show();
        }
    }

    private void dismissAudioPopup() {
        if (audioDialog != null && audioDialog.isShowing()) {
            audioDialog.dismiss();
        }
    }

    /**
     * Builds the dialog once, then clears and refills the camera rows on every call; with no
     * cached list it returns without showing.
     */
    private void showVideoPopup() {
        if (videoDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            videoPopupView = LayoutInflater.from(activity).inflate(R.layout.popmenu_controller_video, null);
            dialogBuilder.setView(videoPopupView);
            dialogBuilder.setCancelable(true);
            videoDialog = dialogBuilder.create();
            videoPopupView.findViewById(R.id.btn_video_setting).setOnClickListener(this);
        }
        cameraLayout = (ViewGroup) videoPopupView.findViewById(R.id.layout_camera);
        cameraLayout.removeAllViews();
        A2User.A2DeviceInfoList list = RoomManager.getInstance().getDeviceInfoList();
        if (list == null) return;
        for (int i = 0; i < list.getCameraCount(); i++) {
            View mCamera = LayoutInflater.from(activity).inflate(R.layout.item_controller_device,
                    cameraLayout, false);
            TextView textView = (TextView) mCamera.findViewById(R.id.name);
            textView.setText(list.getCameraname(i));
            mCamera.setTag(list.getCamera(i));
            mCamera.setOnClickListener(new View.OnClickListener() { // camera

                @Override
                public void onClick(View v) {
                    // Sends the tapped row's tag and, on success, redraws the selection markers
                    // against the reply's getVideoinput.
                    SocketHelper.getInstance().setAudioDeviceInput(
                            (Integer) v.getTag(),
                            new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
                                @Override
                                public void onResult(int result, A2User.A2DeviceInfoList data) {
                                    if (!isActive()) return;
                                    if (result == 0 && data != null) {
                                        updateCameraSelection(data);
                                    }
                                }
                            });
                }
            });
            // The row matching the current video input is marked selected when built.
            if (list.getVideoinput() == list.getCamera(i)) { // selected
                mCamera.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
            } else {
                mCamera.findViewById(R.id.status_selected).setVisibility(View.GONE);
            }
            cameraLayout.addView(mCamera);
        }
        if (!videoDialog.isShowing()) {
            videoDialog.show();
        }
    }

    private void dismissVideoPopup() {
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }
    }

    /**
     * Markers change only while the audio dialog is open. Each row's Integer tag is unboxed and
     * compared with the reply's audio input, so exactly the matching rows show the marker.
     */
    private void updateMicrophoneSelection(A2User.A2DeviceInfoList list) {
        if (audioDialog != null && audioDialog.isShowing()
                && microphoneLayout != null) {
            for (int i = 0; i < microphoneLayout.getChildCount(); i++) {
                View mMic = microphoneLayout.getChildAt(i);
                if (mMic != null) {
                    View statusSelect = mMic.findViewById(R.id.status_selected);
                    if (statusSelect != null) {
                        statusSelect.setVisibility((int) mMic.getTag() == list
                                .getAudioinput() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Same as the microphone case, for speaker rows against the reply's audio output.
     */
    private void updateSpeakerSelection(A2User.A2DeviceInfoList list) {
        if (audioDialog != null && audioDialog.isShowing()
                && speakerLayout != null) {
            for (int i = 0; i < speakerLayout.getChildCount(); i++) {
                View mSpeaker = speakerLayout.getChildAt(i);
                if (mSpeaker != null) {
                    View statusSelect = mSpeaker.findViewById(R.id.status_selected);
                    if (statusSelect != null) {
                        statusSelect.setVisibility((int) mSpeaker.getTag() == list
                                .getAudiooutput() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Same marker update for camera rows, compared with the reply's video input, and only while
     * the video dialog is open.
     */
    private void updateCameraSelection(A2User.A2DeviceInfoList list) {
        if (videoDialog != null && videoDialog.isShowing()
                && cameraLayout != null) {
            for (int i = 0; i < cameraLayout.getChildCount(); i++) {
                View mSpeaker = cameraLayout.getChildAt(i);
                if (mSpeaker != null) {
                    View statusSelect = mSpeaker.findViewById(R.id.status_selected);
                    if (statusSelect != null) {
                        statusSelect.setVisibility((int) mSpeaker.getTag() == list
                                .getVideoinput() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Creates the popup once with both option buttons routed to onClick as btn_opt1 and btn_opt2.
     * Later calls only relabel and show it.
     */
    private void showSharePopup() {
        if (sharePopup == null) {
            sharePopupView = LayoutInflater.from(activity).inflate(R.layout.popmenu_controller_share, null);
            Button opt1View = (Button) sharePopupView.findViewById(R.id.btn_opt1);
            Button opt2View = (Button) sharePopupView.findViewById(R.id.btn_opt2);
            opt1View.setOnClickListener(this);
            opt2View.setOnClickListener(this);

            sharePopup = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setAnimationStyle(R.style.PopupWindowAnimation3);

            // 设置允许在外点击消失
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setOutsideTouchable(true);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The second option's row is hidden when DeviceUtils reports screen share as disabled; it
        // is re-evaluated on each show.
        Button opt1View = (Button) sharePopupView.findViewById(R.id.btn_opt1);
        Button opt2View = (Button) sharePopupView.findViewById(R.id.btn_opt2);
        ((ViewGroup) opt2View.getParent()).setVisibility(DeviceUtils.isScreenShareDisabled() ? View.GONE : View.VISIBLE);
        // Only statuses 0, 2 and 3 have labels. Any other status, including 1, logs an error and
        // returns without showing the popup.
        switch (shareStatus) {
            case 0:
                opt1View.setText(R.string.EZ00171);
                opt2View.setText(R.string.EZ00784);
                break;
            case 2:
                opt1View.setText(R.string.EZ00786);
                opt2View.setText(R.string.EZ00788);
                break;
            case 3:
                opt1View.setText(R.string.EZ00787);
                opt2View.setText(R.string.EZ00788);
                break;
            default:
                LogUtil.logError(RoomsControllerFragment.TAG, "showSharePopWindow state error");
                return;
        }

        // Anchored at the bottom of the activity's decor view with full width.
        sharePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Built once. The first option reads EZ01062 when the record state is 1 and EZ01063 otherwise,
     * and both buttons route back to onClick as btn_record1 and btn_stop_record1.
     */
    private void showCloudRecordPopup() {
        if (cloudRecordPopup == null) {
            cloudRecordView = LayoutInflater.from(activity).inflate(R.layout.popmenu_controller_cloud_record, null);
            cloudRecordPopup = new PopupWindow(cloudRecordView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cloudRecordPopup.setAnimationStyle(R.style.PopupWindowAnimation3);

            // 设置允许在外点击消失
            cloudRecordPopup.setBackgroundDrawable(new BitmapDrawable());
            cloudRecordPopup.setOutsideTouchable(true);
            cloudRecordPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Button opt1View = (Button) cloudRecordView.findViewById(R.id.btn_record1);
        Button opt2View = (Button) cloudRecordView.findViewById(R.id.btn_stop_record1);
        int recordStatus = RecordManager.getInstance().getRecordState();
        opt1View.setText(recordStatus == 1 ? R.string.EZ01062 : R.string.EZ01063);
        opt1View.setOnClickListener(this);
        opt2View.setOnClickListener(this);

        cloudRecordPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void dismissCloudRecordPopup() {
        if (cloudRecordPopup != null && cloudRecordPopup.isShowing()) {
            cloudRecordPopup.dismiss();
        }
    }

    private void showMorePopup() {
        // Built once. The vote row is hidden for a webinar host activity and the live-support row
        // when DeviceUtils asks for it; every button routes back to this fragment's onClick.
        if (morePopup == null) {
            moreView = LayoutInflater.from(activity).inflate(R.layout.popmenu_controller_more, null);
            Button opt1View = (Button) moreView.findViewById(R.id.btn_record);
            Button opt2View = (Button) moreView.findViewById(R.id.btn_stop_record);
            Button opt3View = (Button) moreView.findViewById(R.id.btn_vote);
            if (activity instanceof WebinarHomeAcitivty) {
                ((ViewGroup) opt3View.getParent()).setVisibility(View.GONE);
            }
            Button opt4View = (Button) moreView.findViewById(R.id.btn_set);
            Button opt5View = (Button) moreView.findViewById(R.id.btn_live_support);
            opt1View.setOnClickListener(this);
            opt2View.setOnClickListener(this);
            opt3View.setOnClickListener(this);
            opt4View.setOnClickListener(this);
            opt5View.setOnClickListener(this);
            boolean isSuppotLive = DeviceUtils.shouldHideLiveSupport();
            if (isSuppotLive) {
                ((ViewGroup) opt5View.getParent()).setVisibility(View.GONE);
            }

            morePopup = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setAnimationStyle(R.style.PopupWindowAnimation3);

            // 设置允许在外点击消失
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setOutsideTouchable(true);
            morePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Button opt2View = (Button) moreView.findViewById(R.id.btn_stop_record);
        Button opt1View = (Button) moreView.findViewById(R.id.btn_record);
        // 根据当前用户权限，显示不同的录制状态

        boolean isChair = RoomUserInfo.native_isChairUser(UserManager.native_getLocalUserId());
        if (isChair) {
            ((ViewGroup) opt1View.getParent()).setVisibility(View.VISIBLE);
            int state = RecordManager.getInstance().getRecordState();
            switch (state) {
                case -1:
                case 3:
                    ((ViewGroup) opt2View.getParent()).setVisibility(View.GONE);
                    opt1View.setText(R.string.EZ00998);
                    opt1View.setEnabled(true);
                    break;
                case 0:
                    ((ViewGroup) opt2View.getParent()).setVisibility(View.VISIBLE);
                    opt1View.setText(R.string.EZ01062);
                    opt1View.setEnabled(false);
                    break;
                case 1:
                    ((ViewGroup) opt2View.getParent()).setVisibility(View.VISIBLE);
                    opt1View.setText(R.string.EZ01062);
                    opt1View.setEnabled(true);
                    break;
                case 2:
                    ((ViewGroup) opt2View.getParent()).setVisibility(View.VISIBLE);
                    opt1View.setText(R.string.EZ01063);
                    opt1View.setEnabled(true);
                    break;
                default:
                    break;
            }
        } else {
            ((ViewGroup) opt2View.getParent()).setVisibility(View.GONE);
            ((ViewGroup) opt1View.getParent()).setVisibility(View.GONE);
        }
        ((ViewGroup) opt1View.getParent()).setVisibility(View.GONE);
        ((ViewGroup) opt2View.getParent()).setVisibility(View.GONE);

        // Anchored at the bottom of the decor view like the other popups.
        morePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * Scans the cached device list for any screen of layout 6 or 7. The list must not be null
     * here, since getScreenlayoutList is called on it directly.
     */
    private boolean hasShareLayout() {
        boolean hasShareLayout = false;
        A2User.A2DeviceInfoList infoList = RoomManager.getInstance().getDeviceInfoList();
        List<Integer> layoutArray = infoList.getScreenlayoutList();
        for (int layout : layoutArray) {
            if (layout == 6 || layout == 7) {
                hasShareLayout = true;
                break;
            }
        }
        return hasShareLayout;
    }

    /**
     * Both branches walk the whole view tree; the alpha itself comes from meetingStarted inside
     * applyAlpha.
     */
    private void refreshAllAlpha() {
        if (meetingStarted) {
            applyAlpha(rootView, true);
        } else {
            applyAlpha(rootView, false);
        }
    }

    /**
     * Walks the tree depth first. Every TextView, which includes Buttons, gets its compound
     * drawables set to 255 once the meeting has started and 51 before. tv_close is skipped so it
     * stays fully visible.
     */
    private void applyAlpha(View root, boolean enable) {
        if (root == null) return;
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            for (int i = 0; i < parent.getChildCount(); i++) {
                applyAlpha(parent.getChildAt(i), enable);
            }
        } else if (root instanceof TextView) {
            if (root.getId() == R.id.tv_close) return;
            Drawable[] drawables = ((TextView) root).getCompoundDrawables();
            if (drawables != null) {
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setAlpha(meetingStarted ? 255 : 51);
                    }
                }
            }
        }
    }

    /**
     * Record states 0 and 1 show the start icon, 2 shows the pause icon and any other value shows
     * the stop icon. State 0 also dims the icon to 51 and disables the button whatever
     * meetingStarted is.
     */
    private void updateCloudRecordButtons() {
        int recordState = RecordManager.getInstance().getRecordState();
        Drawable drawable = null;
        switch (recordState) {
            case 0:
            case 1: {
                drawable = activity.getResources().getDrawable(R.drawable.controller_cloud_record_start);
                break;
            }
            case 2: {
                drawable = activity.getResources().getDrawable(R.drawable.controller_cloud_record_pause);
                break;
            }
            default: {
                drawable = activity.getResources().getDrawable(R.drawable.controller_cloud_record_stop);
                break;
            }
        }

        if (drawable != null) {
            if (recordState == 0) {
                drawable.setAlpha(51);
            } else {
                drawable.setAlpha(meetingStarted ? 255 : 51);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            for (TextView tvCloudRecord : cloudRecordTextViews) {
                // Only copies whose parent layout is visible are updated. A copy in a hidden
                // layout keeps its old icon until this runs while that layout is shown.
                if (tvCloudRecord != null && ((ViewGroup) tvCloudRecord.getParent()).getVisibility() == View.VISIBLE) {
                    tvCloudRecord.setCompoundDrawables(null, drawable, null, null);
                    tvCloudRecord.setEnabled(recordState != 0);
                }
            }
        }
    }

    /**
     * Reads the initial share state from the activity and collects the duplicate views into lists.
     * meetingStarted is set only when the app step is exactly 6.
     */
    private void initViews() {
        shareStatus = activity.getShareButton().getState();
        shareState = activity.getShareSource();

        shareTextViews = new ArrayList<>();
        shareTextViews.add(mShareTv0);
        shareTextViews.add(mShareTv1);
        shareTextViews.add(mShareTv2);
        shareTextViews.add(mShareTv3);
        shareTextViews.add(mShareTv4);

        changeViewTextViews = new ArrayList<>();
        changeViewTextViews.add(mChangeViewTv0);
        changeViewTextViews.add(mChangeViewTv1);
        changeViewTextViews.add(mChangeViewTv2);
        changeViewTextViews.add(mChangeViewTv3);
        changeViewTextViews.add(mChangeViewTv4);
        changeViewTextViews.add(mChangeViewTv5);

        cloudRecordTextViews = new ArrayList<>();
        cloudRecordTextViews.add(mCloudRecordTv0);
        cloudRecordTextViews.add(mCloudRecordTv2);

        messageCountViews = new ArrayList<>();
        messageCountViews.add(mMessagesCountTv0);
        messageCountViews.add(mMessagesCountTv1);
        messageCountViews.add(mMessagesCountTv2);
        messageCountViews.add(mMessagesCountTv3);
        messageCountViews.add(mMessagesCountTv4);
        messageCountViews.add(mMessagesCountTv5);

        participantCountViews = new ArrayList<>();
        participantCountViews.add(mParticipantsCountTv0);
        participantCountViews.add(mParticipantsCountTv1);
        participantCountViews.add(mParticipantsCountTv2);
        participantCountViews.add(mParticipantsCountTv3);
        participantCountViews.add(mParticipantsCountTv4);

        meetingStarted = (ConfDataContainer.getInstance().native_getAppStep() == 6);
    }

    private void initShareListener() {
        // Share button state changes then arrive in onShareStateChanged.
        activity.getShareButton().setOnShareStateListener(this);

        mBackTv.setText(getResources().getString(R.string.EZ01180));
        // Setting the flags replaces the paint's existing flags with only the underline flag, so
        // anti-aliasing is turned back on in the next line.
        mBackTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBackTv.getPaint().setAntiAlias(true);
    }

    private void updateLayoutVisibility() {
        // Before the meeting starts, the meeting host layout is shown and all the others are
        // hidden.
        if (!meetingStarted) { // meeting not active
            mMeetingHostLayout.setVisibility(View.VISIBLE);
            mMeetingParticipantLayout.setVisibility(View.GONE);
            mWebinarHostLayout.setVisibility(View.GONE);
            mWebinarMainspeakerLayout.setVisibility(View.GONE);
            mWebinarParticipantLayout.setVisibility(View.GONE);
            mWebinarVisitorLayout.setVisibility(View.GONE);
        } else {
            if (activity instanceof WebinarHomeAcitivty) { // webinar
                //判断当前用户身份
                int userRight = UserManager.native_getUserRightById(UserManager.native_getLocalUserId());
                // Rights outside 1 to 3 fall to default and leave every layout's visibility
                // unchanged.
                switch (userRight) {
                    case 1: // Attendee
                        mMeetingHostLayout.setVisibility(View.GONE);
                        mMeetingParticipantLayout.setVisibility(View.GONE);
                        mWebinarHostLayout.setVisibility(View.GONE);
                        mWebinarMainspeakerLayout.setVisibility(View.GONE);
                        mWebinarParticipantLayout.setVisibility(View.GONE);
                        mWebinarVisitorLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2: // Panelist
                        mMeetingHostLayout.setVisibility(View.GONE);
                        mMeetingParticipantLayout.setVisibility(View.GONE);
                        mWebinarHostLayout.setVisibility(View.GONE);
                        // A panelist who is main speaker gets the main-speaker layout; any other
                        // panelist gets the participant layout with tv_share4 disabled.
                        if (RoomUserInfo.native_isMainSpeaker(UserManager.native_getLocalUserId())) {
                            mWebinarMainspeakerLayout.setVisibility(View.VISIBLE);
                            mWebinarParticipantLayout.setVisibility(View.GONE);
                        } else {
                            mWebinarMainspeakerLayout.setVisibility(View.GONE);
                            mWebinarParticipantLayout.setVisibility(View.VISIBLE);
                            mShareTv4.setEnabled(false);
                        }
                        mWebinarVisitorLayout.setVisibility(View.GONE);
                        break;
                    case 3: // Host
                        mMeetingHostLayout.setVisibility(View.GONE);
                        mMeetingParticipantLayout.setVisibility(View.GONE);
                        mWebinarHostLayout.setVisibility(View.VISIBLE);
                        mWebinarMainspeakerLayout.setVisibility(View.GONE);
                        mWebinarParticipantLayout.setVisibility(View.GONE);
                        mWebinarVisitorLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else { // meeting
                // In an ordinary meeting, only the chair user sees the host layout and everyone
                // else the participant layout.
                boolean isChair = RoomUserInfo.native_isChairUser(UserManager.native_getLocalUserId());
                if (isChair) {
                    mMeetingHostLayout.setVisibility(View.VISIBLE);
                    mMeetingParticipantLayout.setVisibility(View.GONE);
                } else {
                    mMeetingHostLayout.setVisibility(View.GONE);
                    mMeetingParticipantLayout.setVisibility(View.VISIBLE);
                }
                mWebinarHostLayout.setVisibility(View.GONE);
                mWebinarMainspeakerLayout.setVisibility(View.GONE);
                mWebinarParticipantLayout.setVisibility(View.GONE);
                mWebinarVisitorLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateTitle() {
        int state = ConfDataContainer.getInstance().native_getAppStep();
        if (state == 6) { // in room
            if (mTitleTv != null) {
                // The regex adds "-" after each full group of three digits and the trailing dash
                // is removed. For example, 123456789 becomes 123-456-789- and then 123-456-789,
                // and 12345678 becomes 123-456-78.
                String numStr = String.valueOf(MeetingManager.getInstance().getCurrentRoomNumber()).replaceAll("\\d{3}", "$0-");
                if (numStr.lastIndexOf("-") == numStr.length() - 1) {
                    numStr = numStr.substring(0, numStr.length() - 1);
                }
                if (activity instanceof WebinarHomeAcitivty) {
                    mTitleTv.setText(activity.getResources().getString(R.string.EZ00991) + ": " + numStr);
                } else {
                    mTitleTv.setText(activity.getResources().getString(R.string.EZ00031) + " " + numStr);
                }
            }
        } else {
            mTitleTv.setText(getString(R.string.EZ00062));
        }
    }

    /**
     * Clamps the activity's volume to 0..100 for the seek bar. A value of 0 shows the mute icon
     * and any other value the max icon. Each call attaches a new change listener in place of the
     * old one.
     */
    private void initVolume() {
        volume = activity.getVolume();
        int volumeProg = volume < 0 ? 0 : (volume > 100 ? 100 : volume);
        mVolumeSb.setProgress(volumeProg);
        mSpeakerIv.setImageResource(volumeProg == 0 ? R.drawable.speaker_mute : R.drawable.speaker_max);
        mVolumeTv.setText("" + volumeProg);
        mVolumeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean byFingers) {
                mSpeakerIv.setImageResource(progress == 0 ? R.drawable.speaker_mute : R.drawable.speaker_max);
                mVolumeTv.setText("" + progress);

                // On the first change after isBindToggled was false, the flag becomes true and
                // muteAudio(false) is called, so moving the slider unmutes before the volume is
                // sent.
                if (!activity.isBindToggled) {
                    activity.isBindToggled = true;
                    activity.muteAudio(!activity.isBindToggled);
                    activity.updateSpeakerButton();
                }

                if (DeviceUtils.isVolumeManaged()) {
                    VolumeManager.getInstance().setVolumePercent(progress);
                }

                // The assignment stores progress into volume before the request. The callback
                // reads the field when the reply arrives, so it passes the activity the latest
                // value even if the slider moved again meanwhile.
                SocketHelper.getInstance().setVolume(volume = progress,
                        new SocketHelper.Callback2<Boolean>() {

                            @Override
                            public void onResult(int result, Boolean data) {
                                if (activity != null) {
                                    activity.updateVolume(volume);
                                }
                                LogUtil.logError(TAG, "设置音量 , boolean = " + (data != null ? (data ? "true" : "false") : "false"));
                            }
                        });
            }
        });
    }

    /**
     * Uses AppEntry's pending count. Only copies in visible layouts change, and a count of 0 hides
     * the badge.
     */
    private void updateMessageCounts() {
        int count = AppEntry.getInstance().pendingCount;
        for (TextView messageCount : messageCountViews) {
            if (messageCount != null && ((ViewGroup) messageCount.getParent()).getVisibility() == View.VISIBLE) {
                messageCount.setText(formatCount(count));
                messageCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The room user count goes to every visible copy; a count of 0 hides the badge.
     */
    private void updateParticipantCounts() {
        int count = UserManager.native_getRoomUserCount();

        for (TextView participantCount : participantCountViews) {
            if (participantCount != null && ((ViewGroup) participantCount.getParent()).getVisibility() == View.VISIBLE) {
                participantCount.setText(formatCount(count));
                participantCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Counts below 1000 are shown as they are; larger counts are cut to whole thousands. For
     * example, 999 gives "999", 1000 gives "1k+" and 2500 gives "2k+".
     */
    private String formatCount(int count) {
        if (count < 1000) return "" + count;
        return (count / 1000) + "k+";
    }

    private void initStringMaps() {
        shareStateTexts = new SparseArray<>();
        shareStateTexts.put(0, R.string.EZ00760);
        shareStateTexts.put(1, R.string.EZ00758);
        shareStateTexts.put(2, R.string.EZ00757);

        recordStateTexts = new SparseArray<>();
        recordStateTexts.put(0, R.string.EZ00759);
        recordStateTexts.put(1, R.string.EZ00758);
        recordStateTexts.put(2, R.string.EZ00756);
    }

    /**
     * Marks the meeting as started without reading the app step, then redraws alpha, media
     * buttons, volume, layouts, title, recording, share and change-view state in order.
     */
    public void refreshAll() {
        meetingStarted = true;
        refreshAllAlpha();
        updateVideoButton();
        updateAudioButton();
        initVolume();
        updateLayoutVisibility();
        updateTitle();
        updateCloudRecordButtons();
        updateShareButtons();
        updateChangeViewButtons();
        updateMediaSetVisibility();
    }

    private void updateChangeViewButtons() {
        // One drawable instance is used for every visible copy. Alpha 255 or 51 depends on the
        // activity's canChangeView, which also sets the enabled state.
        Drawable drawable = getResources().getDrawable(R.drawable.controller_change_view);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        boolean enable = activity != null &&
                activity.canChangeView();

        if (enable) {
            drawable.setAlpha(255);
        } else {
            drawable.setAlpha(51);
        }

        if (changeViewTextViews != null) {
            for (TextView textView : changeViewTextViews) {
                // Unlike the count updaters, this checks the view's own visibility rather than its
                // parent layout's.
                if (textView != null && textView.getVisibility() == View.VISIBLE) {
                    textView.setCompoundDrawables(null, drawable, null, null);
                    textView.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Rebuilds the audio rows from the latest cached list, but only if that dialog is already
     * open.
     */
    private void refreshAudioPopup() {
        if (audioDialog != null && audioDialog.isShowing()) {
            showAudioPopup();
        }
    }

    /**
     * Rebuilds the camera rows from the latest cached list, but only if the video dialog is
     * already open.
     */
    private void refreshVideoPopup() {
        if (videoDialog != null && videoDialog.isShowing()) {
            showVideoPopup();
        }
    }

    @Override
    public void onShareStateChanged(int shareStatus) {
        // The new status is stored before updateShareButtons runs, because that method and the
        // share popup read the field.
        this.shareStatus = shareStatus;
        updateShareButtons();
    }

    @Override
    public void onStringResult(String string) {
        // null becomes an empty string, so the tip view is cleared rather than left showing the
        // previous text.
        if (string == null) string = "";
        if (mTipTv != null) {
            mTipTv.setText(string);
        }
    }

    /**
     * These four NotifyListener callbacks need no handling in this fragment and are left empty.
     */
    @Override
    public void onControlResponse(A2User.GetA2ControlRsp rsp) {
    }

    @Override
    public void onInviteControl(A2User.InviteA2ControlReq req) {
    }

    @Override
    public void onSyncA2State(A2Base.A2StateType state, long userId) {
    }

    @Override
    public void onA2Notify(long userId) {
    }

    @Override
    public void onDeviceListSync(A2User.A2DeviceInfoList deviceList) {
        // Requests the device list again. When the fragment is still active and the result is 0,
        // it redraws the audio and video buttons and refills any open video or audio dialog.
        SocketHelper.getInstance().getDeviceList(new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
            @Override
            public void onResult(int result, A2User.A2DeviceInfoList data) {
                if (!isActive()) return;
                if (result == 0) {
                    updateAudioButton();
                    updateVideoButton();
                    refreshVideoPopup();
                    refreshAudioPopup(); // refresh audio popup window
                }
            }
        });
    }

}
