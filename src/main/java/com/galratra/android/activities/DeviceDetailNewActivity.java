/*
 * Shows the details of one room device passed in the intent under "rooms_info", and lets the user
 * call it, open its calendar, set or reset its network, or remove it. onCreate draws the screen
 * from the intent's copy at once, then asks RoomManager for fresh details and redraws when they
 * arrive, replacing the roomDetail field that every action reads. Call goes through
 * RoomManager.loadRoomsDefault, whose onFinished and onRoomsLoaded callbacks show a loading
 * indicator and then either a room picker or the meeting screen; picking a room may require
 * verification before launchMeeting runs. Network reset asks for confirmation, requests control of
 * the device over the socket, then resets it, and keeps the reset row disabled while this runs.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;
import java.util.TimeZone;

/**
 * Implements three callback interfaces so RoomManager, the room picker dialog and the verification
 * dialog can report back to this same instance.
 */
public class DeviceDetailNewActivity extends EZLoginUserBaseActivity implements RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback {
    /**
     * These views are filled by ButterKnife.bind in onCreate, so each id must exist in
     * activity_device_detail_new.
     */
    @BindView(R.id.tv_rooms_name)
    TextView mRoomsNameTv;
    @BindView(R.id.tv_rooms_state)
    TextView mRoomsStateTv;
    @BindView(R.id.tv_rooms_id)
    TextView mRoomsIdTv;
    @BindView(R.id.tv_rooms_carlendar)
    TextView mRoomsCarlendarTv;
    @BindView(R.id.tv_rooms_admin)
    TextView mRoomsAdminTv;
    @BindView(R.id.tv_rooms_admin_email)
    TextView mRoomsAdminEmailTv;
    @BindView(R.id.tv_set_network)
    TextView mRoomsSetNetworkTv;
    @BindView(R.id.tv_reset_network)
    TextView mRoomsRetsetNetworkTv;
    @BindView(R.id.tv_remove)
    TextView mRoomsRemoveTv;
    @BindView(R.id.btn_back)
    ImageButton mRoomsStateBtn;
    @BindView(R.id.tv_call)
    TextView mRoomsCallTv;

    private String logTag = "DeviceDetailNewActivity ";

    // 参数
    private RoomsDetailRsp roomDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the activity's onCreate time with Firebase Performance before the rest of setup
        // runs; onStart and onResume record their own phases the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.DeviceDetailNewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail_new);
        // Must follow setContentView, because binding looks up views in the layout that call has
        // just set.
        ButterKnife.bind(this);
        //获取数据
        roomDetail = getIntent().getParcelableExtra(
                "rooms_info");
        // Without the room from the intent there is nothing to show or act on, so the activity
        // finishes and returns before refreshViews or the fetch can read a null room.
        if (roomDetail == null) {
            this.finish();
            return;
        }
        //重绘页面
        refreshViews(roomDetail);
        //获取数据
        RoomManager.getInstance().fetchRoomDetail(roomDetail.getSystemId(),
                new ResultCallback<RoomsDetailRsp>() {

                    @Override
                    public void onResult(int code, RoomsDetailRsp room) {
                        // Only code 0 with a non-null room replaces the field, and the screen is
                        // redrawn only while isActive() is true, because this reply can arrive
                        // after the screen has gone. Any other code just logs and leaves the
                        // intent's copy on screen.
                        if (code == 0) {
                            if (room != null) {
                                roomDetail = room;
                                if (isActive()) {
                                    refreshViews(roomDetail);
                                }
                            }
                        } else {
                            LogUtil.logInfo(logTag, "getRoomListDetail fail");
                        }
                    }
                });
    }

    /**
     * Sets every row from the room: state text and colour, which rows are visible, whether the
     * call and network rows accept taps, and the id, name and admin details. systemId, state and
     * name come from the argument, while hardware type, admin data and the in-meeting check read
     * the roomDetail field; each shown caller passes roomDetail, so both sources agree.
     */
    private void refreshViews(RoomsDetailRsp roomsDetailRsp) {
        // 数据准备
        int systemId = roomsDetailRsp.getSystemId();
        int state = roomsDetailRsp.getState();
        String displayName = roomsDetailRsp.getHardwareName();
        int currentSystemId = RoomManager.getInstance().getCurrentSystemId();
        // isInMeeting is true when this screen's room is the one RoomManager reports as its
        // current system.
        boolean isInMeeting = currentSystemId == roomDetail.getSystemId();
        // 会议室类型
        boolean isA2Type = roomDetail.getHardwareType() == 5;
        // 当前内网条件
        boolean isEnabled = UserAccountManager.getInstance().isSocketConnected();
        // Only FREE and USED count as online; OFFLINE and every other state count as offline.
        boolean isStateOnline;
        //状态 在线或者忙的时候   call enabled true
        if (state == A2Base.A2StateType.A2ST_FREE.getNumber() || state == A2Base.A2StateType.A2ST_USED.getNumber()) {
            //空闲状态文字及颜色
            mRoomsStateTv.setText(R.string.EZ00289);
            mRoomsStateTv.setTextColor(ContextCompat.getColor(mRoomsStateTv.getContext(), R.color.greentxt));
            // Both online states leave the set-network and reset-network rows tappable.
            mRoomsSetNetworkTv.setEnabled(true);
            mRoomsRetsetNetworkTv.setEnabled(true);
            isStateOnline = true;
        } else {
            //问题状态文字及颜色
            if (state == A2Base.A2StateType.A2ST_OFFLINE.getNumber()) {
                mRoomsStateTv.setText(R.string.EZ00290);
                mRoomsStateTv.setTextColor(ContextCompat.getColor(mRoomsStateTv.getContext(), R.color.graytxt));
                // OFFLINE keeps the network rows tappable, while any other state that is neither
                // online nor OFFLINE disables them below.
                mRoomsSetNetworkTv.setEnabled(true);
                mRoomsRetsetNetworkTv.setEnabled(true);
            } else {
                mRoomsStateTv.setText(R.string.EZ00291);
                mRoomsStateTv.setTextColor(ContextCompat.getColor(mRoomsStateTv.getContext(), R.color.redtxt));
                mRoomsSetNetworkTv.setEnabled(false);
                mRoomsRetsetNetworkTv.setEnabled(false);
            }
            isStateOnline = false;
        }
        //call是否激活
        boolean callDisabled = !isStateOnline || !isEnabled;
        // Call needs both an online state and a connected socket; for state FREE with the socket
        // down, callDisabled = !true || !false = true, so the row is disabled. Row visibility
        // below is set on each text view's parent so the whole row hides. Hardware type 5 shows
        // the call row, unless this room is the current one, and hides the calendar row; any other
        // type does the reverse. Only type 1 shows the set-network row.
        mRoomsCallTv.setEnabled(!callDisabled);
        //是否显示call的隐藏与点击
        if (isA2Type) {
            ((ViewGroup) mRoomsCallTv.getParent()).setVisibility(isInMeeting ? View.GONE : View.VISIBLE);
            ((ViewGroup) mRoomsCarlendarTv.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) mRoomsCallTv.getParent()).setVisibility(View.GONE);
            ((ViewGroup) mRoomsCarlendarTv.getParent()).setVisibility(View.VISIBLE);
        }
        //设备网络设置
        if (roomDetail.getHardwareType() == 1) {
            ((ViewGroup) mRoomsSetNetworkTv.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) mRoomsSetNetworkTv.getParent()).setVisibility(View.GONE);
        }
        //设置id，和姓名
        mRoomsIdTv.setText(systemId + "");
        // The id row shows systemId as decimal text, and the name row shows the hardware name.
        mRoomsNameTv.setText(displayName);
        // 是否绑定管理员
        if (roomDetail.isAdminBinded()) {
            //显示管理员 及其邮箱
            ((ViewGroup) mRoomsAdminTv.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) mRoomsAdminEmailTv.getParent()).setVisibility(View.VISIBLE);
            // Admin rows appear only when an admin is bound. The email listener is replaced on
            // every refresh, and on tablets the email row is then hidden again.
            mRoomsAdminTv.setText(roomDetail.getAdminDisplayName());
            mRoomsAdminEmailTv.setText(roomDetail.getAdminEmail());
            //email可以继续launch出来
            mRoomsAdminEmailTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads roomDetail when tapped, so it uses the most recently fetched address;
                    // the message/rfc822 type limits the chooser to apps that handle email.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{roomDetail.getAdminEmail()});
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, "Choose Email Client"));
                }
            });
            //平板不显示邮箱
            if (DeviceUtils.isTablet()) {
                ((ViewGroup) mRoomsAdminEmailTv.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((ViewGroup) mRoomsAdminTv.getParent()).setVisibility(View.GONE);
            ((ViewGroup) mRoomsAdminEmailTv.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs right after super.onBackPressed starts finishing, so this exit animation replaces
        // the default transition.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }


    @OnClick({R.id.tv_call, R.id.tv_rooms_carlendar, R.id.tv_set_network, R.id.tv_reset_network, R.id.tv_remove, R.id.btn_back})
    public void onClick(View view) {
        // Single handler for the six clickable ids; the view binder's debouncing listeners route
        // every tap here, and the id selects the action.
        switch (view.getId()) {
            //回退按钮
            case R.id.btn_back:
                AppUtils.finishWithTransition(this);
                break;
            //呼叫
            case R.id.tv_call:
                // Passing this makes the activity the RoomsCallback, so the result arrives through
                // onFinished and onRoomsLoaded.
                RoomManager.getInstance().loadRoomsDefault(this);
                break;
            case R.id.tv_rooms_carlendar:
                Intent calendarIntent = new Intent(this, RoomsCalendarActivity.class);
                calendarIntent.putExtra("rooms_info",
                        roomDetail);
                // The calendar opens in preview mode with the device's default time zone id; for
                // example, a phone set to Tokyo sends "Asia/Tokyo".
                String defaultTimeZoneID = TimeZone.getDefault().getID();
                calendarIntent.putExtra("time_zone_id",
                        defaultTimeZoneID);
                calendarIntent.putExtra("preview_mode", true);
                startActivity(calendarIntent);
                break;
            //进入a2 设置网络 2项 权限
            case R.id.tv_set_network:
                String permissions[] = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE
                };
                // Both permissions must be granted before the network setup screen opens; if they
                // are denied, nothing happens.
                PermissionManager.getInstance().requestPermissions(this, permissions, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(DeviceDetailNewActivity.this, DeviceNetSetActivity.class);
                        // The system id is passed as a String, not an int.
                        intent.putExtra("id", String.valueOf(roomDetail.getSystemId()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            //重置设备网络
            case R.id.tv_reset_network:
                // stopRefresh runs the confirm, request-control and reset sequence.
                stopRefresh();
                break;
            //移除设备
            case R.id.tv_remove:
                // updateNetworkStatus asks the user to confirm, then removes the room.
                updateNetworkStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Returns this activity; callers use it as the Context or Activity for dialogs, intents and
     * transitions.
     */
    private DeviceDetailNewActivity loadStatusIcons() {
        return DeviceDetailNewActivity.this;
    }


    @Override
    public void onVerified(boolean isCancel, long accountId, String pwd, A2Base.A2StateType type) {
        // Runs when a verification dialog finishes with this activity as its callback. Unless the
        // dialog was cancelled, it resets the device over the socket without first requesting
        // control. On code 0 it shows the notice and sets the same state text and grey colour that
        // refreshViews uses for OFFLINE; otherwise it shows the failure dialog. In both cases the
        // reset row is enabled again.
        if (!isCancel) {
            SocketHelper.getInstance().resetSystem(
                    new SocketHelper.Callback2<Boolean>() {

                        @Override
                        public void onResult(int code, Boolean aBoolean) {
                            LogUtil.logDebug(logTag, "toResetSystem status ="
                                    + code + ",aBoolean = " + aBoolean);
                            // A reply that arrives once isActive() is false changes nothing, so
                            // views are never touched after the screen has closed.
                            if (isActive()) {
                                if (code == 0) {
                                    selectStatusIcons();
                                    // 恢复成离线状态
                                    mRoomsStateTv.setText(R.string.EZ00290);
                                    mRoomsStateTv.setTextColor(ContextCompat.getColor(mRoomsStateTv.getContext(), R.color.graytxt));
                                } else {
                                    showResetFailureDialog();
                                }
                                mRoomsRetsetNetworkTv
                                        .setEnabled(true);
                            }
                        }

                    });
        }
    }

    @Override
    public void onCancel() {
    }


    @Override
    public void startRefresh() {
    }

    /**
     * 确认后取得设备控制权并重置设备网络
     */
    void stopRefresh() {
        // With no network available, the user is sent to network settings and nothing else
        // happens. Otherwise the reset row is disabled at once so a second tap cannot open another
        // dialog. Confirm (when a reply arrives while active), the negative button and cancel each
        // enable it again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DeviceUtils.openNetworkSettings(this);
        } else {
            mRoomsRetsetNetworkTv.setEnabled(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ00300);
            //确定
            builder.setPositiveButton(R.string.EZ00040,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            FragmentManager fm = getSupportFragmentManager();
                            // Closes any verification dialog still showing before the socket
                            // requests start; this lookup tag must match, including its trailing
                            // space, the tag used when onRoomSelected shows that dialog.
                            Fragment fragment = fm.findFragmentByTag("VerificationDlgFragment ");
                            if (fragment != null) {
                                DialogFragment df = (DialogFragment) fragment;
                                df.dismiss();
                            }
                            // Control is requested first, with empty strings for both string
                            // arguments, and the reset is sent only when that request returns code
                            // 0.
                            SocketHelper.getInstance()
                                    .requestControlSimple(
                                            roomDetail.getSystemId(),
                                            "", "",
                                            new SocketHelper.Callback2<A2User.GetA2ControlRsp>() {

                                                @Override
                                                public void onResult(
                                                        int code,
                                                        A2User.GetA2ControlRsp rsp) {

                                                    // rsp can be null, so the log falls back to -1 for
                                                    // the state number.
                                                    A2Base.A2StateType stateType = null;
                                                    if (rsp != null) {
                                                        stateType = rsp
                                                                .getState();
                                                    }
                                                    LogUtil.logDebug(
                                                            logTag,
                                                            "toGetA2Control status ="
                                                                    + code
                                                                    + ",stateType = "
                                                                    + (stateType == null ? -1
                                                                    : stateType
                                                                    .getNumber()));
                                                    // A non-zero control code stops the sequence here:
                                                    // the failure dialog is shown, the confirmation is
                                                    // closed and the row is enabled again, but only
                                                    // while the screen is active.
                                                    if (code != 0) {
                                                        if (isActive()) {
                                                            showResetFailureDialog();
                                                            dialog.dismiss();
                                                            mRoomsRetsetNetworkTv
                                                                    .setEnabled(true);
                                                        }

                                                    } else {
                                                        SocketHelper
                                                                .getInstance()
                                                                .resetSystem(
                                                                        new SocketHelper.Callback2<Boolean>() {

                                                                            @Override
                                                                            public void onResult(
                                                                                    int code,
                                                                                    Boolean aBoolean) {
                                                                                LogUtil.logDebug(
                                                                                        logTag,
                                                                                        "toResetSystem status ="
                                                                                                + code
                                                                                                + ",aBoolean = "
                                                                                                + aBoolean);
                                                                                if (isActive()) {
                                                                                    // Same outcome handling as onVerified: code 0 shows
                                                                                    // the notice and sets the offline-style state text,
                                                                                    // and any other code shows the failure dialog.
                                                                                    if (code == 0) {
                                                                                        selectStatusIcons();
                                                                                        mRoomsStateTv.setText(R.string.EZ00290);
                                                                                        mRoomsStateTv.setTextColor(ContextCompat.getColor(mRoomsStateTv.getContext(), R.color.graytxt));
                                                                                    } else {
                                                                                        showResetFailureDialog();
                                                                                    }
                                                                                    // The confirmation dialog stays open through both
                                                                                    // requests and is dismissed only when the reset
                                                                                    // reply arrives while the screen is active.
                                                                                    dialog.dismiss();
                                                                                    mRoomsRetsetNetworkTv
                                                                                            .setEnabled(true);
                                                                                }
                                                                            }

                                                                        });
                                                    }
                                                }

                                            });
                        }
                    });
            builder.setNegativeButton(R.string.EZ00041,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining leaves the device untouched and makes the reset row
                            // tappable again.
                            mRoomsRetsetNetworkTv.setEnabled(true);
                        }
                    });
            // Back press or an outside touch cancels without either button, so the row must be
            // re-enabled here as well.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mRoomsRetsetNetworkTv.setEnabled(true);
                }
            });
            Dialog mDialog = builder.create();
            mDialog.show();
        }
    }


    /**
     * Notice shown after a successful reset; its one button only dismisses it.
     */
    private void selectStatusIcons() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.EZ00302);
        builder.setPositiveButton(R.string.EZ00040,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Same single-button dialog with a different message, shown when the control or reset request
     * returns a non-zero code.
     */
    private void showResetFailureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.EZ00303);
        builder.setPositiveButton(R.string.EZ00040,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * The message resource is formatted with the hardware name as its argument. Confirm calls
     * deleteRoom and then closes this screen at once, since deleteRoom returns no result to wait
     * for.
     */
    void updateNetworkStatus() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int resId = R.string.EZ00304;
        String message = getString(resId, roomDetail.getHardwareName());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.EZ00040,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRoom(roomDetail);
                        dialog.dismiss();
                        AppUtils.finishWithTransition(DeviceDetailNewActivity.this);
                    }
                });
        builder.setNegativeButton(R.string.EZ00041,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * 删除会议室
     */
    void deleteRoom(RoomsDetailRsp rsp) {
        boolean isSocketOpen = UserAccountManager.getInstance()
                .isSocketConnected();
        // The socket state is read at the moment of removal and passed to RoomManager as a flag.
        RoomManager.getInstance().removeRoom(rsp, isSocketOpen);
    }


    @Override
    public void onFinished() {
        // Shows the loading indicator that onRoomsLoaded hides.
        Context context = loadStatusIcons();
        DeviceUtils.showLoading(context);
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> roomList, boolean isForCall) {
        // The indicator is hidden before the isActive check so it is never left showing after the
        // screen goes. isForCall true opens the room picker; false goes straight to the meeting
        // screen.
        DeviceUtils.hideLoading();
        if (isActive()) {
            if (isForCall) {
                // show dialog
                DeviceDetailNewActivity ll = DeviceDetailNewActivity.this;
                FragmentManager fm = ll
                        .getSupportFragmentManager();
                Fragment fragment = fm
                        .findFragmentByTag("SelectRoomsDlgFragment ");
                // Any earlier picker is dismissed first so only one is on screen; the lookup and
                // show use the same tag, trailing space included.
                if (fragment != null) {
                    DialogFragment df = (DialogFragment) fragment;
                    df.dismiss();
                }

                SelectRoomsDlgFragment dlg = SelectRoomsDlgFragment
                        .newInstance(true, this);
                dlg.show(fm, "SelectRoomsDlgFragment ");

            } else {
                // 进入到会议Home
                Intent intent = new Intent(
                        loadStatusIcons(),
                        MeetingHomeActivity.class);
                launchMeeting(intent);
            }
        }
    }

    @Override
    public void onRoomSelected(RoomsDetailRsp room) {
        long accountId = room.getSystemId();
        LogUtil.logError(logTag, "onSelectDevice id = " + accountId);
        if (isActive()) {
            // A positive systemId opens verification with newInstance(2, ...) before launching and
            // adds the id as "a2Id"; zero or a negative id opens the meeting screen with no
            // verification and no id.
            if (accountId > 0) {
                FragmentManager fm = loadStatusIcons()
                        .getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("VerificationDlgFragment ");
                if (fragment != null) {
                    DialogFragment df = (DialogFragment) fragment;
                    df.dismiss();
                }
                VerificationDlgFragment dlg = VerificationDlgFragment
                        .newInstance(2, accountId, new VerificationDlgFragment.VerificationCallback() {
                            @Override
                            public void onVerified(boolean isCancel, long accountId, String pwd, A2Base.A2StateType type) {
                                if (!isCancel) {
                                    Intent intent = new Intent(
                                            loadStatusIcons(),
                                            MeetingHomeActivity.class);
                                    if (accountId > 0) {
                                        intent.putExtra(
                                                "a2Id",
                                                accountId);
                                    }
                                    launchMeeting(intent);
                                }

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                dlg.show(fm, "VerificationDlgFragment ");
            } else {
                // 进入到会议Home
                Intent intent = new Intent(loadStatusIcons(),
                        MeetingHomeActivity.class);
                launchMeeting(intent);
            }
        }
    }


    /**
     * Every meeting launch sets START_MEETING to false and key_call_room_id to this screen's room,
     * on top of any extras the caller added, such as a2Id.
     */
    private void launchMeeting(Intent intent) {
        // 不自动开始会议
        intent.putExtra("START_MEETING", false);
        intent.putExtra("key_call_room_id", roomDetail.getSystemId());
        startActivity(intent);
        loadStatusIcons().overridePendingTransition(R.anim.tran_rl_in,
                android.R.anim.fade_out);
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.DeviceDetailNewActivity");
        super.onResume();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.DeviceDetailNewActivity");
        super.onStart();
    }
}
