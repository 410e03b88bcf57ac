/*
 * Lets the user pick friends from a sticky-header contact list and delete them in one request.
 * Friends load asynchronously from DatabaseManager, and the callback builds ContactsAdapter2 and
 * wires row taps, the side letter bar and a checked-state listener. Each checked row adds an icon,
 * tagged with its position, to a horizontal bottom strip, and each unchecked row removes that
 * icon. The scrollPending flag makes the strip scroll to its end after an icon is added. The
 * bottom button sends the selected ids through IMSocketHelper and updates the local contact cache
 * for entries that succeeded, then either closes the screen with a toast or shows an error dialog.
 */
package com.galratra.android.activities;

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
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 删除好友
 */
public class DeleteFriendsActicity extends EZLoginUserBaseActivity implements
        OnQuickSideBarTouchListener {
    private RecyclerView recyclerView;
    /**
     * Created only in the queryFriendsAsync callback, so it stays null until the friend list
     * arrives; the touch, click and side-bar handlers all read it.
     */
    private ContactsAdapter2 adapter;
    /**
     * Row of selected-friend icons, each tagged with the adapter position it stands for; its
     * parent must be a HorizontalScrollView, because the load callback casts it to one.
     */
    private LinearLayout bottomLayout;
    /**
     * Set when an icon is added and cleared when one is removed or after the scroll runs; the
     * parent's layout listener reads it, so only an addition triggers the scroll to the end.
     */
    private boolean scrollPending;

    private Button bottomButton;
    private QuickSideBarTipsView tipsView;
    private QuickSideBarView sideBarView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance start-trace hooks record each lifecycle step under this class name
        // before the superclass call.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.DeleteFriendsActicity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_friends);
        recyclerView = (RecyclerView) findViewById(R.id.select_friend_recyclerview);
        bottomLayout = (LinearLayout) findViewById(R.id.select_friend_bottom);
        Toolbar toolbar = (Toolbar) findViewById(R.id.select_friend_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bottomButton = (Button) findViewById(R.id.select_friend_toolbar_button);
        // Stays disabled until onItemCheckedChanged sees at least one selection.
        bottomButton.setEnabled(false);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets RESULT_OK for the caller before the request. The button is then disabled so
                // a second tap cannot send another request while the first is pending; the
                // response handler re-enables it.
                updateTimeZone();
                bottomButton.setEnabled(false);
                deleteFriends(adapter.getSelectedContacts());
            }
        });
        // Letters for the side bar come from a string array resource and are handed to the adapter
        // together with the side bar view.
        final List<String> letters = Arrays.asList(getResources().getStringArray(R.array.myQuickSideBarLetters));
        tipsView = (QuickSideBarTipsView) findViewById(R.id.id_contacts_quickSideBarTipsView);
        sideBarView = (QuickSideBarView) findViewById(R.id.id_contacts_quickSideBarView);
        sideBarView.setOnQuickSideBarTouchListener(this);
        // The loading indicator shown here is dismissed first thing in the query callback, and all
        // list wiring waits for that callback.
        DeviceUtils.showLoading(this);
        DatabaseManager.getInstance().queryFriendsAsync(new DatabaseManager.Callback2<List<Contacts>>() {
            @Override
            public void onResult(int status, List<Contacts> friendList) {
                DeviceUtils.dismissLoading();
                adapter = new ContactsAdapter2(friendList, letters, sideBarView);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(DeleteFriendsActicity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // Sticky headers are drawn from the same adapter, so the decoration can only be
                // added once the adapter exists.
                recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
                adapter.setSelectListener(new ContactsAdapter2.OnContactCheckedListener() {
                    @Override
                    public void onCheckedChanged(int position, boolean isChecked) {
                        onItemCheckedChanged(position, isChecked);
                    }
                });
                // A tap on a row toggles the selection at the row's layout position.
                recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vHolder) {
                        ContactsAdapter2 baseAdapter = (ContactsAdapter2) (adapter);
                        baseAdapter.toggleSelection(vHolder.getLayoutPosition());
                    }
                });
                final HorizontalScrollView parent = (HorizontalScrollView) bottomLayout.getParent();
                // After an icon addition changes the layout, this listener scrolls by the overflow
                // width so that the newest icon, added at the end, comes into view.
                parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (scrollPending) {
                            // The overflow is content width minus viewport width. For example, an
                            // 800 px strip in a 360 px view scrolls by 440 px to reach the right
                            // end. The flag is then cleared so later layout passes do not scroll
                            // again.
                            int width = parent.getChildAt(0).getMeasuredWidth() - parent.getMeasuredWidth();
                            parent.smoothScrollBy(width, 0);
                            scrollPending = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the bottom strip and button in step with the adapter. A check adds the contact's icon,
     * an uncheck removes the icon tagged with that position, and the button is enabled whenever
     * the adapter reports one or more selections.
     */
    private void onItemCheckedChanged(int position, boolean isChecked) {
        LogUtil.logDebug("DeleteFriendsActicity ", "onDataItemCheckedStateChanged(int position, boolean isChecked): " + position + " " + isChecked);
        if (isChecked) {
            addBottomIcon(adapter.getContact(position), position);
        } else {
            getSignalIcon(position);
        }
        int selectedCount = adapter.getSelectedCount();
        bottomButton.setEnabled(selectedCount >= 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    /**
     * Removes the strip icon tagged with this position, if there is one, and clears scrollPending
     * so the removal does not scroll the strip. The position is boxed to an Integer tag, and
     * findViewWithTag compares with equals, so the same int finds the view.
     */
    private void getSignalIcon(int tag) {
        scrollPending = false;
        View view = bottomLayout.findViewWithTag(tag);
        if (view != null) {
            bottomLayout.removeView(view);
        }
    }

    private void addBottomIcon(Contacts contacts, final int tag) {
        // The tag lookup keeps one icon per position; a repeated check for a position already
        // shown adds nothing and leaves scrollPending unchanged.
        View view = bottomLayout.findViewWithTag(tag);
        if (view == null) {
            LogUtil.logDebug("DeleteFriendsActicity ", " addIconInBottom position  = " + tag);
            // Set before addView, so the layout change that addView causes finds the flag and
            // scrolls to the new icon.
            scrollPending = true;
            // Inflated with attachToRoot false, so the layout params come from bottomLayout while
            // the view itself is added explicitly below.
            final ViewGroup iconView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_bottom, bottomLayout, false);
            iconView.setTag(tag);
            OldColorCircleView icon = (OldColorCircleView) iconView.findViewById(R.id.id_item_select_friend_bottom_icon);
            icon.setText(contacts.getAlias());
            // The circle's background colour is chosen from the contact's email, and both the
            // circle and the label show the alias.
            icon.setCircleBackgroundColor(contacts.getEmail());
            TextView name = (TextView) iconView.findViewById(R.id.id_item_select_friend_bottom_name);
            name.setText(contacts.getAlias());
            iconView.setOnClickListener(new View.OnClickListener() {  //点击删除icon
                @Override
                public void onClick(View v) {
                    // Reads the position back from the tag and toggles the adapter's selection
                    // there. The icon itself is removed only by getSignalIcon, when an uncheck for
                    // that position reaches onItemCheckedChanged.
                    int position = (int) iconView.getTag();
                    LogUtil.logDebug("DeleteFriendsActicity ", "bottom child onClick " + position);
                    ContactsAdapter2 baseAdapter = (ContactsAdapter2) adapter;
                    baseAdapter.toggleSelection(position);
                }
            });
            bottomLayout.addView(iconView);
        }
    }

    /**
     * Only sets RESULT_OK with an empty Intent, so the starting activity gets that result when
     * this one finishes.
     */
    private void updateTimeZone() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // getPositionForLetter returns -1 when no entry matches; the list then stays where it is,
        // but the tip still updates. A matching entry is scrolled to the top with zero offset.
        int p = adapter.getPositionForLetter(letter);
        if (p != -1) {
            LinearLayoutManager mLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(p, 0);
        }
        // The tip is drawn at the touch height minus the width of the tips view's first child.
        tipsView.setText(letter, position, y - tipsView.getChildAt(0).getWidth());
    }

    @Override
    public void onLetterTouching(boolean touching) {
        LogUtil.logDebug("DeleteFriendsActicity ", "onLetterTouching " + touching);
        // INVISIBLE rather than GONE keeps the tips view's space in the layout.
        tipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @param contacts 用户选中的 需要删除的好友
     */
    private void deleteFriends(final ArrayList<Contacts> contacts) {
        // A null or empty selection sends no request. Otherwise ids are copied in list order and
        // sent with relation type 2; for example, contacts with ids 5 and 9 give {5, 9}.
        if (contacts != null && !contacts.isEmpty()) {
            long[] friendsIds = new long[contacts.size()];
            int i = 0;
            for (Contacts contact : contacts) {
                friendsIds[i] = contact.getId();
                i++;
            }
            IMSocketHelper.getInstance().modFriendRelation("DeleteFriendsActicity ", friendsIds,
                    2, new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                        @Override
                        public void onResult(int status, ImUser.FriendModRelationRsp rsp) {
                            // The response arrives asynchronously, and nothing is touched once
                            // isActive() reports false, so neither the button nor the dialogs are
                            // used on a finished screen.
                            if (isActive()) {
                                LogUtil.logError("DeleteFriendsActicity ", "修改好友关系类型 status = " + status);
                                if (rsp != null) {
                                    int deleted = 0;
                                    for (int index = 0; index < rsp.getResultCount(); index++) {
                                        // Only entries whose result is 0 update the local cache.
                                        // Others are left as they are; the success toast shows
                                        // only if at least one entry succeeded.
                                        if (rsp.getResult(index) == 0) {
                                            deleted++;
                                            LogUtil.logWarn("DeleteFriendsActicity ", "getUserid = " + rsp.getUserid(index)
                                                    + ", getResult = " + rsp.getResult(index) + ", getTimestamp = " + rsp.getTimestamp(index));
                                            // Looks up the cached contact by the returned user id
                                            // and marks the first match with friend status 2; an
                                            // id that is missing from the cache is skipped.
                                            List<Contacts> friendLists = DatabaseManager.getInstance().getContactCache().findByUserId(rsp.getUserid(index));
                                            if (friendLists != null && !friendLists.isEmpty()) {
                                                Contacts f = friendLists.get(0);
                                                f.setFriendStatus(2);
                                                DatabaseManager.getInstance().getContactCache().update(f);
                                            }
                                        }
                                    }
                                    // At least one success shows the toast and leaves the screen
                                    // through onBackPressed. Zero successes re-enable the button
                                    // and show the error dialog so the user can try again.
                                    if (deleted > 0) {
                                        Toast.makeText(DeleteFriendsActicity.this, R.string.EZ01048, Toast.LENGTH_SHORT).show();
                                        bottomButton.setEnabled(true);
                                        onBackPressed();
                                    } else {
                                        bottomButton.setEnabled(true);
                                        showErrorDialog(getString(R.string.EZ00414));
                                    }
                                } else {
                                    // A null response is handled like a complete failure.
                                    bottomButton.setEnabled(true);
                                    String errorMessage = getString(R.string.EZ00414);
                                    showErrorDialog(errorMessage);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Skipped when isActive() is false; the dialog's single button has no listener, so tapping it
     * just closes the dialog.
     */
    private void showErrorDialog(String msg) {
        if (isActive()) {
            AlertDialog.Builder builderFirst = new AlertDialog.Builder(DeleteFriendsActicity.this);
            builderFirst.setMessage(msg)
                    .setPositiveButton(R.string.EZ00040, null)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.DeleteFriendsActicity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.DeleteFriendsActicity");
        super.onStart();
    }
}
