/*
 * Shows the meeting's participants in a list and lets the user act on them. onCreate fetches user
 * ids from the native layer, then startRefresh creates the adapter, reads the local and chair ids
 * and builds the sort comparator that later steps use. handleMessage2 receives meeting events by
 * message code, edits or re-sorts userIds and redraws; the adapter reads each row's name, speak,
 * data and video state from native calls every time a row is drawn. Tapping another user's row
 * opens showOperateDialog, whose buttons send native commands for that user, and the bottom bar
 * offers mute-all, invite, chat and a request toggle for the local user.
 */
package com.galratra.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.adapter.UserComparator;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.dialog.LockDialog;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.InviteDialog;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.UserOperatePopup;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RemoteControlManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Also registered as a MessageCallback; handleMessage2 is the entry point for meeting events while
 * the activity is in MeetingHomeActivity.eventItems.
 */
public class UserListActivity extends MeetingBaseActivity implements MessageCallback {
    @BindView(R.id.userfragment_back) ImageButton userlistBack;
    @BindView(R.id.userfragment_title_text) TextView titleText;
    @BindView(R.id.userlist_request_main_text) Button requestMainText;
    @BindView(R.id.userlist_invite_friend) TextView inviteFriend;
    @BindView(R.id.userlist_title) RelativeLayout userlistTitle;
    @BindView(R.id.userlist_bottom_mute) Button userlistMute;
    @BindView(R.id.userlist_bottom_unmute) Button userlistUnmute;
    @BindView(R.id.userlist_bottom) RelativeLayout userlistBottom;
    @BindView(R.id.userfragment_userlist) ListView userlist;
    @BindView(R.id.userlist_layout) RelativeLayout layout;

    /**
     * Static, so it is shared by all instances; true from onCreate until onDestroy and checked by
     * handleUserData.
     */
    public static boolean isActive = false;

    /**
     * Time of the last accepted invite click, used to ignore repeats within 600 ms.
     */
    private long lastInviteTime;
    protected long localUserId;
    private long chairUserId;
    /**
     * Ids shown in the list, in display order; the adapter indexes it directly, so every change
     * must be followed by a redraw.
     */
    private ArrayList<Long> userIds;
    /**
     * Built in startRefresh from the local and chair ids; each sort in this class is guarded
     * against it being null.
     */
    private UserComparator.RoomUserComparator userComparator;
    private UserListAdapter userAdapter;
    private String userName;
    /**
     * Created in startRefresh; handleMessage2 reads its user id when someone leaves.
     */
    private UserOperatePopup moreMenu;

    private AppEntry appEntry;
    private LockDialog lockDialog;
    protected Dialog operateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(UserListActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Without the home screen's setup nothing below can run, so the activity closes; returning
        // skips registration, which onDestroy tolerates because removing an absent item is
        // harmless.
        if (!MeetingHomeActivity.isInitialized) {
            finish();
            return;
        }
        setContentView(R.layout.activity_userlist);
        // Binding must follow setContentView because the bound ids are looked up in that layout.
        ButterKnife.bind(this);
        MeetingHomeActivity.eventItems.add(this);

        appEntry = (AppEntry) this.getApplication();
        isActive = true;
        userIds = UserManager.native_getRoomUserList();
        // stopRefresh only writes the title with the current count, so it needs userIds assigned
        // first.
        stopRefresh();
        // startRefresh sets localUserId, which updateTimeZone reads on the next line, so these two
        // calls cannot be swapped.
        startRefresh();
        updateTimeZone();
    }

    @Override
    protected void onPause() {
        AppUtils.setLayoutVisible(layout, AppState.getState() == 1);
        super.onPause();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(UserListActivity.class.getName());
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(UserListActivity.class.getName());
        // userComparator and userAdapter exist here because onCreate either ran startRefresh or
        // finished early, and a finished activity is not resumed.
        Collections.sort(userIds, userComparator);
        userAdapter.notifyDataSetChanged();

        if (MeetingHomeActivity.cameraOn) {
            // A video surface is added to the root layout only while the home screen reports the
            // camera on.
            AppUtils.addVideoSurface(this, layout, AppState.getState() == 1);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // A popup still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (moreMenu != null) {
            if (moreMenu.isShowing()) {
                moreMenu.dismiss();
            }
        }
        if (MeetingHomeActivity.eventItems != null && MeetingHomeActivity.eventItems.size() > 0) {
            MeetingHomeActivity.eventItems.remove(this);
        }

        super.onDestroy();
    }

    @Override
    @OnClick({R.id.userfragment_back, R.id.userlist_invite_friend, R.id.userlist_bottom_mute, R.id.userlist_bottom_unmute, R.id.userlist_request_main_text, R.id.userlist_bottom_chat_tv})
    public void onClick(View v) {
        // The same handler serves all bottom and title buttons bound in the ViewBinder; ids not
        // listed fall through to default and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.userfragment_back:
                onBackPressed();
                break;
            case R.id.userlist_invite_friend:
                // Clicks within 600 ms of the last accepted one are ignored: with lastInviteTime
                // 10000 a click at 10450 gives 450, not above 600, so nothing opens; a click at
                // 10700 opens the dialog and moves lastInviteTime to 10700.
                if ((System.currentTimeMillis() - lastInviteTime) > 600) {
                    lastInviteTime = System.currentTimeMillis();


                    MRMeeting meeting = MeetingManager.getInstance().getCurrentMeeting();
                    InviteDialog dialog = new InviteDialog(UserListActivity.this, meeting, true);

                    dialog.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.userlist_bottom_mute:
                // Mute-all is sent for the whole room, then a short toast confirms it.
                ConfDataContainer.getInstance().native_muteAll();
                getSignalIcon(R.string.EZ00195);
                break;
            case R.id.userlist_bottom_unmute:
                ConfDataContainer.getInstance().native_cancleMuteAll();
                getSignalIcon(R.string.EZ00197);
                break;
            case R.id.userlist_request_main_text:
                // Toggles the local user's data state between 0 and 1 and swaps the button's top
                // icon and text to match; any other state leaves both the native state and the
                // button unchanged.
                int status = RoomUserInfo.native_getUserDataState(localUserId);
                if (status == 0) {
                    RoomUserInfo.native_doSwitchDataState(localUserId, 1);

                    Drawable drawable = ContextCompat.getDrawable(UserListActivity.this, R.drawable.userlist_request_main_cancel);
                    // setCompoundDrawables draws using the drawable's bounds, so without setBounds
                    // the icon would have zero size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    requestMainText.setCompoundDrawables(null, drawable, null, null);
                    requestMainText.setText(R.string.EZ00779);
                } else if (status == 1) {
                    RoomUserInfo.native_doSwitchDataState(localUserId, 0);

                    Drawable drawable = ContextCompat.getDrawable(UserListActivity.this, R.drawable.userlist_request_main);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    requestMainText.setCompoundDrawables(null, drawable, null, null);
                    requestMainText.setText(R.string.EZ00778);
                }
                break;
            case R.id.userlist_bottom_chat_tv:
                // finish only schedules the close, so openChat can still start the chat screen
                // from this activity; 0 is passed as the user id.
                finish();
                openChat(0L);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the request button from the local user's data state: hidden for the chair, request icon
     * and text for 0, cancel icon and text for 1, hidden for any other value such as 2; it runs
     * after startRefresh and overrides the visibility chosen there.
     */
    protected void updateTimeZone() {

        int status = RoomUserInfo.native_getUserDataState(localUserId);
        if (localUserId == UserManager.native_getChiarUserId()) {
            requestMainText.setVisibility(View.GONE);
            return;
        } else if (status == 0){
            requestMainText.setVisibility(View.VISIBLE);

            Drawable drawable = ContextCompat.getDrawable(UserListActivity.this, R.drawable.userlist_request_main);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            requestMainText.setCompoundDrawables(null, drawable, null, null);
            requestMainText.setText(R.string.EZ00778);
        } else if (status == 1) {
            requestMainText.setVisibility(View.VISIBLE);

            Drawable drawable = ContextCompat.getDrawable(UserListActivity.this, R.drawable.userlist_request_main_cancel);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            requestMainText.setCompoundDrawables(null, drawable, null, null);
            requestMainText.setText(R.string.EZ00779);
        } else {
            requestMainText.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows a short toast with the given string resource.
     */
    private void getSignalIcon(int resId) {
        Toast.makeText(UserListActivity.this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calling this again replaces the adapter, comparator and popup, discarding the old popup
     * without dismissing it.
     */
    protected void startRefresh() {
        userAdapter = this.new UserListAdapter();
        userlist.setAdapter(userAdapter);

        localUserId = UserManager.native_getLocalUserId();
        chairUserId = UserManager.native_getChiarUserId();

        userComparator = new UserComparator.RoomUserComparator(localUserId, chairUserId);

        // Mute and unmute buttons appear for the chair or for a user whose data state is 2;
        // everyone else sees the request button instead.
        if (isChairUser(UserManager.native_getLocalUserId())
                || isRequestPending(UserManager.native_getLocalUserId())) {
            userlistMute.setVisibility(View.VISIBLE);
            userlistUnmute.setVisibility(View.VISIBLE);
            requestMainText.setVisibility(View.GONE);
        }else {
            userlistMute.setVisibility(View.GONE);
            userlistUnmute.setVisibility(View.GONE);
            requestMainText.setVisibility(View.VISIBLE);
        }

        moreMenu = new UserOperatePopup(this);
    }

    protected boolean isChairUser(long userId) {
        return UserManager.native_getChiarUserId() == userId;
    }

    protected boolean isRequestPending(long userId) {
        // Data state 2 is the same value that updateUserHint labels and that updateTimeZone hides
        // the request button for.
        return RoomUserInfo.native_getUserDataState(userId) == 2;
    }

    @Override
    public boolean handleMessage2(Message msg) {
        // Only the add, remove, re-sort and redraw-only codes set refresh; code 260 leaves the
        // redraw to handleUserData.
        boolean refresh = false;
        // Messages that arrive before onCreate has filled userIds are ignored entirely.
        if (null != userIds) {
            switch (msg.what) {
                // a user is added to the list
                case 200:
                case 552:
                    int id1 = msg.arg1;
                    if (!containsUser(id1)) {
                        // Duplicates are skipped so repeated add events do not produce repeated
                        // rows; the title is updated either way.
                        userIds.add(Long.valueOf(id1));
                        if (userComparator != null) {
                            Collections.sort(userIds, userComparator);
                        }
                    }
                    // The count in the title is refreshed after every add or remove event.
                    stopRefresh();
                    refresh = true;
                    break;
                // a user is removed from the list
                case 202:
                    int userId = msg.arg1;
                    for (int i = 0; i < userIds.size(); i++) {
                        if (userIds.get(i) == userId) {
                            userIds.remove(i);
                        }
                    }
                    stopRefresh();
                    refresh = true;
                    // Closes the per-user popup if it was opened for the user who just left, since
                    // its actions would target a missing user.
                    if (userId == moreMenu.getUserId()) {
                        moreMenu.dismiss();
                    }
                    break;
                case 205:
                    if (userComparator != null) {
                        Collections.sort(userIds, userComparator);
                    }
                    // The chair's mute buttons stay as startRefresh set them; only other users
                    // have them re-evaluated here.
                    if (!isChairUser(localUserId)) {
                        if (isRequestPending(localUserId)) {
                            userlistMute.setVisibility(View.VISIBLE);
                            userlistUnmute.setVisibility(View.VISIBLE);
                        } else {
                            userlistMute.setVisibility(View.GONE);
                            userlistUnmute.setVisibility(View.GONE);
                        }
                        // The request button is rebuilt only when the event concerns the local
                        // user.
                        if (msg.arg1 == localUserId) {
                            updateTimeZone();
                        }
                    }
                    refresh = true;
                    break;
                case 204:
                case 206:
                case 212:
                case 213:
                    refresh = true;
                    break;
                case 260:
                    handleUserData(msg);
                    if (userComparator != null) {
                        Collections.sort(userIds, userComparator);
                    }
                    break;
                default:
                    break;
            }

            if (refresh && userAdapter != null) {
                userAdapter.notifyDataSetChanged();
            }

            // Runs for every message once userIds is set, whatever the code.
            LogUtil.logDebug("jni", "-------chat start----------");
        }
        // Always returns false, whichever code was handled.
        return false;
    }

    /**
     * Linear scan; the Long element is unboxed for ==, so ids compare by value rather than by
     * object identity.
     */
    private boolean containsUser(long userId) {
        boolean contain = false;
        for (int i = 0; i < userIds.size(); i++) {
            if (userIds.get(i) == userId) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Redraws only while some instance is active and the message bundle carries a nonzero
     * "dstUserId"; a missing key reads as 0 and is ignored.
     */
    private void handleUserData(Message msg) {
        if (isActive) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                long playerId = bundle.getLong("dstUserId");
                if (playerId != 0) {
                    userAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom exit animation must be set right after the finish that super.onBackPressed
        // triggers to take effect.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    private class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows userIds directly, so the list stays in step only if each change to
            // userIds is followed by notifyDataSetChanged.
            return userIds.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            ViewHolder holder;
            // Id 0 has no native record: its name comes from a string resource and terminalType
            // keeps its default of 1, so it is drawn with the circle avatar.
            long userId = userIds.get(position);

            String playerName = "";
            int terminalType = 1;
            if (userId != 0) {
                playerName = UserManager.native_getUserNameById(userId);
                terminalType = UserManager.native_getUserTerminalTypeById(userId);
            } else {
                playerName = getString(R.string.EZ00800);
            }
            // Recycled rows reuse the holder stored in the tag and keep the previous user's state,
            // so the branches below set visibility both ways for the icons they touch.
            if (v != null) {
                holder = (ViewHolder) v.getTag();
            } else {
                v = View.inflate(UserListActivity.this, R.layout.item_userlist_new, null);

                holder = new ViewHolder();
                holder.iconCircle = (OldColorCircleView) v.findViewById(R.id.userlist_icon);
                holder.videoStateIcon = (ImageView) v.findViewById(R.id.iv_video_state);
                holder.icon2 = (ImageView) v.findViewById(R.id.userlist_icon2);
                holder.nameText = (TextView) v.findViewById(R.id.userlist_username);
                holder.levelText = (TextView) v.findViewById(R.id.userlist_userlevel);

                holder.micIcon = (ImageView) v.findViewById(R.id.userlist_item_mic);
                holder.cameraIcon = (ImageView) v.findViewById(R.id.userlist_item_camera);
                holder.mainSpeakIcon = (ImageView) v.findViewById(R.id.iv_request_mainspeak);
                holder.requestMicIcon = (ImageView) v.findViewById(R.id.iv_request_mic);
                holder.privateMsgCount = (TextView) v.findViewById(R.id.private_msg_count);

                v.setTag(holder);
            }

            holder.nameText.setText(playerName);

            // Terminal type 4 rows show icon2 in place of the coloured circle and get neither
            // video nor camera icons.
            if (terminalType == 4) {
                holder.iconCircle.setVisibility(View.GONE);
                holder.videoStateIcon.setVisibility(View.GONE);
                holder.icon2.setVisibility(View.VISIBLE);
                holder.cameraIcon.setVisibility(View.GONE);
            } else {
                holder.iconCircle.setText(playerName);
                holder.iconCircle.setCircleBackgroundColor(playerName);
                holder.iconCircle.setVisibility(View.VISIBLE);
                // A user who is both active and bound gets the active icon, because that check
                // runs first.
                if (UserBindManager.getInstance().isActiveUser(userId)) {
                    holder.videoStateIcon.setVisibility(View.VISIBLE);
                    holder.videoStateIcon.setImageResource(R.drawable.icon_video_main);
                }else if (UserBindManager.getInstance().isUserBound(userId)) {
                    holder.videoStateIcon.setVisibility(View.VISIBLE);
                    holder.videoStateIcon.setImageResource(R.drawable.icon_video_hide);
                }else {
                    holder.videoStateIcon.setVisibility(View.GONE);
                }
                holder.icon2.setVisibility(View.GONE);
                holder.cameraIcon.setVisibility(View.VISIBLE);
            }

            // Caps the name width as a fraction of the screen: with longSide 1920 a landscape row
            // allows 1344 px, with shortSide 1080 a portrait row allows 540 px; any other
            // orientation keeps the earlier width.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.nameText.setMaxWidth((int) (AppConstants.longSide * (0.7)));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.nameText.setMaxWidth((int) (AppConstants.shortSide * (0.5)));
            }

            long bindeUserId = UserManager.native_getUserBindedIdById(userId);
            // If the user is bound to another id, the mic state shown is that bound user's, and
            // the phone icon replaces the mic icon.
            int speakState = bindeUserId > 0 ? RoomUserInfo.native_getUserSpeakState(bindeUserId) : RoomUserInfo.native_getUserSpeakState(userId);
            int dataState = RoomUserInfo.native_getUserDataState(userId);
            boolean video = RoomUserInfo.native_getUserVideoState(userId);

            holder.micIcon.setImageResource(bindeUserId > 0 ? R.drawable.selector_userlist_item_phone : R.drawable.selector_userlist_item_mic);
            // Speak states 0 and 1 draw the mic disabled; any other value draws it enabled.
            if (speakState == 0 || speakState == 1) {
                holder.micIcon.setEnabled(false);
            } else {
                holder.micIcon.setEnabled(true);
            }

            if (video) {
                holder.cameraIcon.setEnabled(true);
            } else {
                holder.cameraIcon.setEnabled(false);
            }

            // Only the chair sees request markers: the main-speak icon for data state 1, and for
            // speak state 1 the request-mic icon in place of the mic icon.
            if (isChairUser(localUserId)) {
                holder.mainSpeakIcon.setVisibility(dataState == 1 ? View.VISIBLE : View.GONE);
                holder.requestMicIcon.setVisibility(speakState == 1 ? View.VISIBLE : View.GONE);
                holder.micIcon.setVisibility(speakState == 1 ? View.GONE : View.VISIBLE);
            } else {
                holder.mainSpeakIcon.setVisibility(View.GONE);
                holder.requestMicIcon.setVisibility(View.GONE);
                holder.micIcon.setVisibility(View.VISIBLE);
            }

            updateUserHint(holder, userId, dataState);
            // A new listener is made per getView call so it captures this row's id rather than the
            // recycled view's old one.
            final UserItemClickListener itemOnClickListener = new UserItemClickListener(userId);

            // The local user's own row is never clickable, and non-chair users cannot open rows of
            // terminal type 4.
            if (userId != localUserId) {
                if (!RoomUserInfo.native_isChairUser(localUserId) && terminalType == 4) {
                    v.setOnClickListener(null);
                } else {
                    v.setOnClickListener(itemOnClickListener);
                }
            } else {
                v.setOnClickListener(null);
            }

            return v;
        }
    }

    /**
     * Builds a bottom dialog of actions for one user; each action's row is shown or hidden by the
     * chair status, the target's terminal type and video or bind state, and hidden rows are hidden
     * through the button's parent ViewGroup.
     */
    protected void showOperateDialog(final long userId) {
        boolean isChairUser = RoomUserInfo.native_isChairUser(localUserId);
        final int terminalType = UserManager.native_getUserTerminalTypeById(userId);
        operateDialog = new Dialog(this, R.style.RoundDialog);
        operateDialog.setContentView(R.layout.dlg_userlist_operate);
        operateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        operateDialog.getWindow().setWindowAnimations(R.style.PopupWindowAnimation3);
        operateDialog.getWindow().setGravity(Gravity.BOTTOM);
        Button chatBtn = (Button) operateDialog.findViewById(R.id.btn_chat);
        Button speakBtn = (Button) operateDialog.findViewById(R.id.btn_permit_speaker);
        Button mainBtn = (Button) operateDialog.findViewById(R.id.btn_mainspeaker);
        Button webinarBtn = (Button) operateDialog.findViewById(R.id.btn_webinar_role);
        Button vetoBtn = (Button) operateDialog.findViewById(R.id.btn_refuse);
        Button openVideoBtn = (Button) operateDialog.findViewById(R.id.btn_open_video);
        Button showVideoBtn = (Button) operateDialog.findViewById(R.id.btn_show_video);
        Button controllBtn = (Button) operateDialog.findViewById(R.id.btn_pin_video);
        Button kickBtn = (Button) operateDialog.findViewById(R.id.btn_kick_out);
        Button controllRemoteBtn = (Button) operateDialog.findViewById(R.id.btn_rotation);
        Button muteAllBtn = (Button) operateDialog.findViewById(R.id.btn_mute_all);
        Button unmuteAllBtn = (Button) operateDialog.findViewById(R.id.btn_unmute_all);
        Button lockBtn = (Button) operateDialog.findViewById(R.id.btn_lock);

        // The remote-control row appears only for users RemoteControlManager reports as
        // controllable.
        if (RemoteControlManager.getInstance().isControllable(userId)) {
            ((ViewGroup) controllRemoteBtn.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) controllRemoteBtn.getParent()).setVisibility(View.GONE);
        }

        controllRemoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ongoing request or session reopens the control popup; otherwise a new control
                // request starts and a toast is shown.
                boolean isRequesting = RemoteControlManager.getInstance().isRequesting(userId);
                boolean isControlling = RemoteControlManager.getInstance().isControlling(userId);
                if (isRequesting || isControlling) {
                    RemoteControlManager.getInstance().showControlPopup(UserListActivity.this, userId);
                } else {
                    RemoteControlManager.getInstance().startControl(userId);
                    Toast.makeText(UserListActivity.this, R.string.EZ01244, Toast.LENGTH_SHORT).show();
                }
                operateDialog.dismiss();
            }
        });

        userName = UserManager.native_getUserNameById(userId);

        // speakState and dataState are read once when the dialog opens; the button handlers act on
        // these snapshots, not on any later native state.
        final int speakState;
        final int dataState = RoomUserInfo.native_getUserDataState(userId);
        // Names over 20 characters are cut: a 25-character name becomes its first 20 characters
        // plus "...".
        if (userName.length() > 20) {
            userName = userName.substring(0, 20) + "...";
        }

        // Offered only for another user whose video is on; the click toggles that user's bound
        // flag and redraws the list so the row icon updates.
        if (UserBindManager.getInstance().isUserVideoOn(userId) && localUserId != userId) {
            String text = null;
            if (UserBindManager.getInstance().isUserBound(userId)) {
                text = getResources().getString(R.string.EZ00984);
            } else {
                text = getResources().getString(R.string.EZ00983);
            }
            showVideoBtn.setText(text);
            showVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserBindManager.getInstance().setUserBound(userId, !UserBindManager.getInstance().isUserBound(userId));
                    operateDialog.dismiss();
                    if (userAdapter != null) {
                        userAdapter.notifyDataSetChanged();
                    }
                }
            });
            ((ViewGroup) showVideoBtn.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) showVideoBtn.getParent()).setVisibility(View.GONE);
        }

        // Data states 0 and 1 share one label and any other value gets the second; the click
        // handler maps 0 or 1 to 2 and anything else to 0.
        if (dataState == 0) {
            mainBtn.setText(R.string.EZ00187);
        } else if (dataState == 1) {
            mainBtn.setText(R.string.EZ00187);
        } else {
            mainBtn.setText(R.string.EZ00188);
        }

        long bindedUserId = UserManager.native_getUserBindedIdById(userId);
        if (bindedUserId > 0) {
            speakState = RoomUserInfo.native_getUserSpeakState(bindedUserId);
        } else {
            speakState = RoomUserInfo.native_getUserSpeakState(userId);
        }
        // Speak state 2 selects one label and all others the second; the click maps 0 or 1 to 2
        // and anything else to 0, always on userId even when the state came from a bound user.
        if (speakState == 2) {
            speakBtn.setText(R.string.EZ00190);
        } else {
            speakBtn.setText(R.string.EZ00189);
        }

        // The pin row needs the user's video on and the user not bound; clicking sets this user as
        // the active one, or clears it with -1 if already active.
        if (RoomUserInfo.native_getUserVideoState(userId) && !UserBindManager.getInstance().isUserBound(userId)) {
            ((ViewGroup)controllBtn.getParent()).setVisibility(View.VISIBLE);
            String text = null;
            if (UserBindManager.getInstance().isActiveUser(userId)) {
                text = getResources().getString(R.string.EZ00986);
            } else {
                text = getResources().getString(R.string.EZ00985);
            }
            controllBtn.setText(text);
            controllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserBindManager.getInstance().isActiveUser(userId)) {
                        UserBindManager.getInstance().setActiveUserId(-1L);
                    } else {
                        UserBindManager.getInstance().setActiveUserId(userId);
                    }
                    operateDialog.dismiss();
                    if (userAdapter != null) {
                        userAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            ((ViewGroup)controllBtn.getParent()).setVisibility(View.GONE);
        }

        ((ViewGroup)webinarBtn.getParent()).setVisibility(View.GONE);

        // The chair gets the speak, open-video, kick and mute-all rows, and chat and main rows
        // unless the target has terminal type 4.
        if (isChairUser) {
            if (terminalType == 4) {
                ((ViewGroup)chatBtn.getParent()).setVisibility(View.GONE);
                ((ViewGroup)mainBtn.getParent()).setVisibility(View.GONE);
            } else {
                chatBtn.setBackgroundResource(R.drawable.btn_selector_roundup);
                ((ViewGroup)chatBtn.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup)mainBtn.getParent()).setVisibility(View.VISIBLE);
            }
            ((ViewGroup)speakBtn.getParent()).setVisibility(View.VISIBLE);
            // The refuse row appears only while the user has speak state 1 or data state 1.
            if (speakState == 1 || dataState == 1) {
                ((ViewGroup)vetoBtn.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup)vetoBtn.getParent()).setVisibility(View.GONE);
            }

            if (RoomUserInfo.native_getUserVideoState(userId)) {
                openVideoBtn.setText(R.string.EZ01202);
                ((ViewGroup)openVideoBtn.getParent()).setVisibility(View.VISIBLE);
            } else {
                openVideoBtn.setText(R.string.EZ01247);
                ((ViewGroup)openVideoBtn.getParent()).setVisibility(View.VISIBLE);
            }

            if (selectStatusIcons()) {
                lockBtn.setText(R.string.EZ01201);
            } else {
                lockBtn.setText(R.string.EZ01205);
            }

            ((ViewGroup)kickBtn.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup)muteAllBtn.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup)unmuteAllBtn.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup)lockBtn.getParent()).setVisibility(View.VISIBLE);
        } else {
            // Non-chair users keep at most the chat row plus whatever show-video, pin and
            // remote-control rows were decided above.
            if (terminalType == 4) {
                ((ViewGroup)chatBtn.getParent()).setVisibility(View.GONE);
            } else {
                ((ViewGroup)chatBtn.getParent()).setVisibility(View.VISIBLE);
            }
            ((ViewGroup)mainBtn.getParent()).setVisibility(View.GONE);
            ((ViewGroup)speakBtn.getParent()).setVisibility(View.GONE);
            ((ViewGroup)kickBtn.getParent()).setVisibility(View.GONE);
            ((ViewGroup)vetoBtn.getParent()).setVisibility(View.GONE);
            ((ViewGroup)openVideoBtn.getParent()).setVisibility(View.GONE);
            ((ViewGroup)muteAllBtn.getParent()).setVisibility(View.GONE);
            ((ViewGroup)unmuteAllBtn.getParent()).setVisibility(View.GONE);
            ((ViewGroup)lockBtn.getParent()).setVisibility(View.GONE);
        }

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog.dismiss();
                finish();
                openChat(userId);
            }
        });

        speakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the speakState captured when the dialog opened.
                if (speakState == 0) {
                    RoomUserInfo.native_doSwitchSpeakState(userId, 2);
                } else if (speakState == 1) {
                    RoomUserInfo.native_doSwitchSpeakState(userId, 2);
                } else {
                    RoomUserInfo.native_doSwitchSpeakState(userId, 0);
                }
                operateDialog.dismiss();
            }
        });

        mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataState == 0){
                    RoomUserInfo.native_doSwitchDataState(userId,2);
                } else if (dataState == 1) {
                    RoomUserInfo.native_doSwitchDataState(userId,2);
                } else {
                    RoomUserInfo.native_doSwitchDataState(userId, 0);
                }
                operateDialog.dismiss();
            }
        });

        vetoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomUserInfo.native_refuseRequest(userId);
                operateDialog.dismiss();
            }
        });

        openVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomUserInfo.native_getUserVideoState(userId)) {
                    // Sends control command 4 when the user's video is on and command 1 with a
                    // toast otherwise, reading the video state at click time.
                    RoomUserInfo.native_sendControlCmd(4, userId, "");
                } else {
                    RoomUserInfo.native_sendControlCmd(1, userId, "");
                    DeviceUtils.showToast(getApplicationContext(), UserListActivity.this.getResources().getString(R.string.EZ01244));
                }
                operateDialog.dismiss();
            }
        });

        kickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfDataContainer.getInstance().native_kickUser(userId);
                operateDialog.dismiss();
            }
        });

        muteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfDataContainer.getInstance().native_muteAll();
                operateDialog.dismiss();
                getSignalIcon(R.string.EZ00195);
            }
        });

        unmuteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfDataContainer.getInstance().native_cancleMuteAll();
                operateDialog.dismiss();
                getSignalIcon(R.string.EZ00197);
            }
        });

        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog.dismiss();
                // A locked room is unlocked directly; an unlocked room opens the lock dialog to
                // pick how to lock.
                if (selectStatusIcons()) {
                    getMobileIcon();
                } else {
                    updateNetworkStatus();
                }
            }
        });
        ((ViewGroup)lockBtn.getParent()).setVisibility(View.GONE);
        operateDialog.show();
    }

    /**
     * Shows the lock dialog: method -1 unlocks, 0 locks with an empty password, 1 locks with the
     * entered password, and any other value does nothing.
     */
    private void updateNetworkStatus() {
        lockDialog = new LockDialog(this, R.style.DialogTheme);
        lockDialog.setOnSelectListener(new LockDialog.LockSelectListener() {
            @Override
            public void onSelected(int method, String password) {
                switch (method) {
                    case -1:
                        getMobileIcon();
                        break;
                    case 0:
                        loadStatusIcons();
                        break;
                    case 1:
                        lockRoomWithPassword(password);
                        break;
                }
            }
        });
        lockDialog.show();
    }

    private void getMobileIcon() {
        RoomUserInfo.native_unlockRoom();
        showConfirmDialog(false);
    }

    private void loadStatusIcons() {
        RoomUserInfo.native_lockRoom("");
        showConfirmDialog(true);
    }

    private void lockRoomWithPassword(String pwd) {
        RoomUserInfo.native_lockRoom(pwd);
        showConfirmDialog(true);
    }

    private boolean selectStatusIcons() {
        // The room counts as locked whenever the native lock type is anything other than -1.
        return RoomUserInfo.native_getRoomLockType() != -1;
    }

    private void showConfirmDialog(boolean isLock) {
    }

    /**
     * Resets the app-wide pending count and per-user unread counts before opening chat; 0 is the
     * id passed by the bottom chat button.
     */
    private void openChat(long receviedUserID) {
        Intent intent = new Intent(UserListActivity.this, MeetingChatActivity.class);
        intent.putExtra("userId", receviedUserID);
        appEntry.pendingCount = 0;
        appEntry.unreadCountByUser.clear();
        startActivity(intent);
        UserListActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
    }

    protected void stopRefresh() {
        // Title is the EZ00184 text followed by the count in parentheses, so with five ids it ends
        // in "(5)".
        String format = getString(R.string.EZ00184) + "(" + userIds.size() + ")";
        titleText.setText(format);
    }

    /**
     * Builds the row's label from up to two parts: the chair text, or the EZ00181 text for data
     * state 2, then the local-user text appended after ", "; a local chair row reads "(EZ00612
     * text, EZ00153 text)", and an empty result hides the label.
     */
    protected void updateUserHint(ViewHolder holder, long userId, int dataState) {
        String content = "";

        if (isChairUser(userId)) {
            content = this.getString(R.string.EZ00612);
        } else if (dataState == 2) {
            content = this.getString(R.string.EZ00181);
        }

        if (userId == localUserId) {
            if (StringUtils.isEmpty(content)) {
                content = this.getString(R.string.EZ00153);
            } else {
                content = content + ", " + this.getString(R.string.EZ00153);
            }
        }

        if (!StringUtils.isEmpty(content)) {
            holder.levelText.setText(wrapInParentheses(content));
            holder.levelText.setVisibility(View.VISIBLE);
        } else {
            holder.levelText.setVisibility(View.GONE);
        }
    }

    protected String wrapInParentheses(String origin) {
        return "(" + origin + ")";
    }

    /**
     * Holds one row's user id; the clicked view's id decides between the operate dialog and the
     * drop-down popup, and any other id does nothing.
     */
    private class UserItemClickListener implements View.OnClickListener {
        private long userId;

        public UserItemClickListener(long userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.userlist_item_layout:
                    showOperateDialog(userId);
                    break;
                case R.id.userlist_more:
                    // The popup records the user so handleMessage2 can dismiss it if that user
                    // leaves.
                    moreMenu.setUserId(userId);
                    moreMenu.showAsDropDown(view);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cached child lookups for one row, stored in the row's tag so recycled rows skip
     * findViewById.
     */
    protected class ViewHolder {
        TextView nameText, levelText, privateMsgCount;
        ImageView videoStateIcon, icon2, micIcon, cameraIcon, mainSpeakIcon, requestMicIcon;
        OldColorCircleView iconCircle;
    }
}
