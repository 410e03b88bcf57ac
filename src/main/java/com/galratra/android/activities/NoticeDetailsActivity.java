/*
 * Shows one meeting notice, identified by the message id, meeting id and source in the launching
 * intent, and offers a join button while the meeting is in progress and hosted by someone else.
 * onCreate looks the notice up in the local notice cache. On a miss it shows a loading dialog,
 * asks DatabaseManager to fetch notices from the server, and queries again when the Handler
 * callback fires. stopRefresh renders whatever notice is held, so it runs from onResume and again
 * after a fetch. Joining stores the room and nickname, then loads rooms with this activity as the
 * callback, and onRoomsLoaded and onRoomSelected choose the next screen.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.android.R;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.gen.NoticeDao;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NameUtils;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

public class NoticeDetailsActivity extends EZLoginUserBaseActivity implements RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener {
    @BindView(R.id.newfriends_back)
    ImageButton btnNavBack;
    @BindView(R.id.noticedetail_joinmeeting)
    Button btnJoinMeeting;
    @BindView(R.id.noticedetail_row_endtime)
    ViewGroup endtimeRow;
    private LoadingDialog loadingDialog;
    @BindView(R.id.noticedetail_endtime)
    TextView tvEndtime;
    @BindView(R.id.noticedetail_hostname)
    TextView tvHostname;
    @BindView(R.id.noticedetail_meetingstatus)
    TextView tvMeetingStatus;
    @BindView(R.id.noticedetail_id)
    TextView tvRoomNum;
    @BindView(R.id.noticedetail_starttime)
    TextView tvStarttime;
    @BindView(R.id.noticedetail_subject)
    TextView tvSubject;
    /**
     * Null until a cache lookup succeeds; stopRefresh fills the detail views only when it is set.
     */
    private Notice notice = null;
    /**
     * Set in onResume; stopRefresh reads it whenever a notice has a nonzero start or end time.
     */
    private DateFormat dateFormat = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this lifecycle timestamp for Firebase Performance startup tracing before the
        // base class runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.NoticeDetailsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        ButterKnife.bind(this);
        // A missing extra reads as -1, so the check below rejects the intent if any of the three
        // is absent or negative; onBackPressed then opens the personal home screen and finishes.
        long msgId = getIntent().getLongExtra("msgid", -1);
        long meetingId = getIntent().getLongExtra("meetingid", -1);
        int msgSource = getIntent().getIntExtra("source", -1);
        LogUtil.logDebug("NoticeDetailsActivity", "点进通知详情， 前面传来的参数： msgid= " + msgId + ", meetingid=" + meetingId + ", msgSource " + msgSource);
        if (msgId < 0 || meetingId < 0 || msgSource < 0) {
            LogUtil.logDebug("NoticeDetailsActivity", "传进来的信息不对， msgid " + msgId + ", meetingid " + meetingId + ", msgSource " + msgSource);
            onBackPressed();
            return;
        }
        // Reused below for the profile query, so after a cache miss it no longer holds notices.
        List predicateParam = null;
        // If the notice cache is null, the result is treated the same as a query that returned no
        // rows.
        ChatDao sdt = DatabaseManager.getInstance().getNoticeCache();
        if (sdt != null) {
            predicateParam = sdt.queryWhere(NoticeDao.Properties.MessageId.eq(Long.valueOf(msgId)), NoticeDao.Properties.MeetingId.eq(Long.valueOf(meetingId)), NoticeDao.Properties.Source.eq(Integer.valueOf(msgSource)));
        }
        // On a miss the details stay empty behind a loading dialog until the server fetch reports
        // back.
        if (predicateParam == null || predicateParam.size() <= 0) {
            LogUtil.logDebug("NoticeDetailsActivity", "点进通知详情，但是数据库里找不到这条通知， 通知的 msgid = " + msgId + ", meetingid " + meetingId + ", msgSource " + msgSource);
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setMessage("");
            this.loadingDialog.show();
            // Requests notices for every MsgSource value, not only the source given in the intent.
            LinkedList<Integer> sources = new LinkedList<>();
            for (ImBase.MsgSource item : ImBase.MsgSource.values()) {
                sources.add(Integer.valueOf(item.getNumber()));
            }
            // The fetch is keyed on the creation time of the current account's profile; if no
            // cached profile exists, nothing is fetched and the loading dialog stays shown.
            predicateParam = DatabaseManager.getInstance().getUserCache().queryByUserId(UserManager.native_getAccountUserId());
            if (predicateParam != null && predicateParam.size() > 0) {
                Profile profile = (Profile) predicateParam.get(0);
                LogUtil.logDebug("NoticeDetailsActivity", "从服务器拉通知列表");
                DatabaseManager.getInstance().fetchNotices(sources, profile.getCreateTime(), new Handler(new Handler.Callback() {
                    // Runs when the fetch posts its result; returning false passes the message on
                    // to the Handler's own handleMessage. An inactive activity is left untouched.
                    // The query repeats the earlier one with the same captured ids, and on a miss
                    // notice stays null, so stopRefresh only wires the back button.
                    @Override
                    public boolean handleMessage(Message msg) {
                        LogUtil.logDebug("NoticeDetailsActivity", "canUpdateView " + NoticeDetailsActivity.this.isActive());
                        if (!NoticeDetailsActivity.this.isActive()) {
                            return false;
                        }
                        if (NoticeDetailsActivity.this.loadingDialog != null && NoticeDetailsActivity.this.loadingDialog.isShowing()) {
                            NoticeDetailsActivity.this.loadingDialog.dismiss();
                        }
                        LogUtil.logDebug("NoticeDetailsActivity", "拉完通知列表, 查数据库 msgid = " + msgId + ", meetingid = " + meetingId);
                        List noticeList = DatabaseManager.getInstance().getNoticeCache().queryWhere(NoticeDao.Properties.MessageId.eq(Long.valueOf(msgId)), NoticeDao.Properties.MeetingId.eq(Long.valueOf(meetingId)), NoticeDao.Properties.Source.eq(Integer.valueOf(msgSource)));
                        if (noticeList != null && noticeList.size() > 0) {
                            NoticeDetailsActivity.this.notice = (Notice) noticeList.get(0);
                            LogUtil.logDebug("NoticeDetailsActivity", "拉完通知列表，找到了这条通知： " + NoticeDetailsActivity.this.notice.toString());
                        }
                        NoticeDetailsActivity.this.stopRefresh();
                        return false;
                    }
                }));
                return;
            }
            return;
        }
        // Several rows can match the three keys; only the first is used.
        this.notice = (Notice) predicateParam.get(0);
        LogUtil.logDebug("NoticeDetailsActivity", "点进通知详情， 从数据库找到通知详情 " + this.notice.toString());
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.NoticeDetailsActivity");
        super.onResume();
        // dateFormat must be set before stopRefresh, which formats the start and end times with
        // it.
        this.dateFormat = DateFormatManager.getInstance().getMediumDateShortTime();
        stopRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Wires the back button and renders the held notice. Join starts hidden (8 is View.GONE) and
     * is shown only when the meeting state allows it. Each call replaces the listeners and resets
     * visibility, so it can run on every resume and again after the fetch. With notice null, only
     * the back button is set up.
     */
    private void stopRefresh() {
        this.btnNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDetailsActivity.this.onBackPressed();
            }
        });
        this.btnJoinMeeting.setVisibility(8);
        if (this.notice != null) {
            this.btnJoinMeeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network availability is checked at click time; joinRoom uses the notice's
                    // meeting id as the room number.
                    if (NetworkUtils.isNetworkAvailable(NoticeDetailsActivity.this)) {
                        NoticeDetailsActivity.this.joinRoom(NoticeDetailsActivity.this.notice.getMeetingId());
                    } else {
                        DeviceUtils.showNetworkError(NoticeDetailsActivity.this);
                    }
                }
            });
            // A blank display name falls back first to the alias of the cached contact, then to an
            // IM friend-info request whose result updates the label and the contact cache.
            if (StringUtils.isEmpty(NameUtils.getDisplayName(this.notice.getHostId()).trim())) {
                List contactsList = DatabaseManager.getInstance().getContactCache().queryByUserId(this.notice.getHostId());
                Contacts contacts = null;
                if (!(contactsList == null || contactsList.isEmpty())) {
                    contacts = (Contacts) contactsList.get(0);
                }
                if (contacts != null) {
                    this.tvHostname.setText(contacts.getAlias());
                } else {
                    this.tvHostname.setText("");
                    IMSocketHelper.getInstance().getFriendInfo("NoticeDetailsActivity", new long[]{this.notice.getHostId()}, new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
                        @Override
                        public void onResult(int respcode, ImUser.FriendGetInfoRsp rsp) {
                            // The result is applied only if the activity is still active, the
                            // response code is 0 and at least one info entry came back; otherwise
                            // the host label stays empty.
                            if (NoticeDetailsActivity.this.isActive() && respcode == 0 && rsp != null && rsp.getInfoCount() > 0) {
                                Contacts contact = EntityTools.toContacts(rsp.getInfo(0));
                                NoticeDetailsActivity.this.tvHostname.setText(contact.getAlias());
                                DatabaseManager.getInstance().getContactCache().insertOrReplace(contact);
                            }
                        }
                    });
                }
            } else {
                this.tvHostname.setText(NameUtils.getDisplayName(this.notice.getHostId()));
            }
            this.tvSubject.setText(this.notice.getRoomName());
            TextView textView = this.tvStarttime;
            // A time of 0 is shown as an empty string instead of being formatted.
            String valueOf = this.notice.getStartTime() == 0 ? "" : this.dateFormat.format(Long.valueOf(this.notice.getStartTime()));
            textView.setText(valueOf);
            this.tvEndtime.setText(this.notice.getEndTime() == 0 ? "" : this.dateFormat.format(Long.valueOf(this.notice.getEndTime())));
            this.tvRoomNum.setText(String.valueOf(this.notice.getMeetingId()));
            // Three-way choice: UPCOMING and PROGRESSING each get their own string, and any other
            // state value gets the third.
            this.tvMeetingStatus.setText(this.notice.getState() == Notice.MeetingStatus.UPCOMING.getValue() ? R.string.EZ00588 : this.notice.getState() == Notice.MeetingStatus.PROGRESSING.getValue() ? R.string.EZ00668 : R.string.EZ00669);
            if (this.notice.getState() == Notice.MeetingStatus.PROGRESSING.getValue()) {
                // If the native account id is 0 or negative, the last login id saved in the
                // "config" preferences is used instead, which is itself 0 if none was ever saved.
                long loginUserId = UserManager.native_getAccountUserId();
                LogUtil.logDebug("NoticeDetailsActivity", "native_getAccountUserId = " + loginUserId);
                if (loginUserId <= 0) {
                    loginUserId = getSharedPreferences("config", 0).getLong("lastLoginUserId", 0);
                }
                // While the meeting is in progress, the end time row is hidden and join is shown
                // only to someone other than the host. For example, host 42 with login user 42
                // hides join, and host 42 with login user 7 shows it (0 is View.VISIBLE). Any
                // other state shows the end time row and hides join.
                if (this.notice.getHostId() == loginUserId) {
                    this.btnJoinMeeting.setVisibility(8);
                    this.endtimeRow.setVisibility(8);
                } else {
                    this.btnJoinMeeting.setVisibility(0);
                    this.endtimeRow.setVisibility(8);
                }
            } else {
                this.btnJoinMeeting.setVisibility(8);
                this.endtimeRow.setVisibility(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super: back always opens PersonalHomeActivity with these extras, plays a
        // fade transition and finishes this screen.
        Intent intent = new Intent(this, PersonalHomeActivity.class);
        intent.putExtra("fromChat", true);
        intent.putExtra("fromWhere", 2);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
        finish();
    }

    /**
     * Sets up the native login state for the room, then hands off to RoomManager, passing this
     * activity as the RoomsCallback for the load.
     */
    private void joinRoom(long roomNumber) {
        LogUtil.logDebug("NoticeDetailsActivity", "NoticeDetailsActivity roomNumber = " + roomNumber);
        LoginParam.native_setLoginRoomNumber(roomNumber);
        // Slashes in the logged user name become spaces, so "A/B" becomes "A B"; the same cleaned
        // name is saved as "lastjoinname".
        LoginParam.native_setUserNickName(LoginParam.native_getLoggedUserName().replace("/", " "));
        SharedPreferences.Editor edit = getSharedPreferences("config", 0).edit();
        edit.putString("lastjoinname", LoginParam.native_getLoggedUserName().replace("/", " "));
        edit.apply();
        MeetingManager.getInstance().setCurrentRoomByNumber(roomNumber);
        RoomManager.getInstance().loadRoomsDefault(this);
    }

    @Override
    public void onFinished() {
        // Shows the existing loading dialog again if it was dismissed; if onCreate never created
        // one, this does nothing.
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    @Override
    public void startRefresh() {
    }

    @Override
    public void onRoomSelected(RoomsDetailRsp rsp) {
        // A positive system id leads to a verification dialog for that id, and any dialog already
        // under the same tag is dismissed first so only one is shown. Otherwise
        // MeetingHomeActivity opens directly.
        long a2UserId = rsp.getSystemId();
        DialogFragment vdf;
        if (a2UserId > 0) {
            Fragment fragVer = getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ");
            if (fragVer != null) {
                vdf = (DialogFragment) fragVer;
                vdf.dismiss();
            }
            vdf = VerificationDlgFragment.newInstance(1, a2UserId, null);
            vdf.show(getSupportFragmentManager(), "VerificationDlgFragment ");
            return;
        }
        LogUtil.logError("NoticeDetailsActivity", "TODO: 选择了本机哦");
        AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> rsp, boolean existFreeA2) {
        LogUtil.logDebug("NoticeDetailsActivity", "onUpdateA2InfosFinished existFreeA2 = " + existFreeA2);
        // The loading dialog is dismissed in either case. When existFreeA2 is true, a new room
        // picker replaces any picker already shown; otherwise MeetingHomeActivity opens directly.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        if (existFreeA2) {
            Fragment fragSel = getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
            if (fragSel != null) {
                ((DialogFragment) fragSel).dismiss();
            }
            SelectRoomsDlgFragment.newInstance(true, this).show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
            return;
        }
        AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.NoticeDetailsActivity");
        super.onStart();
    }
}
