/*
 * Abstract base for contact list screens: it inflates the layout, binds views with Butter Knife,
 * and connects a RecyclerView, sticky letter headers and a quick letter side bar to one
 * ContactListAdapter. Subclasses implement onRefresh, which the class leaves abstract, and push
 * loaded data in through setContacts, setRefreshing and setNoContactsTip. Row 0 is a header whose
 * "new friends" and "groups" views open their screens. Tapping any other row opens contact
 * details, and a long press opens an operation popup that dims the window. The viewDestroyed flag
 * lets asynchronous results check whether the views still exist.
 */
package com.galratra.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.galratra.android.R;
import com.galratra.android.activities.ContactsInfoNewActivity;
import com.galratra.android.activities.GroupListActivity;
import com.galratra.android.activities.NewFriendsActivity;
import com.galratra.android.adapter.ContactListAdapter;
import com.galratra.android.custom.ContactOperationPopup;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PersonalBaseContactFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnQuickSideBarTouchListener {

    @BindView(R.id.srl_refresh) SwipeRefreshLayout mRefreshSrl;
    @BindView(R.id.rv_list) RecyclerView mListRv;

    @BindView(R.id.qsbv_bar) QuickSideBarView mBarQsbv;
    @BindView(R.id.qsbtv_tip) QuickSideBarTipsView mTipQsbtv;

    @BindView(R.id.id_contacts_noitem_layout) RelativeLayout noitemLayout;
    @BindView(R.id.tv_nocontacts_text) TextView mNoContactsTipTv;
    @BindView(R.id.id_contacts_loading) ProgressBar progressBar;

    /**
     * Only the empty starting list is stored here; lists passed to setContacts go to the adapter
     * without updating this field.
     */
    private List<Contacts> contacts;
    private ContactListAdapter adapter;

    /**
     * False from onCreateView until onDestroyView, then true; subclasses read it through
     * isViewDestroyed.
     */
    private boolean viewDestroyed;

    private List<String> letters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_personal_contact_all, container, false);
        // Must run before any bound field is used below; the returned unbinder is not kept.
        ButterKnife.bind(this, view);

        // Reset on every onCreateView because a fragment can build a new view after an earlier
        // onDestroyView.
        viewDestroyed = false;

        // init refresh
        mRefreshSrl.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //init
        contacts = new ArrayList<Contacts>();
        // Arrays.asList gives a fixed-size list backed by the resource array; the adapter receives
        // it in its constructor.
        letters = Arrays.asList(getContext().getResources().getStringArray(R.array.myQuickSideBarLetters));

        adapter = new ContactListAdapter(letters);
        adapter.setContacts(contacts);
        adapter.setEmptyView(noitemLayout);
        // Passes null, so the bound progressBar is not given to the adapter.
        adapter.setProgressBar(null);
        adapter.setSideBar(mBarQsbv);

        adapter.setOnItemClickListener(new ContactListAdapter.OnContactClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
            }
        });

        mListRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mListRv.setItemAnimator(new DefaultItemAnimator());
        mListRv.setAdapter(adapter);
        // The decoration reads header data from the same adapter, so both must stay in step.
        mListRv.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        mBarQsbv.setOnQuickSideBarTouchListener(this);

        // Replaces the empty click listener set above.
        adapter.setOnItemClickListener(new ContactListAdapter.OnContactClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Position 0 is the header row: the clicked view's id picks the target screen, and
                // other ids in that row do nothing.
                if (position == 0) {
                    if (view.getId() == R.id.id_contact_new_friends) {
                        AppUtils.startActivityWithTransition(getActivity(), NewFriendsActivity.class);
                    } else if (view.getId() == R.id.id_contact_item_group) {
                        AppUtils.startActivityWithTransition(getActivity(), GroupListActivity.class);
                    }

                } else {
                    // The adapter maps the list position to a contact; id and email go to the
                    // details screen as extras, with edit set to false.
                    Contacts contacts = adapter.getContact(position);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ContactsInfoNewActivity.class);
                    intent.putExtra("userid", contacts.getId());
                    intent.putExtra("email", contacts.getEmail());
                    intent.putExtra("edit", false);
                    PersonalBaseContactFragment.this.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }

            }
        });
        adapter.setOnItemLongClickListener(new ContactListAdapter.OnContactClickListener() {
            @Override
            public void onItemClick(View arg0, int position) {
                // A long press on the header row is ignored.
                if (position != 0) {
                    Contacts contacts = adapter.getContact(position);
                    showContactPopup(contacts);
                }
            }
        });

        setRefreshListener(this);
        return view;
    }

    /**
     * A null contact shows nothing; otherwise the window is dimmed to 0.5 while the popup is open
     * and set back to 1.0 when it is dismissed.
     */
    protected void showContactPopup(Contacts contacts){
        if(contacts != null){
            ContactOperationPopup popWindow = new ContactOperationPopup(getActivity(),contacts);
            popWindow.showAtLocation(mRefreshSrl, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
        }
    }

    /**
     * Dereferences getActivity(), so it must be called only while the fragment is attached.
     */
    public void setWindowAlpha(float alpha){
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = alpha;
        getActivity().getWindow().setAttributes(params);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Set before the views are released so that later asynchronous results can see the views
        // are gone.
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        LogUtil.logDebug("PersonalContactsFragment ","PersonalContactsFragment ,onLetterChanged ,y = " + y);
        // A value of -1 means the adapter found no row for the letter; the list stays where it is,
        // but the tip still moves.
        int pos = adapter.getPositionForLetter(letter);
        if (pos != -1) {
            ((LinearLayoutManager)mListRv.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        }
        // The tip is placed the width of its first child before y; for example, y = 300 with an
        // 80-pixel child gives 220.
        mTipQsbtv.setText(letter, position,
                y - mTipQsbtv.getChildAt(0).getWidth());
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // INVISIBLE hides the tip but keeps its layout space.
        mTipQsbtv.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshSrl.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshSrl.setRefreshing(refreshing);
    }

    public void setNoContactsTip(String tip) {
        mNoContactsTipTv.setText(tip);
    }

    /**
     * A null list is ignored; otherwise the adapter takes the list, and notifyDataSetChanged
     * redraws every row and so also refreshes the headers.
     */
    public void setContacts(List<Contacts> contacts) {
        if (contacts != null) {
            adapter.setContacts(contacts);
            adapter.notifyDataSetChanged();
        }
    }

    protected boolean isViewDestroyed() {
        return viewDestroyed;
    }

}
