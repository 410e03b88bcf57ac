/*
 * Lets the user pick members of one group, not counting themselves, and removes them from the
 * group in one request. Checking rows in the adapter calls updateSelection, which adds or removes
 * a chip in the bottom horizontal strip and updates the confirm button's count. Tapping a chip
 * unchecks its row. A select-all box in the list header checks or clears every row and stays in
 * step with single checks. The confirm button sends a delete request through IMSocketHelper while
 * a loading dialog blocks repeat taps. On success the screen closes with RESULT_OK; on failure it
 * shows an alert.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.galratra.android.R;
import com.galratra.android.adapter.ContactsAdapter2;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GroupDelMemAcitvity extends EZLoginUserBaseActivity implements OnQuickSideBarTouchListener {

    private RecyclerView recyclerView;
    /**
     * Set when a new chip is added so the next layout pass scrolls the strip to its end; cleared
     * by that pass and by chip removal.
     */
    private boolean bottomVisible;
    private LinearLayout bottomLayout;

    private LinearLayout groupHeader;
    private CheckBox selectAllBox;
    private TextView selectAllText;

    private LoadingDialog loadingDialog;
    private TextView titleView;
    private Button confirmButton;
    private long groupId;

    private ContactsAdapter2 adapter;
    private QuickSideBarTipsView tipsView;
    private QuickSideBarView sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.GroupDelMemAcitvity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);
        recyclerView = (RecyclerView) findViewById(R.id.select_friend_recyclerview);
        bottomLayout = (LinearLayout) findViewById(R.id.select_friend_bottom);
        Toolbar toolbar = (Toolbar) findViewById(R.id.select_friend_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupDelMemAcitvity.this.onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.select_friend_toolbar_title);
        titleView.setMaxWidth(3 * ScreenUtils.getScreenSize(this).x / 4);
        titleView.setText(R.string.EZ00443);
        // Falls back to -1 when the launching intent has no groupId.
        groupId = getIntent().getLongExtra("groupId", -1);

        // The header row holds the select-all box and label; it is inflated without a parent and
        // given to the adapter as its header.
        ViewGroup topView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_topview, null, false);
        selectAllBox = (CheckBox) topView.findViewById(R.id.layout_select_frient_header_checkBox);
        selectAllText = (TextView) topView.findViewById(R.id.layout_select_frient_header_checktxt);
        groupHeader = (LinearLayout) topView.findViewById(R.id.layout_select_frient_header_group);
        // The group shortcut row is kept out of view on this screen.
        groupHeader.setVisibility(View.GONE);

        //索引列表
        List<String> myQuickSideBarLetters = Arrays.asList(getResources().getStringArray(R.array.myQuickSideBarLetters));
        tipsView = (QuickSideBarTipsView) findViewById(R.id.id_contacts_quickSideBarTipsView);
        sideBar = (QuickSideBarView) findViewById(R.id.id_contacts_quickSideBarView);
        sideBar.setOnQuickSideBarTouchListener(this);

        // May receive null when the group is not in the cache.
        adapter = new ContactsAdapter2(getContactsList(), myQuickSideBarLetters, sideBar);
        adapter.setHeaderContainer(topView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StickyRecyclerHeadersDecoration itemDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(itemDecoration);

        groupHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(GroupDelMemAcitvity.this, "group", Toast.LENGTH_SHORT).show();
            }
        });

        // Sets the label to match the box, then checks or clears all rows at once.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt;
                if (selectAllBox.isChecked()) {
                    txt = getString(R.string.EZ00458);
                } else {
                    txt = getString(R.string.EZ00457);
                }

                selectAllText.setText(txt);
                adapter.selectItems(selectAllBox.isChecked(), -1);
            }
        });

        adapter.setSelectListener(new ContactsAdapter2.OnContactCheckedListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                // The box is checked only when every row is selected, for example 5 of 5;
                // unchecking one row clears it.
                boolean isCheckAll = (adapter.getSelectedCount() == adapter.getDataCount());
                selectAllBox.setChecked(isCheckAll);
                String txt;
                if (selectAllBox.isChecked()) {
                    txt = getString(R.string.EZ00458);
                } else {
                    txt = getString(R.string.EZ00457);
                }

                selectAllText.setText(txt);
                updateSelection(position, isChecked);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A row tap toggles that row's check, which reaches updateSelection through the
                // select listener.
                adapter.toggleSelection(vh.getLayoutPosition());
            }
        });


        final HorizontalScrollView scrollView = (HorizontalScrollView) bottomLayout.getParent();
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls by content width minus view width so the newest chip, added at the end,
                // comes into view.
                if (bottomVisible) {
                    int scrollX = scrollView.getChildAt(0).getMeasuredWidth() -
                            scrollView.getMeasuredWidth();
                    scrollView.smoothScrollBy(scrollX, 0);
                }
                bottomVisible = false;
            }
        });

        // The loading dialog doubles as a guard: the confirm handler sends nothing while it is
        // showing.
        loadingDialog = new LoadingDialog(this);
        confirmButton = (Button) findViewById(R.id.select_friend_toolbar_button);
        confirmButton.setText(R.string.EZ00299);
        // Stays disabled until updateSelection counts at least one selected member.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a request is pending is ignored.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                    // RESULT_OK is set before the request is sent.
                    startRefresh();
                    List<Long> ids = adapter.getSelectedIds();
                    // modGroupUsers takes a primitive array, so the boxed ids are copied over one
                    // by one.
                    long[] userIds = new long[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        userIds[i] = ids.get(i);
                    }
                    // 1 is the delete operation
                    IMSocketHelper.getInstance().modGroupUsers("GroupDelMemAcitvity", groupId,
                            1, userIds, new IMSocketHelper.ResultCallback<Boolean>() {

                                @Override
                                public void onResult(int code, Boolean result) {
                                    LogUtil.logDebug("GroupDelMemAcitvity", "toEditGroupModUser GST_DEL status = " + code);
                                    // The callback may arrive after the screen is gone, so dialogs
                                    // are touched only while it is active.
                                    if (isActive()) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        // Any nonzero code counts as failure; the alert only
                                        // closes itself and the selection stays as it was.
                                        if (code != 0) {
                                            new AlertDialog.Builder(GroupDelMemAcitvity.this)
                                                    .setMessage(R.string.EZ00460)
                                                    .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            // On success the screen sets RESULT_OK again and
                                            // closes.
                                            startRefresh();
                                            onBackPressed();
                                        }
                                    }
                                }
                            });
                }
            }
        });
    }

    private void updateSelection(int position, boolean isChecked) {

        // A check adds a chip for that position, and an uncheck removes it.
        if (isChecked) {
            addBottomItem(adapter.getContact(position), position);
        } else {
            getSignalIcon(position);
        }
        String txt;
        // No selection leaves the bare label and disables the button; 3 selected gives the label
        // followed by "( 3 )".
        if (adapter.getSelectedCount() == 0) {
            txt = getString(R.string.EZ00299);
            confirmButton.setEnabled(false);
        } else {
            txt = getString(R.string.EZ00299) + "( " + adapter.getSelectedCount() + " )";
            confirmButton.setEnabled(true);
        }
        confirmButton.setText(txt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
        // Closes a loading dialog still showing when the screen is left.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // Group members without the current user
    private List<Contacts> getContactsList() {
        // With no cache or no matching group, the method returns null.
        ChatDao chatDao = DatabaseManager.getInstance().getGroupCache();
        List<Group> groups = null;
        if (chatDao != null) {
            groups = chatDao.queryByGroupId(groupId);
        }
        List<Contacts> mContacts = null;
        if (groups != null && groups.size() > 0) {
            mContacts = groups.get(0).getContactList();
        }

        // Only the first entry whose id equals the account user is removed, then the loop stops.
        if (mContacts != null) {
            for (Iterator<Contacts> it = mContacts.iterator(); it.hasNext(); ) {
                if (it.next().getId() == UserManager.native_getAccountUserId()) {
                    it.remove();
                    break;
                }
            }
        }

        return mContacts;
    }

    // Removes the bottom item of the given list position
    private void getSignalIcon(int position) {
        // Clearing the flag stops the layout pass after this removal from scrolling the strip.
        bottomVisible = false;
        View view = bottomLayout.findViewWithTag(position);
        if (view != null) {
            bottomLayout.removeView(view);
        }
    }

    private void addBottomItem(Contacts contacts, int position) {
        // A chip already tagged with this position is not added twice.
        View view = bottomLayout.findViewWithTag(position);
        if (view == null) {
            bottomVisible = true;
            final ViewGroup bottomItem = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_bottom, bottomLayout, false);
            // The boxed position is the tag, and findViewWithTag matches it by equality, which
            // links each chip to its row.
            bottomItem.setTag(position);
            OldColorCircleView imgIcon = (OldColorCircleView) bottomItem.findViewById(R.id.id_item_select_friend_bottom_icon);
            imgIcon.setText(contacts.getAlias());
            imgIcon.setCircleBackgroundColor(contacts.getEmail());

            TextView tvAlias = (TextView) bottomItem.findViewById(R.id.id_item_select_friend_bottom_name);
            tvAlias.setText(contacts.getAlias());

            bottomItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position from the tag the chip was created with, not from the
                    // listener's surroundings.
                    int position = (int) bottomItem.getTag();
                    LogUtil.logDebug("GroupDelMemAcitvity", "bottom child onClick " + position);
                    updateSelection(position, false);
                    // updateSelection removes the chip first; then the row in the adapter is
                    // unchecked.
                    adapter.toggleSelection(position);
                }
            });
            bottomLayout.addView(bottomItem);
        }
    }

    private void startRefresh() {
        Intent print = new Intent();
        // Sets RESULT_OK with no data intent.
        setResult(RESULT_OK);
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // -1 means no row starts with this letter, so the list stays where it is.
        int count = adapter.getPositionForLetter(letter);
        if (count != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(count, 0);
        }
        tipsView.setText(letter, position, y - tipsView.getChildAt(0).getWidth());
    }

    @Override
    public void onLetterTouching(boolean touching) {
        LogUtil.logDebug("GroupDelMemAcitvity", "onLetterTouching " + touching);
        // The tip bubble is shown only while a finger is on the side bar.
        tipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.GroupDelMemAcitvity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.GroupDelMemAcitvity");
        super.onStart();
    }
}
