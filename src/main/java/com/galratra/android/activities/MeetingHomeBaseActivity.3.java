package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.ActionCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.VideoContainerFragment;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.AudioDevice;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.view.WhiteBoardToolbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;

public class MeetingHomeBaseActivity extends MeetingBaseActivity
        implements RoomsCallback, FragmentActionListener, SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback, RecordManager.ManagerEventListener, UserBindManager.UserBindListener, IMSocketHelper.TextListener, SocketHelper.NotifyListener, SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener {

    private static HashMap<Integer, ArrayList<Long>> idListsByKey;
    public static boolean globalFlag;

    private Handler delayHandler = new Handler();

    private static class ToastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The long toast is shown only while the network is available, so the broadcast is
            // ignored when offline.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.EZ00263, Toast.LENGTH_LONG).show();
            }
        }
    }

    public interface IntPairCallback {
        void onSizeChanged(int width, int height);
    }

    public interface StringCallback {
        void onStringResult(String text);
    }

    public interface KeyEventListener {
        boolean onKeyDown2(int keyCode, KeyEvent event);

        boolean onKeyUp2(int keyCode, KeyEvent event);

        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    public interface BoolCallback {
        void onBoolResult(boolean bool);
    }
    /**
     * This view is static, so it outlives any one activity instance and is shared by all of them.
     */
    public static LocalVideoView localVideoView = null;
    protected long localUserId;
    public static boolean isInitialized = false;
    /**
     * A LinkedHashMap keeps parameters in insertion order. It is static, so it is shared across
     * activity instances.
     */
    public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();

    protected VideoContainerFragment videoFragment;
    private RoomsControllerFragment roomsFragment;



    private TimerTask blinkTask;
    private boolean exitRequested;
    private RelativeLayout controlLayout;
    private ImageButton chatButton;
    private ImageButton speakerButton;
    private long a2Id;

    protected void showConfirmDialog(boolean state) {
        if (state) {
            // The local user's video state is set to 2 when state is true and 0 when false. In A2
            // mode, the camera zoom is also pushed and the A2 video is switched to match.
            RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 2);
        } else {
            RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
        }


        if (AppState.getState() == 1) {
            final SocketHelper.Callback2<Boolean> callback2 = new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int rspCode, Boolean aBoolean) {

                }
            };
            // The zoom is pushed from the current AppState progress bounds before the video on/off
            // command is sent.
            SocketHelper.getInstance().setZoomCamera(AppState.maxProgress, AppState.progress, AppState.minProgress, 0, 0, callback2);

            final SocketHelper.Callback2<Boolean> callback = new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int rspCode, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toControlA2SoundVideo 　A2MT_VIDEO" + "　status = " + rspCode + "," + "aBoolean = " + aBoolean);
                }
            };
            SocketHelper.getInstance().controlSoundVideo(state, A2Base.A2MediaType.A2MT_VIDEO, callback);
        }
    }

    /**
     * The last volume computed by syncA2Volume, on a 0 to 100 scale. -1 means no sync has happened
     * yet, which is always true on phones.
     */
    private static int a2Volume = -1;

    /**
     * 静音、开启播放；isA2 为 false 时在A2模式下同步音量到A2
     */
    public static void setAudioMute(boolean mute, boolean isA2) {
        // State 0 is the ordinary mode, set in onJoinSuccess when no a2Id was passed. In that mode
        // the mute flag goes straight to the native audio device.
        if (AppState.getState() == 0) {
            AudioDevice.native_setAudioPlayMute(mute);
        } else {
            // When the state is not 0, local playback is always muted, whatever the mute argument
            // says. Sound then comes only from the A2 side, and only the A2 volume below reflects
            // the caller's choice.
            AudioDevice.native_setAudioPlayMute(true);
            if (!isA2) {
                // In A2 mode, muting sends -1 and unmuting sends 101. These sit just outside the 0
                // to 100 scale used by syncA2Volume, so they read as signals rather than volume
                // levels. Keep them outside that range if the scale changes.
                int volume = mute ? -1 : 101;
                final SocketHelper.Callback2<Boolean> callback2 = new SocketHelper.Callback2<Boolean>() {
                    @Override
                    public void onResult(int rspCode, Boolean aBoolean) {
                        LogUtil.logDebug("MeetingHomeActivity ", "toSetVolume 　A2MT_SOUND" + "　status = " + rspCode + "," + "aBoolean = " + aBoolean);
                    }
                };
                SocketHelper.getInstance().setVolume(volume, callback2);
            }
        }

    }

    public static void muteAudio(boolean mute) {
        setAudioMute(mute, false);
    }

    public static void setMicTempCapture(boolean mute) {
        AudioDevice.native_setMicTmpCapState(mute);
    }

    private void addFriendContact(long userId, String emails, String subject, String information) {
        final IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp> responseCallback = new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
            @Override
            public void onResult(int code, final ImUser.FriendGetInfoRsp friendInfoRsps) {
                // Only the first returned info entry is used. A contact is cached locally only
                // when none exists for that id, so an existing contact is never overwritten.
                if (friendInfoRsps != null && friendInfoRsps.getInfoCount() > 0) {
                    ImUser.FriendInfo friendInfo = friendInfoRsps.getInfo(0);
                    Contacts contact = DatabaseManager.getInstance().getContact(friendInfo.getUserid());
                    if (contact == null) {
                        Contacts contacts = new Contacts(friendInfo.getUserid(), friendInfo.getEmail(), friendInfo.getFirstname(), friendInfo.getLastname(), friendInfo.getRemarkname(), friendInfo.getTimestamp(), friendInfo.getFstate(), friendInfo.getUstate(), "", 0, 0L, false, "", "", "", "", "", "", "");
                        DatabaseManager.getInstance().getContactCache().insert(contacts);
                    }
                    IMSocketHelper.ResultCallback<ImUser.IMMsgData> resultCallback = new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                        @Override
                        public void onResult(int code, ImUser.IMMsgData imMsgData) {

                        }
                    };
                    // The logged-in user name has every "/" replaced by a space before it goes
                    // into the message.
                    IMSocketHelper.getInstance().sendMessageToUser("MeetingHomeActivity ", userId, LoginParam.native_getLoggedUserName().replace("/", " "), LoginParam.native_getCurrentLoginAccount(), MeetingManager.getInstance().getCurrentMeeting(), UserManager.native_getChiarUserId(), resultCallback);
                }
            }
        };
        IMSocketHelper.getInstance().getFriendInfo("MeetingHomeActivity ", new long[]{userId}, responseCallback);

    }

    /**
     * This method requires the "inviteMsg" bundle. Both callers check for it first, because
     * getBundleExtra returns null when it is absent and the getLong call would then fail.
     */
    private void sendInviteEmails() {
        LogUtil.logError("MeetingHomeActivity ", "会议已经开始，发送邀请邮件...");
        Bundle inviteMsgBundle = getIntent().getBundleExtra("inviteMsg");
        long sendToUserId = inviteMsgBundle.getLong("meeting_send_to_user_id", -1L);
        String sendToEmails = inviteMsgBundle.getString("meeting_send_to_emails");
        String meetingInformation = inviteMsgBundle.getString("meeting_information");
        String meetingSubject = inviteMsgBundle.getString("meeting_subject");
        boolean needQueryUserId = inviteMsgBundle.getBoolean("need_query_user_id", false);
        int meetingSource = inviteMsgBundle.getInt("meeting_source");
        // The server-side invite is sent first for either source. After that, source 0 messages a
        // single user, and source 1 messages a group whose id travels in meeting_send_to_user_id.
        inviteToMeeting(sendToUserId, sendToEmails, meetingSource);
        if (meetingSource == 0) {
            // When the target is known only by email, its user id is looked up first. The friend
            // message is sent only if the lookup returns status 0 with at least one entry, and the
            // first entry is used.
            if (needQueryUserId) {
                String[] searchId = new String[]{sendToEmails};
                final IMSocketHelper.ResultCallback<ImUser.UserQueryIdRsp> resultCallback = new IMSocketHelper.ResultCallback<ImUser.UserQueryIdRsp>() {
                    @Override
                    public void onResult(int code, final ImUser.UserQueryIdRsp userQueryIdRsp) {
                        LogUtil.logDebug("MeetingHomeActivity ", "查询id返回: status = " + code + " ,userQueryIdRsp = " + (userQueryIdRsp == null));
                        if (code == 0 && userQueryIdRsp != null) {
                            if (userQueryIdRsp.getInfoCount() > 0) {
                                ImUser.UserQueryIdRspInfo infoList = userQueryIdRsp.getInfo(0);
                                long userid = infoList.getUserid();
                                LogUtil.logDebug("MeetingHomeActivity ", "getEmail = " + infoList.getEmail() + ", getUserid = " + userid + ", getActived = " + infoList.getActived());
                                addFriendContact(userid, sendToEmails, meetingSubject, meetingInformation);
                            }
                        }
                    }
                };
                IMSocketHelper.getInstance().queryUserIds("MeetingHomeActivity ", searchId, resultCallback);
            } else {
                addFriendContact(sendToUserId, sendToEmails, meetingSubject, meetingInformation);
            }
        } else if (meetingSource == 1) {
            LogUtil.logDefault("toInviteJoinMeetingV2  ");
            IMSocketHelper.ResultCallback<ImUser.IMMsgData> resultCallback = new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                @Override
                public void onResult(int code, ImUser.IMMsgData imMsgData) {
                    LogUtil.logDefault("toInviteJoinMeetingV2 imMsgData status = " + code);
                }
            };
            IMSocketHelper.getInstance().sendMessageToGroup("MeetingHomeActivity ", sendToUserId, LoginParam.native_getLoggedUserName().replace("/", " "), LoginParam.native_getCurrentLoginAccount(), MeetingManager.getInstance().getCurrentMeeting(), UserManager.native_getChiarUserId(), resultCallback);
        }
    }

    private void inviteToMeeting(long inviteGroupId, String friendEmail, int meetingSource) {
        // For source 1 the email list is built from the cached group's members. For source 0 it is
        // the single given email. Any other source, or a group missing from the cache, leaves the
        // list empty and sends no invite.
        List<String> friendsToInvite = new ArrayList<>();
        if (meetingSource == 1) {
            List<Group> groupList = DatabaseManager.getInstance().getGroupCache().findById(inviteGroupId);
            if (groupList != null && !groupList.isEmpty()) {
                Group group = groupList.get(0);
                List<Contacts> friends = group.getMembers();
                for (Contacts friend : friends) {
                    friendsToInvite.add(friend.getEmail());
                }
            }
        } else if (meetingSource == 0) {
            friendsToInvite.add(friendEmail);
        }
        if (!friendsToInvite.isEmpty()) {
            MRMeeting mrMeeting = MeetingManager.getInstance().getCurrentMeeting();
            // The actual start time is used once it is non-zero. Before that, the planned start
            // time is used.
            long startTime = mrMeeting.getRealStartTime() != 0 ? mrMeeting.getRealStartTime() : mrMeeting.getHopeStartTime();
            HashMap<String, Object> timezoneHashMap = TimezoneUtils.findTimezoneByCode(this, mrMeeting.getTimeZoneCode(), Locale.US);
            // If the meeting's time-zone code is not found, the device's default time zone is
            // used, so timezoneHashMap is non-null below.
            if (timezoneHashMap == null) {
                timezoneHashMap = TimezoneUtils.getDefaultTimezone(this);
            }
            String timeZoneId = (String) timezoneHashMap.get("timezone_id");
            long roomNum = MeetingManager.getInstance().getCurrentRoomId();
            MeetingManager.getInstance().inviteFriendsInBatches(roomNum, startTime, timeZoneId, friendsToInvite, new ActionCallback<Integer>() {
                @Override
                public void onResult(int code, Integer result) {
                    LogUtil.logDebug("MeetingHomeActivity ", "inviteFriend2Meeting - code" + code);
                }
            });
        }
    }


    @Override
    public void onJoinSuccess() {
        checkStartMeeting();
        localUserId = UserManager.native_getLocalUserId();
        a2Id = getIntent().getLongExtra("a2Id", -1L);
        LogUtil.logDebug("MeetingHomeActivity ", "onJoinSuccessed  , mA2Id = " + a2Id);
        MRMeeting mrMeeting = MeetingManager.getInstance().getCurrentMeeting();
        long chairManId = UserManager.native_getChiarUserId();
        // The meeting-state message is sent only when the local user is chair and this join was
        // not started from an invite. Invite flows are handled by sendInviteEmails instead.
        if (!getIntent().hasExtra("inviteMsg")) {
            if (chairManId == UserManager.native_getLocalUserId()) {
                IMSocketHelper.ResultCallback<ImUser.IMMsgData> msgDataResultCallback = new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                    @Override
                    public void onResult(int code, ImUser.IMMsgData imMsgData) {
                        LogUtil.logDebug("MeetingHomeActivity ", "toNotifyMeetingState Start status = " + code);
                    }
                };
                int msgType = 263;
                IMSocketHelper.getInstance().sendMeetingInfoMsg("MeetingHomeActivity ", mrMeeting, chairManId, msgType, msgDataResultCallback);
            }

        }


        // An a2Id of -1 is the default when the intent carries no "a2Id" extra. It selects the
        // ordinary meeting path. Any other value starts the A2 control handshake in the else
        // branch.
        if (a2Id == -1L) {
            //普通模式
            AppState.setState(0);
            setupMeetingViews();
            showRoomControls();
            replaceFragment(videoFragment);
            videoFragment.refreshDefaultVideo();
            // Send invite emails if need.
            Bundle inviteMsgBundle = getIntent().getBundleExtra("inviteMsg");
            if (inviteMsgBundle != null) {
                sendInviteEmails();
            }
        } else {
            //进入A2会议
            AppState.resetProgress();

            SocketHelper.Callback2<A2User.GetA2ControlRsp> callback = new SocketHelper.Callback2<A2User.GetA2ControlRsp>() {
                @Override
                public void onResult(int status, final A2User.GetA2ControlRsp getA2ControlRsp) {

                    A2Base.A2StateType a2StateType = null;
                    if (getA2ControlRsp != null) {
                        a2StateType = getA2ControlRsp.getState();
                    }
                    LogUtil.logDebug("MeetingHomeActivity ", "toGetA2Control = " + status + "," + "mA2Id = " + a2Id + ",stateType = " + a2StateType + ",RoomInfo.getCurrentMeetingRoomNumber()=" + MeetingManager.getInstance().getCurrentRoomNumber());
                    // The 30 second heartbeat interval is set on every control response, including
                    // failures, before status is checked.
                    SocketHelper.getInstance().setHeartBeatInterval(30 * 1000L);

                    if (status == 0) {

                        final SocketHelper.Callback2<Boolean> callback2 = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetShowVideoInfo status = " + status + "," + "aBoolean = " + aBoolean);
                            }
                        };
                        //不显示A2的视频信息
                        final boolean showVideoInfo = false;
                        SocketHelper.getInstance().setVideoInfo(showVideoInfo, callback2);

                        final SocketHelper.Callback2<Boolean> callback3 = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetShowVideoInfo status = " + status + "," + "aBoolean = " + aBoolean);
                            }
                        };
                        final boolean audioEnabled = AudioEnergyManager.getInstance().isEnabled();
                        SocketHelper.getInstance().setAudioExcitation(audioEnabled, callback3);
                        final SocketHelper.Callback2<Boolean> callback4 = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetA2TimeZone status = " + status + "," + "aBoolean = " + aBoolean);
                            }
                        };
                        // The A2 is given this device's default time-zone ID, so A2-side times
                        // follow the phone or tablet's setting.
                        SocketHelper.getInstance().setTimezoneId(TimeZone.getDefault().getID(), callback4);

                        syncA2Volume();

                        final SocketHelper.Callback2<Boolean> joinMeetingCallBack = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toJoinMeeting = " + status + "," + "aBoolean = " + aBoolean);
                                if (status == 0) {
                                    // The response can arrive after the activity is no longer
                                    // active. In that case nothing further is requested and no UI
                                    // is touched, and on this path invite emails are not sent
                                    // either.
                                    if (isActive()) {
                                        SocketHelper.Callback2<A2User.GetA2InfoRsp> a2InfoRspCallback2 = new SocketHelper.Callback2<A2User.GetA2InfoRsp>() {
                                            @Override
                                            public void onResult(int rspCode, final A2User.GetA2InfoRsp getA2InfoRsp) {
                                                LogUtil.logDebug("MeetingHomeActivity ", "获取A2信息返回状态 status = " + rspCode);
                                                if (rspCode == 0 && getA2InfoRsp != null) {
                                                    final SocketHelper.Callback2<A2User.A2DeviceInfoList> deviceListRspCallback = new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
                                                        @Override
                                                        public void onResult(int status, A2User.A2DeviceInfoList a2DeviceInfoList) {
                                                            // Both the A2 info and a non-null device list are
                                                            // needed before state 1 is set. Views and fragments
                                                            // are built only after state 1 is set, so anything
                                                            // in them that reads AppState.getState() sees the A2
                                                            // mode.
                                                            if (status == 0 && a2DeviceInfoList != null) {
                                                                setA2Info(getA2InfoRsp);
                                                                AppState.setState(1);
                                                                enterMeetingMode();
                                                                setupMeetingViews();
                                                                showRoomControls();
                                                                // The rooms fragment is reused if it already exists,
                                                                // so a repeated successful join does not build a
                                                                // second one.
                                                                if (roomsFragment == null) {
                                                                    roomsFragment = RoomsControllerFragment.newInstance(a2Id);
                                                                }


                                                                replaceFragment(roomsFragment);
                                                                ResolutionManager.getInstance().setResolutionOptions(1, AppState.getA2Info().getResolutions());
                                                                Pair pair = ResolutionManager.getInstance().getSelectedSize(1);
                                                                // A resolution command goes to the A2 only when the
                                                                // locally selected size differs from the resolution
                                                                // the A2 reports. This avoids a redundant set on
                                                                // every join.
                                                                if (!pair.equals(ResolutionManager.getInstance().getSelectedResolution(AppState.getA2Info().getResolution()))) {
                                                                    SocketHelper.getInstance().setResolution(pair.first + "," + pair.second, new SocketHelper.Callback2<A2User.SetA2ResolutionRsp>() {
                                                                        @Override
                                                                        public void onResult(int rspCode, A2User.SetA2ResolutionRsp setA2ResolutionRsp) {
                                                                        }
                                                                    });
                                                                }
                                                                // roomsFragment is never null at this point, because
                                                                // it is assigned just above.
                                                                if (roomsFragment != null) {
                                                                    roomsFragment.refreshAll();
                                                                }
                                                                LogUtil.logDebug("MeetingHomeActivity ", "获取A2设置的音量， a2Volume = " + a2Volume);
                                                            } else {
                                                                //列表获取失败
                                                                AppState.setState(0);
                                                                exitRoom();
                                                                if (isActive()) {
                                                                    Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                                                                    AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                                                    overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                                }
                                                            }
                                                        }
                                                    };
                                                    SocketHelper.getInstance().getDeviceList(deviceListRspCallback);

                                                } else {
                                                    AppState.setState(0);
                                                    exitRoom();
                                                    if (isActive()) {
                                                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                                                        AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                                        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                    }
                                                }
                                            }
                                        };
                                        SocketHelper.getInstance().getA2Info(a2Id, a2InfoRspCallback2);
                                        // Invites are sent once the A2 join succeeds, in parallel
                                        // with getA2Info, not after the device list arrives.
                                        Bundle inviteMsgBundle = getIntent().getBundleExtra("inviteMsg");
                                        if (inviteMsgBundle != null) {
                                            sendInviteEmails();
                                        }
                                    }

                                } else if (status == 261) {
                                    showRetryDialog(
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppState.setState(0);
                                                    exitRoom();
                                                    if (isActive()) {
                                                        AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                                        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                    }
                                                }
                                            }
                                    );
                                } else {
                                    AppState.setState(0);
                                    exitRoom();
                                    if (isActive()) {
                                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                                        AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                    }
                                }
                            }
                        };
                        // The current room number is cast to int for the socket call. A value
                        // above Integer.MAX_VALUE would wrap to a different number.
                        SocketHelper.getInstance().joinMeetingById((int) MeetingManager.getInstance().getCurrentRoomNumber(), localUserId, joinMeetingCallBack);

                    } else {
                        AppState.setState(0);
                        exitRoom();
                        if (isActive()) {
                            Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                            AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_bt_in);
                        }
                    }
                }
            };
            // The A2 join runs as a chain of callbacks: request control, then the settings pushes
            // and joinMeetingById, then getA2Info, then getDeviceList. State 1 and the rooms
            // fragment are set up only at the end of this chain. If any step fails, the state
            // drops back to 0, the room is exited and the activity closes. Each later step runs
            // only after the previous response, so reordering means moving the nested callbacks.
            SocketHelper.getInstance().requestControlSimple(a2Id, new AppPreferences(this).getDeviceIdentifier(), "", callback);
        }
    }


    /**
     * The room id is widened to long for the control request. The join then uses the current
     * meeting's room number, cast to int.
     */
    private void callRoomToMeeting(final int roomId) {
        final SocketHelper.Callback2<A2User.GetA2ControlRsp> callback =
                new SocketHelper.Callback2<A2User.GetA2ControlRsp>() {
                    @Override
                    public void onResult(int status, final A2User.GetA2ControlRsp getA2ControlRsp) {
                        LogUtil.logDebug("MeetingHomeActivity ", "callRoomToMeeting- toGetA2Control status = " + status);
                        if (status == 0) {
                            final SocketHelper.Callback2<Boolean> finalCallback =
                                    new SocketHelper.Callback2<Boolean>() {
                                        @Override
                                        public void onResult(int status, Boolean aBoolean) {
                                            LogUtil.logDebug("MeetingHomeActivity ", "callRoomToMeeting- toJoinMeeting status = " + status);
                                        }
                                    };
                            SocketHelper.getInstance().joinMeeting(roomId, (int) MeetingManager.getInstance().getCurrentRoomNumber(), localUserId, UserManager.native_getUserNameById(localUserId), finalCallback);
                        }
                    }
                };

        SocketHelper.getInstance().requestControl((long) roomId, callback);
    }

    private void syncA2Volume() {
        // Only tablets push their volume to the A2, once per join. On phones a2Volume stays at its
        // previous value.
        if (DeviceUtils.isTablet()) {
            //平板，同步一次pad 的音量
            AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The tablet's media-stream volume is mapped onto a 0 to 100 scale before it is sent.
            // For example, a current volume of 7 with a maximum of 15 gives 7 * 100 / 15 = 46,
            // because integer division drops the remainder. Multiplying before dividing keeps that
            // precision; dividing first would give 0 for every value below the maximum.
            a2Volume = (current * 100 / max);
            LogUtil.logDebug("MeetingHomeActivity ", "设置A2设置的音量， a2Volume = " + a2Volume);
            SocketHelper.getInstance().setVolume(a2Volume, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                }
            });
        }
    }

}
