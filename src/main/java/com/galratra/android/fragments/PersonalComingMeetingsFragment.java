/*
 * Shows the signed-in user's upcoming meetings in a pull-to-refresh RecyclerView, grouped under
 * sticky day headers. Loads go through MeetingManager with mResultCallback, which stores the
 * result in pendingMeetings; applyMeetings then diffs it against the shown list, takes a copy,
 * rebinds the adapter and sets a timer for the next meeting start owned by the user. Row taps and
 * the schedule button become Messages on a Handler supplied by setHandler, with what codes 0 to 3.
 * Meeting observer callbacks are accepted only between onResume and onPause, and a date-change
 * receiver lives from onCreateView to onDestroyView.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TextUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 近期会议fragment类
 *
 */
public class PersonalComingMeetingsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MeetingManager.MeetingObserver {

    /**
     * 下拉刷新布局
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 没有会议时的提示
     */
    private TextView noMeetingTip;

    /**
     * 新建会议按钮
     */
    private TextView scheduleMeetingButton;
    /**
     * 没有会议时的布局
     */
    private RelativeLayout noMeetingLayout;
    /**
     * recycle列表
     */
    private RecyclerView recyclerView;
    /**
     * 日期栏
     */
    private StickyRecyclerHeadersDecoration itemDecoration;

    /**
     * 布局管理器
     */
    private LinearLayoutManager layoutManager;
    /**
     * 列表适配器
     */
    private MeetingListAdapter mListAdapter;
    /**
     * 用于发送会议操作消息的handler
     */
    private Handler handler;
    /**
     * 是否是第一次加载
     */
    private boolean firstLoad = true;
    /**
     * 近期会议列表
     */
    private List<MRMeeting> meetings;
    /**
     * 待定近期会议列表
     */
    private List<MRMeeting> pendingMeetings;
    /**
     * 获取会议列表的回调
     */
    private ResultCallback<List<MRMeeting>> mResultCallback;
    /**
     * 根布局
     */
    private View rootView;

    /**
     * When true, the next notifyMeetingChanges skips its comparison loop, so every shown row is
     * reported changed from index 0; the diff clears it each time, and onResume, refreshRunnable
     * and refreshIfResumed set it.
     */
    private boolean needFullRefresh;

    /**
     * Posted on handler to fire when the next meeting owned by the user starts; it re-applies the
     * last received list rather than loading a new one.
     */
    private Runnable refreshRunnable;

    /**
     * Written only by setForceReload, which uses the new value to decide whether to reload at
     * once.
     */
    private boolean forceReload;

    /**
     * Rebuilt on each onCreateView and registered for ACTION_DATE_CHANGED on the fragment's
     * context.
     */
    private BroadcastReceiver dateChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so meetings, refreshRunnable and mResultCallback exist when
        // setupRecyclerView and onResume use them.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal_meeting, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipRefresh);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        noMeetingTip = (TextView) rootView.findViewById(R.id.tv_nomeetingtip);
        noMeetingTip.setText(getString(R.string.EZ00825));
        scheduleMeetingButton = (TextView) rootView.findViewById(R.id.tv_schedule_meeting);
        scheduleMeetingButton.setOnClickListener(this);
        noMeetingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_nomeeting);
        // Needs rootView and noMeetingLayout already assigned, because the adapter gets
        // noMeetingLayout as its empty view.
        setupRecyclerView();
        // Paired with the unregister in onDestroyView, so the receiver is active only while this
        // view exists.
        registerDateChangeReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterDateChangeReceiver();
        super.onDestroyView();
    }

    private void setupRecyclerView() {
        if (rootView == null) {
            return;
        }
        mListAdapter = new MeetingListAdapter();
        // Set before setMeetings so that an empty starting list already shows the no-meeting
        // layout.
        mListAdapter.setEmptyView(noMeetingLayout);
        // No notify here because the adapter is not yet attached to the list.
        mListAdapter.setMeetings(meetings, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_meetingList);
        recyclerView.setAdapter(mListAdapter);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // When the view is rebuilt, the field still holds the decoration from the earlier view; it
        // is replaced by one bound to the new adapter.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new StickyRecyclerHeadersDecoration(mListAdapter);
        recyclerView.addItemDecoration(itemDecoration);
        // Fakes a "loading more" footer: an upward drag at the end of the list shows it, and the
        // next down or up event hides it again and clears loadingMore. It returns false, so the
        // RecyclerView still scrolls as usual.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //触摸事件
                    case MotionEvent.ACTION_UP:
                    //放开点击事件
                    {
                        // Hides only when the end is in view, the footer is there and a drag set
                        // loadingMore; loadingMore is then cleared in every case.
                        if (layoutManager.findLastVisibleItemPosition()
                                >= mListAdapter.getItemCount() - 1 && mListAdapter.isFooterShown()
                                && mListAdapter.isLoadingMore()) {
                            hideLoadingFooter();
                        }
                        mListAdapter.setLoadingMore(false);
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {

                        int historySize = event.getHistorySize();
                        if (historySize > 0) {
                            float y = event.getY();
                            float last = event.getHistoricalY(0);
                            // Compares the current y with the oldest batched sample; for example
                            // 300 against 315 gives -15, a finger moving up by more than 10 px,
                            // i.e. dragging toward the list end.
                            if (y - last < -10) {
                                mListAdapter.setLoadingMore(true);
                                // The footer is added as one extra row after the last meeting, and
                                // only if it is not already shown.
                                if (layoutManager.findLastVisibleItemPosition()
                                        >= mListAdapter.getItemCount() - 1 && !mListAdapter.isFooterShown()) {
                                    mListAdapter.setFooterShown(true);
                                }
                            }
                        }
                    }
                    break;
                }
                return false;
            }

        });
    }

    @Override
    public void onResume() {
        // Forces the first result after resuming to rebind every row, not just the ones that
        // differ.
        needFullRefresh = true;
        onRefresh();
        // Registered after the load starts; onPause removes it, so observer reloads happen only
        // while resumed.
        MeetingManager.getInstance().addObserver(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MeetingManager.getInstance().removeObserver(this);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // firstLoad is true only for the first call in this fragment's lifetime, so only that load
        // passes fromNet true.
        loadMeetings(firstLoad);
        firstLoad = false;
    }

    private void hideLoadingFooter() {
        mListAdapter.setFooterShown(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks the host to open scheduling via an empty message with what 3.
            case R.id.tv_schedule_meeting: {
                sendScheduleMessage();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        meetings = new ArrayList<>();

        // Time-based row state, such as the owner's operate button appearing after the start time
        // passes, is re-evaluated by a full rebind with no fresh load.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                needFullRefresh = true;
                applyMeetings();
            }
        };

        mResultCallback = new ResultCallback<List<MRMeeting>>() {

            @Override
            public void onResult(int errCode, List<MRMeeting> result) {
                // Results that arrive after the fragment is detached are dropped.
                if (isDetached()) {
                    return;
                }
                switch (errCode) {
                    // Codes -1 and 0 are both treated as usable data; any other code only stops
                    // the spinner and footer.
                    case -1:
                    case 0: {
                        // Must be stored before applyMeetings, which diffs this list against
                        // meetings.
                        pendingMeetings = result;
                        applyMeetings();
                        updateRefreshState();
                    }
                    break;
                    default: {
                        updateRefreshState();
                    }
                    break;
                }
            }
        };
    }

    private void loadMeetings(boolean fromNet) {
        // fromNet is passed through unchanged; observer callbacks always pass false.
        MeetingManager.getInstance().loadOngoingMeetings(mResultCallback, fromNet);
    }

    /**
     * Diffs the pending list against the displayed one: finds the first index whose meeting is not
     * isSame, then notifies changed from there and removed or inserted for any tail. Example: 5
     * shown, 3 pending, first difference at 1 gives changed(1, 2) and removed(3, 2).
     */
    private void notifyMeetingChanges() {
        // Deciding growth or shrink first picks the overlap length, for example 2 shown and 4
        // pending gives sameLength 2, changed(i, 2 - i) and inserted(2, 2).
        boolean deleteItems = pendingMeetings.size() < meetings.size();
        int sameLength = deleteItems ? pendingMeetings.size() : meetings.size();

        int i = 0;
        if (!needFullRefresh) {
            for (; i < sameLength; i++) {
                if (!pendingMeetings.get(i).isSame(meetings.get(i))) {
                    break;
                }
            }
        }
        needFullRefresh = false;

        if (deleteItems) {
            // With an empty new list, only the removal of every old row is reported.
            if (pendingMeetings.size() > 0) {
                mListAdapter.notifyItemRangeChanged(i, pendingMeetings.size() - i);
            }
            mListAdapter.notifyItemRangeRemoved(pendingMeetings.size(),
                    meetings.size() - pendingMeetings.size());
        } else {
            mListAdapter.notifyItemRangeChanged(i, meetings.size() - i);
            mListAdapter.notifyItemRangeInserted(meetings.size(), pendingMeetings.size() - meetings.size());
        }
    }

    /**
     * 设置接收会议操作消息的handler
     *
     * @param handler 接收消息的handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void applyMeetings() {
        // The diff must run while meetings still holds the old list, because it compares old and
        // new rows by index.
        notifyMeetingChanges();
        // Holds its own copy, so the next diff compares against exactly what was shown.
        meetings = new ArrayList<>(pendingMeetings);
        // false because the range notifications were already sent above.
        mListAdapter.setMeetings(meetings, false);
        // The decoration caches header views; without invalidating, day labels would stay stale
        // after a list change.
        itemDecoration.invalidateHeaders();
        updateRefreshState();
        scheduleNextRefresh();
    }

    private void scheduleNextRefresh() {
        // Only meetings owned by the signed-in user count. Example: now 1000 and starts 900, 1600,
        // 1300 give diffs -100, 600, 300, so the runnable is posted for 300 ms.
        long owner = UserAccountManager.getInstance().getLastLoginUserId();

        // -1 marks "none found yet"; meetings that already started (diff at or below 0) are
        // skipped.
        long closestDiff = -1;
        long now = new Date().getTime();
        for (MRMeeting meeting : meetings) {
            if (meeting.getOwner() != owner) {
                continue;
            }
            long startTime = meeting.getHopeStartTime();
            long diff = startTime - now;
            if (diff > 0 && (diff < closestDiff || closestDiff == -1)) {
                closestDiff = diff;
            }
        }
        // A runnable already pending is removed first, so at most one is queued; with no future
        // owned meeting, nothing new is posted and any earlier posting stays.
        if (closestDiff > 0 && refreshRunnable != null && handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, closestDiff);
        }
    }

    private void updateRefreshState() {
        // Called after every result, so the pull spinner and the drag footer both end when a load
        // finishes.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (mListAdapter != null && mListAdapter.isFooterShown()) {
            mListAdapter.setFooterShown(false);
        }
    }

    /**
     * Messages to the host carry the meeting in obj: what 0 for the owner's operate button, 1 for
     * a guest's, 2 for a row tap. Nothing is sent while no handler is set.
     */
    private void notifyOwnerAction(MRMeeting meeting) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = meeting;
            handler.sendMessage(msg);
        }
    }

    private void notifyGuestAction(MRMeeting meeting) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = meeting;
            handler.sendMessage(msg);
        }
    }

    private void notifyMeetingClicked(MRMeeting meeting) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = meeting;
            handler.sendMessage(msg);
        }
    }


    private void sendScheduleMessage() {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Keeps its own copy of the meetings, plus an optional footer row after them. View type 1 is a
     * meeting row and 2 is the footer; header ids group rows by day for the sticky decoration.
     */
    private class MeetingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        private List<MRMeeting> items;
        private View emptyView;
        private boolean footerShown;
        private boolean loadingMore;
        /**
         * Short time format, fetched once when the adapter is created.
         */
        private DateFormat dateFormat = DateFormatManager.getInstance().getShortTime();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view;
            if (viewType == 1) {
                view = (ViewGroup) inflater.inflate(
                        R.layout.item_coming_meetinglist, parent,
                        false);
            }else {
                view = (ViewGroup) inflater.inflate(
                        R.layout.item_meetinglist_footer, parent,
                        false);
            }
            // Empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The footer position equals items.size() and has nothing to bind.
            if (position < items.size()) {
                TextView meetingName = (TextView) holder.itemView.findViewById(R.id.tv_meeting_name);
                TextView meetingTime = (TextView) holder.itemView.findViewById(R.id.tv_meeting_time);
                TextView meetingSubject = (TextView) holder.itemView.findViewById(R.id.tv_meeting_subject);
                TextView meetingHost = (TextView) holder.itemView.findViewById(R.id.tv_meeting_host);
                TextView meetingOperate = (TextView) holder.itemView.findViewById(R.id.meeting_operate);
                TextView meetingDays = (TextView) holder.itemView.findViewById(R.id.tv_meeting_days);
                LinearLayout meetingOperateLayout = (LinearLayout) holder.itemView.findViewById(R.id.layout_meeting_operate);

                MRMeeting meeting = items.get(position);
                meetingName.setText(meeting.getRoomName());
                // Running meetings show their real start time; others show the planned one. The
                // days text is hidden in every case.
                if (meeting.isProcessing()) {
                    meetingDays.setVisibility(View.GONE);
                    meetingTime.setText(dateFormat.format(meeting.getRealStartTime()));
                } else {
                    meetingTime.setText(dateFormat.format(meeting.getHopeStartTime()));
                }
                meetingDays.setVisibility(View.GONE);
                meetingSubject.setText(meeting.getRoomDesc());
                meetingHost.setText(meeting.getOwnerDisplayName());
                long userId = UserAccountManager.getInstance().getLastLoginUserId();
                boolean owner = meeting.getOwner() == userId;
                // The owner sees the operate button once the planned start has passed or the
                // meeting is running; a guest sees it only while it runs.
                if (owner) {
                    if (System.currentTimeMillis() > meeting.getHopeStartTime() || meeting.isProcessing()) {
                        meetingOperate.setText(getString(R.string.EZ00114));
                        meetingOperateLayout.setVisibility(View.VISIBLE);
                    } else {
                        meetingOperateLayout.setVisibility(View.GONE);
                    }

                } else {
                    if (meeting.isProcessing()) {
                        meetingOperate.setText(getString(R.string.EZ00492));
                        meetingOperateLayout.setVisibility(View.VISIBLE);
                    } else {
                        meetingOperateLayout.setVisibility(View.GONE);
                    }
                }

                // The listeners capture the bind-time position and re-check it against items on
                // click, since the list can shrink before the row is rebound.
                final boolean owner2 = owner;
                meetingOperateLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (position < items.size()) {
                            if (owner2) {
                                notifyOwnerAction(items.get(position));
                            } else {
                                notifyGuestAction(items.get(position));
                            }
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (position < items.size()) {
                            notifyMeetingClicked(items.get(position));
                        }
                    }
                });
            }
        }

        @Override
        public long getHeaderId(int position) {
            // -1 for the footer or a null entry, 0 for every running meeting so they share one
            // header, otherwise a day key from local-time Date fields: year offset 120, month
            // index 11, day 31 give (12000 + 11) * 100 + 31 = 1201131.
            long headerId = -1;
            if (position < items.size() && items.get(position) != null) {
                if (items.get(position).isProcessing()) {
                    headerId = 0;
                } else {
                    Date date = new Date(items.get(position).getHopeStartTime());
                    headerId = ((date.getYear() * 100) + date.getMonth()) * 100
                            + date.getDate();
                }
            }

            return headerId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup topView = (ViewGroup) inflater.inflate(
                    R.layout.item_coming_meetinglist_decor,
                    parent, false);
            return new RecyclerView.ViewHolder(topView) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (position < items.size()) {
                MRMeeting meeting = items.get(position);

                if (meeting != null) {
                    TextView dateRemark = (TextView) viewHolder.itemView.findViewById(R.id.personal_dateremark);
                    String label;
                    // The red colour is set only on this branch; other labels keep whatever colour
                    // the header view already has.
                    if (meeting.isProcessing()) {
                        label = getString(R.string.EZ00804);
                        dateRemark.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        Context context = getContext();
                        // The label is made by TextUtil.formatTimeLabel in the device's default
                        // time zone.
                        label = TextUtil.formatTimeLabel(context, meeting.getHopeStartTime(), TimeZone.getDefault());
                    }
                    dateRemark.setText(label);
                }
            }
        }

        @Override
        public int getItemCount() {
            int count = items.size();
            // The footer adds one row when shown.
            return  count + (footerShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position < items.size() ? 1 : 2;
        }

        /**
         * A null list becomes an empty one; the empty view is shown or hidden to match. A full
         * rebind happens only when notify is true and the list is non-empty.
         */
        public void setMeetings(List<MRMeeting> meetings, boolean notify) {
            if (meetings == null) {
                items = new ArrayList<>();
            } else {
                items = new ArrayList<>(meetings);
            }
            if (items == null || items.isEmpty()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (notify) {
                    notifyDataSetChanged();
                }
            }
        }

        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }

        public boolean isFooterShown() {
            return footerShown;
        }

        /**
         * The flag is set first, so getItemCount already reflects the new state. With 4 meetings,
         * showing gives count 5 and inserts at 4; hiding gives count 4 and removes at 4, the old
         * footer slot.
         */
        public void setFooterShown(boolean footerShown) {
            this.footerShown = footerShown;
            if (footerShown) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }

        public void setLoadingMore(boolean loadingMore) {
            this.loadingMore = loadingMore;
        }

        public boolean isLoadingMore() {
            return loadingMore;
        }

    }

    /**
     * Does nothing unless resumed; otherwise it reloads with a full rebind, like onResume.
     */
    public void refreshIfResumed() {
        if (isResumed()) {
            needFullRefresh = true;
            onRefresh();
        }
    }

    /**
     * 刷新列表，detached状态下不处理
     */
    public void refreshAdapter() {
        // Rebinds all rows and headers without reloading, so time-relative labels are recomputed.
        if (isDetached()) {
            return;
        }
        if (itemDecoration != null) {
            itemDecoration.invalidateHeaders();
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    public void registerDateChangeReceiver() {
        // Fires when the device date changes, so day labels relative to today, and the processing
        // header, are rebuilt.
        dateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAdapter();
                LogUtil.logDebug("PersonalComingMeetingsFragment", "registerDateChangeReceiver-onReceive");
            }
        };
        getContext().registerReceiver(dateChangeReceiver, new IntentFilter(android.content.Intent.ACTION_DATE_CHANGED));
    }

    public void unregisterDateChangeReceiver(){
        // Only a receiver that was actually created is unregistered.
        if(dateChangeReceiver != null) {
            getContext().unregisterReceiver(dateChangeReceiver);
        }
    }

    @Override
    public void onMeetingUpdated(MRMeeting updatedMeeting) {
        // Any change reported by MeetingManager triggers a reload with fromNet false.
        loadMeetings(false);
    }

    @Override
    public void onInvitersUpdated(MRMeeting updatedMeeting, List<MRPerson> inviters) {
        loadMeetings(false);
    }

    @Override
    public void onMeetingChanged(MRMeeting mMRMeetingInfo) {
        loadMeetings(false);
    }

    /**
     * Stops the spinner and footer first; a true value also starts a reload through onRefresh.
     */
    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
        updateRefreshState();
        if (this.forceReload) {
            onRefresh();
        }
    }
}
