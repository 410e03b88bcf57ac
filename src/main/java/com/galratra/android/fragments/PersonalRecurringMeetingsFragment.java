/*
 * Shows a pull-to-refresh list of meetings, each row with its name, description, number,
 * recurrence text and start time, plus an optional footer row. The list is reloaded through the
 * MeetingManager singleton on resume, on a pull gesture, on meeting update and change callbacks
 * while resumed, and when auto refresh is switched on. One shared callback receives each result,
 * compares it with the shown list to send item-level notifications to the inner adapter, then
 * clears the refresh spinner and footer. Taps on a row or on the schedule button are passed on as
 * messages to a Handler supplied through setHandler.
 */
package com.galratra.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.span.DateFormatManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonalRecurringMeetingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, MeetingManager.MeetingObserver {
    
    /**
     * The list currently shown; notifyChanges compares against it, so it must still hold the old
     * contents until that comparison has run.
     */
    private List<MRMeeting> meetings;
    
    /**
     * The latest result from the load callback, held only until applyNewMeetings has compared it
     * and copied it into meetings.
     */
    private List<MRMeeting> newMeetings;
    
    private ResultCallback<List<MRMeeting>> meetingsCallback;
    
    private boolean autoRefresh;
    
    /**
     * When true, the next notifyChanges skips the comparison and marks everything from position 0
     * as changed; the flag is cleared after that one use.
     */
    private boolean skipDiff;
    
    private SwipeRefreshLayout refreshLayout;
    
    private RecyclerView recyclerView;
    
    private MeetingAdapter adapter;
    
    private RelativeLayout noMeetingLayout;
    
    private TextView scheduleButton;
    
    private TextView noMeetingText;
    
    private LinearLayoutManager layoutManager;
    
    private Handler handler;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initCallback();
    }
    
    /**
     * Codes -1 and 0 store and apply the result and then fall through to the default branch, so
     * every result code ends by clearing the spinner and footer. Other codes leave the shown list
     * as it is.
     */
    private void initCallback() {
        meetings = new ArrayList<>();
        meetingsCallback = new ResultCallback<List<MRMeeting>>() {
            
            @Override
            public void onResult(int code, List<MRMeeting> result) {
                switch (code) {
                    case -1:
                    case 0:
                        newMeetings = result;
                        applyNewMeetings();
                    default:
                        resetRefreshState();
                        break;
                }
            }
        };
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_meeting, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        
        noMeetingText = (TextView) view.findViewById(R.id.tv_nomeetingtip);
        noMeetingText.setText(getString(R.string.EZ00914));
        scheduleButton = (TextView) view.findViewById(R.id.tv_schedule_meeting);
        scheduleButton.setText(R.string.EZ00110);
        scheduleButton.setOnClickListener(this);
        // The schedule button starts hidden; nothing else in this class makes it visible again.
        scheduleButton.setVisibility(View.GONE);
        noMeetingLayout = (RelativeLayout) view.findViewById(R.id.layout_nomeeting);
        adapter = new MeetingAdapter();
        // The adapter shows this layout whenever it is given an empty meeting list, and hides it
        // otherwise.
        adapter.setEmptyView(noMeetingLayout);
        
        adapter.setMeetings(meetings, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_meetingList);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // On touch down or up, the footer is hidden only if it is showing, an
                        // upward swipe was seen, and the last visible item has reached the last
                        // adapter position; the swipe flag is then cleared.
                        if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                                && adapter.isFooterVisible() && adapter.isSwipingUp()) {
                            hideFooter();
                        }
                        adapter.setSwipingUp(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int historySize = event.getHistorySize();
                        // A move counts as an upward swipe when the current Y is more than 10
                        // pixels above the oldest batched sample of this event. For example, a
                        // move from 300 to 285 gives -15. With no batched samples, the move is
                        // ignored.
                        if (historySize > 0 && event.getY() - event.getHistoricalY(0) < -10) {
                            adapter.setSwipingUp(true);
                            // The footer is added only when the end of the list is already on
                            // screen. This check stops a second footer row from being inserted
                            // during the same swipe.
                            if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                                    && !adapter.isFooterVisible()) {
                                adapter.setFooterVisible(true);
                            }
                        }
                }
                // Returning false leaves the event to the RecyclerView, so normal scrolling still
                // happens.
                return false;
            }
        });
        
        return view;
    }
    
    @Override
    public void onResume() {
        // A load is started on every resume, so the list catches up with changes made while the
        // fragment was paused. The observer is registered only between onResume and onPause.
        onRefresh();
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
        // All loads share one callback, so every load ends in applyNewMeetings and
        // resetRefreshState.
        MeetingManager.getInstance().loadScheduledMeetings(meetingsCallback, true);
    }
    
    /**
     * 隐藏底部刷新UI
     */
    public void hideFooter() {
        adapter.setFooterVisible(false);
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
    
    private void applyNewMeetings() {
        // Before onCreateView there is no adapter yet; onResume loads the list again once it exists.
        if (adapter == null) return;
        notifyChanges();
        meetings = new ArrayList<>(newMeetings);
        adapter.setMeetings(meetings, false);
    }
    
    // Notifies the adapter from the first position where the old and new lists differ
    private void notifyChanges() {
        // start is the first index where isSame fails, or the shorter length if all shared items
        // match. Example: with 5 old and 3 new items that first differ at index 1, this sends
        // changed(1, 2) and then removed(3, 2). With 3 old and 5 new items that all match, it
        // sends changed(3, 0) and then inserted(3, 2).
        int start = 0;
        boolean itemRemoved = newMeetings.size() < meetings.size();
        int count = itemRemoved ? newMeetings.size() : meetings.size();
        if (!skipDiff) {
            for (start = 0; start < count; start++) {
                if (!newMeetings.get(start).isSame(meetings.get(start))) {
                    break;
                }
            }
        }
        skipDiff = false;
        if (itemRemoved) {
            // When the new list is empty, no range-changed call is sent, and all old positions are
            // reported as removed from 0.
            if (newMeetings.size() > 0) {
                adapter.notifyItemRangeChanged(start, newMeetings.size() - start);
            }
            adapter.notifyItemRangeRemoved(newMeetings.size(), meetings.size() - newMeetings.size());
        } else {
            adapter.notifyItemRangeChanged(start, meetings.size() - start);
            adapter.notifyItemRangeInserted(meetings.size(), newMeetings.size() - meetings.size());
        }
    }
    
    /**
     * Both views are null-checked because a result can arrive before onCreateView or after the
     * views are gone.
     */
    private void resetRefreshState() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (adapter != null && adapter.isFooterVisible()) {
            adapter.setFooterVisible(false);
        }
    }
    
    /**
     * This must be called before any row or the schedule button is tapped, since the send methods
     * use the handler without a null check.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void sendScheduleMessage() {
        // Sends an empty message with what 3 for the owner of the handler to act on.
        this.handler.sendEmptyMessage(3);
    }
    
    private void sendMeetingMessage(MRMeeting meeting) {
        // Sends what 2 and arg1 1, with the tapped meeting as obj.
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = 1;
        message.obj = meeting;
        this.handler.sendMessage(message);
    }
    
    @Override
    public void onInvitersUpdated(MRMeeting meeting, List<MRPerson> invites) {
        
    }
    
    @Override
    public void onMeetingUpdated(MRMeeting meeting) {
        onRefresh();
    }
    
    @Override
    public void onMeetingChanged(MRMeeting meeting) {
        onRefresh();
    }
    
    /**
     * Clears any showing spinner or footer first. When the flag is on, a reload starts at once;
     * the stored flag is not read anywhere else.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        resetRefreshState();
        if (this.autoRefresh) {
            onRefresh();
        }
    }
    
    /**
     * Meeting rows fill positions 0 to size minus 1, and the footer, when shown, takes the single
     * position after them.
     */
    private class MeetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        
        private View emptyView;
        
        /**
         * A private copy made by setMeetings, so later changes to the fragment's list do not reach
         * the adapter until setMeetings is called again.
         */
        private List<MRMeeting> meetings;
        
        private boolean footerVisible;
        
        private boolean swipingUp;
        
        /**
         * Start times are shown in the short time format from DateFormatManager, fetched once per
         * adapter instance.
         */
        private DateFormat dateFormat = DateFormatManager.getInstance().getShortTime();
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = null;
            // View type 1 comes from getItemViewType for meeting positions. Any other type
            // inflates the footer layout.
            if (viewType == 1) {
                view = (ViewGroup) inflater.inflate(R.layout.item_recurring_meetinglist, parent,
                        false);
            } else {
                view = (ViewGroup) inflater.inflate(R.layout.item_meetinglist_footer, parent,
                        false);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Footer positions are not bound, so the footer keeps its layout exactly as inflated.
            if (position < meetings.size()) {
                TextView meetingName = (TextView) holder.itemView
                        .findViewById(R.id.tv_meeting_name);
                TextView meetingTime = (TextView) holder.itemView
                        .findViewById(R.id.tv_meeting_time);
                TextView meetingDesc = (TextView) holder.itemView
                        .findViewById(R.id.tv_meeting_subject);
                TextView meetingID = (TextView) holder.itemView.findViewById(R.id.tv_meeting_id);
                TextView recurringDiscribe = (TextView) holder.itemView.findViewById(R.id.tv_recurring_discribe);
                View lineView = holder.itemView.findViewById(R.id.v_line);
                MRMeeting meeting = meetings.get(position);
                meetingName.setText(meeting.getRoomName());
                if (TextUtils.isEmpty(meeting.getRoomDesc())) {
                    meetingDesc.setVisibility(View.GONE);
                } else {
                    meetingDesc.setVisibility(View.VISIBLE);
                    meetingDesc.setText(meeting.getRoomDesc());
                }
                meetingID.setText(meeting.getRoomNumber() + "");
                // Each row's recurrence text comes from parsing the meeting's repeat rule with
                // RecurrenceManager and describing the result for the current context.
                recurringDiscribe.setText(RecurrenceManager.getInstance()
                        .parseRecurrence(meeting.getRepeatRule()).describe(getContext()));
                meetingTime.setText(dateFormat.format(meeting.getRealStartTime()));
                
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The meeting is looked up by position at tap time, from whatever list the
                        // adapter holds at that moment.
                        sendMeetingMessage(meetings.get(position));
                    }
                });
                // The divider is shown under every meeting row except the last one.
                if (position + 1 < meetings.size()) {
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    lineView.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        @Override
        public int getItemCount() {
            return meetings.size() + (footerVisible ? 1 : 0);
        }
        
        @Override
        public int getItemViewType(int position) {
            if (position < meetings.size()) {
                return 1;
            }
            return 2;
        }
        
        public boolean isFooterVisible() {
            return footerVisible;
        }
        
        /**
         * The footer position is the meeting count in both branches. With 4 meetings, showing the
         * footer makes the count 5 and inserts at 4. Hiding it makes the count 4 and removes
         * position 4.
         */
        public void setFooterVisible(boolean visible) {
            footerVisible = visible;
            if (visible) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
        
        /**
         * A null list is treated as empty. The copy is made before the empty check, so the empty
         * view follows the new contents.
         */
        public void setMeetings(List<MRMeeting> meetings, boolean force) {
            if (meetings == null) {
                this.meetings = new ArrayList<>();
            } else {
                this.meetings = new ArrayList<>(meetings);
            }
            if (this.meetings == null || this.meetings.isEmpty()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                // notifyDataSetChanged is sent only when force is true and the list is non-empty.
                // Otherwise, callers must send their own notifications, as notifyChanges does.
                if (force) {
                    notifyDataSetChanged();
                }
            }
        }
        
        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }
        
        public void setSwipingUp(boolean swipingUp) {
            this.swipingUp = swipingUp;
        }
        
        public boolean isSwipingUp() {
            return swipingUp;
        }
    }
    
}
