/*
 * Shows contacts matching Fstate 5 or 6 in a swipe-to-refresh list, latest contact time first, and
 * opens a contact's detail screen when a row is tapped. onCreate binds the views and builds the
 * adapter and its empty view in initViews, then fills the list from the local contact cache in
 * initData. Each onResume and each swipe asks DatabaseManager to refresh friends. Its Handler
 * reply rereads the cache or shows a toast. The adapter keeps its own sorted list and shows or
 * hides the empty view to match its size.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.gen.ContactsDao;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.database.tools.ContactTools;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewFriendsActivity extends EZLoginUserBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.newfriends_back) ImageButton btnBack;

    @BindView(R.id.id_newfriends_swipe_target) RecyclerView mRecyclerView;

    @BindView(R.id.id_newfriends_swipeRefreshLayout) SwipeRefreshLayout mRefreshLayout;

    private ContactsAdapter adapter;

    /**
     * ButterKnife.bind must run before initViews so the fields are set, and initViews must run
     * before initData, which uses the adapter that initViews creates.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.NewFriendsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    /**
     * Starts a refresh each time the screen comes back, so the cached list shown in onCreate is
     * replaced once refreshFriends replies.
     */
    @Override protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.NewFriendsActivity");
        onRefresh();
        super.onResume();
    }

    @Override protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.NewFriendsActivity");
        super.onStart();
    }

    private void initData() {
        // Shows whatever the cache holds now, before any refresh has run; an empty result makes
        // the empty view visible.
        adapter.updateContacts(startRefresh());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(NewFriendsActivity.this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                Log.d("NewFriendsActivity", "11111 onItemClick: " + position);
                // position is the one captured when the row was bound, and the contact comes from
                // the adapter's sorted list, not from the cache query's order.
                Contacts contacts = adapter.getContact(position);
                Intent intent = new Intent();
                intent.setClass(NewFriendsActivity.this, ContactsInfoNewActivity.class);
                intent.putExtra("userid", contacts.getId());
                intent.putExtra("email", contacts.getEmail());
                intent.putExtra("edit", false);
                startActivity(intent);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
            }
        });
    }

    private void initViews() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registers this activity, so a swipe gesture calls the same onRefresh that onResume
        // calls.
        mRefreshLayout.setOnRefreshListener(this);

        //设置刷新圆圈颜色
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Created here because setEmptyView must already be set before the first updateContacts
        // call, which changes the empty view's visibility.
        adapter = new ContactsAdapter();
        adapter.setEmptyView(findViewById(R.id.id_newfriends_noitem_layout));
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Called after super so these fade_in and tran_lr_out animations replace the default
        // finish transition.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override public void onRefresh() {

        // Turns the spinner on at once, also when onResume starts the refresh without a swipe.
        mRefreshLayout.setRefreshing(true);

        // A Handler built without a Looper uses the calling thread's Looper, here the main thread,
        // so handleMessage can change the adapter and views directly.
        DatabaseManager.getInstance().refreshFriends(new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                // what 0 is handled as success and the list is reread from the contact cache; any
                // other value only shows the EZ00058 toast and leaves the list unchanged.
                if (msg.what == 0) {
                    List<Contacts> all = startRefresh();
                    adapter.updateContacts(all);
                } else {
                    Toast.makeText(NewFriendsActivity.this, com.galratra.android.R.string.EZ00058,
                            Toast.LENGTH_SHORT).show();
                }
                // Runs on both paths, so the spinner is turned off after every reply.
                mRefreshLayout.setRefreshing(false);
                return false;
            }
        }));

    }

    /**
     * Queries the contact cache with a limit argument of 10000, Newmsgtime and the Fstate 5 and
     * Fstate 6 conditions; the adapter sorts the result again. A missing cache gives an empty list
     * rather than null, so updateContacts still runs and shows the empty view.
     */
    private List<Contacts> startRefresh() {
        ChatDao chatDao = DatabaseManager.getInstance().getContactCache();
        return chatDao != null ? chatDao.queryList(10000, ContactsDao.Properties.Newmsgtime,
                ContactsDao.Properties.Fstate.eq(5), ContactsDao.Properties.Fstate.eq(6))
                : (new ArrayList<Contacts>());
    }

    /**
     * Lists the new friends, most recent contact time first.
     */
    public static class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Owned by the adapter: updateContacts copies into it, so the caller's list object is not
         * kept.
         */
        private List<Contacts> contacts;
        private ContactComparator comparator;
        /**
         * Must be set before updateContacts gets a non-null list, because updateContacts always
         * changes its visibility.
         */
        private View emptyView;

        public interface OnItemClickListener {
            void onItemClick(View v, int position);
        }

        private OnItemClickListener listener;

        public ContactsAdapter() {
            init();
        }

        private void init() {
            contacts = new ArrayList();
            comparator = new ContactComparator();
        }

        /**
         * Clears first, so an empty input leaves the adapter with no rows instead of the old ones.
         */
        private void replaceContacts(List<Contacts> datas) {
            LogUtil.logDebug("NewFriendsActivity", "datas.size = " + datas.size());
            contacts.clear();
            if (datas.size() != 0) {
                // Sorts the caller's list in place before copying it.
                Collections.sort(datas, comparator);
                contacts.addAll(datas);
            }
        }

        public void updateContacts(List<Contacts> datas) {
            // A null list is ignored: the rows, the change notification and the empty view all
            // stay as they were.
            if (datas != null) {
                replaceContacts(datas);
                notifyDataSetChanged();
                // Three contacts give three rows and hide the empty view; an empty list gives zero
                // rows and shows it.
                if (contacts.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }

        public Contacts getContact(int position) {
            return contacts.get(position);
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            LogUtil.logDebug("MyaASDFSDF", "onCreateViewHolder ");
            ViewGroup viewGroup =
                    (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_view, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used;
            // onBindViewHolder looks up each child view by id.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(viewGroup) {
            };
            return holder;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder,
                final int position) {

            Contacts contacts = getContactAt(position);
            ((TextView) holder.itemView.findViewById(R.id.id_contacts_item_alias)).setText(contacts.getFirstName());

            OldColorCircleView icon =
                    (OldColorCircleView) holder.itemView.findViewById(R.id.id_contacts_item_icon);
            icon.setText(contacts.getDisplayName());
            // The circle colour is chosen from the email string, not from the name.
            icon.setCircleBackgroundColor(contacts.getEmail());

            ImageView galratraIcon =
                    (ImageView) holder.itemView.findViewById(R.id.id_contacts_item_galratra);
            ImageView blacked =
                    (ImageView) holder.itemView.findViewById(R.id.id_contacts_item_blacked);
            blacked.setVisibility(View.GONE);
            // Both branches set the visibility, since a recycled row may still hold the previous
            // contact's state.
            if (ContactTools.isBlacked(contacts)) {
                blacked.setVisibility(View.VISIBLE);
            } else {
                blacked.setVisibility(View.GONE);
            }
            ImageView status =
                    (ImageView) holder.itemView.findViewById(R.id.id_contacts_item_status_iv);

            ((TextView) holder.itemView.findViewById(R.id.id_contacts_item_email_tv)).setText(contacts.getEmail());

            // State 2, 0 or 1 shows the app icon with the busy, offline or online drawable, -1
            // hides both, and any other value leaves the two views untouched.
            if (contacts.getUserState() == 2) {
                status.setVisibility(View.VISIBLE);
                galratraIcon.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.contacts_item_busy);
            } else if (contacts.getUserState() == 0) {
                status.setVisibility(View.VISIBLE);
                galratraIcon.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.contacts_item_offline);
            } else if (contacts.getUserState() == 1) {
                status.setVisibility(View.VISIBLE);
                galratraIcon.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.contacts_item_online);
            } else if (contacts.getUserState() == -1) {
                status.setVisibility(View.GONE);
                galratraIcon.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind, and it reads listener at click time, so a
            // listener set after binding still receives clicks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        private Contacts getContactAt(int position) {
            return contacts.get(position);
        }

        @Override public int getItemCount() {
            return contacts.size();
        }

        private class ContactComparator implements Comparator {

            @Override public int compare(Object o1, Object o2) {
                return compareContacts((Contacts) o1, (Contacts) o2);
            }

            /**
             * Orders by contact time, largest first: a at 200 and b at 100 gives -1, so a comes
             * before b; equal times give 0, and the stable Collections.sort keeps their current
             * order.
             */
            public int compareContacts(Contacts contacts, Contacts contacts1) {
                return contacts1.getContactTime() < contacts.getContactTime() ? -1 : (contacts1.getContactTime() == contacts.getContactTime() ? 0
                        : 1);
            }
        }
    }
}
