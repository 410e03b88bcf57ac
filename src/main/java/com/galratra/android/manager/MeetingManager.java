/*
 * Keeps a process-wide cache of the user's meetings, inviters, participants, chat, votes and
 * dial-in numbers, backed by per-account cache files, and drives the room, room-create and archive
 * HTTP APIs. List loaders report cached data with code -1, enqueue a Retrofit call and replay its
 * result on mainHandler. If the session helper refreshes the session they re-issue the same
 * request; otherwise they merge, save and report with 0, or report 1 on failure. Ongoing and
 * history lists are mirrored into the native ConfDataContainer. Completed changes and IM socket
 * pushes fan out to registered observers, and init must supply the Context before cache-backed
 * calls.
 */
package com.galratra.android.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galratra.android.AppState;
import com.galratra.android.bean.MRChatMsg;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.http.api.MeetingApi;
import com.galratra.android.http.api.RoomCreateApi;
import com.galratra.android.http.api.UcApi;
import com.galratra.android.http.bean.AddInstantRoomReq;
import com.galratra.android.http.bean.AddInstantRoomRsp;
import com.galratra.android.http.bean.AddRoomReq;
import com.galratra.android.http.bean.AddRoomRsp;
import com.galratra.android.http.bean.AddVoteReq;
import com.galratra.android.http.bean.AddVoteRsp;
import com.galratra.android.http.bean.DialogInfoRsp;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.HttpRoomInfo;
import com.galratra.android.http.bean.InviteReq;
import com.galratra.android.http.bean.JoinMeetingReq;
import com.galratra.android.http.bean.MeetingHistoryReq;
import com.galratra.android.http.bean.MeetingPhoneRsp;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.http.bean.RoomIdReqWrapper;
import com.galratra.android.http.bean.RoomListReq;
import com.galratra.android.http.bean.RoomListRsp;
import com.galratra.android.http.bean.RoomQueryChatMsgRsp;
import com.galratra.android.http.bean.RoomQueryInviterRsp;
import com.galratra.android.http.bean.RoomQueryParticipantRsp;
import com.galratra.android.http.bean.RoomQueryReq;
import com.galratra.android.http.bean.RoomRecordRsp;
import com.galratra.android.http.bean.SendVoteReq;
import com.galratra.android.http.bean.TimeDlgHideReq;
import com.galratra.android.http.bean.UpdateMeetingReq;
import com.galratra.android.http.bean.VoteListRsp;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.GetTemplateContentAction;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.PlayUrl;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The constructor registers this object as both kinds of IMSocketHelper meeting listener, so
 * socket pushes reach it for as long as the singleton lives. Only onMeeting2 and
 * onMeetingInfoUpdate act on a push; the other listener methods have empty bodies.
 */
public class MeetingManager implements IMSocketHelper.MeetingListener ,IMSocketHelper.Meeting2Listener{

    /**
     * Created lazily by getInstance. Because the constructor is private, every caller shares this
     * one object, its lists, its in-flight calls and its observers.
     */
    private static MeetingManager instance = null;
    /**
     * Inviters of whichever room was queried last. Page 1 of each query clears it and later pages
     * append, so it holds one room's inviters once a first page has arrived.
     */
    private List<MRPerson> inviters = new ArrayList<MRPerson>();
    /**
     * Participants of the room queried last, with the same clear-on-page-1, append-after rule as
     * the inviter list.
     */
    private List<MRPerson> participants = new ArrayList<MRPerson>();
    /**
     * Chat messages of the room queried last; cleared by page 1 of a query and extended by later
     * pages.
     */
    private List<MRChatMsg> chatMessages = new ArrayList<MRChatMsg>();
    /**
     * Ongoing meetings. Seeded from cache slot 0 when empty, replaced by server page 1 and
     * extended by later pages. New rooms created through this manager are also put at its head.
     */
    private List<MRMeeting> ongoingMeetings = new ArrayList<MRMeeting>();
    /**
     * History meetings, mirrored in cache slot 1. Only one page is fetched per request; further
     * pages come from loadMoreHistoryMeetings.
     */
    private List<MRMeeting> historyMeetings = new ArrayList<MRMeeting>();
    /**
     * Scheduled meetings, mirrored in cache slot 2. Unlike ongoing and history, these are never
     * pushed into ConfDataContainer.
     */
    private List<MRMeeting> scheduledMeetings = new ArrayList<MRMeeting>();
    /**
     * Recorded meetings for one room number. When the last page arrives, its entries are merged
     * into the ongoing or history list.
     */
    private List<MRMeeting> recordMeetings = new ArrayList<MRMeeting>();

    /**
     * Last enqueued call for each list. A new request for the same list cancels the earlier call
     * if it was already enqueued, then replaces it here.
     */
    private Call<HttpResponse<RoomListRsp>> ongoingCall;
    private Call<HttpResponse<RoomListRsp>> historyCall;
    private Call<HttpResponse<RoomListRsp>> scheduledCall;
    private Call<HttpResponse<RoomQueryInviterRsp>> inviterCall;
    private Call<HttpResponse<RoomQueryParticipantRsp>> participantCall;
    private Call<HttpResponse<RoomQueryChatMsgRsp>> chatMsgCall;
    private Call<HttpResponse<RoomRecordRsp>> recordCall;

    /**
     * Page number the server echoed in its latest response for each list. historyPageNo is the one
     * read back, as the base that loadMoreHistoryMeetings adds 1 to.
     */
    private int ongoingPageNo = 0;
    private int historyPageNo = 0;
    private int scheduledPageNo = 0;

    /**
     * Copied from isNextPage of each history response. While it is false, requests for page 2 or
     * later return the in-memory list without a network call; page 1 always goes to the server.
     */
    private boolean historyHasNext = true;

    /**
     * Room the user is currently in. It starts as an empty MRMeeting rather than null, so the
     * current-room getters can be called before any room is chosen.
     */
    private MRMeeting currentMeeting = new MRMeeting();

    /**
     * Shared formatter for the start and end times sent when creating or updating a room; the
     * constructor sets it to UTC. Example: timestamp 0 formats as 1970-01-01 00:00:00 and 3600000
     * as 1970-01-01 01:00:00.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Registered observers in registration order. addObserver skips an observer already present by
     * equals, so each one is notified at most once per event.
     */
    private List<MeetingObserver> observers = new ArrayList<MeetingObserver>();

    /**
     * Value returned by getSystemTag; init replaces the initial value with the caller's tag.
     */
    private String systemTag = "210";

    /**
     * Batch cursor and consecutive-failure count for inviteFriendsInBatches. Both persist between
     * calls and are reset to 0 when a batch run finishes or gives up, and the first batch of a run
     * is taken at the cursor's current value.
     */
    private int invitePageNo = 0;
    private int inviteErrorCount = 0;

    /**
     * Last dial-in list from loadPhoneList. It is replaced only when the server sends non-null
     * data; otherwise the previous contents are kept and reported again.
     */
    private List<MeetingPhoneRsp> phoneNumbers = new ArrayList<MeetingPhoneRsp>();

    /**
     * Vote details for the room in voteRoomId. requestVoteList clears them when it is asked about
     * a different room, and cacheVoteInfo updates entries by topic id.
     */
    private List<MeetingVoteDetailInfo> voteDetails = new ArrayList<MeetingVoteDetailInfo>();
    private long voteRoomId = 0;

    /**
     * Source list read by getPlayUrl. setPlayUrls stores the reference it is given.
     */
    private ArrayList<PlayUrl> playUrls;

    /**
     * Context handed to every cache-file helper. It is null until init runs.
     */
    private Context context;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance, and that thread must have one. Every Retrofit result is posted here before
     * lists are touched or callbacks fire, so all state changes run on that thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Fixed text returned by getTitleSuffix. It is static, so it is the same for every caller.
     */
    private static String titleSuffix = " - Acme Conference";

    /**
     * Runs once, under the class lock in getInstance. Registering here ties both socket listeners
     * to the singleton, and the formatter is switched to UTC so that times sent to the server are
     * UTC wall-clock text.
     */
    private MeetingManager(){
        IMSocketHelper.getInstance().addMeeting2Listener(this);
        IMSocketHelper.getInstance().addMeetingListener(this);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Call this before any method that reads or writes cache files, since they all pass this
     * context to the cache helpers; it also replaces the system tag.
     */
    public void init(Context context, String systemTag){
        this.context = context;
        setSystemTag(systemTag);
    }

    public String getSystemTag() {
        return systemTag;
    }

    public void setSystemTag(String systemTag) {
        this.systemTag = systemTag;
    }

    /**
     * Double-checked creation. The outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building a manager.
     */
    public static MeetingManager getInstance() {
        if (instance == null) {
            synchronized (MeetingManager.class) {
                if (instance == null) {
                    instance = new MeetingManager();
                }
            }
        }
        return instance;
    }

    /**
     * An observer already in the list, by equals, is ignored, so registering twice still gives one
     * notification per event.
     */
    public void addObserver(MeetingObserver meetingObserver) {
        if (!observers.contains(meetingObserver)) {
            observers.add(meetingObserver);
        }
    }

    /**
     * Removing an observer that was never added does nothing.
     */
    public void removeObserver(MeetingObserver meetingObserver) {
        if (observers.contains(meetingObserver)) {
            observers.remove(meetingObserver);
        }
    }

    /**
     * Loads every ongoing page starting at page 1 and reports each page as it arrives.
     */
    public void loadOngoingMeetings(final ResultCallback<List<MRMeeting>> callback) {
        requestOngoingMeetings(1, callback, true);
    }

    /**
     * With notifyEachPage false the callback gets code 0 only once, with the full list after the
     * last page. Cached data is still reported with -1 first.
     */
    public void loadOngoingMeetings(final ResultCallback<List<MRMeeting>> callback, boolean notifyEachPage) {
        requestOngoingMeetings(1, callback, notifyEachPage);
    }

    /**
     * Ongoing loader, re-entered once per further page. Each call, follow-up pages included,
     * re-reads cache slot 0 and reports it with -1 when it is non-empty, then requests pageNo with
     * list type "1" and page size 100. Example: with 250 meetings and notifyEachPage false, pages
     * 1, 2 and 3 are fetched and the callback gets code 0 once, holding 250 entries, after page 3.
     */
    private void requestOngoingMeetings(final int pageNo, final ResultCallback<List<MRMeeting>> callback, final boolean notifyEachPage) {
        // isExecuted is true once a call has been enqueued, so any earlier ongoing request is
        // cancelled before the new one replaces it.
        if (ongoingCall != null && ongoingCall.isExecuted()) {
            ongoingCall.cancel();
            ongoingCall = null;
        }

        // load cache files first
        List<MRMeeting> meetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), 0);
        // Cached rows seed the in-memory list only when it is empty, so they are never appended on
        // top of server data already held.
        if (meetings != null && !meetings.isEmpty()) {
            if (callback != null) callback.onResult(-1, meetings);
            if (ongoingMeetings != null && ongoingMeetings.isEmpty()) {
                ongoingMeetings.addAll(meetings);
            }
        }

        // get online data
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        // Without a room API there is no server session. The caller gets failure 1, after any
        // cached data it was already given.
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        RoomListReq req = new RoomListReq();
        req.setType("1");
        req.setPageNo(pageNo);
        req.setPageSize(100);
        ongoingCall = api.listMeetings(req);
        ongoingCall.enqueue(new Callback<HttpResponse<RoomListRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomListRsp>> call, Response<HttpResponse<RoomListRsp>> response) {
                // Retrofit may deliver its result on another thread. Posting it here keeps list
                // changes and callbacks on mainHandler's thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When the session helper refreshes the session it returns true, and
                            // the same page is requested again with the same arguments, so this
                            // response is dropped. A missing body makes this line throw; the catch
                            // lets the code fall through to the checks below.
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestOngoingMeetings(pageNo, callback, notifyEachPage);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        final HttpResponse<RoomListRsp> body = response.body();
                        int responseCode;
                        try {
                            // The body code is converted with Integer.valueOf. A missing body, or
                            // a value that cannot be converted, becomes -1 and is treated as
                            // failure below, like an HTTP error. Only a code of 0 passes.
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        // Any failure stops the paging. Pages already merged stay in the list and
                        // in the cache, and the caller gets 1.
                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        RoomListRsp rsp = body.data;
                        // The list is replaced at page 1 and extended after that, based on the
                        // page number the server echoes rather than the one that was asked for.
                        List<MRMeeting> result = MRMeeting.praseFrom(rsp.getPageData());
                        ongoingPageNo = rsp.getPageNo();
                        if (ongoingPageNo == 1) {
                            ongoingMeetings.clear();
                        }
                        ongoingMeetings.addAll(result);
                        // The whole accumulated list is rewritten to cache slot 0 after every
                        // successful page, so cache and memory match at each page boundary.
                        MRMeeting.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                                0, ongoingMeetings);

                        // The next page is requested before this page's callback runs, so the
                        // cached list that the follow-up call reports with -1 reaches the callback
                        // first. ConfDataContainer is synced only after the last page, and only
                        // when the list is non-empty.
                        if (rsp.isNextPage()) {
                            requestOngoingMeetings(rsp.getPageNo() + 1, callback, notifyEachPage);
                        } else if (!ongoingMeetings.isEmpty()) {
                            syncRoomInfoToContainer();
                        }

                        // With notifyEachPage true every page is reported with the accumulated
                        // list; otherwise only the last page reports.
                        if (callback != null && (notifyEachPage || !rsp.isNextPage())) {
                            callback.onResult(0, ongoingMeetings);
                        }
                    }
                });
            }

            // Transport errors end the request with failure 1, delivered on mainHandler's thread
            // like the success path.
            @Override
            public void onFailure(Call<HttpResponse<RoomListRsp>> call, Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Asks for the page after the last one the server returned. Once historyHasNext is false, it
     * answers from memory with -1.
     */
    public void loadMoreHistoryMeetings(final ResultCallback<List<MRMeeting>> callback) {
        requestHistoryMeetings(historyPageNo + 1, 100, callback);
    }

    /**
     * Restarts history paging from page 1 with page size 100.
     */
    public void loadHistoryMeetings(final ResultCallback<List<MRMeeting>> callback) {
        requestHistoryMeetings(1, 100, callback);
    }

    /**
     * History loader. Unlike the ongoing and scheduled loaders it fetches only the page it is
     * given; callers page forward with loadMoreHistoryMeetings. Cache slot 1 is reported first
     * with -1, and list type "2" is sent.
     */
    private void requestHistoryMeetings(final int pageNo, final int pageSize, final ResultCallback<List<MRMeeting>> callback) {
        if (historyCall != null && historyCall.isExecuted()) {
            historyCall.cancel();
            historyCall = null;
        }

        // load cache files first
        List<MRMeeting> meetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), 1);
        if (meetings != null && !meetings.isEmpty()) {
            if (callback != null) callback.onResult(-1, meetings);
            if (historyMeetings != null && historyMeetings.isEmpty()) {
                historyMeetings.addAll(meetings);
            }
        }

        // get online data
        if (pageNo > 1 && (!historyHasNext)) {
            // no more history data
            if (callback != null) callback.onResult(-1, historyMeetings);
            // Example: if page 3 came back with isNextPage false, loadMoreHistoryMeetings asks for
            // page 4 and gets the current list with -1 and no request. The cached report above may
            // already have fired with -1 as well.
            return;
        }

        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        RoomListReq req = new RoomListReq();
        req.setType("2");
        req.setPageNo(pageNo);
        req.setPageSize(pageSize);
        historyCall = api.listMeetings(req);
        historyCall.enqueue(new Callback<HttpResponse<RoomListRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomListRsp>> call, Response<HttpResponse<RoomListRsp>> response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestHistoryMeetings(pageNo, pageSize, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        final HttpResponse<RoomListRsp> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        RoomListRsp rsp = body.data;
                        // historyPageNo follows the page the server echoed, so the next
                        // loadMoreHistoryMeetings continues from there.
                        historyPageNo = rsp.getPageNo();
                        if (historyPageNo == 1) {
                            historyMeetings.clear();
                        }
                        List<MRMeeting> result = MRMeeting.praseFrom(body.data.getPageData());
                        // An empty or null page adds nothing, but historyHasNext and the cache are
                        // still updated.
                        if (result != null && !result.isEmpty()) {
                            historyMeetings.addAll(result);
                        }
                        historyHasNext = rsp.isNextPage();
                        MRMeeting.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                                1, historyMeetings);

                        // ConfDataContainer is rebuilt from ongoing plus history after every
                        // history page, not only after a last page.
                        if (!historyMeetings.isEmpty()) {
                            syncRoomInfoToContainer();
                        }

                        // Every fetched history page is reported; this loader has no
                        // notifyEachPage switch.
                        if (callback != null) callback.onResult(0, historyMeetings);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomListRsp>> call, Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Loads every scheduled page starting at page 1, with list type "3" and cache slot 2.
     */
    public void loadScheduledMeetings(final ResultCallback<List<MRMeeting>> callback, boolean notifyEachPage) {
        requestScheduledMeetings(1, callback, notifyEachPage);
    }

    /**
     * Scheduled loader. It follows the ongoing loader's cache-then-server pattern and automatic
     * paging, but its result is never pushed into ConfDataContainer.
     */
    private void requestScheduledMeetings(final int pageNo, final ResultCallback<List<MRMeeting>> callback, final boolean notifyEachPage) {
        if (scheduledCall != null && scheduledCall.isExecuted()) {
            scheduledCall.cancel();
            scheduledCall = null;
        }

        // load cache files first
        List<MRMeeting> meetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), 2);
        if (meetings != null && !meetings.isEmpty()) {
            if (callback != null) callback.onResult(-1, meetings);
            if (scheduledMeetings != null && scheduledMeetings.isEmpty()) {
                scheduledMeetings.addAll(meetings);
            }
        }

        // get online data
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        RoomListReq req = new RoomListReq();
        req.setType("3");
        req.setPageNo(pageNo);
        req.setPageSize(100);
        scheduledCall = api.listMeetings(req);
        scheduledCall.enqueue(new Callback<HttpResponse<RoomListRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomListRsp>> call, Response<HttpResponse<RoomListRsp>> response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestScheduledMeetings(pageNo, callback, notifyEachPage);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        final HttpResponse<RoomListRsp> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        RoomListRsp rsp = body.data;
                        List<MRMeeting> result = MRMeeting.praseFrom(rsp.getPageData());
                        scheduledPageNo = rsp.getPageNo();
                        if (scheduledPageNo == 1) {
                            scheduledMeetings.clear();
                        }
                        scheduledMeetings.addAll(result);
                        MRMeeting.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                                2, scheduledMeetings);

                        // As in the ongoing loader, the follow-up page is requested before this
                        // page's callback runs.
                        if (rsp.isNextPage()) {
                            requestScheduledMeetings(rsp.getPageNo() + 1, callback, notifyEachPage);
                        }

                        if (callback != null && (notifyEachPage || !rsp.isNextPage())) {
                            callback.onResult(0, scheduledMeetings);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomListRsp>> call, Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * A created room goes to the head of the ongoing list and of cache slot 0, so it is listed
     * first.
     */
    private void addOngoingMeeting(MRMeeting meeting) {
        ongoingMeetings.add(0, meeting);
        cacheMeeting(meeting);
    }

    /**
     * Writes one meeting into cache slot 0 without touching the in-memory lists.
     */
    public void cacheMeeting(MRMeeting meeting) {
        updateCachedMeeting(meeting, 0);
    }

    /**
     * Reads the cache slot, swaps an entry with the same room number and room id out for the given
     * meeting and moves it to the front, or puts the meeting at the front when nothing matches,
     * then saves. A missing cache file yields a one-entry list. Example: cache [A, B, C] with B
     * matching becomes [B', A, C].
     */
    private void updateCachedMeeting(MRMeeting meeting, long cacheType) {
        // load cache files first
        List<MRMeeting> meetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), cacheType);
        int i = 0;
        boolean needRefresh = false;
        if (meetings == null) meetings = new ArrayList<MRMeeting>();
        for (i = 0; i < meetings.size(); i++) {
            MRMeeting meet = meetings.get(i);
            if (meet.getRoomNumber() == meeting.getRoomNumber() && meet.getRoomId() == meeting.getRoomId()) {
                meetings.remove(i);
                meetings.add(0, meeting);
                needRefresh = true;
                break;
            }
        }

        // After a match the loop breaks with i below size, because the remove and add leave the
        // size unchanged. Reaching size therefore means no entry matched.
        if (i == meetings.size()) {
            meetings.add(0, meeting);
            needRefresh = true;
        }

        if (needRefresh) {
            MRMeeting.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                    cacheType, meetings);
        }
    }

    /**
     * Edits the first cached ongoing entry with this room id in place and saves slot 0. Returns
     * that entry, or null when the room is not in the cache. The in-memory ongoing list is not
     * changed by this call.
     */
    public MRMeeting updateCachedMeetingInfo(long roomId, String topic, String desc, long start, long end, String tzid) {
        // load cache files first
        List<MRMeeting> meetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), 0);
        int i = 0;
        boolean needRefresh = false;
        if (meetings == null) meetings = new ArrayList<MRMeeting>();
        MRMeeting result = null;
        for (i = 0; i < meetings.size(); i++) {
            MRMeeting meet = meetings.get(i);
            if (meet.getRoomId() == roomId) {
                meet.setRoomName(topic);
                meet.setRoomDesc(desc);
                meet.setRealStartTime(start);
                meet.setRealEndTime(end);
                meet.setTimeZoneCode(tzid);
                result = meet;
                needRefresh = true;
                break;
            }
        }

        if (needRefresh) {
            MRMeeting.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                    0, meetings);
        }
        return result;
    }

    /**
     * Drops the first ongoing entry with this room id from memory, then from cache slot 0. An
     * unknown id changes nothing.
     */
    public void removeOngoingMeeting(long roomId) {
        for (int i = 0; i < ongoingMeetings.size(); i++) {
            MRMeeting meeting = ongoingMeetings.get(i);
            if (meeting.getRoomId() == roomId) {
                ongoingMeetings.remove(i);
                break;
            }
        }
        removeMeetingFromCache(roomId, 0);
    }

    /**
     * Same as removeOngoingMeeting, but for the history list and cache slot 1.
     */
    public void removeHistoryMeeting(long roomId) {
        for (int i = 0; i < historyMeetings.size(); i++) {
            MRMeeting meeting = historyMeetings.get(i);
            if (meeting.getRoomId() == roomId) {
                historyMeetings.remove(i);
                break;
            }
        }
        removeMeetingFromCache(roomId, 1);
    }

    /**
     * Removes only the first cached match. The write is skipped when the file is missing or empty,
     * or holds no match.
     */
    private void removeMeetingFromCache(long roomId, int cacheType) {
        // load cache files first
        List<MRMeeting> meetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                cacheType);
        if (meetings == null || meetings.isEmpty()) return;

        boolean removed = false;
        for (int i = 0; i < meetings.size(); i++) {
            MRMeeting meet = meetings.get(i);
            if (meet.getRoomId() == roomId) {
                meetings.remove(i);
                removed = true;
                break;
            }
        }
        if (removed) {
            MRMeeting.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                    cacheType, meetings);
        }
    }

    /**
     * Inviter loader for one room. All pages are fetched, and each page is reported when
     * notifyEachPage is true.
     */
    public void loadInviters(long roomId, final ResultCallback<List<MRPerson>> callback, boolean notifyEachPage) {
        requestInviters(1, roomId, callback, notifyEachPage);
    }

    /**
     * Uses query type 2 and a per-room person cache in slot 0. Unlike the meeting loaders, it
     * calls back for the current page before it requests the next, and cached data is reported but
     * never seeds the in-memory list.
     */
    private void requestInviters(final int pageNo, final long roomId, final ResultCallback<List<MRPerson>> callback, final boolean notifyEachPage) {
        if (inviterCall != null && inviterCall.isExecuted()) {
            inviterCall.cancel();
            inviterCall = null;
        }

        // load cache files first
        List<MRPerson> meetings = MRPerson.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), roomId, 0);
        if (meetings != null && !meetings.isEmpty() && callback != null) {
            callback.onResult(-1, meetings);
        }

        // get online data
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        RoomQueryReq req = new RoomQueryReq();
        req.setPageNo(pageNo);
        req.setPageSize(100);
        req.setRoomId(roomId);
        req.setType(2);

        inviterCall = api.queryInviter(req);
        inviterCall.enqueue(new Callback<HttpResponse<RoomQueryInviterRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomQueryInviterRsp>> call, Response<HttpResponse<RoomQueryInviterRsp>> response) {
                LogUtil.logDebug("MeetingManager", "getMeetingInviter-call = " + call.toString() + " respone = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestInviters(pageNo, roomId, callback, notifyEachPage);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        final HttpResponse<RoomQueryInviterRsp> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        RoomQueryInviterRsp rsp = body.data;
                        // Page 1 clears the shared inviter list, dropping any earlier room's
                        // entries.
                        if (rsp.getPageNo() == 1) {
                            inviters.clear();
                        }
                        List<MRPerson> result = MRPerson.praseFrom2(body.data.getPageData());
                        // The cache is written only when the page has rows. An empty page 1 leaves
                        // the in-memory list empty but keeps the old cache file, which later calls
                        // will report with -1.
                        if (result != null && !result.isEmpty()) {
                            inviters.addAll(result);
                            MRPerson.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                                    roomId, 0, inviters);
                        }

                        if (callback != null &&
                                (notifyEachPage || !rsp.isNextPage())) {
                            callback.onResult(0, inviters);
                        }

                        if (rsp.isNextPage()) {
                            requestInviters(rsp.getPageNo() + 1, roomId, callback, notifyEachPage);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomQueryInviterRsp>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager", "getMeetingInviter-call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    public void loadParticipants(long roomId, final ResultCallback<List<MRPerson>> callback, boolean notifyEachPage) {
        requestParticipants(1, roomId, callback, notifyEachPage);
    }

    /**
     * Participant loader, using query type 1 and person cache slot 1. The cache is read before the
     * earlier call is cancelled; otherwise it follows the inviter loader step by step.
     */
    private void requestParticipants(final int pageNo, final long roomId, final ResultCallback<List<MRPerson>> callback, final boolean notifyEachPage) {
        // load cache files first
        List<MRPerson> meetings = MRPerson.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), roomId, 1);
        if (participantCall != null && participantCall.isExecuted()) {
            participantCall.cancel();
            participantCall = null;
        }

        if (meetings != null && !meetings.isEmpty() && callback != null) {
            callback.onResult(-1, meetings);
        }

        // get online data
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        RoomQueryReq req = new RoomQueryReq();
        req.setPageNo(pageNo);
        req.setPageSize(100);
        req.setRoomId(roomId);
        req.setType(1);

        participantCall = api.queryParticipants(req);
        participantCall.enqueue(new Callback<HttpResponse<RoomQueryParticipantRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomQueryParticipantRsp>> call, Response<HttpResponse<RoomQueryParticipantRsp>> response) {
                LogUtil.logDebug("MeetingManager", "getMeetingParticipant-call = " + call.toString() + " respone = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestParticipants(pageNo, roomId, callback, notifyEachPage);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<RoomQueryParticipantRsp> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        RoomQueryParticipantRsp rsp = body.data;
                        if (rsp.getPageNo() == 1) {
                            participants.clear();
                        }

                        List<MRPerson> result = MRPerson.praseFrom(body.data.getPageData());
                        if (result != null && !result.isEmpty()) {
                            participants.addAll(result);
                            MRPerson.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                                    roomId, 1, participants);
                        }

                        if (callback != null && (notifyEachPage || !rsp.isNextPage())) {
                            callback.onResult(0, participants);
                        }

                        if (rsp.isNextPage()) {
                            requestParticipants(rsp.getPageNo() + 1, roomId, callback, notifyEachPage);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomQueryParticipantRsp>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager", "getMeetingParticipant-call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Chat loader for one room. Every page is reported, query type 3 is used, and the chat cache
     * is keyed by room id alone.
     */
    public void loadChatMessages(long roomId, final ResultCallback<List<MRChatMsg>> callback) {
        requestChatMessages(1, roomId, callback, true);
    }

    /**
     * Same cache-then-server loop as the inviter loader. The cached list is reported but does not
     * seed chatMessages.
     */
    private void requestChatMessages(final int pageNo, final long roomId, final ResultCallback<List<MRChatMsg>> callback, final boolean notifyEachPage) {
        if (chatMsgCall != null && chatMsgCall.isExecuted()) {
            chatMsgCall.cancel();
            chatMsgCall = null;
        }

        // load cache files first
        List<MRChatMsg> meetings = MRChatMsg.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), roomId);
        if (meetings != null && !meetings.isEmpty() && callback != null) {
            callback.onResult(-1, meetings);
        }

        // get online data
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        RoomQueryReq req = new RoomQueryReq();
        req.setPageNo(pageNo);
        req.setPageSize(100);
        req.setRoomId(roomId);
        req.setType(3);

        chatMsgCall = api.queryChatMessages(req);
        chatMsgCall.enqueue(new Callback<HttpResponse<RoomQueryChatMsgRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomQueryChatMsgRsp>> call, Response<HttpResponse<RoomQueryChatMsgRsp>> response) {
                LogUtil.logDebug("MeetingManager", "getMeetingChatMsg-call = " + call.toString() + " respone = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestChatMessages(pageNo, roomId, callback, notifyEachPage);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        RoomQueryChatMsgRsp rsp = response.body().data;
                        if (rsp.getPageNo() == 1) {
                            chatMessages.clear();
                        }

                        List<MRChatMsg> result = MRChatMsg.praseFrom(response.body().data.getPageData());
                        if (result != null && !result.isEmpty()) {
                            chatMessages.addAll(result);
                            MRChatMsg.save2CacheFile(context, LoginParam.native_getCurrentLoginAccount(), roomId, chatMessages);
                        }

                        if (callback != null && (notifyEachPage || !rsp.isNextPage())) {
                            callback.onResult(0, chatMessages);
                        }

                        // The next page number comes from the requested pageNo, whereas the other
                        // loaders use the page the server echoed. The two agree whenever the
                        // server echoes the request.
                        if (rsp.isNextPage()) {
                            requestChatMessages(pageNo + 1, roomId, callback, notifyEachPage);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomQueryChatMsgRsp>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager", "getMeetingChatMsg-call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Loads recorded meetings for a room number starting at page 1, reporting every page.
     */
    public void loadRecords(final long roomNumber, final ResultCallback<List<MRMeeting>> callback) {
        requestRecords(1, roomNumber, callback, true);
    }

    public void loadRecords(final long roomNumber, final ResultCallback<List<MRMeeting>> callback,
                            boolean notifyEachPage) {
        requestRecords(1, roomNumber, callback, true);
    }

    /**
     * Records loader. A cached list is reported with -1 whenever the file loads, even when it is
     * empty, and it seeds recordMeetings when that list is empty. The request carries room number,
     * page and size 100 in a MeetingHistoryReq.
     */
    private void requestRecords(final int pageNo, final long roomNumber, final ResultCallback<List<MRMeeting>> callback,
                                boolean notifyEachPage) {
        // load cache files first
        List<MRMeeting> meetings = MRMeeting.loadRecordFromCacheFile(context,
                LoginParam.native_getCurrentLoginAccount(), roomNumber);
        if (meetings != null) {
            if (callback != null) callback.onResult(-1, meetings);
            if (recordMeetings != null && recordMeetings.isEmpty()) {
                recordMeetings.addAll(meetings);
            }
        }

        // get online data
        if (recordCall != null && recordCall.isExecuted()) {
            recordCall.cancel();
            recordCall = null;
        }

        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        recordCall = api.queryRecords(new MeetingHistoryReq(roomNumber, pageNo, 100));
        recordCall.enqueue(new Callback<HttpResponse<RoomRecordRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomRecordRsp>> call, Response<HttpResponse<RoomRecordRsp>> response) {
                LogUtil.logDebug("MeetingManager", "getMeetingRecord-call = " + call.toString() + " respone = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestRecords(pageNo, roomNumber, callback, notifyEachPage);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        final HttpResponse<RoomRecordRsp> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        RoomRecordRsp rsp = body.data;
                        if (rsp.getPageNo() == 1) {
                            recordMeetings.clear();
                        }

                        List<MRMeeting> result = MRMeeting.praseFrom(body.data.getPageData());
                        if (result != null && !result.isEmpty()) {
                            recordMeetings.addAll(result);
                            MRMeeting.saveRecord2CacheFile(context, LoginParam.native_getCurrentLoginAccount(),
                                    roomNumber, recordMeetings);
                        }

                        // At the last page the records are merged into the ongoing or history list
                        // before the callback runs, so code inside the callback already sees the
                        // merged lists.
                        if (rsp.isNextPage()) {
                            requestRecords(rsp.getPageNo() + 1, roomNumber, callback, notifyEachPage);
                        } else {
                            mergeRecordsIntoLists();
                        }

                        if (callback != null && (notifyEachPage || !rsp.isNextPage())) {
                            callback.onResult(0, recordMeetings);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomRecordRsp>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager", "getMeetingRecord-call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Sends one invite request for the whole list given. The start time is formatted in tzid's
     * zone, not UTC: timestamp 0 with tzid "Asia/Shanghai" becomes 1970-01-01 08:00:00.
     * TimeZone.getTimeZone falls back to GMT for an unknown id.
     */
    public void inviteFriends(long roomId, long nTimeStamp, String tzid, List<String> phoneNums, final ResultCallback<Integer> callback) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(tzid));
        String start = format.format(nTimeStamp);

        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        InviteReq req = new InviteReq();
        req.setRoomId(roomId);
        req.setUsers(phoneNums);
        req.setStartTime(start);
        req.setTimeZoneInfo(tzid);

        // This call is not stored in a field, so a new invite never cancels one still in flight.
        Call<HttpResponse<Integer>> inviteCall = api.inviteToMeeting(req);
        inviteCall.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "inviteFriend2Meeting - call = " + call.toString() + " response = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                inviteFriends(roomId, nTimeStamp, tzid, phoneNums, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        // Failure reports a count of 0 rather than null. Success passes on
                        // whatever integer the server returned.
                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, 0);
                        } else if (callback != null) {
                            callback.onResult(0, response.body().data);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "inviteFriend2Meeting - call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Splits phoneNums into batches of 100 and sends them one after another, each batch waiting
     * for the previous result. Example: 250 numbers go out as items 0 to 99, 100 to 199 and 200 to
     * 249, and then the callback gets 0 with a count of 250.
     */
    public void inviteFriendsInBatches(final long roomId, final long nTimeStamp, final String tzid, final List<String> phoneNums, final ResultCallback<Integer> callback) {
        final List<String> inviteUsers;
        // Ceiling division gives the batch count: 250 gives (250+99)/100 = 3, 100 gives 1 and an
        // empty list gives 0. Lists of up to 100 numbers are therefore sent whole.
        if ((phoneNums.size() + 100 - 1) / 100 > 1) {
            inviteUsers = phoneNums.subList(invitePageNo * 100,
                            (invitePageNo + 1) * 100 > phoneNums.size() ?
                                    phoneNums.size() : (invitePageNo + 1) * 100);
        } else {
            inviteUsers = phoneNums;
        }
        // The anonymous callback passes itself to the next inviteFriends call, so a single object
        // steps through all the batches.
        inviteFriends(roomId, nTimeStamp, tzid, inviteUsers, new ResultCallback<Integer>() {
            @Override
            public void onResult(int resultCode, Integer count) {
                if (resultCode == 0) {
                    inviteErrorCount = 0;
                    invitePageNo ++;

                    LogUtil.logDebug("MeetingManager", "inviteFriend2Meeting2 - REQUEST_CODE_NETSUCESS - mLastInvitePagerNo = " + invitePageNo);

                    // After batch k succeeds, invitePageNo is k+1; once (k+1)*100 reaches the list
                    // size, every batch has been sent. Example: with 250 numbers, 300 >= 250 after
                    // the third batch, so the cursor resets and the full size is reported.
                    if (invitePageNo * 100 >= phoneNums.size()) {
                        invitePageNo = 0;
                        if (callback != null) callback.onResult(resultCode, phoneNums.size());
                    } else {
                        List<String> names = phoneNums.subList(invitePageNo * 100,
                                        (invitePageNo + 1) * 100 > phoneNums.size() ?
                                                phoneNums.size() : (invitePageNo + 1) * 100);
                        inviteFriends(roomId, nTimeStamp, tzid, names, this);
                    }
                } else {
                    // A failed batch is sent again unchanged. Each success resets the counter, so
                    // six failures in a row end the run with 1 and reset both fields, giving at
                    // most five retries per batch.
                    inviteErrorCount ++;
                    LogUtil.logDebug("MeetingManager", "inviteFriend2Meeting2 - MRREQUEST_CODE_FAIL - mLastInviteErrorCount = " + inviteErrorCount);
                    if (inviteErrorCount > 5) {
                        inviteErrorCount = 0;
                        invitePageNo = 0;
                        if (callback != null) callback.onResult(1, 0);
                    } else {
                        List<String> names = phoneNums.subList(invitePageNo * 100,
                                        (invitePageNo + 1) * 100 > phoneNums.size() ?
                                                phoneNums.size() : (invitePageNo + 1) * 100);
                        inviteFriends(roomId, nTimeStamp, tzid, names, this);
                    }
                }
            }
        });
    }

    /**
     * Declines an invitation. On success the room leaves the ongoing list and cache slot 0, and
     * state observers get onMeetingCancelled with an MRMeeting that carries only the room id.
     */
    public void refuseMeeting(final long roomId, final ResultCallback<Integer> callback) {
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }
        Call<HttpResponse<Integer>> cancel = api.refuseMeeting(new RoomIdReqWrapper(roomId));
        cancel.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "refuseMeeting - call = " + call.toString() + " response = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                refuseMeeting(roomId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, 0);
                            return;
                        }

                        // Local removal happens only after the server confirms, so a failed
                        // refusal leaves the lists and cache as they were.
                        removeOngoingMeeting(roomId);
                        MRMeeting meeting = new MRMeeting();
                        meeting.setRoomId(roomId);
                        notifyMeetingCancelled(meeting);
                        if (callback != null) callback.onResult(0, 0);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "refuseMeeting - call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Cancels a room. It has the same local effect and notification as refuseMeeting, but success
     * passes the server's integer to the callback.
     */
    public void cancelMeeting(final long roomId, final ResultCallback<Integer> callback) {
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, 0);
            return;
        }
        Call<HttpResponse<Integer>> cancel = api.cancelMeeting(new RoomIdReqWrapper(roomId));
        cancel.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "cancelMeeting - call = " + call.toString() + " response = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                cancelMeeting(roomId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<Integer> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, 0);
                            return;
                        }

                        removeOngoingMeeting(roomId);
                        MRMeeting meeting = new MRMeeting();
                        meeting.setRoomId(roomId);
                        notifyMeetingCancelled(meeting);
                        if (callback != null) callback.onResult(0, body.data);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "cancelMeeting - call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Creates a room of type 0 through requestAddMeeting.
     */
    public void addMeeting(final String meetingName, final String meetingPassword, final long nTimeStamp,
            final long nEndTimeStamp, final String tzid, final String rule, final int template, final ResultCallback<MRMeeting> callback) {
        requestAddMeeting(meetingName, meetingPassword, 0, nTimeStamp, nEndTimeStamp, tzid, rule, template, callback);
    }

    /**
     * Builds the create request. On success it builds the MRMeeting locally from the request
     * values, the ids the server returned and the logged-in user's details, puts it at the front
     * of the ongoing list and cache slot 0, adds it to ConfDataContainer and notifies state
     * observers, all before the callback.
     */
    private void requestAddMeeting(final String meetingName, final String meetingPassword, final int type, final long nTimeStamp,
                                   final long nEndTimeStamp, final String tzid, final String rule, final int template, final ResultCallback<MRMeeting> callback) {
        AddRoomReq req = new AddRoomReq();
        req.setRoomName(meetingName);
        // The password argument is sent in the room description field, and the local MRMeeting
        // below receives it in the same position.
        req.setRoomDesc(meetingPassword);
        req.setSystemId(template);

        // Room kind is chosen in priority order. A positive template gives type "4" with no
        // repeat; otherwise a non-empty rule gives a repeating type "2"; otherwise the type number
        // is sent as text, which is "0" when called from addMeeting.
        if (template > 0) {//template
            req.setIsRepeat(1);
            req.setRepeatRule("");
            req.setRoomType("4");
        } else if (!TextUtils.isEmpty(rule)) {// repeating meeting
            req.setIsRepeat(2);
            req.setRoomType("2");
            req.setRepeatRule(rule);
        } else {// non-repeating meeting
            req.setIsRepeat(1);
            req.setRepeatRule("");
            req.setRoomType("" + type);
        }

        // Times are sent only when both are positive, as UTC text from dateFormat; otherwise the
        // request carries none.
        if (nTimeStamp > 0 && nEndTimeStamp > 0) {
            req.setStartTime(dateFormat.format(nTimeStamp));
            req.setEndTime(dateFormat.format(nEndTimeStamp));
        }
        // String concatenation turns a null tzid into the text "null".
        req.setTimeZoneCode("" + tzid);

        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        api.addRoom(req).enqueue(new Callback<HttpResponse<AddRoomRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<AddRoomRsp>> call, Response<HttpResponse<AddRoomRsp>> response) {
                LogUtil.logDebug("MeetingManager",
                        "addMeeting-onResponse call = " + call.toString() + " response = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                requestAddMeeting(meetingName, meetingPassword, type, nTimeStamp, nEndTimeStamp, tzid, rule, template, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<AddRoomRsp> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        AddRoomRsp rsp = body.data;
                        // The server returns its ids as strings, which are parsed as decimal
                        // longs. Both the planned and the actual start and end are set to the
                        // requested times, and the type argument maps 0 to 0 and anything else to
                        // 1.
                        MRMeeting result = new MRMeeting(Long.parseLong(rsp.getRoomId()), Long.parseLong(rsp.getLoginRoomNo()),
                                meetingName, meetingPassword, type == 0 ? 0 : 1,
                                nTimeStamp, nEndTimeStamp, nTimeStamp, nEndTimeStamp,
                                tzid, UserManager.native_getAccountUserId(),
                                LoginParam.native_getLoggedUserFirstName(), LoginParam.native_getLoggedUserLastName(),
                                rsp.getAttendURL(), 0, LoginParam.native_getLoggedUserName(), template);
                        // Repeat data comes from the request arguments, because the constructor
                        // call above does not take it.
                        if (!TextUtils.isEmpty(rule)) {
                            result.setIsRepeat(2);
                            result.setRepeatRule(rule);
                        }

                        addOngoingMeeting(result);
                        addRoomInfo(result);
                        notifyMeetingAdded(result);
                        if (callback != null) callback.onResult(0, result);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<AddRoomRsp>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "addMeeting-onFailure call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Fetches one room's details and wraps them in a new MRMeeting. Lists and cache are not
     * touched, and a missing data object counts as failure.
     */
    public void fetchMeeting(long roomId, final ResultCallback<MRMeeting> callback) {
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }
        api.getMeetingDetail(new RoomIdReqWrapper(roomId)).enqueue(new Callback<HttpResponse<HttpRoomInfo>>() {
            @Override
            public void onResponse(Call<HttpResponse<HttpRoomInfo>> call, Response<HttpResponse<HttpRoomInfo>> response) {
                LogUtil.logDebug("MeetingManager",
                        "addMeeting-onResponse call = " + call.toString() + " response = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                fetchMeeting(roomId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        if (response == null || !response.isSuccessful() || responseCode != 0 ||
                                (response.body().data == null)) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        MRMeeting result = new MRMeeting(response.body().data);
                        if (callback != null) callback.onResult(0, result);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<HttpRoomInfo>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "addMeeting-onFailure call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Creates an instant room through the room-create API instead of the room API. On success the
     * new room goes to the front of the ongoing list, its cache and ConfDataContainer. Unlike
     * addMeeting, no observer is notified.
     */
    public void addInstantMeeting(final String meetingName, final String tzid, final ResultCallback<MRMeeting> callback) {
        RoomCreateApi api = RetrofitClient.getInstance().getMeetingApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        AddInstantRoomReq req = new AddInstantRoomReq();
        req.setRoom_name(meetingName);
        req.setTimezone_code(String.valueOf(tzid));
        api.createInstantRoom(req).enqueue(new Callback<HttpResponse<AddInstantRoomRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<AddInstantRoomRsp>> call, Response<HttpResponse<AddInstantRoomRsp>> response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                addInstantMeeting(meetingName, tzid, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<AddInstantRoomRsp> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        // The local meeting combines the response data with the requested name and
                        // zone.
                        MRMeeting result = new MRMeeting(body.data, meetingName, tzid);
                        addOngoingMeeting(result);
                        addRoomInfo(result);
                        if (callback != null) callback.onResult(0, result);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<AddInstantRoomRsp>> call, Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Sends the edited fields, with both times as UTC text from dateFormat. The rule and template
     * go into the request unchanged.
     */
    public void updateMeeting(final long roomId, final String meetingName, final String meetingPassword,
                              final long nTimeStamp, final long nEndTimeStamp,
                              final String tzid, final String rule, final int template, final ResultCallback<Integer> callback) {
        // Times are formatted without a positivity check, so zero timestamps go out as 1970-01-01
        // 00:00:00; requestAddMeeting leaves them out instead.
        UpdateMeetingReq req = new UpdateMeetingReq(roomId, meetingName, meetingPassword,
                dateFormat.format(nTimeStamp), dateFormat.format(nEndTimeStamp), tzid, rule, template);

        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        Call<HttpResponse<Integer>> update = api.updateMeeting(req);
        update.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "updateMeeting - call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                updateMeeting(roomId, meetingName, meetingPassword, nTimeStamp,
                                        nEndTimeStamp, tzid, rule, template, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<Integer> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, 0);
                            return;
                        }

                        // Only the ongoing cache file is changed. Observers are told only when
                        // the room is in that file.
                        MRMeeting meeting = updateCachedMeetingInfo(roomId, meetingName, meetingPassword,
                                nTimeStamp, nEndTimeStamp, tzid);
                        if (meeting != null) notifyMeetingUpdated(meeting);

                        if (callback != null) callback.onResult(0, 0);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "updateMeeting - call = " + call.toString() + " t = " + t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Edits a room without repeat data, passing a null rule and template -1.
     */
    public void updateMeetingInfo(final long roomId, final String meetingName, final String meetingPassword,
                                  final long nTimeStamp, final long nEndTimeStamp,
                                  final String tzid, final ResultCallback<Integer> callback) {
        updateMeeting(roomId, meetingName, meetingPassword, nTimeStamp, nEndTimeStamp, tzid, null, -1, callback);
    }

    /**
     * Deletes a room. On success it leaves the history list and cache slot 1, and state observers
     * hear about it through onMeetingCancelled with an MRMeeting that carries only the room id.
     */
    public void deleteMeeting(final long roomId, final ResultCallback<Integer> callback) {
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        Call<HttpResponse<Integer>> delete = api.removeMeeting(new RoomIdReqWrapper(roomId));
        delete.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "deleteMeeting - call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                deleteMeeting(roomId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<Integer> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, 0);
                            return;
                        }

                        removeHistoryMeeting(roomId);
                        MRMeeting meeting = new MRMeeting();
                        meeting.setRoomId(roomId);
                        notifyMeetingCancelled(meeting);
                        if (callback != null) callback.onResult(0, 0);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "deleteMeeting - call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Tells the server a room has started. Success depends only on the HTTP status; the body code
     * is not read, and success passes 0 to the callback.
     */
    public void notifyMeetingStarted(final long roomId, final ResultCallback<Integer> callback) {
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        Call<HttpResponse<Integer>> startCall = api.startMeeting(new RoomIdReqWrapper(roomId));
        startCall.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "startMeetingNotify-onResponse call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                notifyMeetingStarted(roomId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<Integer> body = response.body();
                        if (response == null || !response.isSuccessful()) {
                            if (callback != null) callback.onResult(1, 0);
                        } else if (callback != null) {
                            callback.onResult(0, 0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "startMeetingNotify-onResponse call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Tells the server that a user joined. Success is judged by HTTP status alone, as in
     * notifyMeetingStarted.
     */
    public void notifyJoinMeeting(final long roomId, long userId, final ResultCallback<Integer> callback) {
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        Call<HttpResponse<Integer>> joinCall = api.joinMeeting(new JoinMeetingReq(roomId, userId));
        joinCall.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "joinMeetingNotify-onResponse call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                notifyJoinMeeting(roomId, userId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<Integer> body = response.body();
                        if (response == null || !response.isSuccessful()) {
                            if (callback != null) callback.onResult(1, 0);
                        } else if (callback != null) {
                            callback.onResult(0, 0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "joinMeetingNotify-onResponse call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Tells the server a room has stopped. Success is judged by HTTP status alone.
     */
    public void notifyMeetingClosed(final long roomId, final ResultCallback<Integer> callback) {
        final MeetingApi api = RetrofitClient.getInstance().getRoomApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }
        Call<HttpResponse<Integer>> stopCall = api.stopMeeting(new RoomIdReqWrapper(roomId));
        stopCall.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "closeMeetingNotify-onResponse call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                notifyMeetingClosed(roomId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<Integer> body = response.body();
                        if (response == null || !response.isSuccessful()) {
                            if (callback != null) callback.onResult(1, 0);
                        } else if (callback != null) {
                            callback.onResult(0, 0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "closeMeetingNotify-onResponse call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, 0);
                    }
                });
            }
        });
    }

    /**
     * Fetches the dial-in phone list through the archive API. With null data the previous list is
     * kept and reported with 0.
     */
    public void loadPhoneList(final long roomId, final long roomNumber, final ResultCallback<List<MeetingPhoneRsp>> callback) {
        UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }
        api.phoneList(roomId, roomNumber).enqueue(new Callback<HttpResponse<List<MeetingPhoneRsp>>>() {
            @Override
            public void onResponse(Call<HttpResponse<List<MeetingPhoneRsp>>> call, Response<HttpResponse<List<MeetingPhoneRsp>>> response) {
                LogUtil.logDebug("MeetingManager",
                        "getMeetingPhoneList-call = " + call.toString() + " respone = " + response.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                loadPhoneList(roomId, roomNumber, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HttpResponse<List<MeetingPhoneRsp>> body = response.body();
                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        List<MeetingPhoneRsp> data = body.data;
                        if (data != null) {
                            phoneNumbers.clear();
                            phoneNumbers.addAll(data);
                        }

                        if (callback != null) {
                            callback.onResult(0, phoneNumbers);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<List<MeetingPhoneRsp>>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "getMeetingPhoneList-call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Builds invite text for email (0), SMS (1) or Twitter (2) from a native template. Any other
     * type returns without calling the callback. The template name takes its Chinese or English
     * variant from the app locale, the parameters travel as a JSON object, and the result arrives
     * through a Handler callback.
     */
    public void generateInviteText(final int type, final MRMeeting m,
                                   final String timezoneId, final ResultCallback<String> callback) {
        HashMap<String, String> param = new HashMap<>();

        final GetTemplateContentAction contentAction = new GetTemplateContentAction();
        switch (type) {
            case 0: // e-mail
                contentAction.native_setType(AppState.locale.getLanguage().equals(Locale.CHINESE.getLanguage()) ?
                            "reserve_meeting_invite_email_zh" : "reserve_meeting_invite_email_en");
                // Email gives the room owner as username and the logged-in user as inviter, with
                // slashes turned into spaces: "First/Last" becomes "First Last".
                param.put("username", m.getOwnerDisplayName());
                param.put("meeting_subject", m.getRoomName());
                param.put("meeting_num", m.getRoomNumber() + "");
                param.put("meeting_invite_name", LoginParam.native_getLoggedUserName().replace("/", " "));
                break;
            case 1: // SMS
                contentAction.native_setType(AppState.locale.getLanguage().equals(Locale.CHINESE.getLanguage()) ?
                            "reserve_meeting_invite_sms_zh" : "reserve_meeting_invite_sms_en");
                // SMS takes its username from currentMeeting's owner, through getCurrentOwnerName,
                // rather than from m, with slashes turned into spaces.
                param.put("username", getInstance().getCurrentOwnerName().replace("/", " "));
                param.put("meeting_subject", m.getRoomName());
                param.put("meeting_num", m.getRoomNumber() + "");
                break;
            case 2: // Twitter
                param.put("meeting_num", m.getRoomNumber() + "");
                contentAction.native_setType(AppState.locale.getLanguage().equals(Locale.CHINESE.getLanguage()) ?
                            "reserve_meeting_invite_twitter_zh" : "reserve_meeting_invite_twitter_en");
                break;
            default:
                return;
        }

        param.put("meeting_url", m.getAttendUrl());

        // The start time is rendered in the given zone with a clone of the shared medium-date
        // short-time format, so the shared instance keeps its own zone. Rooms in history or in
        // progress show the real start; others show the planned start.
        TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
        if (timeZone != null) {
            DateFormat dateFormat = (DateFormat) DateFormatManager.getInstance().getMediumDateShortTime().clone();
            dateFormat.setTimeZone(timeZone);
            long startTime = (m.isHistroyMeeting() || m.isProcessing()) ? m.getRealStartTime() : m.getHopeStartTime();
            param.put("meeting_time", String.format("%s %s",
                    dateFormat.format(startTime), timezoneId));
        } else {
            // This branch uses the real start unless it is 0, falling back to the planned start,
            // and labels it with the default zone.
            long start = m.getRealStartTime() == 0 ? m.getHopeStartTime() : m.getRealStartTime();
            param.put("meeting_time", String.format("%s %s",
                    DateFormatManager.getInstance().getMediumDateShortTime().format(start),
                    TimeZone.getDefault().getID()));
        }

        // The Handler has no Looper argument, so it runs on the calling thread's Looper, and it is
        // attached before execute. Only message 402 with arg1 0 counts as success. Any other
        // message, including other codes, reports 1, so a single request may reach the callback
        // more than once.
        contentAction.native_setNotify(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case 402:
                        if (msg.arg1 == 0){
                            String content = contentAction.native_getContent();
                            // The template may contain the two characters backslash and n. The
                            // regex replaces each such pair with a real newline, so "Hi\nBye"
                            // written with a literal backslash becomes two lines.
                            if (content.contains("\\n")){
                                content = content.replaceAll("\\\\n", "\n");
                            }
                            LogUtil.logDebug("MeetingManager", content);
                            if (callback != null) callback.onResult(0, content);
                        } else {
                            if (callback != null) callback.onResult(1, null);
                        }
                        break;
                    default:
                        if (callback != null) callback.onResult(1, null);
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well; for a plain
                // Handler that method does nothing.
                return false;
            }
        }));
        // Parameters are set after the notify handler and before execute, so the handler is in
        // place when the content is ready.
        contentAction.native_setParamJson(new JSONObject(param).toString());
        contentAction.native_execute();
    }

    /**
     * Matches on room id only.
     */
    public boolean containsMeeting(List<MRMeeting> container, MRMeeting m) {
        boolean result = false;
        for (MRMeeting meeting : container) {
            if (meeting.getRoomId() == m.getRoomId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Matches on room number only.
     */
    public boolean containsMeetingNumber(List<MRMeeting> container, long roomNumber) {
        boolean result = false;
        for (MRMeeting meeting : container) {
            if (meeting.getRoomNumber() == roomNumber) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Adds each record to history when it is a history meeting and to ongoing otherwise, skipping
     * rooms whose id is already there, then rebuilds ConfDataContainer. The loop variable shadows
     * the currentMeeting field, which is left unchanged.
     */
    private void mergeRecordsIntoLists() {
        if (recordMeetings == null || recordMeetings.isEmpty()) return;

        List<MRMeeting> lists;
        for (MRMeeting currentMeeting : recordMeetings) {
            if (currentMeeting.isHistroyMeeting()) {
                lists = historyMeetings;
            } else {
                lists = ongoingMeetings;
            }
            if (lists != null && !containsMeeting(lists, currentMeeting)) {
                lists.add(currentMeeting);
            }
        }

        syncRoomInfoToContainer();
    }

    /**
     * Rebuilds the native room list from scratch: it clears the list, then adds the ongoing
     * entries followed by the history entries. Scheduled rooms are not included.
     */
    private void syncRoomInfoToContainer() {
        ArrayList<MRMeeting> result = new ArrayList<MRMeeting>();
        result.addAll(ongoingMeetings);
        result.addAll(historyMeetings);
        ConfDataContainer.getInstance().native_clearRoomInfoList();
        for (MRMeeting meeting : result) {
            ConfDataContainer.getInstance().native_AddRoomInfo2List(meeting);
        }
    }

    /**
     * Ongoing entries are searched before history ones. Returns the first match, or null when
     * neither list has the number.
     */
    public MRMeeting findMeetingByNumber(long roomNumber) {
        MRMeeting result = null;
        for (MRMeeting meeting : ongoingMeetings) {
            if (meeting.getRoomNumber() == roomNumber) {
                result = meeting;
                break;
            }
        }

        if (result == null) {
            for (MRMeeting meeting : historyMeetings) {
                if (meeting.getRoomNumber() == roomNumber) {
                    result = meeting;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Searches in the same order as findMeetingByNumber. When no list has the number, the existing
     * currentMeeting object is relabelled in place, and if that object is also a list element, the
     * element changes too. The native container is pointed at the number in every case.
     */
    public void setCurrentRoomByNumber(long roomNumber) {
        boolean result = false;
        for (MRMeeting meeting : ongoingMeetings) {
            if (meeting.getRoomNumber() == roomNumber) {
                currentMeeting = meeting;
                result = true;
                break;
            }
        }

        if (!result) {
            for (MRMeeting meeting : historyMeetings) {
                if (meeting.getRoomNumber() == roomNumber) {
                    currentMeeting = meeting;
                    result = true;
                    break;
                }
            }
        }

        if (!result) {
            currentMeeting.setRoomNumber(roomNumber);
        }
        ConfDataContainer.getInstance().native_setCurrentRoomByRoomNumber(roomNumber);
    }

    public void setCurrentRoomName(String topic) {
        if (!TextUtils.isEmpty(topic) && currentMeeting != null) {
            currentMeeting.setRoomName(topic);
        }
    }

    /**
     * Sets the room at once, then fetches fresh details and swaps them in on success; on failure m
     * stays current. m must be non-null. The swap replaces the object, so references to m held
     * elsewhere do not receive the fetched fields.
     */
    public void setCurrentMeeting(MRMeeting m) {
        currentMeeting = m;
        ConfDataContainer.getInstance().native_setCurrentRoomByRoomNumber(
                currentMeeting.getRoomNumber());

        fetchMeeting(currentMeeting.getRoomId(), new ResultCallback<MRMeeting>() {
            @Override
            public void onResult(int code, MRMeeting data) {
                switch (code) {
                    case 0:
                        currentMeeting = data;
                        break;
                }
            }
        });
    }

    public MRMeeting getCurrentMeeting() {
        return currentMeeting;
    }

    public long getCurrentRoomId() {
        return currentMeeting.getRoomId();
    }

    public long getCurrentRoomNumber() {
        return currentMeeting.getRoomNumber();
    }

    /**
     * When the room has no owner display name, falls back to the name of the user whose id
     * native_getChiarUserId returns.
     */
    public String getCurrentOwnerName() {
        String result = currentMeeting.getOwnerDisplayName();
        if (TextUtils.isEmpty(result)) {
            result = UserManager.native_getUserNameById(UserManager.native_getChiarUserId());
        }
        return result;
    }

    public String getCurrentRoomName() {
        return currentMeeting.getRoomName();
    }

    /**
     * The new name is applied locally and to the native container immediately, without waiting for
     * the server. The update result is ignored, and the room's real start and end times are resent
     * as they stand.
     */
    public void renameCurrentRoom(String name) {
        currentMeeting.setRoomName(name);
        updateMeetingInfo(currentMeeting.getRoomId(), currentMeeting.getRoomName(),
                currentMeeting.getRoomDesc(),
                currentMeeting.getRealStartTime(), currentMeeting.getRealEndTime(),
                currentMeeting.getTimeZoneCode(), new ResultCallback<Integer>() {
                    @Override
                    public void onResult(int code, Integer data) {

                    }
                });

        ConfDataContainer.getInstance().native_setCurrentRoomName(name);
    }

    /**
     * Adds to the native list without clearing it; syncRoomInfoToContainer does the full rebuild.
     */
    public void addRoomInfo(MRMeeting meeting) {
        ConfDataContainer.getInstance().native_AddRoomInfo2List(meeting);
    }

    /**
     * Returns a new list of ongoing, then history, then scheduled rooms. A room held in more than
     * one list appears more than once.
     */
    public List<MRMeeting> getAllMeetings() {
        List<MRMeeting> result = new ArrayList<MRMeeting>();
        result.addAll(ongoingMeetings);
        result.addAll(historyMeetings);
        result.addAll(scheduledMeetings);
        return result;
    }

    /**
     * Fills an empty ongoing or history list from its cache slot, replacing the field with the
     * loaded list object, then returns both lists joined. Unlike getAllMeetings, scheduled rooms
     * are left out.
     */
    public List<MRMeeting> loadAllMeetings() {
        List<MRMeeting> result = new ArrayList<MRMeeting>();
        if (ongoingMeetings.isEmpty()) {
            ongoingMeetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), 0);
            if (ongoingMeetings == null) ongoingMeetings = new ArrayList<MRMeeting>();
        }
        if (historyMeetings.isEmpty()) {
            historyMeetings = MRMeeting.loadFromCacheFile(context, LoginParam.native_getCurrentLoginAccount(), 1);
            if (historyMeetings == null) historyMeetings = new ArrayList<MRMeeting>();
        }
        result.addAll(ongoingMeetings);
        result.addAll(historyMeetings);
        return result;
    }

    /**
     * True when a room number is set and no known room with that number is owned by the logged-in
     * account. Example: a current number of 0 gives false, and a number found only under another
     * owner gives true.
     */
    public boolean isCurrentUserNotOwner() {
        boolean result = false;
        long roomNumber = getCurrentRoomNumber();
        if (roomNumber > 0) {
            result = true;
            List<MRMeeting> meetings = MeetingManager.getInstance().getAllMeetings();
            for (MRMeeting meeting : meetings) {
                if ((meeting.getRoomNumber() == roomNumber) &&
                        (meeting.getOwner() == UserManager.native_getAccountUserId())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches scheduled rooms on room number.
     */
    public boolean containsScheduledMeeting(MRMeeting m) {
        boolean result = false;
        for (MRMeeting meeting : scheduledMeetings) {
            if (m.getRoomNumber() == meeting.getRoomNumber()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public String getTitleSuffix() {
        return titleSuffix;
    }

    /**
     * Socket push handler. 1024 reloads inviters; 1025, 1026, 1027 and 1030 refetch the room for
     * onMeetingUpdated; 1028 refetches it for onMeetingChanged. All other types are ignored.
     */
    @Override
    public void onMeeting2(ImUser.IMMsgData data, ImUser.Meeting2Info meeting2Info) {
        // The push is converted only to read its room id and room number.
        final MRMeeting meeting = new MRMeeting(meeting2Info);
        switch (data.getMsgtype()) {
            case 1024:
                loadInviters(meeting.getRoomId(), new ResultCallback<List<MRPerson>>() {
                    @Override
                    public void onResult(int code, List<MRPerson> data) {
                        switch (code) {
                            case 0:
                                // Only code 0 is forwarded. With notifyEachPage false it arrives
                                // once, after the last page, carrying the shared inviter list; the
                                // cached -1 report is ignored.
                                notifyInvitersUpdated(meeting, data);
                                break;
                        }
                    }
                }, false);
                break;
            case 1025:
            case 1026:
            case 1027:
            case 1030:
                fetchMeeting(meeting.getRoomId(), new ResultCallback<MRMeeting>() {
                    @Override
                    public void onResult(int code, MRMeeting data) {
                        switch (code) {
                            case 0:
                                updateCurrentMeeting(data);
                                // currentMeeting is refreshed before observers run, so observers
                                // calling getCurrentMeeting already see the fetched object.
                                notifyMeetingUpdated(data);
                                break;
                        }
                    }
                });
                break;
            case 1028:
                fetchMeeting(meeting.getRoomId(), new ResultCallback<MRMeeting>() {
                    @Override
                    public void onResult(int code, MRMeeting data) {
                        switch (code) {
                            case 0:
                                notifyMeetingChanged(data);
                                break;
                            // If the fetch fails, a local copy with the same number and id is
                            // used. The loop does not break, so the last such entry across
                            // ongoing, history and scheduled wins, and with no match nothing is
                            // sent.
                            default:
                                List<MRMeeting> result = getAllMeetings();
                                MRMeeting m = null;
                                for (MRMeeting item : result) {
                                    if (item.getRoomNumber() == meeting.getRoomNumber() &&
                                            item.getRoomId() == meeting.getRoomId()) {
                                        m = item;
                                    }
                                }
                                if (m != null) {
                                    notifyMeetingChanged(m);
                                }
                                break;
                        }
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Swaps in fresh data only when both the room number and the room id match the current room.
     */
    private void updateCurrentMeeting(MRMeeting meeting) {
        if (meeting.getRoomNumber() == currentMeeting.getRoomNumber() &&
                meeting.getRoomId() == currentMeeting.getRoomId()) {
            currentMeeting = meeting;
        }
    }

    @Override
    public void onMeetingCreate(ImUser.IMMsgData imMsgData, ImUser.MeetingCreateReq meetingCreateReq) {
    }

    @Override
    public void onMeetingDelete(ImUser.IMMsgData imMsgData, ImUser.MeetingDeleteReq meetingDeleteReq) {

    }

    @Override
    public void onMeetingModUser(ImUser.IMMsgData imMsgData, ImUser.MeetingModUserReq meetingModUserReq) {

    }

    @Override
    public void onMeetingInfo(ImUser.IMMsgData imMsgData, ImUser.MeetingInfo meetingInfo) {

    }

    /**
     * Finds the first ongoing room whose number equals the message's meeting id and sends that
     * stored object, unchanged, to every observer. The info argument is not read.
     */
    @Override
    public void onMeetingInfoUpdate(ImUser.IMMsgData data, ImUser.MeetingInfo info) {
        MRMeeting m = null;
        for (MRMeeting meeting : ongoingMeetings) {
            if (meeting.getRoomNumber() == data.getMeetingid()) {
                m = meeting;
                break;
            }
        }
        if (m != null) {
            for (MeetingObserver observer : observers) {
                observer.onMeetingUpdated(m);
            }
        }
    }

    @Override
    public void onMeetingInvite(ImUser.IMMsgData imMsgData, ImUser.MeetingInviteReq meetingInviteReq) {

    }

    @Override
    public void onMeetingInviteRsp(ImUser.IMMsgData imMsgData, ImUser.MeetingInviteRsp meetingInviteRsp) {

    }

    /**
     * Add events go only to observers that implement MeetingStateObserver; plain observers are
     * skipped.
     */
    private void notifyMeetingAdded(MRMeeting m) {
        if (observers != null) {
            for (MeetingObserver observer : observers) {
                if (observer != null && (observer instanceof MeetingStateObserver)) {
                    ((MeetingStateObserver)observer).onMeetingAdded(m);
                }
            }
        }
    }

    private void notifyMeetingDeleted(MRMeeting m) {
        if (observers != null) {
            for (MeetingObserver observer : observers) {
                if (observer != null && (observer instanceof MeetingStateObserver)) {
                    ((MeetingStateObserver)observer).onMeetingDeleted(m);
                }
            }
        }
    }

    private void notifyMeetingCancelled(MRMeeting meeting) {
        if (observers != null) {
            for (MeetingObserver observer : observers) {
                if (observer != null && (observer instanceof MeetingStateObserver)) {
                    ((MeetingStateObserver)observer).onMeetingCancelled(meeting);
                }
            }
        }
    }

    /**
     * Change events go to every registered observer, plain or state.
     */
    private void notifyMeetingChanged(MRMeeting meeting) {
        if (observers != null) {
            for (MeetingObserver observer : observers) {
                if (observer != null) {
                    observer.onMeetingChanged(meeting);
                }
            }
        }
    }

    private void notifyMeetingUpdated(MRMeeting meeting) {
        if (observers != null) {
            for (MeetingObserver observer : observers) {
                if (observer != null) {
                    observer.onMeetingUpdated(meeting);
                }
            }
        }
    }

    private void notifyInvitersUpdated(MRMeeting meeting, List<MRPerson> persons) {
        if (observers != null) {
            for (MeetingObserver observer : observers) {
                if (observer != null) {
                    observer.onInvitersUpdated(meeting, persons);
                }
            }
        }
    }

    /**
     * Base observer: update, inviter and change events go to every registered observer.
     */
    public interface MeetingObserver {
        void onMeetingUpdated(MRMeeting meeting);
        void onInvitersUpdated(MRMeeting meeting, List<MRPerson> invitePersons);
        void onMeetingChanged(MRMeeting meeting);
    }

    /**
     * Adds lifecycle events. An instance of this interface registered through addObserver receives
     * both sets of events.
     */
    public interface MeetingStateObserver extends MeetingObserver {
        void onMeetingAdded(MRMeeting meeting);
        void onMeetingDeleted(MRMeeting meeting);
        void onMeetingCancelled(MRMeeting meeting);
    }

    // vote related ===================================================

    private void requestVoteList(final int pageNo, final long roomId, final long voteId, final boolean isServerVote,
                                 final ResultCallback<List<MeetingVoteDetailInfo>> callback) {
        // Vote list loader. Cached details are reported with -1 only when they belong to the same
        // room, and a different room clears them. Only the final page is reported with 0. The page
        // size is 100 and the server-vote flag is sent as 1 or 2.
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        // report the cached list first when it belongs to the same room
        if (voteRoomId == roomId) {
            if (!voteDetails.isEmpty() && callback != null) {
                callback.onResult(-1, voteDetails);
            }
        } else {
            voteDetails.clear();
        }

        // The room id is recorded before the API check, so even a call that fails marks the vote
        // cache as belonging to this room.
        voteRoomId = roomId;
        // get online data
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        api.votingList(pageNo, 100, roomId, voteId,
                isServerVote ? 1 : 2)
                .enqueue(new Callback<HttpResponse<VoteListRsp>>() {
                    @Override
                    public void onResponse(Call<HttpResponse<VoteListRsp>> call, Response<HttpResponse<VoteListRsp>> response) {
                        LogUtil.logDebug("MeetingManager",
                                "getMeetingVoteList-onResponse call = " + call.toString() + " response = " + response.toString());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                        requestVoteList(pageNo, roomId, voteId, isServerVote, callback);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                HttpResponse<VoteListRsp> body = response.body();
                                int responseCode;
                                try {
                                    responseCode = Integer.valueOf(response.body().code);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    responseCode = -1;
                                }

                                // Null data counts as failure here, unlike in the meeting list
                                // loaders.
                                if (response == null || !response.isSuccessful() || responseCode != 0 ||
                                        body.data == null) {
                                    if (callback != null) callback.onResult(1, null);
                                    return;
                                }

                                VoteListRsp rsp = body.data;
                                if (rsp.getPageNo() == 1) {
                                    voteDetails.clear();
                                }
                                if (rsp.getPageData() != null) {
                                    voteDetails.addAll(rsp.getPageData());
                                }

                                // Each follow-up page re-enters this method with the same room, so
                                // the cached list is reported again with -1 before that page
                                // arrives.
                                if (rsp.isNextPage()) {
                                    requestVoteList(rsp.getPageNo() + 1, roomId, voteId, isServerVote, callback);
                                } else {
                                    if (callback != null)
                                        callback.onResult(0, voteDetails);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<HttpResponse<VoteListRsp>> call, Throwable t) {
                        LogUtil.logDebug("MeetingManager",
                                "getMeetingVoteList-onFailure call = " + call.toString() + " t = " + t.toString());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(1, null);
                            }
                        });
                    }
                });
    }

    public void loadVoteList(final long roomId, final long voteId, final boolean isServerVote,
                             final ResultCallback<List<MeetingVoteDetailInfo>> callback) {
        requestVoteList(1, roomId, voteId, isServerVote, callback);
    }

    /**
     * Fetches one vote's details and stores them in the vote cache by topic id before the callback
     * runs. The vote flag is sent as 1L or 2L.
     */
    public void loadVoteDetail(final long roomId, final long voteId, final boolean isServerVote,
                               final ResultCallback<MeetingVoteDetailInfo> callback) {
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        api.votingDetail(roomId, voteId,
                isServerVote ? 1L : 2L)
                .enqueue(new Callback<HttpResponse<MeetingVoteDetailInfo>>() {
                    @Override
                    public void onResponse(Call<HttpResponse<MeetingVoteDetailInfo>> call, Response<HttpResponse<MeetingVoteDetailInfo>> response) {
                        LogUtil.logDebug("MeetingManager",
                                "getMeetingVoteDetail-onResponse call = " + call.toString() + " response = " + response.toString());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                        loadVoteDetail(roomId, voteId, isServerVote, callback);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                int responseCode;
                                try {
                                    responseCode = Integer.valueOf(response.body().code);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    responseCode = -1;
                                }

                                if (response == null || !response.isSuccessful() || responseCode != 0 ||
                                        (response.body().data == null)) {
                                    if (callback != null) callback.onResult(1, null);
                                    return;
                                }

                                MeetingVoteDetailInfo detail = response.body().data;
                                cacheVoteInfo(detail);
                                if (callback != null) callback.onResult(0, detail);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<HttpResponse<MeetingVoteDetailInfo>> call, Throwable t) {
                        LogUtil.logDebug("MeetingManager",
                                "getMeetingVoteDetail-onFailure call = " + call.toString() + " t = " + t.toString());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onResult(1, null);
                            }
                        });
                    }
                });
    }

    /**
     * Submits the chosen options and caches the returned detail, as loadVoteDetail does.
     */
    public void sendVote(final long roomId, final long voteId, final String emailAddress, final String title,
                         final boolean isServerVote, final List<Integer> selectedOptions, final ResultCallback<MeetingVoteDetailInfo> callback) {
        final SendVoteReq req = new SendVoteReq(roomId, voteId, emailAddress, title,
                isServerVote ? 1 : 2, selectedOptions);

        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        api.votingSend(req).enqueue(new Callback<HttpResponse<MeetingVoteDetailInfo>>() {
            @Override
            public void onResponse(Call<HttpResponse<MeetingVoteDetailInfo>> call, Response<HttpResponse<MeetingVoteDetailInfo>> response) {
                LogUtil.logDebug("MeetingManager",
                        "sendMeetingVote-onResponse call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                sendVote(roomId, voteId, emailAddress, title, isServerVote, selectedOptions, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0 ||
                                (response.body().data == null)) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        MeetingVoteDetailInfo detail = response.body().data;
                        cacheVoteInfo(detail);
                        if (callback != null) callback.onResult(0, detail);
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<MeetingVoteDetailInfo>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "sendMeetingVote-onFailure call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Creates a vote. Only the new topic id is read from the response, so on success a detail
     * object is built locally, and only when a callback exists. That object is not added to the
     * vote cache.
     */
    public void startVote(final String emailAddress, final long roomId, final String title, final String voteName,
                          final long endTime, final int multipleVote, final List<String> voteOptions,
                          final ResultCallback<MeetingVoteDetailInfo> callback) {
        final AddVoteReq req = new AddVoteReq(emailAddress, roomId, title, voteName, endTime,
                multipleVote, voteOptions);

        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        api.addVote(req).enqueue(new Callback<HttpResponse<AddVoteRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<AddVoteRsp>> call, Response<HttpResponse<AddVoteRsp>> response) {
                LogUtil.logDebug("MeetingManager",
                        "startMeetingVote-onResponse call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                startVote(emailAddress, roomId, title, voteName, endTime, multipleVote, voteOptions, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0 ||
                                (response.body().data == null)) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        if (callback != null) {
                            long topicId = response.body().data.getTopicId();
                            List<MeetingVoteDetailInfo.OptionsDeail> deails = new ArrayList<>();
                            // Options are numbered from 1 in list order: ["Yes", "No"] becomes
                            // option 1 "Yes" and option 2 "No".
                            for (int i = 0; i < voteOptions.size(); i++) {
                                deails.add(new MeetingVoteDetailInfo.OptionsDeail(i + 1, voteOptions.get(i), 0, 1));
                            }
                            MeetingVoteDetailInfo detail = new MeetingVoteDetailInfo(emailAddress, topicId, title,
                                    voteName, System.currentTimeMillis(), 1, multipleVote, 0, deails);
                            callback.onResult(0, detail);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<AddVoteRsp>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "startMeetingVote-onFailure call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Replaces the entry with the same topic id in place, or puts a new one at the head. Null is
     * ignored.
     */
    private void cacheVoteInfo(MeetingVoteDetailInfo detail) {
        if (detail == null) return;
        boolean found = false;
        for (int i = 0; i < voteDetails.size(); i++) {
            MeetingVoteDetailInfo current = voteDetails.get(i);
            if (current.getTopicId() == detail.getTopicId()) {
                voteDetails.set(i, detail);
                found = true;
                break;
            }
        }

        if (!found) {
            voteDetails.add(0, detail);
        }
    }

    /**
     * Counts cached details whose isVoted is false. It only sees what the vote cache holds, so it
     * is 0 before any vote has been loaded.
     */
    public int countUnvotedTopics() {
        int result = 0;
        for (MeetingVoteDetailInfo detail : voteDetails) {
            if (!detail.isVoted()) {
                result ++;
            }
        }
        return result;
    }

    /**
     * Fetches dialog info and writes the requested timeZoneId into its timeType before handing it
     * on.
     */
    public void loadTimeDialogInfo(final String emailAddress, final int timeZoneId,
                                   final ResultCallback<DialogInfoRsp> callback) {
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        api.getDialogInfo(emailAddress, timeZoneId).enqueue(new Callback<HttpResponse<DialogInfoRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<DialogInfoRsp>> call, Response<HttpResponse<DialogInfoRsp>> response) {
                LogUtil.logDebug("MeetingManager",
                        "getMeetingTimeDialogInfo-onResponse call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                loadTimeDialogInfo(emailAddress, timeZoneId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0 ||
                                (response.body().data == null)) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        if (callback != null) {
                            DialogInfoRsp rsp = response.body().data;
                            // The server's object is changed in place rather than copied.
                            rsp.timeType = timeZoneId;
                            callback.onResult(0, rsp);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<DialogInfoRsp>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "getMeetingTimeDialogInfo-onFailure call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Success needs HTTP success, a code of 0 and a non-null data value; the callback then gets 0.
     */
    public void hideTimeDialog(final int roomId, final ResultCallback<Integer> callback) {
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            if (callback != null) callback.onResult(1, null);
            return;
        }

        api.dialogHide(new TimeDlgHideReq(roomId)).enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("MeetingManager",
                        "hideMeetingTimeDialogInfo-onResponse call = " + call.toString() + " response = " + response.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RetrofitClient.getInstance().updateSessionIfNeeded(api, response.body().code, response.body().key_code, response.body().time_key)) {
                                hideTimeDialog(roomId, callback);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int responseCode;
                        try {
                            responseCode = Integer.valueOf(response.body().code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseCode = -1;
                        }

                        if (response == null || !response.isSuccessful() || responseCode != 0 ||
                                (response.body().data == null)) {
                            if (callback != null) callback.onResult(1, null);
                            return;
                        }

                        if (callback != null) {
                            callback.onResult(0, 0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("MeetingManager",
                        "hideMeetingTimeDialogInfo-onFailure call = " + call.toString() + " t = " + t.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        });
    }

    /**
     * Returns the first RTMP URL that is not empty, in list order. An unset or empty list, or one
     * with only empty URLs, gives "".
     */
    public String getPlayUrl() {
        if (playUrls != null && !playUrls.isEmpty()) {
            for (PlayUrl playUrl : playUrls) {
                if (!StringUtils.isEmpty(playUrl.getRtmpUrl())) {
                    return playUrl.getRtmpUrl();
                }
            }
        }
        return "";
    }

    public void setPlayUrls(ArrayList<PlayUrl> playUrls) {
        this.playUrls = playUrls;
    }
}
