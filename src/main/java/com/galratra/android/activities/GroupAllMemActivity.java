/*
 * Shows every member of one group as a read-only list, with the group owner pinned in a header row
 * above it and a letter side bar that jumps through the list. onCreate loads the group through
 * updateTimeZone, builds the adapter over the resulting members, and then builds the owner header
 * with startRefresh. Tapping a member or the header opens the contact detail screen. On return,
 * onActivityResult refreshes that contact from the cache. While the screen is in the foreground it
 * listens for IM messages about this group and shows one shared dialog if the user is removed or
 * the owner deletes the group.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Receives letter events from the side bar and IM events from AppEntry.
 */
public class GroupAllMemActivity extends EZLoginUserBaseActivity implements OnQuickSideBarTouchListener, AppEntry.ImMessageListener {

    private RecyclerView recyclerView;
    private boolean scrollPending;
    private LinearLayout bottomLayout;

    private TextView titleView;
    private Button confirmButton;
    private long groupId;
    private AlertDialog dialog;

    /**
     * Members of the group with the owner removed; list row p maps to members.get(p - 1) because
     * row 0 is the header.
     */
    private List<Contacts> members;

    private ContactsAdapter2 adapter;
    private QuickSideBarTipsView tipsView;
    private QuickSideBarView sideBar;

    private Group group;
    private Contacts owner;

    /**
     * onResume reloads the group from the cache only while this is false.
     */
    private boolean loaded = true;

    /**
     * Shared by member taps and owner taps; onActivityResult tells them apart by the returned
     * extraarg value.
     */
    public static int requestCode = 10090;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.GroupAllMemActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);
        recyclerView = (RecyclerView) findViewById(R.id.select_friend_recyclerview);
        bottomLayout = (LinearLayout) findViewById(R.id.select_friend_bottom);
        Toolbar toolbar = (Toolbar) findViewById(R.id.select_friend_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupAllMemActivity.this.onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.select_friend_toolbar_title);
        // Caps the title at three quarters of the screen width, for example 810 px on a 1080 px
        // wide screen.
        titleView.setMaxWidth(3 * ScreenUtils.getScreenSize(this).x / 4);
        confirmButton = (Button) findViewById(R.id.select_friend_toolbar_button);
        confirmButton.setEnabled(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRefresh();
                GroupAllMemActivity.this.onBackPressed();
            }
        });
        confirmButton.setVisibility(View.INVISIBLE);

        // Falls back to -1 when the launching intent has no groupId.
        groupId = getIntent().getLongExtra("groupId", -1);

        // Must run before the adapter is built, because the adapter is handed the members list
        // that this call fills.
        updateTimeZone();

        //索引列表
        List<String> myQuickSideBarLetters = Arrays.asList(getResources().getStringArray(R.array.myQuickSideBarLetters));
        tipsView = (QuickSideBarTipsView) findViewById(R.id.id_contacts_quickSideBarTipsView);
        sideBar = (QuickSideBarView) findViewById(R.id.id_contacts_quickSideBarView);
        sideBar.setOnQuickSideBarTouchListener(this);

        adapter = new ContactsAdapter2(members, myQuickSideBarLetters, sideBar);
        // The list is not selectable here; taps are handled by the item touch listener added
        // below.
        adapter.setSelectionMode(false);
        // startRefresh reads adapter.getDataCount(), so it has to run after the adapter exists.
        // The title count adds 1 for the owner: 4 listed members give "( 5 )".
        ViewGroup topView = startRefresh();
        // The header view built by startRefresh becomes the adapter's header row at position 0.
        adapter.setHeaderContainer(topView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StickyRecyclerHeadersDecoration itemDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.EZ00040, null);
        // Any dismissal of the notice sets result 0 (RESULT_CANCELED) and returns to
        // PersonalHomeActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an
        // existing instance of it.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GroupAllMemActivity.this.setResult(0);
                Intent intent =  new Intent(GroupAllMemActivity.this,PersonalHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
            }
        });
        builder.create().setCanceledOnTouchOutside(false);
        // One dialog serves both notices; its message is replaced before each show.
        dialog = builder.create();

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                LogUtil.logDebug("GroupAllMemActivity ", "getHeaderViewCount = " + adapter.getHeaderCount());

                // Position 0 is the owner header, so only positions above it map to members; a tap
                // on row 3 opens members.get(2).
                if (vh.getLayoutPosition() > 0) {
                    Contacts contact = members.get(vh.getLayoutPosition() - 1);
                    // Tapping your own entry does nothing.
                    if (contact != null && contact.getId() != UserManager.native_getAccountUserId()) {
                        final Intent intent = new Intent(GroupAllMemActivity.this, ContactsInfoNewActivity.class);
                        intent.putExtra("userid", contact.getId());
                        intent.putExtra("email", contact.getEmail());
                        intent.putExtra("edit", false);
                        intent.putExtra("requestCode", requestCode);
                        // The member index travels as extraarg so onActivityResult knows which
                        // cached contact to refresh.
                        intent.putExtra("extraarg", Integer.valueOf(vh.getLayoutPosition() - 1));
                        startActivityForResult(intent, requestCode);
                    }
                }
            }
        });


        final HorizontalScrollView scrollView = (HorizontalScrollView) bottomLayout.getParent();
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls to the right end of the strip: content 1500 px wide in a 1080 px view
                // scrolls by 420. The flag is cleared after every layout pass, so each request
                // scrolls once.
                if (scrollPending) {
                    int scrollX = scrollView.getChildAt(0).getMeasuredWidth() -
                            scrollView.getMeasuredWidth();
                    scrollView.smoothScrollBy(scrollX, 0);
                }
                scrollPending = false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests and results returned without data.
        if (requestCode == GroupAllMemActivity.requestCode && data != null) {
            LogUtil.logError("GroupAllMemActivity ", ":onActivityResult0000 " + data.getIntExtra("extraarg", -1));
            int extraArg = data.getIntExtra("extraarg", -1);
            // Only an index inside the current members list is refreshed; the missing-extra
            // default of -1 matches neither branch.
            if (extraArg >= 0 && extraArg < members.size()) {
                DatabaseManager.getInstance().getContactCache().refreshContact(members.get(extraArg));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (extraArg == -100) {
                // -100 marks the group owner shown in the header
                DatabaseManager.getInstance().getContactCache().refreshContact(owner);
                // The header was built once in startRefresh, so its alias text is set here
                // directly.
                TextView tvAlias = (TextView) adapter.getHeaderContainer().findViewById(R.id.id_contacts_item_alias);
                tvAlias.setText(owner.getAlias());
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.GroupAllMemActivity");
        super.onResume();
        // Runs only while loaded is false.
        if (!loaded) {
            updateTimeZone();
        }

        LogUtil.logError("GroupAllMemActivity ", "onResume");

        ((AppEntry) getApplication()).addImMessageListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ((AppEntry) getApplication()).removeImMessageListener(this);

    }

    // Loads the group, its members and its owner; the owner is taken out of the member list
    private void updateTimeZone() {
        // Only the first matching group is used; when none matches, group, members and owner keep
        // their earlier values.
        List<Group> groups = DatabaseManager.getInstance().getGroupCache().queryByGroupId(groupId);
        if (groups != null && groups.size() > 0) {
            group = groups.get(0);
            members = group.getContactList();

            List<Contacts> contacts = DatabaseManager.getInstance().getContactCache().queryByUserId(group.getCreatorid());
            if (contacts != null && contacts.size() > 0) {
                owner = contacts.get(0);
                // Taking the owner out of members means the owner shows only in the header and not
                // also as a list row.
                members.remove(owner);
                LogUtil.logDebug("GroupAllMemActivity ", "mGroup.getCreatorid() = " + group.getCreatorid()
                        + " mGroupOwner.getid = " + owner.getId());
            }
        }

        // The adapter is still null on the first call from onCreate, so the notify is skipped
        // there.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openContactInfo(Contacts contacts) {
        // Mirrors the member tap, but sends -100 as extraarg so the result refreshes the owner
        // header.
        if (contacts != null && contacts.getId() != UserManager.native_getAccountUserId()) {

            final Intent intent = new Intent(GroupAllMemActivity.this, ContactsInfoNewActivity.class);
            intent.putExtra("userid", contacts.getId());
            intent.putExtra("email", contacts.getEmail());
            intent.putExtra("edit", false);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("extraarg", -100);
            startActivityForResult(intent, GroupAllMemActivity.requestCode);
        }
    }

    // Builds the header view showing the group owner and sets the member count title
    private ViewGroup startRefresh() {
        // The parent is passed only to supply layout parameters; the view is not attached here,
        // because the adapter hosts it.
        ViewGroup cardView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_contact_view, (ViewGroup) recyclerView.getParent(), false);
        // An opaque light grey in ARGB form sets the owner row apart from the member rows.
        cardView.setBackgroundColor(0xfff5f5f5);
        if (group != null) {
            if (owner != null) {
                LogUtil.logDebug("GroupAllMemActivity ", "inflateHeaderView " + owner.getId() + " " + owner.getAlias());
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContactInfo(owner);
                    }
                });
                TextView tvAlias = (TextView) cardView.findViewById(R.id.id_contacts_item_alias);
                tvAlias.setText(owner.getAlias());

                OldColorCircleView imgIcon = (OldColorCircleView) cardView.findViewById(R.id.id_contacts_item_icon);

                imgIcon.setText(owner.getAlias());
                imgIcon.setCircleBackgroundColor(owner.getEmail());

                ImageView imgBtnApp = (ImageView) cardView.findViewById(R.id.id_contacts_item_galratra);
                ImageView imgBtnAccept = (ImageView) cardView.findViewById(R.id.id_contacts_item_blacked);
                ImageView imgBtnDecline = (ImageView) cardView.findViewById(R.id.id_contacts_item_status_iv);
                // The owner row always shows the group owner badge.
                imgBtnAccept.setImageResource(R.drawable.group_owner);
                imgBtnAccept.setVisibility(View.VISIBLE);
                TextView tvEmail = (TextView) cardView.findViewById(R.id.id_contacts_item_email_tv);
                tvEmail.setText(owner.getEmail());
                // The current user is always shown online. Otherwise state 2 is busy, 0 is offline
                // and 1 is online.
                if (owner.getId() == UserManager.native_getAccountUserId()) {
                    imgBtnDecline.setVisibility(View.VISIBLE);
                    imgBtnApp.setVisibility(View.VISIBLE);
                    imgBtnDecline.setImageResource(R.drawable.contacts_item_online);
                } else if (owner.getUserState() == 2) {
                    imgBtnDecline.setVisibility(View.VISIBLE);
                    imgBtnApp.setVisibility(View.VISIBLE);
                    imgBtnDecline.setImageResource(R.drawable.contacts_item_busy);
                } else if (owner.getUserState() == 0) {
                    imgBtnDecline.setVisibility(View.VISIBLE);
                    imgBtnApp.setVisibility(View.VISIBLE);
                    imgBtnDecline.setImageResource(R.drawable.contacts_item_offline);
                } else if (owner.getUserState() == 1) {
                    imgBtnDecline.setVisibility(View.VISIBLE);
                    imgBtnApp.setVisibility(View.VISIBLE);
                    imgBtnDecline.setImageResource(R.drawable.contacts_item_online);
                } else if (owner.getUserState() == -1) {
                    // State -1 hides both icons; any other state leaves them as the layout
                    // inflated them.
                    imgBtnDecline.setVisibility(View.GONE);
                    imgBtnApp.setVisibility(View.GONE);
                }
            }

            String countTxt = getResources().getString(R.string.EZ00449) + "( " + (adapter.getDataCount() + 1) + " )";
            titleView.setText(countTxt);
        }
        return cardView;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays fade_in for the screen coming back and tran_lr_out for this one leaving.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    private void stopRefresh() {
        // Reports RESULT_OK with an empty intent before the screen closes.
        Intent requestIntent = new Intent();
        setResult(RESULT_OK, requestIntent);
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // -1 means no row starts with this letter, so the list stays where it is.
        int count = adapter.getPositionForLetter(letter);
        if (count != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(count, 0);
        }
        // Shifts the tip bubble left by the width of its first child so it sits beside the touch
        // point.
        tipsView.setText(letter, position, y - tipsView.getChildAt(0).getWidth());
    }

    @Override
    public void onLetterTouching(boolean touching) {
        LogUtil.logDebug("GroupAllMemActivity ", "onLetterTouching " + touching);
        tipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onMessageReceived(Message2 message2, boolean isNew) {

    }

    @Override
    public void onMessageTypeReceived(ImBase.MsgType msgType, Message2 message2) {
        // Events for other groups are ignored.
        if (message2.getGroupid() == groupId) {
            switch (msgType) {
                case MT_GROUP_USER_DEL:
                    // A removal aimed at the current user shows the removal notice. Any other
                    // removal falls through to the group-deletion check below.
                    if (!message2.isGroup() && message2.getToid() == UserManager.native_getAccountUserId()) {
                        updateNetworkStatus();
                        break;
                    }
                case MT_GROUP_DELETE:
                    // Only a group-level message sent by the group's creator counts as deleting
                    // the group.
                    if (message2.isGroup() && group != null && message2.getFromid() == group.getCreatorid()) {
                        if (!dialog.isShowing()) {
                            showMessageDialog(group.getGroupname());
                        }
                    }
                    break;
            }
        }
    }

    // Tells the user that they were removed from the group
    private void updateNetworkStatus() {
        // Skipped while the activity is inactive or the dialog is already up, so repeated events
        // show a single notice.
        if (isActive() && !dialog.isShowing()) {
            dialog.setMessage(getString(R.string.EZ00452));
            dialog.show();
        }
    }

    private void showMessageDialog(String groupName) {
        if (isActive() && !dialog.isShowing()) {
            // With no group name, the EZ00451 text is formatted with an empty argument for Chinese
            // and "group" otherwise; a non-empty name is shown as is.
            dialog.setMessage(TextUtils.isEmpty(groupName) ?
                    getResources().getString(R.string.EZ00451, loadStatusIcons() ? "" : "group") : groupName);
            dialog.show();
        }
    }

    // Whether the current UI language is Chinese
    private boolean loadStatusIcons() {
        Locale locale = null;
        // From API 24 the first entry of the locale list is used; earlier versions read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales(). get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        // Compares the language code of that locale, not the full tag.
        return language.endsWith("zh");
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.GroupAllMemActivity");
        super.onStart();
    }
}
