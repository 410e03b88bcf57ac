/*
 * Implements a search screen that switches between a list of recent keywords and a sectioned list
 * of results. Text typed into the box is stored in keyword and sent to the shared SearchManager
 * after a delay; the keyboard search action sends it at once and records it in history.
 * SearchManagerCallback stores each of the four result lists in the activity's fields, and
 * onFinishSearch switches to result mode and rebuilds SearchResultAdapter from them. That adapter
 * lays out meetings, messages, contacts and groups as consecutive sections under sticky headers,
 * each capped at five items plus a "more" row, or a single tip row when empty. onCreate must build
 * both lists before setResultMode runs, because it touches both.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.galratra.android.R;
import com.galratra.android.adapter.MsgListAdapter;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.manager.SearchManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends EZLoginUserBaseActivity {

    private static final String TAG = "SearchActivity";

    /**
     * Created in updateTimeZone and passed to every SearchManager.search call; loadStatusIcons
     * sets it to null in onDestroy.
     */
    private SearchManager.SearchCallback searchCallback;

    private EditText searchEdit;

    private LinearLayout historyLayout;

    private RecyclerView historyRecycler;

    private HistoryAdapter historyAdapter;

    private TextView cancelView;

    /**
     * Latest text of the search box, set on every edit, including text set from a history click.
     * It is null until the first edit, and it is read by the row binders for highlighting and by
     * click handlers to record history.
     */
    private String keyword;

    private RecyclerView resultRecycler;

    private SearchActivity.SearchResultAdapter resultAdapter;

    /**
     * These four lists are written only by the callbacks and read only by refreshResults. A list
     * is never reset, so a list whose callback did not fire in a search keeps its earlier value.
     */
    private List<MRMeeting> meetings;

    private List<MsgListAdapter.ChatListItemInfo> messages;

    private List<Contacts> contacts;

    private List<Group> groups;

    /**
     * Created lazily on the first refresh so that it is added to the result list only once.
     */
    private StickyRecyclerHeadersDecoration itemDecoration;

    /**
     * Short time format used for the meeting start and end times in result rows.
     */
    private DateFormat dateFormat = DateFormatManager.getInstance().getShortTime();

    /**
     * Set in updateTimeZone and passed to every highlightText call in the result adapter.
     */
    private int highlightColor;

    /**
     * Used for group chat messages that have a sender, giving "sender: message".
     */
    private String matchFormat = "%s: %s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time for the Firebase Performance app start trace before the base
        // class runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.SearchActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Sets the highlight colour and the search callback, which the later searches and row
        // bindings depend on.
        updateTimeZone();
        // Builds the search box, cancel button, result list and history list; setResultMode below
        // needs historyAdapter, historyLayout and resultRecycler to already exist.
        startRefresh();

        // Starts in history mode: the type strip is shown, the history is shown only if it has
        // keywords, and results are hidden.
        setResultMode(false);
    }

    /**
     * 设置相关的变量
     */
    private void updateTimeZone() {
        highlightColor = getResources().getColor(R.color.blue);
        searchCallback = new SearchManagerCallback();
    }

    /**
     * 初始化界面，初始化EditText的监听以及点击
     */
    private void startRefresh() {
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, so deleting all text or setting text from a history click
                // both go through here.
                keyword = s.toString();
                // Empty or whitespace-only input cancels any search and returns to history mode.
                // Otherwise each edit calls search with a 1000 ms delay, so typing "abc" issues
                // three delayed calls.
                if (!hasKeyword()) {
                    selectStatusIcons();
                    setResultMode(false);
                } else {
                    // 延迟1000毫秒再搜索
                    search(keyword, 1000);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled: it hides the keyboard, searches with no delay
                // and records the keyword. Returning false lets the system run its default
                // handling for the action too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    TextUtil.hideKeyboard(v, getApplication());
                    search(keyword, 0);
                    SearchManager.getInstance().addHistoryKeyword(keyword);
                }
                return false;
            }
        });

        // Cancel goes through onBackPressed, so the pending search is cancelled before leaving.
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // At this point the four result fields are still null, so the adapter starts with four tip
        // rows until a search finishes.
        updateNetworkStatus();

        // Must run after the result list is built, because it finishes the setup that
        // setResultMode relies on.
        stopRefresh();
    }

    /**
     * 初始化最近搜索的关键字
     */
    private void stopRefresh() {
        historyLayout = (LinearLayout) findViewById(R.id.layout_history);

        // Read once for the initial adapter contents; setResultMode reads the history again each
        // time history mode is entered.
        List<String> recentKeywords = SearchManager.getInstance().getHistoryKeywords();

        TextView clearView = (TextView) findViewById(R.id.tv_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing hides the layout but leaves the adapter's copy in place until the next
                // setResultMode(false) reloads it.
                SearchManager.getInstance().clearHistoryKeywords();
                historyLayout.setVisibility(View.GONE);
            }
        });

        historyRecycler = (RecyclerView) findViewById(R.id.rv_history_key);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setItemAnimator(new DefaultItemAnimator());
        historyAdapter = new HistoryAdapter(recentKeywords);
        historyAdapter.setOnKeywordSelectedListener(new OnKeywordSelectedListener() {
            @Override
            public void onKeywordSelected(String keyword) {
                // Setting the text fires afterTextChanged, which stores the keyword and starts the
                // delayed search; the cursor is then moved to the end. Nothing happens when
                // isActive() returns false.
                if (!TextUtils.isEmpty(keyword)) {
                    if (isActive()) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                    }
                }
            }
        });
        historyRecycler.setAdapter(historyAdapter);
    }

    /**
     * 初始化搜索结果列表
     */
    private void updateNetworkStatus() {
        resultRecycler = (RecyclerView) findViewById(R.id.rv_search);
        // All four lists are null here; updateData turns each into an empty list, giving counts of
        // 1 each and four tip rows.
        resultAdapter = new SearchResultAdapter(meetings, messages, contacts, groups);
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.setItemAnimator(new DefaultItemAnimator());
        resultRecycler.setAdapter(resultAdapter);
    }


    /**
     * Cancels any running or pending search before the activity finishes, so onFinishSearch has
     * nothing left to report.
     */
    @Override
    public void onBackPressed() {
        // 退出前先结束搜索
        SearchManager.getInstance().cancelSearch();
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Any touch-down anywhere hides the keyboard. The event is then dispatched normally, so
        // taps still reach the views.
        if (action == MotionEvent.ACTION_DOWN) {
            TextUtil.hideKeyboard(searchEdit, this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.SearchActivity");
        // Reruns the current keyword with no delay, so the results are rebuilt on return from the
        // screens opened from this list.
        if (hasKeyword()) {
            search(keyword, 0);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the callback reference before the base class tears the activity down.
        loadStatusIcons();
        super.onDestroy();
    }

    /**
     * 释放相关的资源
     */
    private void loadStatusIcons() {
        searchCallback = null;
    }

    /**
     * 发起搜索
     * @param keyword 相关的关键字字符串对象
     * @param delayTime 延迟时间，小于0时使用1000
     */
    private void search(String keyword, long delayTime) {
        // Null or blank keywords are ignored. A negative delay becomes 1000 ms, so -1 waits 1000
        // ms while 0 searches at once. Both fixed arguments are passed to SearchManager as given.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        long delay = delayTime < 0 ? 1000 : delayTime;
        SearchManager.getInstance().search(1, 255, keyword, delay, searchCallback);
    }

    /**
     * 取消当前的搜索
     */
    private void selectStatusIcons() {
        SearchManager.getInstance().cancelSearch();
    }

    /**
     * 输入框中是否存在搜索关键字
     *
     * @return true 存在搜索关键字，false 不存在搜索关键字
     */
    private boolean hasKeyword() {
        // A keyword of "   " counts as absent because it is trimmed before the check.
        return keyword != null && !TextUtils.isEmpty(keyword.trim());
    }

    /**
     * 当前是否为搜索模式
     *
     * @param resultMode true 搜索结果模式，false 搜索历史模式
     */
    private void setResultMode(boolean resultMode) {
        // Result mode hides the type strip and the history and shows the results. History mode
        // reloads the keywords each time, so keywords added during searching appear.
        if (resultMode) {
            findViewById(R.id.layout_type).setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_type).setVisibility(View.VISIBLE);

            List<String> recentKeywords = SearchManager.getInstance().getHistoryKeywords();

            if (recentKeywords != null && !recentKeywords.isEmpty()) {
                historyAdapter.setData(recentKeywords, true);
                historyLayout.setVisibility(View.VISIBLE);
            } else {
                historyLayout.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE, so the result list keeps its place in the layout.
            resultRecycler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新界面
     */
    private void refreshResults() {
        // Copies the latest callback lists into the adapter without notifying, then notifies once
        // after the decoration is in place.
        resultAdapter.updateData(meetings, messages, contacts, groups, false);
        if (itemDecoration == null) {
            // The decoration takes the adapter as its header source, so it is built only after the
            // adapter exists.
            itemDecoration = new StickyRecyclerHeadersDecoration(resultAdapter);
            resultRecycler.addItemDecoration(itemDecoration);
        }
        resultAdapter.notifyDataSetChanged();
        // Clears the decoration's cached headers so that they are rebuilt for the new section
        // boundaries.
        itemDecoration.invalidateHeaders();
    }

    @Override
    protected void onStart() {
        // Records the start time for the Firebase Performance app start trace.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.SearchActivity");
        super.onStart();
    }

    /**
     * 历史关键字的点击回调
     */
    public interface OnKeywordSelectedListener {
        /**
         * 选中了某个历史关键字
         * @param keyword 搜索关键字的字符串对象
         */
        void onKeywordSelected(String keyword);

    }

    /**
     * 搜索结果回调
     */
    private class SearchManagerCallback implements SearchManager.SearchCallback {

        @Override
        public void onStartSearch() {
            // Only logs; the UI is changed only when the search finishes.
            LogUtil.logDebug(TAG, "onStartSearch");
        }

        @Override
        public void onMeetingCallback(int resultCode, List<MRMeeting> result) {
            LogUtil.logDebug(TAG, "onMeetingCallback - code = " + resultCode + "result = " + result);
            // Stores the list only; the resultCode is logged but not checked, so a null result
            // becomes an empty section at refresh.
            SearchActivity.this.meetings = result;
        }

        @Override
        public void onMessageCallback(int resultCode, List<MsgListAdapter.ChatListItemInfo> result) {
            LogUtil.logDebug(TAG, "onMessageCallback - code = " + resultCode + "result = " + result);
            // Stored for the next refreshResults; messages become the second section.
            SearchActivity.this.messages = result;
        }

        @Override
        public void onContactCallback(int resultCode, List<Contacts> result) {
            LogUtil.logDebug(TAG, "onContactcallback - code = " + resultCode + "result = " + result);
            // Stored for the next refreshResults; contacts become the third section.
            SearchActivity.this.contacts = result;
        }

        @Override
        public void onGroupCallback(int resultCode, List<Group> result) {
            LogUtil.logDebug(TAG, "onGroupcallback - code = " + resultCode + "result = " + result);
            // Stored for the next refreshResults; groups become the last section.
            SearchActivity.this.groups = result;
        }

        @Override
        public void onFinishSearch(int resultCode) {
            LogUtil.logDebug(TAG, "onFinishSearch - code = " + resultCode);
            // If the activity is inactive, or the box was cleared before the search ended, nothing
            // is shown and the history view stays.
            if (isActive()) {
                // 当前界面有输入框，并且输入框里有内容
                if (hasKeyword()) {
                    // Switches visibility first, then rebuilds the adapter from whatever the four
                    // callbacks stored.
                    setResultMode(true);
                    refreshResults();
                }
            }
        }
    }

    /**
     * 历史搜索记录的适配器
     */
    private class HistoryAdapter extends RecyclerView.Adapter {

        /**
         * Own LinkedList copy of the keywords, rebuilt on every setData call.
         */
        private List<String> keywords;

        /**
         * Set from stopRefresh; clicks are ignored while it is null.
         */
        private OnKeywordSelectedListener listener;

        /**
         * 根据记录生成历史搜索页面的适配器
         * @param recentKeywords 最近搜索的关键字
         */
        public HistoryAdapter(List<String> recentKeywords) {
            // No notify here because the adapter is not yet attached to a list.
            setData(recentKeywords, false);
        }

        /**
         * 根据记录生成关键字的集合
         * @param recentKeywords 最近搜索的关键字
         * @param notify 是否刷新列表
         */
        public void setData(List<String> recentKeywords, boolean notify) {
            // A null history becomes an empty list, so getItemCount returns 0 instead of failing.
            if (recentKeywords == null) {
                keywords = new LinkedList<>();
            } else {
                keywords = new LinkedList<>(recentKeywords);
            }
            if (notify) {
                // Only callers that change the shown data ask for a refresh, such as
                // setResultMode.
                notifyDataSetChanged();
            }
        }

        /**
         * 监听当前点击的关键字
         * @param listener 外部监听器对象
         */
        public void setOnKeywordSelectedListener(OnKeywordSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * 创建历史关键字的ViewHolder
         * @param parent 父容器
         * @param viewType 当前viewType的类型
         * @return 通用的Viewholder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_search_history, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
            return holder;
        }

        /**
         * 根据位置渲染UI的相关信息
         * @param holder 当前holder的对象
         * @param position 当前列表中的位置，默认从0开始
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_key)).setText(keywords.get(position));

            // 绑定数据
            holder.itemView.setTag(keywords.get(position));

            // The click reads the keyword from the view's tag rather than the position, so a
            // recycled row reports the keyword it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //历史记录点击回调选中操作
                    String keyword = (String) view.getTag();
                    if (listener != null && keyword != null) {
                        listener.onKeywordSelected(keyword);
                    }
                }
            });
        }

        /**
         * 获取当前的关键字个数
         * @return 集合的长度
         */
        @Override
        public int getItemCount() {
            // Zero when the history is empty or was null.
            return keywords.size();
        }
    }

    /**
     * 搜索结果的适配器
     */
    private class SearchResultAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter {

        /**
         * The adapter keeps its own ArrayList copies, so the activity fields being replaced later
         * does not change the rows until updateData runs again.
         */
        private List<MRMeeting> meetings;

        private List<MsgListAdapter.ChatListItemInfo> messages;

        private List<Contacts> contacts;

        private List<Group> groups;

        /**
         * Row counts per section, computed in updateData; getItemViewType, getHeaderId and
         * onBindHeaderViewHolder all use them as section boundaries.
         */
        private int meetingCount;

        private int messageCount;

        private int contactCount;

        private int groupCount;

        /**
         * 搜索结果的构造函数
         * @param meetings 会议的列表
         * @param messages 消息的列表
         * @param contacts 联系人的列表
         * @param groups 群组列表
         */
        public SearchResultAdapter(List<MRMeeting> meetings, List<MsgListAdapter.ChatListItemInfo> messages,
                                   List<Contacts> contacts, List<Group> groups) {
            // Starts from whatever lists are passed, with null lists becoming empty sections.
            updateData(meetings, messages, contacts, groups, false);
        }

        /**
         * 根据内容更新数据
         * @param meetings 会议列表
         * @param messages 消息列表
         * @param contacts 联系人的列表
         * @param groups 群组列表
         * @param notify 是否刷新列表
         */
        public void updateData(List<MRMeeting> meetings, List<MsgListAdapter.ChatListItemInfo> messages,
                               List<Contacts> contacts, List<Group> groups, boolean notify) {
            // Each null list becomes an empty list, so the binders can call get and isEmpty
            // without null checks.
            if (meetings == null) {
                this.meetings = new ArrayList<MRMeeting>();
            } else {
                this.meetings = new ArrayList<MRMeeting>(meetings);
            }
            if (messages == null) {
                this.messages = new ArrayList<MsgListAdapter.ChatListItemInfo>();
            } else {
                this.messages = new ArrayList<MsgListAdapter.ChatListItemInfo>(messages);
            }
            if (contacts == null) {
                this.contacts = new ArrayList<Contacts>();
            } else {
                this.contacts = new ArrayList<Contacts>(contacts);
            }
            if (groups == null) {
                this.groups = new ArrayList<Group>();
            } else {
                this.groups = new ArrayList<Group>(groups);
            }
            // Row rule per section: empty gives 1 tip row, 1 to 5 items give that many rows, and
            // more than 5 give 6 rows (five items plus a "more" row). Sizes 0, 3, 8 and 5 give
            // counts 1, 3, 6 and 5, for 15 rows.
            meetingCount = (this.meetings == null || this.meetings.isEmpty())
                    ? 1
                    : (this.meetings.size() > 5 ? 5 + 1 : this.meetings.size());
            messageCount = (this.messages == null || this.messages.isEmpty())
                    ? 1
                    : (this.messages.size() > 5 ? 5 + 1 : this.messages.size());
            contactCount = (this.contacts == null || this.contacts.isEmpty())
                    ? 1
                    : (this.contacts.size() > 5 ? 5 + 1 : this.contacts.size());
            groupCount = (this.groups == null || this.groups.isEmpty())
                    ? 1
                    : (this.groups.size() > 5 ? 5 + 1 : this.groups.size());
            // updateData is called with false by both callers here, and refreshResults notifies
            // afterwards.
            if (notify) {
                notifyDataSetChanged();
            }
        }

        /**
         * 根据类型创建搜索结果的ViewHolder
         * @param parent 父容器
         * @param viewType 当前viewType的类型
         * @return 通用的Viewholder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view;
            // Types 1, 2, 4 and 8 pick the meeting, message, contact and group layouts, -2 picks
            // the tip layout, and anything else, which is -1 from getItemViewType, picks the
            // "more" layout.
            if (viewType == 1) {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_meeting, parent, false);
            } else if (viewType == 2) {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_meessage, parent, false);
            } else if (viewType == 4) {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_contact, parent, false);
            } else if (viewType == 8) {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_group, parent, false);
            } else if (viewType == -2) {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_tip, parent, false);
            } else {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_more, parent, false);
            }
            // An empty anonymous subclass, since ViewHolder is abstract.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            return holder;
        }

        /**
         * 根据位置渲染UI的相关信息
         * @param holder 当前holder的对象
         * @param position 当前列表中的位置，默认从0开始
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type decides both the section and which list the position is offset into.
            int viewType = getItemViewType(position);
            // Meetings come first, so the position indexes meetings directly; only positions 0 to
            // 4 reach here, because a sixth row is the "more" row.
            if (viewType == 1) {
                // 会议
                MRMeeting meetingInfo = meetings.get(position);

                TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_meeting_name);
                TextView hostView = (TextView) holder.itemView.findViewById(R.id.tv_meeting_host);
                TextView timeView = (TextView) holder.itemView.findViewById(R.id.tv_meeting_time);
                TextView descView = (TextView) holder.itemView.findViewById(R.id.tv_meeting_desc);

                // Highlights the keyword in the room name, host and description, each with the
                // same colour.
                TextUtil.highlightText(nameView, meetingInfo.getRoomName(), keyword, false, highlightColor);
                TextUtil.highlightText(hostView, meetingInfo.getOwnerDisplayName(), keyword, false, highlightColor);
                // Shows the real start and end as short times joined by " - ".
                timeView.setText(dateFormat.format(meetingInfo.getRealStartTime()) + " - " + dateFormat.format(meetingInfo.getRealEndTime()));
                TextUtil.highlightText(descView, meetingInfo.getRoomDesc(), keyword, false, highlightColor);

                // The click handler reads the meeting back from the tag instead of the position.
                holder.itemView.setTag(meetingInfo);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchManager.getInstance().addHistoryKeyword(keyword);
                        // 跳转到会议详情
                        MRMeeting info = (MRMeeting) view.getTag();

                        // Opens the meeting details with the meeting as a Parcelable extra and a
                        // flag marking the search screen as the source.
                        if (info != null) {
                            Intent intent = new Intent(getApplication(), MeetingDetailsActivity.class);
                            intent.putExtra("MeetingInfo", (Parcelable) info);
                            intent.putExtra("from_search", true);
                            startActivity(intent);
                        }

                    }
                });
            } else if (viewType == 2) {
                // 消息
                MsgListAdapter.ChatListItemInfo messageInfo = messages.get(position - meetingCount);

                // Messages follow meetings, so the index is position minus meetingCount: with
                // meetingCount 3, position 4 binds messages.get(1).
                OldColorCircleView photoView = (OldColorCircleView) holder.itemView.findViewById(R.id.ccv_icon);
                ImageView iconView = (ImageView) holder.itemView.findViewById(R.id.iv_icon);
                TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_name);
                TextView contentView = (TextView) holder.itemView.findViewById(R.id.tv_content);
                // 设置头像
                if (messageInfo.isGroup) {
                    // Group chats show the fixed icon view; one-to-one chats show the circle view
                    // filled from the chat title.
                    photoView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    photoView.setText(messageInfo.chatTitle);
                }

                // Only the title is highlighted; the message text is set plainly.
                TextUtil.highlightText(nameView, messageInfo.chatTitle, keyword, false, highlightColor);
                // 设置回话描述
                String text;
                // A group message with a sender shows "sender: message" through matchFormat;
                // otherwise only the last message is shown.
                if (messageInfo.isGroup && !TextUtils.isEmpty(messageInfo.contactName)) {
                    // 发送对象如果不为空并且是群聊，则显示<发送方名字>：<回话描述>的数据
                    text = String.format(matchFormat, messageInfo.contactName, messageInfo.lastMessage);
                } else {
                    text = messageInfo.lastMessage;
                }
                contentView.setText(text);

                holder.itemView.setTag(messageInfo);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchManager.getInstance().addHistoryKeyword(keyword);
                        // 进入聊天界面
                        MsgListAdapter.ChatListItemInfo info = (MsgListAdapter.ChatListItemInfo) view.getTag();
                        // Opens the chat screen with the group flag and item id of the tagged
                        // message.
                        Intent intent = new Intent(getApplication(), IMChatActivity.class);
                        intent.putExtra("isGroupChat ", info.isGroup);
                        intent.putExtra("chatId ", info.itemId);
                        intent.putExtra("from_search", true);
                        startActivity(intent);
                    }
                });
            } else if (viewType == 4) {
                // 联系人
                Contacts contactInfo = contacts.get(position - meetingCount - messageCount);
                // Contacts follow meetings and messages: with counts 3 and 6, position 10 binds
                // contacts.get(1).
                OldColorCircleView photoView = (OldColorCircleView) holder.itemView.findViewById(R.id.ccv_icon);
                TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_name);
                TextView emailView = (TextView) holder.itemView.findViewById(R.id.tv_email);
                ImageView galratraView = (ImageView) holder.itemView.findViewById(R.id.iv_galratra);

                // The circle view gets the alias, and the alias and email are both highlighted.
                photoView.setText(contactInfo.getAlias());

                TextUtil.highlightText(nameView, contactInfo.getAlias(), keyword, false, highlightColor);
                TextUtil.highlightText(emailView, contactInfo.getEmail(), keyword, false, highlightColor);

                // The extra icon is always hidden in search results.
                galratraView.setVisibility(View.GONE);

                holder.itemView.setTag(contactInfo);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchManager.getInstance().addHistoryKeyword(keyword);
                        Contacts info = (Contacts) view.getTag();

                        // Opens the contact info screen by id and email with editing turned off.
                        Intent intent = new Intent(getApplication(), ContactsInfoNewActivity.class);
                        intent.putExtra("userid", info.getId());
                        intent.putExtra("email", info.getEmail());

                        intent.putExtra("edit", false);
                        intent.putExtra("from_search", true);
                        startActivity(intent);
                    }
                });
            } else if (viewType == 8) {
                //group
                Group groupInfo = groups.get(position - meetingCount - messageCount - contactCount);

                // Groups follow the other three sections, so three counts are subtracted: with
                // counts 1, 3 and 6, position 12 binds groups.get(2).
                ImageView photoView = (ImageView) holder.itemView.findViewById(R.id.iv_icon);
                TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_name);
                TextView emailView = (TextView) holder.itemView.findViewById(R.id.tv_count);

                TextUtil.highlightText(nameView, groupInfo.getGroupname(), keyword, false, highlightColor);
                // Shows the member count in parentheses, for example "(12)".
                emailView.setText("(" + groupInfo.getMemberCount() + ")");

                holder.itemView.setTag(groupInfo);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchManager.getInstance().addHistoryKeyword(keyword);
                        Group info = (Group) view.getTag();

                        // 查看群聊
                        Intent chatIntent = new Intent(getApplication(), IMChatActivity.class);
                        // Opens the group chat with its id and name.
                        chatIntent.putExtra("isGroupChat ", true);
                        chatIntent.putExtra("chatId ", info.getId());
                        chatIntent.putExtra("chatTitle ", info.getGroupname());
                        chatIntent.putExtra("from_search", true);
                        startActivity(chatIntent);
                    }
                });


            } else if (viewType == -2) {
                // Shown as the only row of an empty section.
                TextView tipView = (TextView) holder.itemView.findViewById(R.id.tv_tip);
                tipView.setText(R.string.EZ00937);
            } else {
                // Tags the "more" row with its section id from getHeaderId; in a 6-row meetings
                // section, position 5 gets 1.
                holder.itemView.setTag(Integer.valueOf((int) getHeaderId(position)));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 查看更多，将会跳转到针对同类型的数据界面
                        int searchType = (Integer) v.getTag();
                        // Opens the single-type screen with the section id and the current
                        // keyword.
                        Intent intent = new Intent(getApplication(), SearchSingleTypeActivity.class);
                        // 带上搜索的相关信息
                        intent.putExtra("key_search_type", searchType);
                        intent.putExtra("key_search_key", keyword);
                        List list = new ArrayList<>();
                        switch (searchType) {
                            case 2:
                                list.addAll(messages);
                                break;
                            case 4:
                                list.addAll(contacts);
                                break;
                            case 8:
                                list.addAll(groups);
                                break;
                            case 1:
                            default:
                                list.addAll(meetings);
                                break;
                        }
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * 根据当前列表位置，返回所在分组的类型
         * @param position 当前位置
         * @return 分组类型：1 会议，2 消息，4 联系人，8 群聊
         */
        @Override
        public long getHeaderId(int position) {
            // Each position maps to a section id using the same boundaries as getItemViewType, and
            // rows with the same id share one sticky header. With counts 1, 3, 6 and 5, position 0
            // gives 1, positions 1 to 3 give 2, positions 4 to 9 give 4, and positions 10 to 14
            // give 8.
            if (position < meetingCount) {
                // 会议
                return 1;
            } else if (position < (meetingCount + messageCount)) {
                // 消息
                return 2;
            } else if (position < (meetingCount + messageCount + contactCount)) {
                // 联系人
                return 4;
            } else {
                // 群聊
                return 8;
            }
        }

        /**
         * 创建头部相关的View holder对象
         * @param parent 父容器
         * @return 当前holder的对象
         */
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Every header uses the same layout; only its title changes per section.
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_search_header, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
            return holder;
        }

        /**
         * 对头部View的渲染
         * @param holder 当前holder对象
         * @param rawPosition 当前列表位置
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int rawPosition) {
            TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_name);

            // Picks the header title with the same section boundaries as getHeaderId, so an empty
            // section still gets a header above its tip row.
            if (rawPosition < meetingCount) {
                // 会议
                nameView.setText(R.string.EZ00752);
            } else if (rawPosition < (meetingCount + messageCount)) {
                // 消息
                nameView.setText(R.string.EZ00150);
            } else if (rawPosition < (meetingCount + messageCount + contactCount)) {
                // 联系人
                nameView.setText(R.string.EZ00917);
            } else {
                // 群聊
                nameView.setText(R.string.EZ00427);
            }
        }

        /**
         * 对当前数据进行计数
         * @return meetings message contact group四个tab数量和
         */
        @Override
        public int getItemCount() {
            // Never less than 4, since every count is at least 1.
            return meetingCount + messageCount + contactCount + groupCount;
        }

        /**
         * 对于不同的类型返回不同的Type
         * @param position 当前的位置
         * @return 1 会议，2 消息，4 联系人，8 群组，-1 更多，-2 无数据
         */
        @Override
        public int getItemViewType(int position) {
            // -2 is the default; each branch below overwrites it.
            int result = -2;
            // An empty meetings list has count 1 and gives the tip row. The last row is "more"
            // only when the count exceeds 5: with 8 meetings, positions 0 to 4 give 1 and position
            // 5 gives -1.
            if (position < meetingCount) {
                // 会议
                if (meetingCount == 1 && meetings.isEmpty()) {
                    result = -2;
                } else {
                    // 显示
                    if (position == (meetingCount - 1) && meetingCount > 5) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                }
            } else if (position < (meetingCount + messageCount)) {
                // 消息
                if (messageCount == 1 && messages.isEmpty()) {
                    // The same rule, shifted by meetingCount: with counts 1 and 6, positions 1 to
                    // 5 are messages and position 6 is their "more" row.
                    result = -2;
                } else {
                    // 显示
                    if (position == (meetingCount + messageCount - 1) && messageCount > 5) {
                        result = -1;
                    } else {
                        result = 2;
                    }
                }
            } else if (position < (meetingCount + messageCount + contactCount)) {
                // 联系人
                if (contactCount == 1 && contacts.isEmpty()) {
                    // The contacts section starts after meetingCount plus messageCount rows and
                    // follows the same tip and "more" rules.
                    result = -2;
                } else {
                    // 显示
                    if (position == (meetingCount + messageCount + contactCount - 1) && contactCount > 5) {
                        result = -1;
                    } else {
                        result = 4;
                    }
                }
            } else {
                // 群组
                if (groupCount == 1 && groups.isEmpty()) {
                    // The groups section has no upper bound because it is last, and every position
                    // at or past the other three sections falls here.
                    result = -2;
                } else {
                    // The last row of the whole list is the groups "more" row when groupCount is
                    // 6.
                    if (position == (meetingCount + messageCount + contactCount + groupCount - 1) && groupCount > 5) {
                        result = -1;
                    } else {
                        result = 8;
                    }
                }
            }
            // Returns one of 1, 2, 4, 8, -1 or -2, which onCreateViewHolder and onBindViewHolder
            // both branch on.
            return result;
        }
    }
}
