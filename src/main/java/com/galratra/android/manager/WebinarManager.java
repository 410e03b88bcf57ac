/*
 * Keeps one shared instance that loads webinars from a Retrofit API, caches the webinar list per
 * logged-in account, remembers the current webinar, and registers the matching meeting with
 * MeetingManager. It also opens browser pages for related URLs. The list fetch reports the cached
 * list with code -1, then walks the server pages and reports the full list with code 0, or reports
 * 1 on failure. Each network method calls itself again when updateSessionIfNeeded returns true, so
 * a refreshed session repeats the same request. init must run first, because the cache file uses
 * the stored Application and the page URLs depend on testMode.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.Webinar;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.http.api.UcApi;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.WebinarJoinReq;
import com.galratra.android.http.bean.WebinarListRsp;
import com.galratra.android.http.bean.WebinarUpdateRegisterReq;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebinarManager {

    /**
     * Created lazily by getInstance. The constructor is private, so callers reach the manager only
     * through getInstance.
     */
    private static WebinarManager instance;

    /**
     * Set by init and used as the Context for the cache file. fetchWebinarList depends on init
     * having been called.
     */
    private Application application;
    /**
     * Chooses between the test and formal string resources in each open*Page style method.
     */
    private boolean testMode;
    /**
     * This instance supplies only the cache-file load and save calls; its own fields are not read
     * as webinar data here.
     */
    private final Webinar webinarCache;

    /**
     * Collects webinars across pages. It is cleared when page 1 arrives and appended for later
     * pages, and enterWebinarByMeetingId searches it.
     */
    private List<Webinar> webinarList = new ArrayList<>();

    /**
     * Set by enterMeeting, openWebinar and enterWebinarByMeetingId. It stays null until one of
     * them runs, and it holds a Webinar built from only the meeting id when lookup fails.
     */
    private Webinar currentWebinar;

    private WebinarManager() {
        webinarCache = new Webinar();
    }

    public static WebinarManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (WebinarManager.class) {
                if (instance == null) {
                    instance = new WebinarManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any list fetch or URL-opening method, since those read application and
     * testMode.
     */
    public void init(Application application, boolean testMode) {
        this.application = application;
        this.testMode = testMode;
    }

    /**
     * Every call, including each later page and each session retry, first reads cache slot 0 for
     * the current account and reports it with code -1. A list spanning three pages therefore
     * produces up to three -1 results before the final 0.
     */
    private void fetchWebinarList(final int pageNo, final ResultCallback<List<Webinar>> callback) {
        List<Webinar> webinarCacheList = webinarCache.loadFromCacheFile(application, LoginParam
                .native_getCurrentLoginAccount(), 0);
        if (webinarCacheList != null && !webinarCacheList.isEmpty()) {
            if (callback != null) {
                callback.onResult(-1, webinarCacheList);
            }

            // The cache seeds the list only while it is empty, so repeated page calls do not
            // append the cached entries again.
            if (webinarList != null && webinarList.isEmpty()) {
                webinarList.addAll(webinarCacheList);
            }
        }

        // A missing API or Call returns without calling the callback, so the caller may receive
        // only the cached -1 result or nothing.
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            return;
        }

        // Requests pages of 100 entries, starting at the pageNo passed in.
        Call<HttpResponse<WebinarListRsp>> call = api.webinarList(pageNo, 100, 1);
        if (call == null) {
            return;
        }

        call.enqueue(new Callback<HttpResponse<WebinarListRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<WebinarListRsp>> call, Response<HttpResponse<WebinarListRsp>> response) {
                LogUtil.logDebug("WebinarManager", "getWebinarList call = " + call.toString() + " response = " + response.toString());

                try {
                    // When the session is refreshed, the same page is requested again and this
                    // response is discarded. Exceptions such as a null body are caught so that
                    // handling continues below.
                    if (RetrofitClient.getInstance().updateSessionIfNeeded(api,
                            response.body().code,
                            response.body().key_code,
                            response.body().time_key)) {
                        fetchWebinarList(pageNo, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpResponse httpResponse = response.body();

                // Starts at -1 so that a missing body or an unparsable code fails the code == 0
                // test below.
                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success needs both an HTTP success status and a body code of 0. Anything else
                // reports 1 with null data.
                if (response != null && response.isSuccessful() && code == 0) {
                    WebinarListRsp webinarListRsp = (WebinarListRsp) httpResponse.data;
                    // Page 1 replaces whatever the list held, including the cache seed, so the
                    // final list contains only server data. For example, with 5 cached entries and
                    // 120 on the server, page 1 leaves 100 entries, page 2 adds 20, and 120 are
                    // saved and reported.
                    if (webinarListRsp.getPageNo() == 1) {
                        webinarList.clear();
                    }

                    if (webinarListRsp.getPageData() != null) {
                        webinarList.addAll(webinarListRsp.getPageData());
                    }

                    // Intermediate pages report nothing themselves. Only the last page saves the
                    // cache and calls back with code 0.
                    if (webinarListRsp.isNextPage()) {
                        fetchWebinarList(webinarListRsp.getPageNo() + 1, callback);
                    } else {
                        webinarCache.save2CacheFile(application, LoginParam
                                .native_getCurrentLoginAccount(), 0, webinarList);

                        if (callback != null) {
                            callback.onResult(0, webinarList);
                        }
                    }
                } else {
                    // A failure on a later page leaves the earlier pages in webinarList and does
                    // not update the cache.
                    if (callback != null) {
                        callback.onResult(1, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<WebinarListRsp>> call, Throwable t) {
                LogUtil.logDebug("WebinarManager", "getWebinarList call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
        });
    }

    /**
     * Always starts from page 1, which clears the shared list once the server answers.
     */
    public void getWebinarList(final ResultCallback<List<Webinar>> callback) {
        fetchWebinarList(1, callback);
    }

    /**
     * Uses the same session-retry and code-parsing steps as the list fetch. It reports 0 with the
     * webinar, or 1 with null.
     */
    public void getWebinarDetail(final long scheduleId, final ResultCallback<Webinar> callback) {
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            return;
        }

        Call<HttpResponse<Webinar>> call = api.webinarDetail(scheduleId);
        if (call == null) {
            return;
        }

        call.enqueue(new Callback<HttpResponse<Webinar>>() {
            @Override
            public void onResponse(Call<HttpResponse<Webinar>> call, Response<HttpResponse<Webinar>> response) {
                LogUtil.logDebug("WebinarManager", "getWebinarDetail call = " + call.toString() + " response = " + response.toString());

                try {
                    if (RetrofitClient.getInstance().updateSessionIfNeeded(api,
                            response.body().code,
                            response.body().key_code,
                            response.body().time_key)) {
                        // Repeats the request with the same arguments after a session refresh. The
                        // retried call delivers the result, so this response is dropped.
                        getWebinarDetail(scheduleId, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpResponse httpResponse = response.body();

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    if (callback != null) {
                        callback.onResult(0, (Webinar) httpResponse.data);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(1, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<Webinar>> call, Throwable t) {
                LogUtil.logDebug("WebinarManager", "getWebinarDetail call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
        });
    }

    /**
     * Sends the join request built from the given fields. On a non-zero code it still passes on
     * any data the server returned.
     */
    public void joinWebinar(final long scheduleId, final String firstName, final String lastName, final String email, final int loginWay, final ResultCallback<Webinar> callback) {
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            return;
        }

        Call<HttpResponse<Webinar>> call = api.webinarJoin(new WebinarJoinReq(scheduleId, firstName, lastName, email, loginWay));
        if (call == null) {
            return;
        }

        call.enqueue(new Callback<HttpResponse<Webinar>>() {
            @Override
            public void onResponse(Call<HttpResponse<Webinar>> call, Response<HttpResponse<Webinar>> response) {
                LogUtil.logDebug("WebinarManager", "joinWebinar call = " + call.toString() + " response = " + response.toString());

                try {
                    if (RetrofitClient.getInstance().updateSessionIfNeeded(api,
                            response.body().code,
                            response.body().key_code,
                            response.body().time_key)) {
                        // Repeats the join with the same arguments after a session refresh. Only
                        // the retried call reaches the callback.
                        joinWebinar(scheduleId, firstName, lastName, email, loginWay, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpResponse httpResponse = response.body();

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    if (callback != null) {
                        callback.onResult(0, (Webinar) httpResponse.data);
                    }
                } else {
                    if (callback != null) {
                        // Unlike getWebinarDetail, a failed response still hands over the body's
                        // data when a body exists, so callers can inspect it.
                        callback.onResult(1, httpResponse != null ? (Webinar) httpResponse.data : null);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<Webinar>> call, Throwable t) {
                LogUtil.logDebug("WebinarManager", "joinWebinar call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
        });
    }

    /**
     * The boxed arguments are placed unchanged into the request. The callback receives the Integer
     * data, which on failure comes from the body when one exists.
     */
    public void updateWebinarRegister(final Long scheduleId, final Long uid, final String firstName, final Integer regType, final Integer paramFrom, final ResultCallback<Integer> callback) {
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        if (api == null) {
            return;
        }

        Call<HttpResponse<Integer>> call = api.updateRegister(new WebinarUpdateRegisterReq(scheduleId, uid, firstName, regType, paramFrom));
        if (call == null) {
            return;
        }

        call.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                LogUtil.logDebug("WebinarManager", "updateWebinarRegister call = " + call.toString() + " response = " + response.toString());

                try {
                    if (RetrofitClient.getInstance().updateSessionIfNeeded(api,
                            response.body().code,
                            response.body().key_code,
                            response.body().time_key)) {
                        // Repeats the update with the same arguments after a session refresh. Only
                        // the retried call reaches the callback.
                        updateWebinarRegister(scheduleId, uid, firstName, regType, paramFrom, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpResponse httpResponse = response.body();

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    if (callback != null) {
                        callback.onResult(0, (Integer) httpResponse.data);
                    }
                } else {
                    if (callback != null) {
                        // On failure the server's Integer data is passed on when a body exists,
                        // otherwise null.
                        callback.onResult(1, httpResponse != null ? (Integer) httpResponse.data : null);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logDebug("WebinarManager", "updateWebinarRegister call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
        });
    }

    /**
     * Copies room, number, topic, timezone and start time from the webinar. The owner fields come
     * from the logged-in user, not from the webinar. The meeting is added to MeetingManager and
     * then made current.
     */
    public void enterMeeting(Webinar webinar) {
        currentWebinar = webinar;

        MRMeeting meeting = new MRMeeting();
        meeting.setRoomId(webinar.getRoom_id());
        meeting.setRoomNumber(webinar.getMeeting_id());
        meeting.setRoomName(webinar.getTopic());
        meeting.setTimeZoneCode(webinar.getTimezone_code());
        meeting.setRealStartTime(webinar.getStart_time());

        meeting.setOwner(UserManager.native_getAccountUserId());
        meeting.setOwnerFristName(LoginParam.native_getLoggedUserFirstName());
        meeting.setOwnerLastName(LoginParam.native_getLoggedUserLastName());

        MeetingManager.getInstance().addRoomInfo(meeting);
        MeetingManager.getInstance().setCurrentMeeting(meeting);
    }

    /**
     * With needFetchDetail, the room is selected by number right away, before the detail request
     * returns. Otherwise the webinar is resolved from the list.
     */
    public void openWebinar(final long meetingId, final boolean needFetchDetail, final ResultCallback<Webinar> callback) {
        if (needFetchDetail) {
            MeetingManager.getInstance().setCurrentRoomByNumber(meetingId);

            getWebinarDetail(meetingId, new ResultCallback<Webinar>() {
                @Override
                public void onResult(int code, Webinar data) {
                    if (code == 0) {
                        currentWebinar = data;
                    } else {
                        // On failure the current webinar becomes a Webinar built from the meeting
                        // id alone, while the callback still receives code 1 with null data.
                        currentWebinar = new Webinar(meetingId);
                    }

                    if (callback != null) {
                        callback.onResult(code, data);
                    }
                }
            });
        } else {
            enterWebinarByMeetingId(meetingId, callback);
        }
    }

    /**
     * Sets a Webinar built from the meeting id as a fallback first, then searches the loaded list.
     * A match is entered synchronously and reported with code 0; otherwise the list is fetched.
     */
    public void enterWebinarByMeetingId(final long meetingId, final ResultCallback<Webinar> callback) {
        currentWebinar = new Webinar(meetingId);

        Webinar targetWebinar = null;
        for (Webinar webinar : webinarList) {
            if (webinar.getMeeting_id() == meetingId) {
                targetWebinar = webinar;
                break;
            }
        }

        if (targetWebinar == null) {
            // This inner callback can run more than once: first with -1 for cached data, then with
            // 0 or 1 from the server. Each run enters the meeting or requests the details, so the
            // outer callback may also fire more than once.
            getWebinarList(new ResultCallback<List<Webinar>>() {
                @Override
                public void onResult(final int code, List<Webinar> data) {
                    Webinar targetWebinar = null;

                    switch (code) {
                        // Both -1 (cache) and 0 (server) carry a list to search. Code 1 brings
                        // null data, which leads to the detail request below.
                        case -1:
                        case 0:
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    if (data.get(i).getMeeting_id() == meetingId) {
                                        targetWebinar = data.get(i);
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    if (targetWebinar != null) {
                        // The meeting fields are built the same way as in enterMeeting.
                        currentWebinar = targetWebinar;

                        MRMeeting meeting = new MRMeeting();
                        meeting.setRoomId(targetWebinar.getRoom_id());
                        meeting.setRoomNumber(targetWebinar.getMeeting_id());
                        meeting.setRoomName(targetWebinar.getTopic());
                        meeting.setTimeZoneCode(targetWebinar.getTimezone_code());
                        meeting.setRealStartTime(targetWebinar.getStart_time());

                        meeting.setOwner(UserManager.native_getAccountUserId());
                        meeting.setOwnerFristName(LoginParam.native_getLoggedUserFirstName());
                        meeting.setOwnerLastName(LoginParam.native_getLoggedUserLastName());

                        MeetingManager.getInstance().addRoomInfo(meeting);
                        MeetingManager.getInstance().setCurrentMeeting(meeting);

                        if (callback != null) {
                            // Passes the code on, so the caller can tell a cached match (-1) from
                            // a server match (0).
                            callback.onResult(code, targetWebinar);
                        }
                    } else {
                        // No match in the delivered list, so the room is selected by number and
                        // the details are requested, as in openWebinar's fetch path.
                        MeetingManager.getInstance().setCurrentRoomByNumber(meetingId);

                        getWebinarDetail(meetingId, new ResultCallback<Webinar>() {
                            @Override
                            public void onResult(int code, Webinar data) {
                                if (code == 0) {
                                    currentWebinar = data;
                                } else {
                                    currentWebinar = new Webinar(meetingId);
                                }

                                if (callback != null) {
                                    callback.onResult(code, data);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // A match already in memory: the meeting is entered without any network call, and the
            // callback runs before this method returns.
            currentWebinar = targetWebinar;

            MRMeeting meeting = new MRMeeting();
            meeting.setRoomId(targetWebinar.getRoom_id());
            meeting.setRoomNumber(targetWebinar.getMeeting_id());
            meeting.setRoomName(targetWebinar.getTopic());
            meeting.setTimeZoneCode(targetWebinar.getTimezone_code());
            meeting.setRealStartTime(targetWebinar.getStart_time());

            meeting.setOwner(UserManager.native_getAccountUserId());
            meeting.setOwnerFristName(LoginParam.native_getLoggedUserFirstName());
            meeting.setOwnerLastName(LoginParam.native_getLoggedUserLastName());

            MeetingManager.getInstance().addRoomInfo(meeting);
            MeetingManager.getInstance().setCurrentMeeting(meeting);

            if (callback != null) {
                callback.onResult(0, targetWebinar);
            }
        }
    }

    /**
     * Returns null until a webinar has been entered or opened.
     */
    public Webinar getCurrentWebinar() {
        return currentWebinar;
    }

    /**
     * Formats the chosen URL resource with the login key code. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when the context is not an Activity, such as the Application.
     */
    public void openScheduleUrl(Context context) {
        String url = null;
        if (testMode) {
            url = context.getString(com.galratra.android.R.string.schedule_webinar_test_url, LoginParam.native_getKeyCode());
        } else {
            url = context.getString(com.galratra.android.R.string.schedule_webinar_formal_url, LoginParam.native_getKeyCode());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same steps as openScheduleUrl, using the webinar list URL resources.
     */
    public void openWebinarListPage(Context context) {
        String url = null;
        if (testMode) {
            url = context.getString(com.galratra.android.R.string.webinar_list_test_url, LoginParam.native_getKeyCode());
        } else {
            url = context.getString(com.galratra.android.R.string.webinar_list_formal_url, LoginParam.native_getKeyCode());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same steps as openScheduleUrl, using the record storage URL resources.
     */
    public void openRecordStoragePage(Context context) {
        String url = null;
        if (testMode) {
            url = context.getString(com.galratra.android.R.string.record_storage_test_url, LoginParam.native_getKeyCode());
        } else {
            url = context.getString(com.galratra.android.R.string.record_storage_formal_url, LoginParam.native_getKeyCode());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same steps as openScheduleUrl, using the buy service URL resources.
     */
    public void openWebinarBuyServicePage(Context context) {
        String url = null;

        if (testMode) {
            url = context.getString(com.galratra.android.R.string.webinar_buy_service_test_url, LoginParam.native_getKeyCode());
        } else {
            url = context.getString(com.galratra.android.R.string.webinar_buy_service_formal_url, LoginParam.native_getKeyCode());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An empty URL does nothing. Otherwise a VIEW intent is started in a new task.
     */
    public void openUrl(Context context, String url) {
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same steps as openUrl: empty URLs are skipped, and others open with a VIEW intent in a new
     * task.
     */
    public void openWebUrl(Context context, String url) {
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
