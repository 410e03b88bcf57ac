/*
 * Lets the user edit a contact's remark name and, for friends, block, unblock or delete the
 * contact. Changes go to the IM server through IMSocketHelper callbacks, and confirmed results are
 * written to the contact cache. startRefresh then either returns the contact as the activity
 * result or opens ContactsInfoNewActivity, depending on fromPage. The contact, fromPage and
 * originalState survive recreation through the saved state. Block and unblock flip the visible
 * button pair at once, and on save any friend status that differs from originalState is sent to
 * the server by updateNetworkStatus.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.tools.ContactTools;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;

import java.util.List;

/**
 * 编辑联系人页面
 */
public class ContactsInfoEditActivity extends EZLoginUserBaseActivity {
    /**
     * Used both as the log tag and as the tag passed with every IMSocketHelper request.
     */
    private static final String TAG = "ContactsInfoEditActivity";

    @BindView(R.id.et_remark_name)
    EditText           mRemarkNameEt; //备注名
    @BindView(R.id.ll_operation)
    LinearLayout       mOperationLl;  //操作view
    @BindView(R.id.btn_block)
    Button             mBlockBtn;     //拉黑好友按钮
    @BindView(R.id.btn_unblock)
    Button             mUnBlockBtn;   //取消拉黑好友按钮
    @BindView(R.id.btn_delete)
    Button             mDeleteBtn;    //删除按钮
    private Contacts   contact;       //联系人对象
    /**
     * Compared with the contact's current friend status on save to decide whether a relation
     * update must be sent.
     */
    private int        originalState; //原始状态
    private String     fromPage;      //来自页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_info_edit);
        // Binding must follow setContentView so the looked-up views exist.
        ButterKnife.bind(this);
        Intent intent;
        // Saved state is preferred over the intent, so changes made to the contact object after
        // launch are kept across recreation.
        if (savedInstanceState != null) {
            contact = savedInstanceState.getParcelable("contact");
            fromPage = savedInstanceState.getString("from_page");
        } else {
            intent = getIntent();
            if (intent != null) {
                contact = intent.getParcelableExtra("contact");
                fromPage = intent.getStringExtra("from_page");
            }
        }
        // Every later step dereferences contact, so without one the screen closes at once.
        if (contact == null) {
            finish();
            return;
        }
        // Taken from the saved state after recreation, so it keeps the status at first launch.
        originalState = savedInstanceState != null ?
                savedInstanceState.getInt("original_state", contact.getFriendStatus()) : contact.getFriendStatus();
        // updateTimeZone fills the form from the loaded contact.
        updateTimeZone();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the contact, the source page and the original status are saved; the remark text
        // field is left to the view's own state.
        if (outState != null) {
            outState.putParcelable("contact", contact);
            outState.putString("from_page", fromPage);
            outState.putInt("original_state", originalState);
        }
    }

    /**
     * Puts the alias in the remark field with the cursor at the end, and shows the operation area
     * only for friends.
     */
    private void updateTimeZone() {
        mRemarkNameEt.setText(contact.getAlias());
        mRemarkNameEt.setSelection(mRemarkNameEt.getText().length());
        if (ContactTools.isFriend(contact)) {
            mOperationLl.setVisibility(View.VISIBLE);
            updateBlockButtons(ContactTools.isBlocked(contact));
        } else {
            mOperationLl.setVisibility(View.GONE);
        }
    }

    /**
     * The parent rows are toggled rather than the buttons themselves, so exactly one of the block
     * or unblock rows is visible.
     */
    private void updateBlockButtons(boolean blocked) {
        if (blocked) {
            ((View) mBlockBtn.getParent()).setVisibility(View.GONE);
            ((View) mUnBlockBtn.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) mBlockBtn.getParent()).setVisibility(View.VISIBLE);
            ((View) mUnBlockBtn.getParent()).setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_block, R.id.btn_unblock, R.id.btn_delete, R.id.btn_save}) public void onClick(View v) {
        // All five bound buttons arrive here and are told apart by view id.
        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.btn_block:
            // Only the contact object and the buttons change here; the server sees the new status
            // when save finds it differs from originalState.
            ContactTools.block(contact);
            updateBlockButtons(true);
            break;
        case R.id.btn_unblock:
            ContactTools.unblock(contact);
            updateBlockButtons(false);
            break;
        case R.id.btn_delete:
            // Only the positive button starts the delete request through stopRefresh; the negative
            // button has no listener and just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ00416).setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    stopRefresh();
                }
            }).setNegativeButton(R.string.EZ00041, null).show();
            break;
        case R.id.btn_save:
            // Imported contacts and friends get an alias update, and anyone else is imported by
            // email with the remark as the name.
            if (ContactTools.isImported(contact) || ContactTools.isFriend(contact)) {
                final String remarkName = mRemarkNameEt.getText().toString();
                // Example: alias "Ann" with field "Ann" (or empty) and a status changed by block
                // sends only the relation update; if the status is unchanged the screen just goes
                // back.
                if (StringUtils.isEmpty(remarkName) || remarkName.equals(contact.getAlias())) {
                    if (originalState != contact.getFriendStatus()) {
                        updateNetworkStatus();
                    } else {
                        onBackPressed();
                    }
                } else {
                    // The loading indicator shown here is dismissed in the callback.
                    DeviceUtils.showLoading(this);
                    IMSocketHelper.getInstance().modFriendInfo(TAG, contact.getId(), remarkName, new IMSocketHelper.ResultCallback<ImUser.FriendModInfoRsp>() {
                        @Override public void onResult(int status, ImUser.FriendModInfoRsp friendModInfoRsp) {
                            LogUtil.logWarn(TAG, "修改好友信息 status = " + status + ", friendinfo = " + (friendModInfoRsp == null));
                            DeviceUtils.dismissLoading();
                            // Results are applied only while isActive() is true, so a response
                            // arriving after the screen is gone changes neither the contact nor
                            // the cache.
                            if (isActive()) {
                                if (friendModInfoRsp != null) {
                                    LogUtil.logDebug(TAG, "friendModInfoRsp.getTimestamp = " + friendModInfoRsp.getTimestamp() + ", re name = " + remarkName);
                                    contact.setAlias(remarkName);
                                    contact.setContactTime(friendModInfoRsp.getTimestamp());
                                    DatabaseManager.getInstance().getContactCache().insertOrReplace(contact);
                                    // The alias is saved first, then any status change is chained
                                    // on, so both edits reach the server before the screen leaves.
                                    if (originalState != contact.getFriendStatus()) {
                                        updateNetworkStatus();
                                    } else {
                                        startRefresh();
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                final String remarkName = mRemarkNameEt.getText().toString();
                DeviceUtils.showLoading(this);
                IMSocketHelper.getInstance()
                        .importFriendsArrays(TAG, new String[] { contact.getEmail() }, new String[] { remarkName }, true, 20000,
                                new IMSocketHelper.ResultCallback<ImUser.FriendImportRsp>() {
                                    @Override public void onResult(int status, ImUser.FriendImportRsp friendImportRsp) {
                                        DeviceUtils.dismissLoading();
                                        LogUtil.logError(TAG, "通过邮箱 " + contact.getEmail() + " 导入联系人返回 status = " + status);
                                        if (friendImportRsp != null) {
                                            // Only when at least one import succeeded is the user
                                            // id looked up by email; the first returned entry is
                                            // used.
                                            if (friendImportRsp.getSuccessed() > 0) {
                                                IMSocketHelper.getInstance()
                                                        .queryUserIds(TAG, new String[] { contact.getEmail() },
                                                                new IMSocketHelper.ResultCallback<ImUser.UserQueryIdRsp>() {
                                                                    @Override
                                                                    public void onResult(int status, ImUser.UserQueryIdRsp userQueryIdRsp) {
                                                                        DeviceUtils.dismissLoading();
                                                                        if (isActive()) {
                                                                            LogUtil.logDebug(TAG, "查询id返回: status = " + status + " ,userQueryIdRsp = " +
                                                                                    (userQueryIdRsp == null));
                                                                            if (status == 0) {
                                                                                if (userQueryIdRsp != null &&
                                                                                        userQueryIdRsp.getInfoCount() > 0) {
                                                                                    ImUser.UserQueryIdRspInfo info = userQueryIdRsp.getInfo(0);
                                                                                    LogUtil.logDebug(TAG, "getEmail = " + info.getEmail() +
                                                                                            ", getUserid = " + info.getUserid() +
                                                                                            ", getActived = " + info.getActived() +
                                                                                            ",mContacts.getUstate() = " +
                                                                                            contact.getUserState());
                                                                                    // The contact takes the server's id and email,
                                                                                    // becomes a friend with the typed alias, and is
                                                                                    // cached before leaving.
                                                                                    contact.setId(info.getUserid());
                                                                                    contact.setEmail(info.getEmail());
                                                                                    contact.setFriendStatus(
                                                                                            ImBase.FriendStateType.FST_TRUE.getNumber());
                                                                                    contact.setAlias(remarkName);
                                                                                    DatabaseManager.getInstance().getContactCache().insertOrReplace(contact);
                                                                                    startRefresh();
                                                                                }
                                                                            } else {
                                                                                // A nonzero query status shows the generic error
                                                                                // message instead of storing anything.
                                                                                showMessage(getResources().getString(R.string.EZ00399));
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                            }
                                        } else {
                                            // A null import response is treated as a failure and
                                            // shown to the user.
                                            DeviceUtils.dismissLoading();
                                            showMessage(getResources().getString(R.string.EZ00399));
                                        }
                                    }
                                });
            }
            break;
        }
    }

    /**
     * An empty fromPage means this screen was opened for a result, so the contact is handed back;
     * otherwise the detail screen is opened and this one finishes to leave the back stack.
     */
    private void startRefresh() {
        if (StringUtils.isEmpty(fromPage)) {
            setResultContact(contact);
            onBackPressed();
        } else {
            Intent intent = new Intent(this, ContactsInfoNewActivity.class);
            intent.putExtra("contact", contact);
            startActivity(intent);
            overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * The loading indicator is dismissed first, so none is left showing when the screen goes away.
     */
    @Override public void onBackPressed() {
        DeviceUtils.dismissLoading();
        super.onBackPressed();
    }

    /**
     * Uses the same "contact" key that onCreate reads, with RESULT_OK.
     */
    private void setResultContact(Contacts contacts) {
        Intent intent = new Intent();
        intent.putExtra("contact", contacts);
        setResult(RESULT_OK, intent);
    }

    /**
     * Sends a relation change with type 2 for this contact's id, after the user confirms the
     * delete dialog.
     */
    private void stopRefresh() {
        DeviceUtils.showLoading(this);
        IMSocketHelper.getInstance().modFriendRelation(TAG, new long[] { contact.getId() }, 2,
                new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                    @Override public void onResult(int status, ImUser.FriendModRelationRsp rsp) {
                        LogUtil.logError(TAG, "修改好友关系类型 status = " + status);
                        DeviceUtils.dismissLoading();
                        if (!isActive()) {
                            return;
                        }
                        if (rsp != null) {
                            for (int i = 0; i < rsp.getResultCount(); i++) {
                                // Each entry with result 0 sets status 2 locally and stores it,
                                // and any other result shows the error message.
                                if (rsp.getResult(i) == 0) {
                                    LogUtil.logWarn(TAG,
                                            "getUserid = " + rsp.getUserid(i) + ", getResult = " + rsp.getResult(i) + ", getTimestamp = " +
                                                    rsp.getTimestamp(i));
                                    contact.setFriendStatus(2);
                                    List<Contacts> contactsList = DatabaseManager.getInstance().getContactCache().queryByUserId(contact.getId());
                                    // When the cache already holds a row for this id, only that
                                    // row's friend status is updated and its other stored fields
                                    // are kept; otherwise the whole contact is inserted.
                                    if (contactsList.size() >= 1) {
                                        Contacts contacts = contactsList.get(0);
                                        contacts.setFriendStatus(contact.getFriendStatus());
                                        DatabaseManager.getInstance().getContactCache().update(contacts);
                                    } else {
                                        DatabaseManager.getInstance().getContactCache().insertOrReplace(contact);
                                    }
                                    LogUtil.logWarn(TAG, "mContacts.getFstate() = " + contact.getFriendStatus());

                                    // The id is set to -1 after the cache write, so the contact
                                    // passed on by startRefresh carries -1 as its id.
                                    contact.setId((long) -1);
                                    startRefresh();
                                } else {
                                    String message = getString(R.string.EZ00414);
                                    if (isActive()) {
                                        showMessage(message);
                                    }
                                }
                            }
                        } else {
                            String message = getString(R.string.EZ00414);
                            if (isActive()) {
                                showMessage(message);
                            }
                        }
                    }
                });
    }

    /**
     * The contact's current friend status is mapped to its enum through valueOf, and that number
     * is sent as the new relation type.
     */
    private void updateNetworkStatus() {
        DeviceUtils.showLoading(this);
        final ImBase.FriendStateType relationType = ImBase.FriendStateType.valueOf(contact.getFriendStatus());
        IMSocketHelper.getInstance().modFriendRelation(TAG, new long[] { contact.getId() }, relationType.getNumber(),
                new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                    @Override public void onResult(int status, ImUser.FriendModRelationRsp rsp) {
                        LogUtil.logError(TAG, "修改好友关系类型 status = " + status);
                        DeviceUtils.dismissLoading();
                        if (!isActive()) {
                            return;
                        }
                        // A null response counts as failed from the start. A response with zero
                        // entries leaves failed false, so startRefresh runs without anything being
                        // stored.
                        boolean failed = rsp == null;
                        if (rsp != null) {
                            for (int i = 0; i < rsp.getResultCount(); i++) {
                                if (rsp.getResult(i) == 0) {
                                    LogUtil.logWarn(TAG,
                                            "getUserid = " + rsp.getUserid(i) + ", getResult = " + rsp.getResult(i) + ", getTimestamp = " +
                                                    rsp.getTimestamp(i));
                                    // Only entries with result 0 are stored; the screen finishes
                                    // only when every entry succeeded.
                                    contact.setFriendStatus(relationType.getNumber());
                                    DatabaseManager.getInstance().getContactCache().insertOrReplace(contact);
                                } else {
                                    failed = true;
                                }
                            }
                            if (!failed) {
                                startRefresh();
                            }
                        }
                        if (failed) {
                            // The message depends on the requested state: a friend state that is
                            // not blocked picks one string, and every other state picks the
                            // second.
                            String message = ContactTools.isFriendState(relationType) && !ContactTools.isBlockedState(relationType) ?
                                    ContactsInfoEditActivity.this.getString(R.string.EZ00466) : getString(R.string.EZ00415);
                            showMessage(message);
                        }
                    }
                });
    }

    /**
     * Skipped once the activity is finishing, because server callbacks can arrive after finish()
     * has been called.
     */
    private void showMessage(String msg) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(R.string.EZ00040, null).show();
    }
}
