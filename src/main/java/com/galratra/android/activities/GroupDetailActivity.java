/*
 * Shows one chat group's details (name, member count, a grid preview of members and a mute switch)
 * and lets the user rename the group, open member screens, add or remove members, and leave or
 * dissolve the group. onCreate reads the group id and loads the group from the local cache. It
 * then asks DatabaseManager for a refresh through dataHandler, and sets up role-based controls,
 * the name editor and the member grid before the first startRefresh. loadLocalGroup splits the
 * cached contacts into the local user, the owner and the rest, and sets groupOwnerPositionInRv.
 * MemberGridAdapter and the grid click handler both use that offset to map positions to contacts.
 * Later changes arrive through dataHandler, onActivityResult and IM events received while resumed,
 * and each ends in a cache reload and redraw.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.adapter.delegate.DelegateViewHolder;
import com.galratra.adapter.delegate.RecyclerClickListener;
import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Implements the IM listener so change events for this group reload it or show a notice; the
 * listener is registered only between onResume and onPause.
 */
public class GroupDetailActivity extends EZLoginUserBaseActivity implements AppEntry.ImMessageListener {

    @BindView(R.id.groupdetail_et_groupname)
    EditText                                etGroupname;
    @BindView(R.id.groupdetail_tv_groupname)
    TextView                                tvGroupname;
    @BindView(R.id.groupdetail_membercount)
    TextView                                membercount;
    @BindView(R.id.groupdetail_rv_member_preview)
    RecyclerView                            rvMemberPreview;
    @BindView(R.id.groupdetail_delmember)
    Button                                  btnDelmember;
    @BindView(R.id.groupdetail_switch_mute)
    Switch                                  switchMute;
    @BindView(R.id.groupdetail_leave)
    Button                                  btnLeave;
    @BindView(R.id.groupdetail_editor_wraper)
    ViewGroup                               editTextWraperLayout;
    @BindView(R.id.groupdetail_back)
    ImageButton groupdetailBack;


    /**
     * After loadLocalGroup has run this is set on every path: either the cached group or a
     * placeholder whose id is -1.
     */
    private Group                           group;
    /**
     * Set by dataHandler on any reply, success or failure. Until then, taps on the member grid and
     * the delete-member button do nothing.
     */
    private boolean                         isDataReady;
    /**
     * Group contacts without the local user and the owner, who get their own grid cells. The
     * adapter holds this same list, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<com.galratra.android.database.bean.Contacts> memberList   = new ArrayList<>();
    /**
     * Taken from the intent. loadLocalGroup sets it to -1 when the cached group is no longer
     * usable, which stops later server refreshes.
     */
    private long                            groupId    = 0;
    private MemberGridAdapter memberAdapter;
    /**
     * Number of grid cells before the owner's cell: 0 when the local user created the group (owner
     * first), otherwise 1 (local user at 0, owner at 1). It is -1 until loadLocalGroup sets it.
     */
    private int                             groupOwnerPositionInRv = -1;
    private LoadingDialog                   loadingDialog;
    /**
     * Both contacts are set by loadLocalGroup; they are the same object when the local user
     * created the group.
     */
    private Contacts                        contactOwner;
    private Contacts                        contactLocal;
    /**
     * Shared by the disbanded-group and kicked notices; dismissing it always leaves for the home
     * screen.
     */
    private AlertDialog                     tipDialog;
    /**
     * Created while the activity is built, so its callback runs on the main thread. A what of 0
     * reloads the cache and redraws; any other value shows a failure toast. Returning false lets
     * Handler's own handleMessage run too.
     */
    private Handler                         dataHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            isDataReady = true;

            if (msg.what == 0) {
                loadLocalGroup();
                if (isActive()&&memberAdapter!=null) {
                    rvMemberPreview.removeAllViews();
                    memberAdapter.notifyDataSetChanged();
                    startRefresh();
                }
                // Tells the caller the group may have changed.
                setResult(RESULT_OK);

            }else {
                Toast.makeText(GroupDetailActivity.this, R.string.EZ00079, Toast
                        .LENGTH_SHORT).show();
            }



            // The loading dialog shown by loadStatusIcons is closed whether the refresh succeeded
            // or not.
            if (isActive()&&loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            return false;
        }
    });

    /**
     * Member count label format; for example, 12 members gives "(12)".
     */
    private final String countFormat = "(%d)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        ButterKnife.bind(this);

        // A missing extra yields 0, which finishes the activity below.
        groupId = getIntent().getLongExtra("EXTRA_GROUPID", 0);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.EZ00040,null);
        // Whichever notice tipDialog shows, dismissing it sets RESULT_CANCELED and opens
        // PersonalHomeActivity with FLAG_ACTIVITY_CLEAR_TOP.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                Intent intent=new Intent(GroupDetailActivity.this,PersonalHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,R.anim.tran_lr_out);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        // tipDialog is a second dialog from the same builder, so it carries the OK button and the
        // dismiss listener.
        tipDialog=builder.create();




        // The order matters. loadStatusIcons fills group, which updateNetworkStatus reads, and
        // updateNetworkStatus creates memberAdapter, which startRefresh notifies.
        if (groupId <= 0) {
            finish();
        } else {
            LogUtil.logDefault("groupId = " + groupId);

            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(R.string.loading);

            loadStatusIcons();

            updateNetworkStatus();
            startRefresh();

            // Opens the remove-member screen with request code 99; its RESULT_OK triggers a
            // refresh in onActivityResult.
            btnDelmember.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (isDataReady) {
                        Intent intent = new Intent(GroupDetailActivity.this, GroupDelMemAcitvity.class);
                        intent.putExtra("groupId", groupId);
                        startActivityForResult(intent, 99);
                        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                    }
                }
            });
        }

    }

    /**
     * Builds the member grid with four columns and scrolling turned off, so the at most eight
     * cells show as two fixed rows. A touch listener turns taps into navigation by position.
     */
    private void updateTimeZone() {
        memberAdapter = new MemberGridAdapter(memberList);

        rvMemberPreview.setHasFixedSize(true);
        rvMemberPreview.setLayoutManager(new GridLayoutManager(this, 4) {

            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        rvMemberPreview.setAdapter(memberAdapter);

        rvMemberPreview.addOnItemTouchListener(new RecyclerClickListener(rvMemberPreview) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                if (isDataReady) {
                    // The more and invite cells are checked first because their positions move
                    // with the item count.
                    if (viewHolder.getLayoutPosition() == memberAdapter.getMoreIndex()) {
                        //更多群成员界面

                        Intent intent = new Intent(GroupDetailActivity.this, GroupAllMemActivity.class);
                        intent.putExtra("groupId", groupId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);

                    } else if (viewHolder.getLayoutPosition() == memberAdapter.getInviteIndex()) {
                        //跳转至添加群成员界面
                        if (group.getMemberCount() >= 500) {
                            // A group that already has 500 or more members gets an alert instead
                            // of the add screen.
                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailActivity.this);
                            builder.setMessage(R.string.EZ00432);
                            builder.setPositiveButton(R.string.EZ00040, null);
                            builder.show();
                        } else {
                            Intent intent = new Intent(GroupDetailActivity.this, GroupAddMemActivity.class);
                            intent.putExtra("groupId", groupId);
                            // Request code 100; a RESULT_OK from the add screen triggers a refresh
                            // in onActivityResult.
                            startActivityForResult(intent, 100);//添加群成员
                            overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                        }
                    } else {//普通群成员
                        // Only contact cells remain here, and positions map to contacts as in
                        // bindMemberItem.
                        if (memberList == null || memberList.size() <= 0) {
                            return;
                        }
                        Contacts item = null;
                        // The owner cell counts only when it is not at 0, that is, when the local
                        // user is not the owner. Example with offset 1: position 1 is the owner
                        // and position 2 is memberList[0]. Position 0 (the local user, or the
                        // owner when that is the local user) matches neither branch and leaves
                        // item null.
                        if (viewHolder.getAdapterPosition() == groupOwnerPositionInRv && groupOwnerPositionInRv >0
                                && contactOwner != null) {
                            item = contactOwner;
                        } else  if (viewHolder.getAdapterPosition() >groupOwnerPositionInRv) {
                            item=memberList.get(viewHolder.getAdapterPosition() -groupOwnerPositionInRv-  1);
                        }

                        if (item != null) {
                            // Tapping one's own entry opens nothing.
                            if (item.getId() != UserManager.native_getAccountUserId()) {
                                Intent intent = new Intent(GroupDetailActivity.this, ContactsInfoNewActivity.class);
                                intent.putExtra("userid", item.getId());
                                intent.putExtra("email", item.getEmail());
                                intent.putExtra("edit",false);
                                intent.putExtra("requestCode",GroupAllMemActivity.requestCode);
                                intent.putExtra("extraarg",Integer.valueOf(viewHolder.getLayoutPosition() - 1));
                                // Opens the contact's profile read-only, using
                                // GroupAllMemActivity's request code.
                                startActivityForResult(intent,GroupAllMemActivity.requestCode);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Any child that returns RESULT_OK (remove, add or a contact screen) passes the result up and
     * triggers a server refresh. The owner offset is recomputed from the current group before that
     * refresh arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            selectStatusIcons();
            groupOwnerPositionInRv = UserManager.native_getAccountUserId() == group.getCreatorid() ? 0 : 1;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(this.getClass().getName());
        super.onResume();
        // Moving focus to the wrapper unfocuses the name field on return, so the keyboard stays
        // hidden.
        etGroupname.clearFocus();
        editTextWraperLayout.requestFocus();
        //隐藏键盘
        InputMethodManager imm = getMobileIcon();
        imm.hideSoftInputFromWindow(editTextWraperLayout.getWindowToken(), 0);
        ((AppEntry) getApplication()).addImMessageListener(this);
    }

    @Override
    protected void onPause() {
        // The listener added in onResume is removed here, so IM events are handled only while the
        // screen is resumed.
        super.onPause();
        ((AppEntry) getApplication()).removeImMessageListener(this);
    }

    /**
     * Pushes group into the views: the name into both label and editor, the member count, and the
     * mute switch, which is checked for any gstate except 2. It needs memberAdapter, so it runs
     * only after updateTimeZone.
     */
    private void startRefresh() {
        LogUtil.logDebug("GroupDetailActivity", "updateView");
        setGroupName(group.getGroupname());
        membercount.setText(String.format(AppState.locale, countFormat, group.getMemberCount()));
        switchMute.setChecked(group.getGstate() != 2);

        rvMemberPreview.removeAllViews();
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up group-name editing in three parts. A focus listener sends a rename when the field
     * loses focus, and a watcher strips disallowed characters as the user types. A label click
     * swaps the label for the editor.
     */
    private void stopRefresh() {

        etGroupname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LogUtil.logDebug("GroupDetailActivity", "111111111 etGroupname " +
                                 "hasFocus = " + hasFocus);
                // editFocusReady is false for the first focus change, so that event never sends a
                // rename; it is set to true after every call.
                if (hasFocus == false&&editFocusReady) {
                    String strETGroupName = etGroupname.getText().toString().trim();
                    // For non-creators, blank names and unchanged names, the stored name is simply
                    // restored in both views.
                    if (group.getCreatorid() != UserManager.native_getAccountUserId()
                        || StringUtils.isEmpty(strETGroupName)
                        || strETGroupName.equals(group.getGroupname())
                            ) {
                        setGroupName(group.getGroupname());
                    } else {
                        //修改群名称
                        IMSocketHelper.getInstance().modGroupInfo("GroupDetailActivity", groupId, strETGroupName, new IMSocketHelper.ResultCallback<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("GroupDetailActivity", "toEditGroupInfo onResponse status " + status + " result " + aBoolean);
                                if (status == 0 && aBoolean) {
                                    // After the rename succeeds the group info is fetched again.
                                    // The label, the current group and the cached group take the
                                    // server's name.
                                    IMSocketHelper.getInstance().getGroupInfo("GroupDetailActivity", groupId, new IMSocketHelper.ResultCallback<ImUser.GroupGetInfoRsp>() {
                                        @Override
                                        public void onResult(int status, final ImUser.GroupGetInfoRsp groupGetInfoRsp) {
                                            // Only the first cached row for groupId is updated. If
                                            // the cache has none, this screen's group and label
                                            // keep the old name.
                                            if (status == 0) {
                                                //更新群
                                                List<Group> groups = DatabaseManager.getInstance().getGroupCache().queryGroups(groupId);
                                                if (groups != null && groups.size() > 0) {
                                                    Group group = groups.get(0);
                                                    ImUser.GroupInfo groupinfo = groupGetInfoRsp.getGroupinfo();
                                                    group.setGroupname(groupinfo.getGroupname());
                                                    GroupDetailActivity.this.group.setGroupname(groupinfo.getGroupname());
                                                    if (isActive()){
                                                        setGroupName(groupinfo.getGroupname());
                                                    }
                                                    DatabaseManager.getInstance().getGroupCache().saveGroup(group);
                                                }
                                            }
                                        }
                                    });
                                    // RESULT_OK is set as soon as the rename succeeds, without
                                    // waiting for the group info reply.
                                    setResult(RESULT_OK);
                                }
                            }
                        });
                    }
                }
                editFocusReady = true;
            }
        });


        // beforeTextChanged saves the cursor position so it can be moved back by the number of
        // characters that sanitizing removed.
        etGroupname.addTextChangedListener(new TextWatcher() {
            int selectPos=0;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                selectPos = Math.max(0, etGroupname.getSelectionStart());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                final String valueTxt=etGroupname.getText().toString();
                String value=sanitizeName(valueTxt);

                // The label always mirrors the sanitized text, even while it is hidden.
                tvGroupname.setText(value);


                // setGroupName calls setText, which runs this watcher again. In that nested run
                // the text is already clean, so this branch is skipped and the recursion stops
                // after one level. The nested beforeTextChanged also overwrites selectPos.
                if (!valueTxt.equals(value)){
                    final int diff=Math.abs(valueTxt.length()-value.length());

                    setGroupName(value);
                    // The cursor moves back by the length difference, clamped to [0, length]. For
                    // example, selectPos 5 with one character stripped from a result of length 6
                    // gives 4.
                    etGroupname.setSelection(Math.max(0, Math.min(selectPos -diff, etGroupname.getText().length())));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvGroupname.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The label is hidden so the editor shows; the cursor goes to the end of the name
                // and the keyboard opens.
                tvGroupname.setVisibility(View.GONE);
                etGroupname.requestFocus();
                etGroupname.setSelection(Math.max(0, etGroupname.getText().length()));
                InputMethodManager imm = getMobileIcon();
                imm.showSoftInput(etGroupname, 0);
                LogUtil.logDebug("GroupDetailActivity","tvGroupname.setVisibility(View.GONE)");
            }
        });
    }

    /**
     * Sets controls by role. The creator gets an enabled, focusable name field and the
     * delete-member button; everyone else gets a disabled field and no button. It then attaches
     * the mute handler and calls stopRefresh and updateTimeZone, which build the name editor and
     * the member grid.
     */
    private void updateNetworkStatus() {
        if (group.getCreatorid() == UserManager.native_getAccountUserId()) {
            tvGroupname.setClickable(true);
            etGroupname.setEnabled(true);
            etGroupname.setFocusable(true);
            btnDelmember.setVisibility(View.VISIBLE);

        } else {
            tvGroupname.setClickable(false);
            etGroupname.setFocusable(false);
            etGroupname.setEnabled(false);
            btnDelmember.setVisibility(View.GONE);
        }
        // Sends the opposite of the current mute state for the local user only: gstate 2 sends 0,
        // any other value sends 2. The local group changes only after the server agrees. On
        // failure startRefresh resets the switch from the unchanged gstate.
        switchMute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //修改群成员状态
                if (group!=null){
                    IMSocketHelper.getInstance().modGroupUsers("GroupDetailActivity", groupId, group.getGstate() == 2 ? 0 : 2, new long[]{UserManager.native_getAccountUserId()}, new IMSocketHelper.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(int status, Boolean aBoolean) {
                            LogUtil.logDebug("GroupDetailActivity", "toEditGroupModUser " + aBoolean);

                            if (isActive()) {
                                // The placeholder group (id -1) is never saved to the cache.
                                if (status == 0 && aBoolean && group.getId() >= 0) {
                                    //修改本地群组数据
                                    group.setGstate(group.getGstate() == 2 ? 0 : 2);
                                    DatabaseManager.getInstance().getGroupCache().saveGroup(group);
                                } else {
                                    startRefresh();
                                }
                            }
                        }
                    });
                }
            }
        });

        stopRefresh();
        updateTimeZone();
    }

    /**
     * 将String类型的群聊名修改到群名称中
     *
     * @param name String类型的群聊名
     */
    private void setGroupName(String name) {
        etGroupname.setText(name);
        tvGroupname.setText(name);
        LogUtil.logDebug("GroupDetailActivity", "setGroupNameText " + name);
    }
    /**
     * False until the name field's first focus change has been seen.
     */
    private boolean editFocusReady;
    /**
     * sanitizeName removes every character in this class, covering both ASCII and full-width
     * punctuation.
     */
    Pattern specialCharPattern=Pattern.compile("[`~!@#$%^&*()\"+=|,{}:;,,\\/<>?~！@#￥%…&*,（）—【】\\[\\]‘；：”“’。，、？\\\\]");
    Pattern emojiPattern=Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    /**
     * 特殊字符替换为空字符串
     * @param nameText 修改前的字符串
     * @return 修改后的字符串
     * @throws PatternSyntaxException 异常
     */
    public  String sanitizeName(String nameText)
            throws PatternSyntaxException {
        Matcher m = specialCharPattern.matcher(nameText);
        String afterStr=m.replaceAll("");
        // Example: "  a!!  b" loses the '!' characters to become "  a  b". Each run of two or more
        // whitespace characters becomes one space, giving " a b", and leading whitespace is then
        // removed, giving "a b". A single trailing space is kept.
        return afterStr.replaceAll("\\s{2,}", " ").replaceAll("^\\s*", "");
    }

    /**
     * Set by a touch-down outside the name field and cleared by the touch-up that follows.
     */
    public boolean touchOutsideEdit=false;

    /**
     * A touch that began outside the name field moves focus to the wrapper when it ends. This
     * makes the field lose focus and so runs the rename check in its focus listener. It also hides
     * the keyboard and shows the label again. The event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if (!isTouchInsideView(etGroupname, event.getX(),
                                   event.getY())) {
                touchOutsideEdit = true;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP) {
            if (touchOutsideEdit) {
                //隐藏键盘
                editTextWraperLayout.requestFocus();
                InputMethodManager imm = getMobileIcon();
                imm.hideSoftInputFromWindow(editTextWraperLayout.getWindowToken(), 0);
                tvGroupname.setVisibility(View.VISIBLE);

                touchOutsideEdit = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The generated binder attaches this to back and leave. Leaving depends on role: after a
     * confirmation dialog, the creator dissolves the group and anyone else leaves it.
     */
    @OnClick({R.id.groupdetail_back, R.id.groupdetail_leave})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupdetail_back:
                finish();
                onBackPressed();
                break;
            case R.id.groupdetail_leave:
                if (UserManager.native_getAccountUserId() == group.getCreatorid()) {
                    LogUtil.logDebug("GroupDetailActivity", "groupdetail_leave UserManager.native_getLocalUserId() == mGroup.getCreatorid()");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.EZ00453);
                    // On confirmation the whole group is deleted on the server, and the outcome
                    // goes to returnHomeOrShowFailure.
                    builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 解散群
                            IMSocketHelper.getInstance().deleteGroup("GroupDetailActivity", groupId, new IMSocketHelper.ResultCallback<Boolean>() {
                                @Override
                                public void onResult(int status, Boolean aBoolean) {
                                    // Local state changes and the app returns home only when the
                                    // delete call succeeded.
                                    LogUtil.logDebug("GroupDetailActivity", "toDeleteGroup status = " + status + ", aBoolean = " + aBoolean);
                                    returnHomeOrShowFailure(status == 0 && aBoolean != null && aBoolean);
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.EZ00446);
                    // On confirmation a non-creator asks the server to set its own member state to
                    // 1 for this group, and the outcome goes to returnHomeOrShowFailure.
                    builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 退出群
                            IMSocketHelper.getInstance().modGroupUsers("GroupDetailActivity", groupId, 1, new long[]{UserManager.native_getAccountUserId()}, new IMSocketHelper.ResultCallback<Boolean>() {
                                @Override
                                public void onResult(int status, Boolean aBoolean) {
                                    LogUtil.logDebug("GroupDetailActivity", "toEditGroupModUser status == " + status + ", aBoolean == " + aBoolean);
                                    returnHomeOrShowFailure(status == 0 && aBoolean);
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.show();
                }

                break;
        }
    }

    /**
     * Adds the fade-in and slide-out transition used when leaving this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    /**
     * One grid cell: an image for the more and invite cells, a colored circle with text for
     * people, and owner and identity marks.
     */
    private class MemberViewHolder extends DelegateViewHolder {
        ImageView avatarView;
        OldColorCircleView circleAvatar;
        ImageView ownerMark;
        TextView identityMark;
        TextView nameView;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_groupdetail_avator_iv);
            circleAvatar = (OldColorCircleView) itemView.findViewById(R.id.item_groupdetail_avator);
            ownerMark = (ImageView) itemView.findViewById(R.id.item_groupdetail_ownermark);
            identityMark = (TextView) itemView.findViewById(R.id.item_groupdetail_name_identitymark);
            nameView = (TextView) itemView.findViewById(R.id.item_groupdetail_name);
        }
    }

    /**
     * Lays out, in order, a local-user cell (only when the local user is not the owner), the owner
     * cell, the members from contacts, then more and invite as the last two cells. The total is
     * capped at eight, and every position depends on groupOwnerPositionInRv.
     */
    public class MemberGridAdapter extends RecyclerView.Adapter {
        ArrayList<com.galratra.android.database.bean.Contacts> contacts;

        MemberGridAdapter(ArrayList<com.galratra.android.database.bean.Contacts> contacts) {
            this.contacts = contacts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMemberItem((MemberViewHolder) holder, position);
        }

        public MemberViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(GroupDetailActivity.this).inflate(R.layout.item_groupdetail_griditem, parent, false);
            return new MemberViewHolder(view);
        }

        /**
         * Holders are reused, so all marks and the image start hidden; each branch then shows only
         * what its cell kind needs.
         */
        public void bindMemberItem(final MemberViewHolder holder, final int position) {
            holder.ownerMark.setVisibility(View.INVISIBLE);
            holder.identityMark.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.INVISIBLE);

            // The local user appears at position 0 only when the owner is at 1.
            if (position == 0 &&
                contactLocal != null &&
                position != groupOwnerPositionInRv) {

                holder.circleAvatar.setVisibility(View.VISIBLE);

                holder.circleAvatar.setText(contactLocal.getAlias());
                holder.circleAvatar.setCircleBackgroundColor(contactLocal.getEmail());
                holder.nameView.setText(contactLocal.getAlias());

                holder.identityMark.setVisibility(View.VISIBLE);
                holder.identityMark.setText(getString(R.string.EZ00180));
            } else if (position == groupOwnerPositionInRv &&
                       contactOwner != null) {
                holder.ownerMark.setVisibility(View.VISIBLE);
                holder.circleAvatar.setVisibility(View.VISIBLE);
                holder.circleAvatar.setText(contactOwner.getAlias());
                holder.circleAvatar.setCircleBackgroundColor(contactOwner.getEmail());
                holder.nameView.setText(contactOwner.getAlias());

                holder.identityMark.setVisibility(View.VISIBLE);
                holder.identityMark.setText(getString(R.string.EZ00440));
            } else if (position>groupOwnerPositionInRv&&position <getMoreIndex()) {
                holder.circleAvatar.setVisibility(View.VISIBLE);
                holder.circleAvatar.setText(contacts.get(position - groupOwnerPositionInRv - 1).getAlias());
                holder.circleAvatar.setCircleBackgroundColor(contacts.get(position - groupOwnerPositionInRv - 1).getEmail());
                holder.nameView.setText(contacts.get(position -groupOwnerPositionInRv -  1).getAlias());
            } else if (position == getMoreIndex()) {
                holder.circleAvatar.setVisibility(View.INVISIBLE);
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatarView.setImageResource(R.drawable.selector_groupdetail_more);
                holder.nameView.setText(getResources().getString(R.string.EZ00080));
            } else if (position == getInviteIndex()) {
                holder.circleAvatar.setVisibility(View.INVISIBLE);
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatarView.setImageResource(R.drawable.selector_groupdetail_invite);
                holder.nameView.setText(getResources().getString(R.string.EZ00281));
            } else {
                // A position that fits no branch is hidden and logged, for example 0 when
                // contactLocal is null and the offset is 1.
                holder.itemView.setVisibility(View.INVISIBLE);
                LogUtil.logInfo("GroupDetailActivity", "群成员recycleView，找不到地方放这个item。 position = " + position + ", localUser = " + (contactLocal == null? "null" :contactLocal.getId()) + ", groupOwnerPositionInRv " + groupOwnerPositionInRv );
            }
        }

        /**
         * Invite is always the last cell and more is second to last.
         */
        int getInviteIndex() {
            return getItemCount() - 1;
        }

        int getMoreIndex() {
            return getItemCount() - 2;
        }


        /**
         * Counts the offset cells before the owner, one owner cell, the members, and the more and
         * invite cells, capped at 8. Example: offset 1 and 3 members gives 7 cells (0 local, 1
         * owner, 2 to 4 members, 5 more, 6 invite). With 10 members the count is capped at 8, so
         * only members 0 to 3 show at positions 2 to 5 and more moves to 6.
         */
        @Override
        public int getItemCount() {
            return Math.min(contacts.size() + groupOwnerPositionInRv + 1+2, 8);
        }
    }

    /**
     * Loads the cached group at once so the screen can draw, shows the loading dialog, then asks
     * for a server refresh; dataHandler closes the dialog when the reply arrives.
     */
    private void loadStatusIcons() {
        loadLocalGroup();
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        selectStatusIcons();
    }

    /**
     * A negative groupId, which loadLocalGroup sets for an unusable group, skips the refresh and
     * only closes the loading dialog.
     */
    private void selectStatusIcons() {
        LogUtil.logDebug("GroupDetailActivity", "initDataFromServer ");
        if(groupId >=0) {
            DatabaseManager.getInstance().refreshGroup(groupId,false,dataHandler);
        }else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Does nothing while a notice is already showing. With no name, Chinese locales get an empty
     * string in the message and other locales get "group".
     */
    private void showGroupTipDialog(String name) {
        if (isActive()) {
            if (!tipDialog.isShowing()) {
                tipDialog.setMessage(getResources().getString(R.string.EZ00451, TextUtils.isEmpty(name) ? isChineseLocale() ? "" : "group" : name));
                tipDialog.show();
            }
        }
    }

    /**
     * After leaving or dissolving the group: on success the group is marked inactive and the app
     * returns to the chats home screen; otherwise a failure notice is shown.
     */
    private void returnHomeOrShowFailure(boolean succeeded) {
        // The database call runs even when the activity is no longer active; only the navigation
        // and the failure notice require it to be active.
        if (succeeded) {
            DatabaseManager.getInstance().activateGroup(groupId);
            if (isActive()) {
                //返回聊天主界面
                Intent intent = new Intent(GroupDetailActivity.this, PersonalHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
            }
        } else if (isActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailActivity.this);
            builder.setMessage(R.string.EZ00079);
            builder.show();
        }
    }

    /**
     * Uses the shared tipDialog, so dismissing it also returns to the home screen.
     */
    private void showKickedDialog() {
        if (isActive()){
            if (!tipDialog.isShowing()) {
                tipDialog.setMessage(getString(R.string.EZ00452));
                tipDialog.show();
            }
        }
    }

    /**
     * Reloads group from the cache and rebuilds memberList, contactLocal, contactOwner and
     * groupOwnerPositionInRv. It redraws only once memberAdapter exists.
     */
    private void loadLocalGroup() {
        List<Group> groups = DatabaseManager.getInstance().getGroupCache().queryGroups(groupId);

        // With no cached row a placeholder with id -1 is used, but groupId is left unchanged, so
        // selectStatusIcons still requests the group.
        if (groups == null || groups.size() <= 0) {
            group = new Group();

            group.setId(Long.valueOf(-1));
            return;
        } else if (groups.get(0).getGstate() != 0 &&
                   groups.get(0).getGstate() != 2 ||
                   groups.get(0).getState()!= 0) {
            // Reached when gstate is neither 0 nor 2, or when state is not 0, because && binds
            // tighter than ||. groupId becomes -1, which stops later refreshes, and the disbanded
            // notice appears with no name.
            group = new Group();
            groupId = -1;
            group.setId(Long.valueOf(-1));

            showGroupTipDialog("");
            return;
        } else {
            group = groups.get(0);
        }

        group.clearContacts();
        memberList.clear();
        memberList.addAll(group.getContactList());
        LogUtil.logInfo("GroupDetailActivity", "从数据库刷新群成员列表 mGroup.getContactList().size()" + group.getContactList().size()
                + "  contactList.size() " + memberList.size());
        boolean findLocalUser = false, findOwner = false;

        // Removes the local user and the owner from memberList as each is found. The loop stops at
        // once when the local user is the creator; otherwise it stops when both are found or at
        // the end of the list.
        for (Iterator<Contacts> iterator = memberList.iterator(); iterator.hasNext(); ) {
            Contacts item = iterator.next();
            if (item.getId()==UserManager.native_getAccountUserId()) {
                contactLocal = item;
                LogUtil.logInfo("GroupDetailActivity", "在群成员列表找到本地用户");
                iterator.remove();

                findLocalUser = true;
                if (group.getCreatorid() == contactLocal.getId()) {
                    contactOwner = contactLocal;
                    LogUtil.logInfo("GroupDetailActivity", "本地用户是群主");
                    findOwner = true;
                    break;
                }
            }

            if (item.getId() == group.getCreatorid()) {
                contactOwner = item;
                LogUtil.logInfo("GroupDetailActivity", "在群成员列表找到群主");
                findOwner = true;
                iterator.remove();
            }


            if (findLocalUser && findOwner) {
                break;
            }

        }

        // If the contact list lacks the local user, the first cached profile is used instead, with
        // its image URL stored as email and its title as alias. With no profiles, contactLocal
        // keeps its default fields.
        if (!findLocalUser) {
            LogUtil.logWarn("GroupDetailActivity", "数据库Contacts表找不到本地用户， 从User表读信息");
            contactLocal = new Contacts();
            List<Profile> users = DatabaseManager.getInstance().getUserCache().queryUsers();
            if (users.size() > 0) {
                contactLocal.setId(users.get(0).getId());
                contactLocal.setEmail(users.get(0).getImageUrl());
                contactLocal.setAlias(users.get(0).getTitle());
            }
            if (group.getCreatorid() == contactLocal.getId()) {
                contactOwner = contactLocal;
            }
        }


        // The offset is 0 when the local user created the group, otherwise 1.
        if (contactLocal != null) {
            groupOwnerPositionInRv = group.getCreatorid() != contactLocal.getId() ? 1 : 0;
        }
        // During onCreate the adapter does not exist yet, so the first draw is left to onCreate's
        // own startRefresh.
        if (memberAdapter !=null){
            startRefresh();
        }

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onMessageTypeReceived(ImBase.MsgType type, Message2 message) {

        // Only events for this group id are handled; info and member changes reload from the
        // cache.
        if (message.getGroupid() == groupId) {
            switch (type) {
                case MT_GROUP_INFO_MOD:
                case MT_GROUP_USER_MOD:
                    loadLocalGroup();
                    break;
                case MT_GROUP_USER_DEL:
                    // A non-group member-removal event aimed at the local user shows the kicked
                    // notice, then falls through into the delete check below.
                    if (!message.isGroup() && message.getToid() == UserManager.native_getAccountUserId()) {
                        showKickedDialog();
                    }
                case MT_GROUP_DELETE:
                    // A group event sent by the creator shows the disbanded notice with the group
                    // name, unless a notice is already showing.
                    if (message.isGroup() && group != null && message.getFromid() == group.getCreatorid() && (!tipDialog.isShowing())) {
                        //如果是群（组）的，且群主删除了群，提示该组已注销
                        showGroupTipDialog(group.getGroupname());
                    }
                    break;
            }
        }
    }

    @Override
    public void onMessageReceived(Message2 message, boolean isHisroty) {

    }

    /**
     * Reads the first configured locale on API 24 and above, or the single locale field before
     * that. Returns true when the language code ends in "zh".
     */
    private boolean isChineseLocale() {
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) :  getResources().getConfiguration().locale;
        String language =locale.getLanguage();
        return language.endsWith("zh");
    }
}
