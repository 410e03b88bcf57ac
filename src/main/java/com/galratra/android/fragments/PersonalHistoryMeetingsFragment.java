/*
 * Shows a user's past meetings in a RecyclerView with sticky date headers, pull-to-refresh, and an
 * upward-swipe footer that asks for more. Refresh and load-more both go through MeetingManager
 * with the single meetingCallback. On status 0 or -1, the result becomes fetchedMeetings.
 * notifyMeetingChanges then reports row ranges against the old list, and the adapter receives a
 * copy. The fragment observes MeetingManager only between onResume and onPause, and any meeting
 * update or change reloads the list. A date-change broadcast redraws headers, and clicks are
 * forwarded as messages to a Handler that the host must supply through setHandler first.
 */
package com.galratra.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TextUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PersonalHistoryMeetingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MeetingManager.MeetingObserver {

    private View rootView;

    private RecyclerView meetingList;

    private TextView noMeetingTip;

    private TextView scheduleButton;

    private RelativeLayout noMeetingLayout;

    private SwipeRefreshLayout refreshLayout;

    private MeetingAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * The list currently shown; it is replaced by a new copy each time a result is applied, and
     * the adapter keeps its own copy as well.
     */
    private List<MRMeeting> meetings;

    /**
     * Last list delivered to meetingCallback; it is compared with meetings before it replaces
     * them.
     */
    private List<MRMeeting> fetchedMeetings;

    /**
     * Null until setHandler is called, so the schedule button and row clicks need a handler set
     * before the user can tap them.
     */
    private Handler handler;

    /**
     * Stored by setPendingRefresh and read only there.
     */
    private boolean pendingRefresh;

    /**
     * When true, notifyMeetingChanges skips the prefix comparison, so every old row is reported as
     * changed; it is cleared after each applied result.
     */
    private boolean needsFullRefresh;

    private StickyRecyclerHeadersDecoration stickyHeaderDecor;

    private BroadcastReceiver dateChangeReceiver;

    /**
     * Shared by refresh and load-more, so both kinds of result follow the same path and replace
     * the whole list.
     */
    private ResultCallback<List<MRMeeting>> meetingCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which hands meetings to the adapter.
        initData();
    }

    private void initData() {
        meetings = new ArrayList<>();
        meetingCallback = new ResultCallback<List<MRMeeting>>() {
            @Override
            public void onResult(int taskStatus, List<MRMeeting> result) {
                // Results that arrive after the fragment is detached are dropped.
                if (isDetached()) return;
                // Statuses 0 and -1 carry a list to show; any other status only stops the spinner
                // and hides the footer.
                switch (taskStatus) {
                    case 0:
                    case -1:
                        fetchedMeetings = result;
                        applyFetchedMeetings();
                        updateRefreshState();
                        break;
                    default:
                        updateRefreshState();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal_meeting, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        noMeetingTip = (TextView) rootView.findViewById(R.id.tv_nomeetingtip);
        noMeetingTip.setText(getString(R.string.EZ00802));
        scheduleButton = (TextView) rootView.findViewById(R.id.tv_schedule_meeting);
        scheduleButton.setText(R.string.EZ00111);
        scheduleButton.setOnClickListener(this);
        // Looked up before setupRecyclerView because the adapter uses it as its empty view.
        noMeetingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_nomeeting);
        setupRecyclerView();
        // Registered with the view and unregistered in onDestroyView, so the receiver lives
        // exactly as long as the view.
        registerDateReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterDateReceiver();
        super.onDestroyView();
    }

    private void setupRecyclerView() {
        if (rootView == null) {
            return;
        }
        adapter = new MeetingAdapter();
        adapter.setEmptyView(noMeetingLayout);
        // The adapter starts with the current list, empty on first creation, which makes the empty
        // layout visible.
        adapter.setMeetings(meetings, false);
        meetingList = (RecyclerView) rootView.findViewById(R.id.rv_meetingList);
        layoutManager = new LinearLayoutManager(getContext());
        meetingList.setAdapter(adapter);
        meetingList.setLayoutManager(layoutManager);
        meetingList.setItemAnimator(new DefaultItemAnimator());
        // Removing the previous decoration when the view is rebuilt keeps headers from being drawn
        // twice.
        if (stickyHeaderDecor != null) {
            meetingList.removeItemDecoration(stickyHeaderDecor);
        }
        stickyHeaderDecor = new StickyRecyclerHeadersDecoration(adapter);
        meetingList.addItemDecoration(stickyHeaderDecor);
        // The touch listener drives load-more: a move sets loadingMore and may show the footer,
        // and the next down or up decides whether to fetch.
        meetingList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // The next page is requested only when the last position (the footer) is
                        // visible, the footer is shown, and a move set loadingMore; loadingMore is
                        // cleared either way.
                        if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                                && adapter.isFooterShown() && adapter.isLoadingMore()) {
                            loadMoreMeetings();
                        }
                        adapter.setLoadingMore(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Upward swipe near the end of the list shows the loading footer
                        if (event.getHistorySize() > 0 && event.getY() - event.getHistoricalY(0) < -10) {
                            adapter.setLoadingMore(true);
                            // For example, a first historical y of 500 and a current y of 480 give
                            // -20, which counts as an upward swipe; the footer is then inserted
                            // once, when the last row is visible.
                            if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                                    && !adapter.isFooterShown()) {
                                adapter.setFooterShown(true);
                            }
                        }
                        break;
                }
                // Returning false leaves scrolling to the RecyclerView.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        // Set before onRefresh so the first result after resuming redraws every row.
        needsFullRefresh = true;
        MeetingManager.getInstance().addObserver(this);
        onRefresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        MeetingManager.getInstance().removeObserver(this);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        MeetingManager.getInstance().loadHistoryMeetings(meetingCallback);
    }

    public void loadMoreMeetings(){
        // The result is handled by the same callback, so the shown list becomes exactly the list
        // the callback delivers.
        MeetingManager.getInstance().loadMoreHistoryMeetings(meetingCallback);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_schedule_meeting:
                sendScheduleMessage();
                break;
            default:
                break;
        }
    }

    //=================================================<< Business
    private void applyFetchedMeetings() {
        // Must run before meetings is replaced, because it compares the old list with the fetched
        // one while the adapter still holds the old rows.
        notifyMeetingChanges();
        // A copy keeps later changes to the delivered list out of meetings.
        meetings = new ArrayList<>(fetchedMeetings);
        // The refresh flag is false because the range notifications were already issued.
        adapter.setMeetings(meetings, false);
        // The decoration caches header views, so they are invalidated to recompute the date
        // sections.
        stickyHeaderDecor.invalidateHeaders();
        updateRefreshState();
    }

    private void notifyMeetingChanges() {
        int changedSize;
        // When the fetched list is shorter, rows from its size up to the old size are reported as
        // removed and the rest as changed; otherwise the old rows from the first difference on are
        // reported as changed and the rows past them as inserted.
        boolean removed = fetchedMeetings.size() < meetings.size();
        if (removed) {
            changedSize = fetchedMeetings.size();
        } else {
            changedSize = meetings.size();
        }
        // Example without a full refresh: old 5 and new 3 with the first two equal gives
        // changedSize 3 and positionStart 2, then changed(2,1) and removed(3,2). Old 3 and new 5
        // with all equal gives changed(3,0) and inserted(3,2).
        int positionStart = 0;
        if (!needsFullRefresh) {
            while (positionStart < changedSize) {
                if (!fetchedMeetings.get(positionStart).isSame(meetings.get(positionStart))) {
                    break;
                }
                positionStart++;
            }
        }
        needsFullRefresh = false;
        if (removed) {
            // An empty result reports no changed range; all old rows are removed.
            if (fetchedMeetings.size() > 0) {
                adapter.notifyItemRangeChanged(positionStart, fetchedMeetings.size() - positionStart);
            }
            adapter.notifyItemRangeRemoved(fetchedMeetings.size(), meetings.size() - fetchedMeetings.size());
        } else {
            adapter.notifyItemRangeChanged(positionStart, meetings.size() - positionStart);
            // Equal sizes make this an insert of zero rows.
            adapter.notifyItemRangeInserted(meetings.size(), fetchedMeetings.size() - meetings.size());
        }
    }

    private void updateRefreshState() {
        // refreshLayout and adapter are null until onCreateView runs, and setPendingRefresh may
        // call this earlier.
        if (refreshLayout != null
                && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (adapter != null && adapter.isFooterShown()) {
            // Hiding the footer after each result lets the next swipe show it again.
            adapter.setFooterShown(false);
        }
    }
    //=================================================<< Interaction
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void sendScheduleMessage() {
        // The host receives what 0 for the schedule button and what 2, carrying the meeting in
        // obj, for a row tap.
        handler.sendEmptyMessage(0);
    }

    private void sendMeetingSelected(MRMeeting meeting) {
        // Message.obtain takes a message from the system pool instead of allocating one.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = meeting;
        handler.sendMessage(message);
    }

    public void reloadIfResumed() {
        // When the fragment is not resumed, nothing happens; onResume later performs its own full
        // refresh.
        if (isResumed()) {
            needsFullRefresh = true;
            onRefresh();
        }
    }

    public void onDateChanged() {
        // Header text is rebuilt from end times on each bind, so invalidating the headers and all
        // rows re-evaluates the labels after the day rolls over.
        if (!isDetached()) {
            if (stickyHeaderDecor != null) {
                stickyHeaderDecor.invalidateHeaders();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void registerDateReceiver() {
        dateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDateChanged();
                LogUtil.logDebug("PersonalHistoryMeetingsFragment", "registerDateChangeReceiver-onReceive");
            }
        };
        // Listens for the system ACTION_DATE_CHANGED broadcast on the fragment's context.
        getContext().registerReceiver(dateChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    public void unregisterDateReceiver() {
        // Guards against onDestroyView running without a prior registration.
        if (dateChangeReceiver != null) {
            getContext().unregisterReceiver(dateChangeReceiver);
        }
    }
    //=================================================<< Others
    @Override
    public void onMeetingUpdated(MRMeeting meeting) {
        // Any update to a meeting reloads the whole list rather than patching one row.
        onRefresh();
    }

    /**
     * Invitee changes do not affect this list.
     */
    @Override
    public void onInvitersUpdated(MRMeeting meeting, List<MRPerson> invitees) {

    }

    @Override
    public void onMeetingChanged(MRMeeting meeting) {
        onRefresh();
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
        updateRefreshState();
        // Passing true also reloads; passing false only stops the spinner and hides the footer.
        if (this.pendingRefresh) {
            onRefresh();
        }
    }

    /**
     * Rows are the meetings plus an optional footer (type 1 for a meeting, type 2 for the footer);
     * as a sticky-header adapter, it groups rows by the local day of each meeting's end time.
     */
    private class MeetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        private List<MRMeeting> meetings;

        private boolean footerShown;

        private boolean loadingMore;

        private View emptyView;

        private DateFormat dateFormat;

        public MeetingAdapter() {
            // The short-time format is fetched once and reused for every row.
            dateFormat = DateFormatManager.getInstance().getShortTime();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup layout;
            // Type 1 gets the meeting layout; any other type gets the footer layout.
            if (viewType == 1) {
                layout = (ViewGroup) inflater.inflate(R.layout.item_history_meetinglist, parent, false);
            } else {
                layout = (ViewGroup) inflater.inflate(R.layout.item_meetinglist_footer, parent, false);
            }
            return new RecyclerView.ViewHolder(layout) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The footer position has no data to bind.
            if (position < meetings.size()) {
                TextView tvShortTime = (TextView) holder.itemView.findViewById(R.id.tv_meeting_name);
                TextView tvTime = (TextView) holder.itemView.findViewById(R.id.tv_meeting_time);
                TextView tvDurationTime = (TextView) holder.itemView.findViewById(R.id.tv_meeting_host);
                TextView tvNameDescription = (TextView) holder.itemView.findViewById(R.id.tv_meeting_days);
                View vLine = holder.itemView.findViewById(R.id.v_line);
                MRMeeting mrMeeting = meetings.get(position);
                tvShortTime.setText(mrMeeting.getRoomName());
                tvNameDescription.setVisibility(View.GONE);
                tvTime.setText(dateFormat.format(mrMeeting.getRealStartTime()));
                tvDurationTime.setText(mrMeeting.getOwnerDisplayName());
                // The listener captures the bind-time position and reads the meeting from the list
                // at click time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMeetingSelected(meetings.get(position));
                    }
                });
                // The divider shows only when the next row is in the same date section; INVISIBLE
                // keeps its space at the end of a section.
                if (position + 1 < meetings.size() && getHeaderId(position) == getHeaderId(position + 1)) {
                    vLine.setVisibility(View.VISIBLE);
                } else {
                    vLine.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Header id: one section per end date of the meeting
        @Override
        public long getHeaderId(int position) {
            // Date's getters use the default time zone, with the year offset by 1900 and a 0-based
            // month. A year value y, month m and day d give (y*100+m)*100+d, so meetings ending on
            // the same day share an id; the footer or a null meeting gives -1.
            return position < meetings.size() && meetings.get(position) != null ?
                    (new Date(meetings.get(position).getRealEndTime()).getYear() * 100 + new Date(meetings.get(position).getRealEndTime()).getMonth()) * 100 + new Date(meetings.get(position).getRealEndTime()).getDate() :
                    -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_history_meetinglist_decor, parent, false);
            return new RecyclerView.ViewHolder(layout) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < meetings.size()) {
                MRMeeting mrMeeting = meetings.get(position);
                if (mrMeeting != null) {
                    TextView dateRemark = (TextView) holder.itemView.findViewById(R.id.personal_dateremark);
                    // The label is built from the end time in the default time zone, the same
                    // basis as getHeaderId.
                    dateRemark.setText(TextUtil.formatTimeLabel(getContext(), mrMeeting.getRealEndTime(), TimeZone.getDefault()));
                }
            }
        }

        @Override
        public int getItemCount() {
            // The footer, when shown, adds one position after the meetings.
            int itemCount = meetings.size();
            if (footerShown) {
                itemCount++;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the meetings is the footer.
            return position < meetings.size() ? 1 : 2;
        }

        public boolean isFooterShown() {
            return footerShown;
        }

        public void setFooterShown(boolean footerShown) {
            this.footerShown = footerShown;
            if (this.footerShown) {
                // After showing the footer, the count includes it, so it is inserted at the last
                // index. After hiding it, the count excludes it, so the count equals the footer's
                // old position.
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }

        public void setMeetings(List<MRMeeting> meetings, boolean refresh) {
            if (meetings == null) {
                this.meetings = new ArrayList<>();
            } else {
                // A copy keeps the fragment's later list replacement from changing the adapter's
                // rows.
                this.meetings = new ArrayList<>(meetings);
            }
            // A non-empty list hides the empty view and an empty one shows it; refresh only
            // controls the full notifyDataSetChanged.
            if (this.meetings != null && !this.meetings.isEmpty()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (refresh) {
                    notifyDataSetChanged();
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }

        public void setLoadingMore(boolean loadingMore) {
            // Set by an upward swipe, then read and cleared on the next touch down or up.
            this.loadingMore = loadingMore;
        }

        public boolean isLoadingMore() {
            return loadingMore;
        }
    }
}
