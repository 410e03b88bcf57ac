/*
 * Shows a search screen limited to one result category. It starts from a key and a type taken from
 * the launching intent, reruns the search through SearchManager as the user edits the text, and
 * lists the matches in a RecyclerView. Searches start from afterTextChanged, the keyboard search
 * action and onResume, all through performSearch, and SearchResultCallback receives the outcome.
 * The result callbacks overwrite the shared results list, and onFinishSearch then calls
 * updateTimeZone to copy that list into SearchResultAdapter and redraw. Tapping a match stores the
 * key in history and opens the matching detail or chat screen.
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
import android.widget.TextView;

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
import java.util.List;

public class SearchSingleTypeActivity extends EZLoginUserBaseActivity {
    /**
     * Current query text, replaced on every edit and read when binding rows for highlighting and
     * when recording history.
     */
    private String searchKey;
    /**
     * Category of results to show: 1, 2 and 4 pick meeting, message and contact rows, and any
     * other value falls through to group rows.
     */
    private int searchType;
    private EditText searchEditText;
    private TextView cancelView;
    private RecyclerView resultList;
    /**
     * Receiver passed to every SearchManager.search call; set to null in onDestroy.
     */
    private SearchManager.SearchCallback searchCallback;
    private int highlightColor;
    /**
     * Short time format used to print each meeting's start and end.
     */
    private DateFormat dateFormat = DateFormatManager.getInstance().getShortTime();
    /**
     * Pattern joining a group message's sender and content, so sender A and content hi give A: hi.
     */
    private String titleFormat = "%s: %s";
    /**
     * Shared between the result callbacks, which overwrite it, and updateTimeZone, which hands it
     * to the adapter; the adapter keeps its own copy, so changes here show only after the next
     * rebind.
     */
    private List<Object> results = new ArrayList<>();
    private SearchResultAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.SearchSingleTypeActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        highlightColor = getResources().getColor(R.color.blue);
        // Falls back to type 1 when the intent carries no type.
        searchType = getIntent().getIntExtra("key_search_type", 1);
        searchKey = getIntent().getStringExtra("key_search_key");

        // Without a key there is nothing to search, so the screen closes before any view is wired;
        // if onResume still runs, the null key makes it skip the search.
        if (searchKey == null) {
            finish();
            return;
        }

        searchCallback = new SearchResultCallback();
        // Hides the history and type sections of the shared search layout, since this screen is
        // fixed to one type.
        findViewById(R.id.layout_history).setVisibility(View.GONE);
        findViewById(R.id.layout_type).setVisibility(View.GONE);
        searchEditText = findViewById(R.id.et_search);
        // The key is written before the watcher is attached, so this initial text does not trigger
        // a search.
        searchEditText.setText(searchKey);
        searchEditText.setSelection(searchKey.length());
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchKey = s.toString();
                // A blank key cancels the current search; otherwise the search is requested with a
                // duration of 1000, while the keyboard action and onResume pass 0.
                if (!stopRefresh()) {
                    startRefresh();
                } else {
                    performSearch(searchKey, 1000L);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search with duration 0 and stores the key in
                // history; returning false leaves the event unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    TextUtil.hideKeyboard(v, getApplication());
                    performSearch(searchKey, 0);
                    // 添加搜索历史
                    SearchManager.getInstance().addHistory(searchKey);
                }
                return false;
            }
        });
        resultList = findViewById(R.id.rv_search);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchSingleTypeActivity.this.onBackPressed();
            }
        });
        // First bind: results is still empty here, so the list shows only the header and the empty
        // tip until a search finishes.
        updateTimeZone();
    }

    // Rebinds the result list to the latest results
    private void updateTimeZone() {
        // Called from onCreate and onFinishSearch; each call installs a fresh layout manager and
        // animator and reattaches the adapter. On later calls refresh copies the current results
        // without notifying, and the notifyDataSetChanged at the end redraws once.
        resultList.setLayoutManager(new LinearLayoutManager(this));
        if (resultAdapter == null) {
            resultAdapter = new SearchResultAdapter(searchType, results);
        } else {
            resultAdapter.refresh(searchType, results, false);
        }
        resultList.setItemAnimator(new DefaultItemAnimator());
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Reached from both the system back key and the cancel text, so either way the current
        // search is cancelled before the screen goes away.
        SearchManager.getInstance().cancelSearch();
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down anywhere on the screen closes the keyboard; the event is still
        // dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 软键盘隐藏
            TextUtil.hideKeyboard(searchEditText, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.SearchSingleTypeActivity");

        // Reruns the search with duration 0 on each resume when the key is not blank, so returning
        // from a detail screen refreshes the list.
        if (stopRefresh()) {
            performSearch(searchKey, 0);
        }

        super.onResume();
    }

    /**
     * Rows come from a private copy of the results, offset by one for the header row, so result i
     * sits at position i + 1, followed by one tip row.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter {
        private int searchType;
        private List<Object> items;

        public SearchResultAdapter(int searchType, List<Object> items) {
            refresh(searchType, items, false);
        }

        /**
         * Copying means later changes to the caller's list do not reach the adapter until the next
         * refresh; a null list becomes empty. The constructor passes false because no observer is
         * attached yet.
         */
        public void refresh(int searchType, List<Object> items, boolean needNotify) {
            this.searchType = searchType;
            if (items != null) {
                this.items = new ArrayList<>(items);
            } else {
                this.items = new ArrayList<>();
            }
            if (needNotify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view;
            // Type -5 gets the header layout, -3 a row layout chosen by searchType, and both tip
            // types, -2 and -4, share the tip layout.
            if (viewType == -5) {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_header, parent, false);
            } else if (viewType == -3) {
                if (searchType == 1) {
                    view = (ViewGroup) inflater.inflate(R.layout.item_search_meeting, parent, false);
                } else if (searchType == 2) {
                    view = (ViewGroup) inflater.inflate(R.layout.item_search_meessage, parent, false);
                } else if (searchType == 4) {
                    view = (ViewGroup) inflater.inflate(R.layout.item_search_contact, parent, false);
                } else {
                    view = (ViewGroup) inflater.inflate(R.layout.item_search_group, parent, false);
                }
            } else {
                view = (ViewGroup) inflater.inflate(R.layout.item_search_tip, parent, false);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // The header title depends only on searchType, with the same 1, 2, 4 and else split as
            // the row layouts.
            if (type == -5) {
                TextView titleTxt = holder.itemView.findViewById(R.id.tv_name);
                if (searchType == 1) {
                    titleTxt.setText(R.string.EZ00752);
                } else if (searchType == 2) {
                    titleTxt.setText(R.string.EZ00150);
                } else if (searchType == 4) {
                    titleTxt.setText(R.string.EZ00917);
                } else {
                    titleTxt.setText(R.string.EZ00427);
                }
            } else if (type == -3) {
                if (searchType == 1) {
                    // Subtracts one for the header row, so position 1 reads the first item.
                    MRMeeting meeting = (MRMeeting) items.get(position - 1);

                    TextView meetingNameTxt = holder.itemView.findViewById(R.id.tv_meeting_name);
                    TextView meetingHostTxt = holder.itemView.findViewById(R.id.tv_meeting_host);
                    TextView meetingTimeTxt = holder.itemView.findViewById(R.id.tv_meeting_time);
                    TextView meetingDescTxt = holder.itemView.findViewById(R.id.tv_meeting_desc);
                    TextUtil.highlightText(meetingNameTxt, meeting.getRoomName(),
                            searchKey, false, highlightColor);
                    TextUtil.highlightText(meetingHostTxt, meeting.getOwnerDisplayName(),
                            searchKey, false, highlightColor);
                    // Shows the range as start - end, both in the short time format.
                    meetingTimeTxt.setText(dateFormat.format(meeting.getRealStartTime()) +
                            " - " + dateFormat.format(meeting.getRealEndTime()));
                    TextUtil.highlightText(meetingDescTxt, meeting.getRoomDesc(),
                            searchKey, false, highlightColor);
                    // The listener reads the meeting back from the tag, so it acts on the item
                    // last bound to this reused view.
                    holder.itemView.setTag(meeting);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchManager.getInstance().addHistory(searchKey);
                            MRMeeting meeting = (MRMeeting) v.getTag();
                            if (meeting != null) {
                                Intent intent = new Intent(
                                        getApplication(), MeetingDetailsActivity.class);
                                intent.putExtra("from_search", true);
                                intent.putExtra("MeetingInfo",
                                        (Parcelable) meeting);
                                startActivity(intent);
                            }
                        }
                    });
                } else if (searchType == 2) {
                    MsgListAdapter.MessageItem messageItem = (MsgListAdapter.MessageItem) items.get(position - 1);
                    OldColorCircleView ccvIcon = holder.itemView.findViewById(R.id.ccv_icon);
                    ImageView ivIcon = holder.itemView.findViewById(R.id.iv_icon);
                    TextView tvName = holder.itemView.findViewById(R.id.tv_name);
                    TextView tvContent = holder.itemView.findViewById(R.id.tv_content);

                    // Group chats show the image icon; one-to-one chats show the coloured circle
                    // labelled with the chat name.
                    if (messageItem.isGroup) {
                        ccvIcon.setVisibility(View.GONE);
                        ivIcon.setVisibility(View.VISIBLE);
                    } else {
                        ccvIcon.setVisibility(View.VISIBLE);
                        ivIcon.setVisibility(View.GONE);
                        ccvIcon.setText(messageItem.name);
                    }
                    TextUtil.highlightText(tvName, messageItem.name, searchKey, false, highlightColor);
                    // Group messages with a non-empty sender name get that name as a prefix
                    // through titleFormat; all other messages show the content alone.
                    tvContent.setText((messageItem.isGroup && !TextUtils.isEmpty(messageItem.senderName))
                            ? String.format(titleFormat, messageItem.senderName,
                            messageItem.content) : messageItem.content);

                    holder.itemView.setTag(messageItem);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchManager.getInstance().addHistory(searchKey);
                            MsgListAdapter.MessageItem item = (MsgListAdapter.MessageItem) v.getTag();
                            Intent intent = new Intent(
                                    getApplication(), IMChatActivity.class);
                            // Opens the chat with the group flag and chat id of the tapped item,
                            // marked as coming from search.
                            intent.putExtra("isGroupChat ", item.isGroup);
                            intent.putExtra("chatId ", item.chatId);
                            intent.putExtra("from_search", true);
                            startActivity(intent);
                        }
                    });
                } else if (searchType == 4) {
                    Contacts item = (Contacts) items.get(position - 1);
                    OldColorCircleView icon = holder.itemView.findViewById(R.id.ccv_icon);
                    TextView name = holder.itemView.findViewById(R.id.tv_name);
                    TextView email = holder.itemView.findViewById(R.id.tv_email);
                    ImageView logo = holder.itemView.findViewById(R.id.iv_galratra);
                    icon.setText(item.getName());
                    TextUtil.highlightText(name, item.getName(), searchKey, false, highlightColor);
                    TextUtil.highlightText(email, item.getEmail(), searchKey, false, highlightColor);
                    // The logo image is hidden for every contact row.
                    logo.setVisibility(View.GONE);
                    holder.itemView.setTag(item);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchManager.getInstance().addHistory(searchKey);
                            Contacts item = (Contacts) v.getTag();
                            Intent intent = new Intent(
                                    getApplication(), ContactsInfoNewActivity.class);
                            // The contact screen gets the user id and email and opens with edit
                            // set to false.
                            intent.putExtra("userid", item.getUserId());
                            intent.putExtra("email", item.getEmail());
                            intent.putExtra("edit", false);
                            intent.putExtra("from_search", true);
                            startActivity(intent);
                        }
                    });
                } else {
                    Group item = (Group) items.get(position - 1);
                    ImageView icon = holder.itemView.findViewById(R.id.iv_icon);
                    TextView name = holder.itemView.findViewById(R.id.tv_name);
                    TextView count = holder.itemView.findViewById(R.id.tv_count);

                    TextUtil.highlightText(name, item.getName(), searchKey, false, highlightColor);
                    // Member count in parentheses, so 12 members show as (12).
                    count.setText("(" + item.getMemberCount() + ")");
                    holder.itemView.setTag(item);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchManager.getInstance().addHistory(searchKey);
                            Group item = (Group) v.getTag();
                            Intent intent = new Intent(
                                    getApplication(), IMChatActivity.class);
                            // Group rows always open as group chats, passing the group's id and
                            // its name as the title.
                            intent.putExtra("isGroupChat ", true);
                            intent.putExtra("chatId ", item.getGroupId());
                            intent.putExtra("chatTitle ", item.getName());
                            intent.putExtra("from_search", true);
                            startActivity(intent);
                        }
                    });
                }
            } else if (type == -4) {
                // Type -4 is the trailing tip after a non-empty list; the else branch is the -2
                // tip shown when there are no results.
                TextView tipTxt = holder.itemView.findViewById(R.id.tv_tip);
                tipTxt.setText(R.string.EZ00938);
            } else {
                TextView tipTxt = holder.itemView.findViewById(R.id.tv_tip);
                tipTxt.setText(R.string.EZ00937);
            }
        }

        @Override
        public int getItemCount() {
            // Two fixed rows besides the results: the header and one tip. With 3 results the count
            // is 5; with none it is 2.
            return items.size() + 2;
        }

        // Header first, then the results (or one empty tip), then a trailing tip
        @Override
        public int getItemViewType(int position) {
            // Trace for 3 items: position 0 is -5, positions 1 to 3 are -3, and position 4 is -4.
            // With no items, position 1 is -2.
            if (position == 0) {
                return -5;
            }
            if (items.isEmpty()) {
                return -2;
            }
            if (position < items.size() + 1) {
                return -3;
            }
            return -4;
        }

    }

    private void performSearch(String query, long duration) {
        // Null or whitespace-only queries return without calling SearchManager. A negative
        // duration becomes 1000; the callers here pass only 0 or 1000.
        if (query != null && !TextUtils.isEmpty(query.trim())) {
            if (duration < 0) {
                duration = 1000L;
            }
            // Passes searchType, the query, the duration and the current callback field; the
            // leading 1 is the same on every call.
            SearchManager.getInstance().search(1, searchType, query,
                    duration, searchCallback);
        }
    }

    // Cancels the pending search
    private void startRefresh() {
        // Used when the edited key turns blank, so the search for the earlier text is withdrawn;
        // results are not cleared, so the list keeps its last rows.
        SearchManager.getInstance().cancelSearch();
    }

    // True when the search key has non-blank text
    private boolean stopRefresh() {
        // A null key and one made only of spaces both give false, since "  " trims to empty.
        return (searchKey != null && !TextUtils.isEmpty(searchKey.trim()));
    }

    @Override
    protected void onDestroy() {
        updateNetworkStatus();
        super.onDestroy();
    }

    // Drops the search callback
    private void updateNetworkStatus() {
        // Only this field is cleared; a callback already passed to SearchManager.search is a
        // separate reference and is not changed by this line.
        searchCallback = null;
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.SearchSingleTypeActivity");
        super.onStart();
    }

    /**
     * Receives SearchManager events for this screen. Each per-category result method empties
     * results and adds the new items, so the latest batch replaces the one before it; nothing is
     * redrawn until onFinishSearch.
     */
    private class SearchResultCallback implements SearchManager.SearchCallback {
        @Override
        public void onStartSearch() {
            LogUtil.logDebug("SearchActivity", "onStartSearch");
        }

        @Override
        public void onMeetingResult(int type, List<MRMeeting> meetings) {
            LogUtil.logDebug("SearchActivity", "onMeetingCallback - code = " + type + "result = " + meetings);
            results.clear();
            results.addAll(meetings);
        }

        @Override
        public void onMessageResult(int type, List<MsgListAdapter.MessageItem> items) {
            LogUtil.logDebug("SearchActivity", "onMessageCallback - code = " + type + "result = " + items);
            results.clear();
            results.addAll(items);
        }

        @Override
        public void onContactResult(int type, List<Contacts> items) {
            LogUtil.logDebug("SearchActivity", "onContactcallback - code = " + type + "result = " + items);
            results.clear();
            results.addAll(items);
        }

        @Override
        public void onGroupResult(int type, List<Group> items) {
            LogUtil.logDebug("SearchActivity", "onGroupcallback - code = " + type + "result = " + items);
            results.clear();
            results.addAll(items);
        }

        @Override
        public void onFinishSearch(int code) {
            LogUtil.logDebug("SearchActivity", "onFinishSearch - code = " + code);
            // Rebinds only while isActive() returns true and the key is still non-blank; a key
            // cleared during the search leaves the list as it was.
            if (isActive()) {
                if (stopRefresh()) {
                    updateTimeZone();
                }
            }
        }
    }
}
