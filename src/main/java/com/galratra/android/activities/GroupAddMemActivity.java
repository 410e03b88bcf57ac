/*
 * Lets the user pick friends to add to an existing group, whose id comes from the "groupId" intent
 * extra. Friends from DatabaseManager fill a ContactsAdapter2, and group contacts with friend
 * status 1 or 3 start out selected. The adapter's select listener keeps three things in step with
 * each change: the select-all checkbox, the confirm button's count, and a horizontal strip of
 * chips in bottomLayout. Confirm sends the selected ids through IMSocketHelper.modGroupUsers,
 * refusing totals above 500, and goes back with RESULT_OK on status 0. While resumed, the activity
 * listens for IM events, and removal or deletion of this group shows a dialog whose dismissal
 * returns to PersonalHomeActivity.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.galratra.adapter.delegate.RecyclerClickListener;
import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.adapter.ContactsAdapter2;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Side bar touch callbacks scroll the list to a letter section, and IM message callbacks watch for
 * removal or deletion of the group being edited.
 */
public class GroupAddMemActivity extends EZLoginUserBaseActivity implements OnQuickSideBarTouchListener, AppEntry.ImMessageListener {
    private ContactsAdapter2 adapter;
    private TextView titleText;
    private Button confirmButton;
    private CheckBox selectAllCheckBox;

    private TextView selectAllText;
    private RecyclerView recyclerView;
    private QuickSideBarView sideBarView;
    private QuickSideBarTipsView tipsView;
    private LinearLayout bottomLayout;
    /**
     * Set when addBottomItem adds a chip and consumed by the scroll view's layout listener, which
     * scrolls once and resets it; getSignalIcon clears it so removing a chip never scrolls.
     */
    private boolean pendingScroll;
    private LoadingDialog loadingDialog;

    private LinearLayout groupHeader;
    /**
     * Holds -1 when the extra is missing; used both for the group query and to filter incoming IM
     * messages.
     */
    private long groupId;
    /**
     * First group returned by the cache query; stays null when the cache or rows are absent, which
     * skips preselection, the 500-member check and both creator checks.
     */
    private Group groupBean;
    /**
     * One dialog reused for both the removed-from-group and group-gone notices; its dismiss
     * listener is what navigates away.
     */
    private AlertDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate time to Firebase Performance's app-start trace.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.GroupAddMemActivity");
        super.onCreate(savedInstanceState);
        groupId = getIntent().getLongExtra("groupId", -1);
        setContentView(R.layout.activity_select_friends);
        recyclerView = findViewById(R.id.select_friend_recyclerview);
        bottomLayout = findViewById(R.id.select_friend_bottom);

        Toolbar toolbar = findViewById(R.id.select_friend_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        titleText = findViewById(R.id.select_friend_toolbar_title);
        // Caps the title at three quarters of the screen width, e.g. a 1080 px wide screen gives
        // 810 px.
        int maxWidth = ScreenUtils.getScreenSize(this).x * 3 / 4;
        titleText.setMaxWidth(maxWidth);
        titleText.setText(R.string.EZ00281);

        // Inflated without a parent; it reaches the screen only through the adapter at
        // setHeaderContainer.
        ViewGroup headerContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_topview, null, false);
        selectAllCheckBox = headerContainer.findViewById(R.id.layout_select_frient_header_checkBox);
        selectAllText = headerContainer.findViewById(R.id.layout_select_frient_header_checktxt);
        groupHeader = headerContainer.findViewById(R.id.layout_select_frient_header_group);
        groupHeader.setVisibility(View.GONE);
        // Letters shown on the side bar; the adapter maps a touched letter to a list position in
        // onLetterChanged.
        List<String> indexStrings = Arrays.asList(getResources().getStringArray(R.array.myQuickSideBarLetters));
        tipsView = (QuickSideBarTipsView) findViewById(R.id.id_contacts_quickSideBarTipsView);
        sideBarView = (QuickSideBarView) findViewById(R.id.id_contacts_quickSideBarView);
        sideBarView.setOnQuickSideBarTouchListener(this);
        adapter = new ContactsAdapter2(DatabaseManager.getInstance().getFriends(), indexStrings, sideBarView);
        ChatDao chatDao = DatabaseManager.getInstance().getGroupCache();
        List<Group> groups = null;
        // With no group cache, groups stays null and nothing is preselected.
        if (chatDao != null) {
            groups = chatDao.queryGroups(groupId);
        }
        HashSet<Long> selectedIds = new HashSet<>();
        if (groups != null && groups.size() > 0) {
            groupBean = groups.get(0);
            groupBean.clearContacts();
            List<Contacts> contacts = groupBean.getContactList();
            // group contacts with friend status 3 or 1 are marked as already selected
            for (Contacts contact : contacts) {
                int friendStatus = contact.getFriendStatus();
                // Only friend statuses 3 and 1 count as already chosen; contacts with any other
                // status stay unselected.
                if (friendStatus == 3 || friendStatus == 1) {
                    selectedIds.add(contact.getId());
                }
            }
            adapter.setSelectedIds(selectedIds);
        }

        adapter.setHeaderContainer(headerContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));


        groupHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(GroupAddMemActivity.this, "group", Toast.LENGTH_SHORT).show();
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String checkTxt;
                // The label follows the box's new state, then the adapter selects or deselects its
                // items to match the box.
                if (selectAllCheckBox.isChecked()) {
                    checkTxt = getString(R.string.EZ00458);
                } else {
                    checkTxt = getString(R.string.EZ00457);
                }
                selectAllText.setText(checkTxt);
                adapter.selectItems(selectAllCheckBox.isChecked(), -1);
            }
        });

        adapter.setSelectListener(new ContactsAdapter2.OnContactCheckedListener() {
            @Override
            public void onCheckedChanged(int position, boolean checked) {
                // Recomputed from the adapter after every single change, so deselecting one row
                // unticks select-all and selecting the last row ticks it.
                boolean isAllSelected = adapter.isAllSelected();
                selectAllCheckBox.setChecked(isAllSelected);
                String checkTxt;
                if (selectAllCheckBox.isChecked()) {
                    checkTxt = getString(R.string.EZ00458);
                } else {
                    checkTxt = getString(R.string.EZ00457);
                }
                selectAllText.setText(checkTxt);
                // Keeps the chip strip and the confirm button consistent with this one change.
                updateSelection(position, checked);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // Row taps only toggle the adapter; the resulting UI updates come through the
                // select listener above.
                adapter.toggleSelection(viewHolder.getLayoutPosition());
            }
        });

        // Assumes bottomLayout sits directly inside a HorizontalScrollView; any other parent makes
        // this cast throw.
        HorizontalScrollView scrollView = (HorizontalScrollView) bottomLayout.getParent();
        // after a bottom item was added, scroll the bottom bar to its end
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (pendingScroll) {
                    int childWidth = scrollView.getChildAt(0).getMeasuredWidth();
                    int containerWidth = scrollView.getMeasuredWidth();
                    // Scrolls the strip to its right end: content 900 px wide in a 600 px viewport
                    // gives 300.
                    int scrollValue = childWidth - containerWidth;
                    scrollView.smoothScrollBy(scrollValue, 0);
                }
                // Reset on every layout, so later unrelated layout passes do not scroll.
                pendingScroll = false;
            }
        });

        loadingDialog = new LoadingDialog(this);
        confirmButton = findViewById(R.id.select_friend_toolbar_button);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The showing loading dialog doubles as a guard against repeated taps while a
                // request is pending.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                    List<Long> mSelectedIds = adapter.getSelectedIds();
                    // Rejects when current members plus newly chosen exceed 500, e.g. 495 + 6 =
                    // 501 is refused, while 495 + 5 = 500 is sent.
                    if (groupBean != null && groupBean.getMemberCount() + mSelectedIds.size() > 500) {
                        AlertDialog.Builder b = new AlertDialog.Builder(GroupAddMemActivity.this);
                        b.setMessage(R.string.EZ00433);
                        b.setPositiveButton(R.string.EZ00040,  null);
                        b.show();
                        return;
                    }

                    // Unboxes the selected ids into the primitive array the socket call takes.
                    long ids[] = new long[mSelectedIds.size()];
                    for (int i = 0; i < mSelectedIds.size(); i++) {
                        ids[i] = mSelectedIds.get(i);
                    }
                    IMSocketHelper.getInstance().modGroupUsers("SelectFriendsActicity ", groupId, 0, ids, new IMSocketHelper.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(int status, Boolean data) {
                            LogUtil.logDebug("SelectFriendsActicity ", "toEditGroupModUser GST_ADD status = " + status);
                            // The callback can arrive after the activity has stopped being active;
                            // then the UI is left untouched.
                            if (!isActive()) {
                                return;
                            }
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Status 0 sets RESULT_OK and leaves the screen; any other status
                            // shows an error dialog and keeps the current selection.
                            if (status == 0) {
                                updateTimeZone();
                                onBackPressed();
                            } else {
                                new AlertDialog.Builder(GroupAddMemActivity.this)
                                        .setMessage(R.string.EZ00459)
                                        .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                }
            }
        });
        // The positive button has no listener, so any dismissal reaches onDismiss, which sets
        // result 0 (RESULT_CANCELED) and brings PersonalHomeActivity back with
        // FLAG_ACTIVITY_CLEAR_TOP.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.EZ00040, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setResult(0);
                Intent intent = new Intent(GroupAddMemActivity.this, PersonalHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
            }
        });
        builder.create().setCanceledOnTouchOutside(false);
        messageDialog = builder.create();
    }

    /**
     * IM listener registration is paired across onResume and onPause, so group events are handled
     * only while this screen is in front.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.GroupAddMemActivity");
        super.onResume();
        ((AppEntry) getApplication()).addImMessageListener(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        ((AppEntry) getApplication()).removeImMessageListener(this);
    }

    /**
     * Adds the chip for a checked position or removes it for an unchecked one, then rebuilds the
     * confirm label from the adapter's count, enabling the button only when at least one contact
     * is selected.
     */
    private void updateSelection(int position, boolean checked) {
        if (checked) {
            Contacts friend = adapter.getContact(position);
            addBottomItem(friend, position);
        } else {
            getSignalIcon(position);
        }

        String btnTxt;
        if (adapter.getSelectedCount() == 0) {
            btnTxt = getString(R.string.EZ00040);
            confirmButton.setEnabled(false);
        } else {
            // For three selected contacts the label reads the base string followed by "( 3 )".
            btnTxt = getString(R.string.EZ00040) + "( " + adapter.getSelectedCount() + " )";
            confirmButton.setEnabled(true);
        }
        confirmButton.setText(btnTxt);
    }

    @Override
    public void onBackPressed() {
        // After the activity has finished, the exit transition is replaced and any loading dialog
        // still up is closed.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Removes the chip tagged with this adapter position, if one exists, and cancels any pending
     * scroll.
     */
    private void getSignalIcon(int p) {
        pendingScroll = false;
        View bottomChild = bottomLayout.findViewWithTag(p);
        if (null != bottomChild) {
            bottomLayout.removeView(bottomChild);
        }
    }

    private void addBottomItem(Contacts friend, final int p) {
        // The tag lookup keeps at most one chip per adapter position.
        if (bottomLayout.findViewWithTag(p) == null) {
            pendingScroll = true;
            ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_bottom, bottomLayout, false);
            // The boxed Integer position is the tag, and findViewWithTag compares with equals, so
            // later lookups by int match it.
            itemView.setTag(p);
            OldColorCircleView colorCircleView = itemView.findViewById(R.id.id_item_select_friend_bottom_icon);
            colorCircleView.setText(friend.getAlias());
            // The circle's colour is derived from the contact's email, and its text from the
            // alias.
            colorCircleView.setCircleBackgroundColor(friend.getEmail());
            TextView name = itemView.findViewById(R.id.id_item_select_friend_bottom_name);
            name.setText(friend.getAlias());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read back from the tag; the chip is removed through
                    // updateSelection before the adapter row is toggled.
                    int pFromTag = (Integer) itemView.getTag();
                    LogUtil.logDebug("SelectFriendsActicity ", "bottom child onClick " + pFromTag);
                    updateSelection(pFromTag, false);
                    adapter.toggleSelection(pFromTag);
                }
            });
            bottomLayout.addView(itemView);
        }
    }


    /**
     * Only marks the result as RESULT_OK for the caller before onBackPressed finishes the
     * activity.
     */
    private void updateTimeZone() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK);
    }


    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // -1 means no section for the letter; the list then stays put but the tip is still
        // updated.
        int sectionIndex = adapter.getPositionForLetter(letter);
        if (sectionIndex != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(sectionIndex, 0);
        }
        int width = tipsView.getChildAt(0).getWidth();
        // Shifts the tip up by the width of its first child so it sits beside the touch point.
        tipsView.setText(letter, position, y - width);
    }

    @Override
    public void onLetterTouching(boolean touching) {
        LogUtil.logDebug("SelectFriendsActicity ", "onLetterTouching " + touching);
        // INVISIBLE rather than GONE keeps the tip's layout space while hidden.
        tipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onMessageReceived(Message2 msg, boolean isNewMessage) {

    }

    @Override
    public void onMessageTypeReceived(ImBase.MsgType type, Message2 msg) {
        // Events for any other group are ignored.
        if (msg.getGroupid() != groupId) {
            return;
        }
        switch (type) {
            // A group message from the creator shows the group-name notice, while a direct message
            // addressed to the signed-in account shows the removed-from-group notice.
            case MT_GROUP_USER_DEL:
                if (msg.isGroup()) {
                    if (groupBean != null) {
                        if (msg.getFromid() == groupBean.getCreatorid()) {
                            if (!messageDialog.isShowing()) {
                                showMessage(groupBean.getGroupname());
                            }
                        }
                    }
                } else {
                    if (msg.getToid() == UserManager.native_getAccountUserId()) {
                        showGroupRemovedDialog();
                    }
                }
                break;
            // Only group messages sent by the creator trigger the notice; other deletions are
            // ignored.
            case MT_GROUP_DELETE:
                if (msg.isGroup()) {
                    if (groupBean != null) {
                        if (msg.getFromid() == groupBean.getCreatorid()) {
                            if (!messageDialog.isShowing()) {
                                showMessage(groupBean.getGroupname());
                            }
                        }
                    }
                }
                break;
        }
    }

    private void showGroupRemovedDialog() {
        // Checking isShowing means that while one notice is up, a second event cannot replace its
        // message.
        if (isActive() && !messageDialog.isShowing()) {
            messageDialog.setMessage(getString(R.string.EZ00452));
            messageDialog.show();
        }
    }

    private void showMessage(String groupName) {
        if (isActive() && !messageDialog.isShowing()) {
            String msg;
            // An empty or null name formats EZ00451 with "group", or with an empty string when the
            // language check passes.
            if (TextUtils.isEmpty(groupName)) {
                String isChinese = "group";
                if (isChinese()) {
                    isChinese = "";
                }
                msg = getResources().getString(R.string.EZ00451, isChinese);
            } else {
                // Otherwise the dialog shows the bare group name.
                msg = groupName;
            }
            messageDialog.setMessage(msg);
            messageDialog.show();
        }
    }

    private boolean isChinese() {
        // From Android N on, the first entry of the locale list is used; older versions read the
        // single configuration locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // A language code of "zh" satisfies endsWith, so Chinese locales return true.
        return language.endsWith("zh");
    }

    @Override
    protected void onStart() {
        // Records this activity's onStart time in the same app-start trace.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.GroupAddMemActivity");
        super.onStart();
    }
}
