/*
 * Keeps one shared registry of meeting rooms: a list of device ids saved in shared preferences,
 * room details fetched from a server and split into hardware type 5 rooms and the rest, and a
 * separately tracked current room. init must run first, because it stores the Application that
 * every preference read and write goes through, registers with SocketHelper, and seeds placeholder
 * rooms from the saved ids. Each server call is an asynchronous Retrofit request. Its response
 * first lets RetrofitClient refresh the session and, if it did, sends the same request again;
 * otherwise the body's code is mapped to 0 for success or 1 for failure in a ResultCallback. After
 * each details fetch the room lists are rebuilt, sorted with type 5 rooms first, then by state,
 * then by name. A room fetched by code becomes the current room, is saved and is passed to
 * RoomChangeListeners; polling repeats that fetch every five seconds only while it keeps failing.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.http.api.UcApi;
import com.galratra.android.http.bean.DeviceInfo;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.RoomsCalendarInfo;
import com.galratra.android.http.bean.RoomsCalendarRsp;
import com.galratra.android.http.bean.RoomsDetailReq;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会议室管理类
 */

public class RoomManager implements SocketHelper.DeviceListListener, SocketHelper.StateListener {

    /**
     * Created lazily by getInstance, which checks for null again inside the class lock so that two
     * racing first calls build only one instance.
     */
    private static RoomManager instance;
    /**
     * Device ids kept as strings, loaded from the "A2IDs" preference and written back whenever
     * addDeviceId, removeDeviceId or diffDeviceIds changes them. It is a list, so each add first
     * checks contains to avoid duplicates.
     */
    private List<String> deviceIds = new ArrayList<>();
    /**
     * Every known room except the current one, in sorted order; it is the union of miniRooms and
     * otherRooms. The getters return these lists themselves, so callers see later rebuilds.
     */
    private List<RoomsDetailRsp> rooms = new ArrayList<>();
    /**
     * Rooms whose hardware type is not 5, filled alongside rooms by setRooms and
     * addRoomWithCallback.
     */
    private List<RoomsDetailRsp> otherRooms = new ArrayList<>();
    /**
     * Rooms whose hardware type is 5, filled alongside rooms by setRooms and addRoomWithCallback.
     */
    private List<RoomsDetailRsp> miniRooms = new ArrayList<>();
    /** 当前A2信息 */
    private RoomsDetailRsp currentRoom;

    /**
     * Set by init; all SharedPreferences access goes through it, so no preference-backed method
     * may run before init.
     */
    private Application application;
    /**
     * Latest device list pushed by SocketHelper through onDeviceList; init resets it to an empty
     * message.
     */
    private A2User.A2DeviceInfoList deviceInfoList;

    /**
     * Each entry gets onCurrentRoomChanged from notifyListeners; while the list is null, no one is
     * notified.
     */
    private List<RoomChangeListener> listeners;
    /**
     * The polling task built by startRoomPolling, kept as a field so a failed run can remove and
     * repost this same task.
     */
    private Runnable refreshTask;
    /**
     * Runs the polling task; startRoomPolling replaces it with a new Handler on each call.
     */
    private Handler handler;
    /**
     * Wait before the next poll after a failed fetch: 5000 ms.
     */
    private final long retryDelayMs = 5000;

    /**
     * Becomes true once setCurrentRoom has run.
     */
    private boolean currentRoomSet = false;

    /**
     * Returns the single shared instance. The first call also runs the constructor, which creates
     * a Handler.
     */
    public static RoomManager getInstance() {
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    private RoomManager() {
        // These fields are declared further down with no initializers, so they get their values
        // here.
        observers = new HashSet<>();
        calendarInfos = new ArrayList<>();
        calendarCache = new ArrayList<>();
        // A Handler built with no arguments binds to the Looper of the thread that makes the first
        // getInstance call, so that thread must have one.
        this.handler = new Handler();
    }

    /**
     * 初始化操作
     * @param application
     */
    public void init(Application application) {
        // Signs up for socket callbacks; device lists sent by SocketHelper arrive in onDeviceList.
        SocketHelper.getInstance().addStateListener(this);
        SocketHelper.getInstance().addDeviceListListener(this);
        // Must be assigned before the next two calls, since both open preferences through it.
        this.application = application;

        deviceIds = readDeviceIdsFromPrefs();
        // loadCurrentRoomPref always builds a new object. So after init currentRoom is non-null
        // even when nothing was saved: it then has id 0, the default name and hardware type 5.
        currentRoom = loadCurrentRoomPref();
        this.deviceInfoList = A2User.A2DeviceInfoList.newBuilder().build();
        // With no saved ids, no placeholder rooms are created and the room lists stay empty.
        if (null == deviceIds || deviceIds.isEmpty()) {
            return;
        }
        for (String deviceId: deviceIds) {
            // Each saved id becomes a placeholder room built from the id string. fetchRooms with
            // refresh false later uses these rooms' system ids to request full details.
            rooms.add(new RoomsDetailRsp(deviceId));
        }
    }

    // 数据模型
    private Set<Object> observers;
    /**
     * Pages from loadCalendarPage are appended here. It is cleared only when page 1 arrives, and
     * this same list object is handed to the callback.
     */
    private List<RoomsCalendarInfo> calendarInfos;
    private List<RoomsCalendarInfo> calendarCache;

    /**
     * Starts paging at page 1 with 100 entries per page. The callback fires once: with code 0 and
     * the collected list after the last page, or with code 1 as soon as any page fails.
     */
    public void loadCalendars(int flag, long time_begin, long time_end, final ResultCallback<List<RoomsCalendarInfo>> callback) {
        int page_no = 1, page_size = 100;
        loadCalendarPage(flag, time_begin, time_end, page_no, page_size, callback);
    }

    /**
     * Fetches one page and, while the server reports more, calls itself for the next page. Each
     * page reuses the first request's flag and time range.
     */
    private void loadCalendarPage(final int flag, final long time_begin, final long time_end, final int page_no, final int page_size, final ResultCallback<List<RoomsCalendarInfo>> callback) {
        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        Call<HttpResponse<RoomsCalendarRsp>> call = uc.getRoomsCalendars( flag,  time_begin,  time_end,  page_no,  page_size);
        call.enqueue(new Callback<HttpResponse<RoomsCalendarRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomsCalendarRsp>> call, Response<HttpResponse<RoomsCalendarRsp>> response) {
                LogUtil.logDebug("RoomsManager", "getRoomsCalendars-onResponse call = " + call.toString() + " response = " + response.toString());

                try {
                    // When this returns true the same page is requested again and this response is
                    // dropped. A null body throws here; the exception is caught and handling
                    // carries on below.
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        loadCalendarPage(flag, time_begin, time_end, page_no, page_size, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stays -1 when the body is missing or its code is not numeric, and -1 counts as
                // failure below.
                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.logDebug("RoomsManager", "getRoomListDetail - code = " + code);

                if (response == null || code != 0 || response.body().data == null) {
                    if (callback != null) callback.onResult(1, null);
                    return;
                }

                RoomsCalendarRsp calendars = response.body().data;
                // Clearing on page 1 keeps a repeated loadCalendars from appending to the previous
                // run's results.
                if (calendars.getPageNo() == 1) {
                    calendarInfos.clear();
                }
                calendarInfos.addAll(response.body().data.getPageData());

                if (!calendars.isNextPage()) {
                    if (callback != null) callback.onResult(0, calendarInfos);
                } else {
                    // The next page number comes from the server's own page number. For example,
                    // with 250 entries at 100 per page, pages 1, 2 and 3 are fetched, and the
                    // callback gets all 250 once page 3 reports no next page.
                    loadCalendarPage(flag, time_begin, time_end, calendars.getPageNo() + 1, page_size, callback);
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomsCalendarRsp>> call, Throwable t) {
                // A transport failure on any page ends the whole load with code 1; the pages
                // gathered so far stay in calendarInfos.
                LogUtil.logDebug("RoomsManager", "getRoomsCalendars-onFailure call = " + call.toString() + " t = " + t.toString());
                if (callback != null) callback.onResult(1, null);
            }
        });
    }

    /**
     * Returns the live id list, loading it from preferences first if it is null.
     */
    public List<String> getDeviceIds() {
        return getCachedDeviceIds();
    }

    public List<RoomsDetailRsp> getRooms() {
        return rooms;
    }

    public List<RoomsDetailRsp> getOtherRooms() {
        return otherRooms;
    }

    public List<RoomsDetailRsp> getMiniRooms() {
        return miniRooms;
    }

    /**
     * Searches only rooms, which never holds the current room after setRooms. If no id matches, it
     * returns a new placeholder with that id, so the result is never null; the placeholder is not
     * added to any list.
     */
    public RoomsDetailRsp getRoomBySystemId(int id) {
        if (rooms != null){
            for (RoomsDetailRsp item : rooms) {
                if(item.getSystemId()==id){
                    return item;
                }
            }
        }
        return new RoomsDetailRsp(id);
    }

    /**
     * Rebuilds all three lists from the given list and keeps its order. The entry whose system id
     * matches the current room replaces currentRoom and stays out of the lists. A null input
     * leaves all three lists empty.
     */
    private void setRooms(List<RoomsDetailRsp> rooms) {
        this.rooms.clear();
        this.miniRooms.clear();
        this.otherRooms.clear();

        if (rooms == null) {
            return;
        }
        for (RoomsDetailRsp room : rooms) {
            if(currentRoom != null &&  currentRoom.getSystemId() == room.getSystemId()) {
               currentRoom = room;
            } else {
                this.rooms.add(room);
                // Type 5 rooms go to miniRooms and the rest to otherRooms, so rooms keeps both in
                // the sorted order.
                if (room.getHardwareType() == 5) {
                    this.miniRooms.add(room);
                } else {
                    this.otherRooms.add(room);
                }
            }
        }
    }

    /**
    *  加载会议室列表
    *   refresh - 为true时更新最新的列表
    *   callback - 结果回调
    *   results - 成功回调。data结果.isOnline是否有在线的设备
    */
    public void loadRooms(boolean refresh, final RoomsCallback callback) {
        // onFinished runs synchronously before any request is made, so it always fires before
        // onRoomsLoaded.
        if (callback != null) {
            callback.onFinished();
        }

        fetchRooms( refresh, new ResultCallback<List<RoomsDetailRsp>>() {
            @Override
            public void onResult(int code, List<RoomsDetailRsp> datas) {
                if (callback == null) {
                    return;
                }
                if (code != 0) {
                    // On failure the callback gets a null list and false for the online flag.
                    callback.onRoomsLoaded(null, false);
                    return;
                }
                boolean isOnline = false;
                // isOnline is true as soon as one room's state is A2ST_USED or A2ST_FREE. For
                // example, states {0, FREE} give true. A null or empty list gives false.
                if (datas != null && !datas.isEmpty()) {
                    for (RoomsDetailRsp item : datas) {
                        if (((item.getState() == A2Base.A2StateType.A2ST_USED.getNumber()) ||
                                (item.getState() == A2Base.A2StateType.A2ST_FREE.getNumber()))) {
                            isOnline = true;
                            break;
                        }
                    }
                }
                callback.onRoomsLoaded(datas, isOnline);
            }
        });
    }

    /**
     * Uses the cached rooms' ids rather than asking the server for its device list.
     */
    public void loadRoomsDefault(RoomsCallback callback) {
        loadRooms(false, callback);
    }

    /**
     * 获取会议室列表信息
     * @param refresh - 为true时更新最新的列表
     * @param callback - 结果回调
     */
    public void fetchRooms(boolean refresh, final ResultCallback<List<RoomsDetailRsp>> callback) {
        // The refresh path is: server device list, then its system ids, then their details.
        // Fetching the device list also merges the local id list with the server's.
        if (refresh) {
            fetchDeviceList(new ResultCallback<List<DeviceInfo>>() {
                @Override
                public void onResult(int code, final List<DeviceInfo> results) {
                    if (code == 0) {
                        final List<Integer> systemIds = new ArrayList<>();
                        // Each server system_id is cast to int to form the ids for the details
                        // request.
                        for (DeviceInfo item : results) {
                            systemIds.add((int)item.system_id);
                        }
                        fetchRoomDetails(systemIds, callback);
                    } else {
                        if (callback != null) { callback.onResult(1, null);}
                    }
                }
            });

            return;
        }

        // Without refresh, the ids come from rooms. The current room is not in rooms, so
        // fetchRoomDetails adds it back. If there are no rooms, the result is success with an
        // empty list and no request is sent.
        if (!rooms.isEmpty()) {
            List<Integer> systemIds = new ArrayList<>();
            for (RoomsDetailRsp item : rooms) {
                systemIds.add(item.getSystemId());
            }
            fetchRoomDetails(systemIds, callback);
        } else {
            if (callback != null) {callback.onResult(0, new ArrayList<RoomsDetailRsp>());}
        }
    }

    /**
     * 获取会议室详细信息
     * @param systemIds - 设备号列表
     * @param callback - 结果回调
     */
    public void fetchRoomDetails(List<Integer> systemIds, final ResultCallback<List<RoomsDetailRsp>> callback) {
        // No ids means success with an empty list and no request; in that case the current room is
        // not refreshed either.
        if (systemIds == null || systemIds.isEmpty()) {
            if (callback != null) {callback.onResult(0, new ArrayList<RoomsDetailRsp>());}
            return;
        }

        if(currentRoom != null) {
            // Puts the current room's id first in the caller's list, which changes that list.
            // setRooms later picks this entry out as the new currentRoom.
            systemIds.add(0, currentRoom.getSystemId());
        }

        // Ids are fetched in blocks of 100. For example, 230 ids are requested as [0,100),
        // [100,200) and [200,230), because fetchRoomDetailsPage caps the end at the list size.
        int pageSize = 100; // 分页获取
        fetchRoomDetailsPage(systemIds, 0, pageSize, new ResultCallback<List<RoomsDetailRsp>>() {
            // offset and collected live in this anonymous callback. It passes itself as this to
            // the next page request, so both carry over from one page to the next.
            int offset = 0;
            List<RoomsDetailRsp> collected = new ArrayList<>();

            @Override
            public void onResult(int code, List<RoomsDetailRsp> results) {
                if (code == 0) {
                    collected.addAll(results);
                    offset += pageSize;
                    // Stops once offset reaches the id count, then sorts and applies everything
                    // collected in one pass.
                    if ((offset < systemIds.size())) {
                        fetchRoomDetailsPage(systemIds, offset, offset + pageSize, this);
                    } else {
                        sortRooms(collected);
                        setRooms(collected);
                        // The callback gets the live rooms field, not the collected list.
                        if (callback != null) {callback.onResult(0, rooms);}
                    }
                } else {
                    // Any failed page ends the whole fetch with code 1; the pages gathered so far
                    // are discarded.
                    if (callback != null) {callback.onResult(1, null);}
                }
            }
        });
    }

    /**
     * Requests the details for ids from start up to end (end excluded). end is first capped at the
     * list size, and an empty range returns success with an empty list without a request. On
     * success this page alone is also sorted and applied through setRooms, and rooms is reported.
     */
    public void fetchRoomDetailsPage(List<Integer> systemIds, int start, int end, final ResultCallback<List<RoomsDetailRsp>> callback) {
        if (end > systemIds.size()) {end = systemIds.size();}

        if ((null == systemIds) || (systemIds.isEmpty()) || (end <= start) || (start > systemIds.size())) {
            if (callback != null) {callback.onResult(0, new ArrayList<RoomsDetailRsp>());}
            return;
        }

        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        RoomsDetailReq device = new RoomsDetailReq(systemIds.subList(start, end));

        // The capped end is kept in a final variable so a retry after a session refresh asks for
        // the same range.
        final int pageEnd = end;
        Call<HttpResponse<List<RoomsDetailRsp>>> call = uc.getRoomInfoList(device);
        call.enqueue(new Callback<HttpResponse<List<RoomsDetailRsp>>>() {
            @Override
            public void onResponse(Call<HttpResponse<List<RoomsDetailRsp>>> call, Response<HttpResponse<List<RoomsDetailRsp>>> response) {
                LogUtil.logDebug("RoomsManager", "getRoomListDetail-call = " + call.toString() + " response = " + response.toString());

                try {
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        // Sends the same id range again after RetrofitClient has refreshed the
                        // session.
                        fetchRoomDetailsPage(systemIds, start, pageEnd, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpResponse<List<RoomsDetailRsp>> body = response.body();

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success needs both an HTTP success status and a body code of 0.
                if (response != null && response.isSuccessful() && code == 0) {
                    List<RoomsDetailRsp> details = body.data;
                    sortRooms(details);
                    setRooms(details);
                    if (callback != null) {callback.onResult(0, rooms);}
                } else {
                    if (callback != null) {callback.onResult(1, null);}
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<List<RoomsDetailRsp>>> call, Throwable t) {
                LogUtil.logDebug("RoomsManager", "getRoomListDetail-call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {callback.onResult(1, null);}
            }
        });
    }

    /**
     * Sorts in place: hardware type 5 rooms come first, then ascending state with state 0 treated
     * as 4, then case-insensitive name. For example, with equal types, a room in state 0 (treated
     * as 4) against one in state 2 gives 4 - 2 = 2, so the state 2 room sorts first.
     */
    private void sortRooms(List<RoomsDetailRsp> list) {
        Collections.sort(list, new Comparator() {

            public int compare(Object obj1, Object obj2) {
                return compareRooms((RoomsDetailRsp)obj1, (RoomsDetailRsp)obj2);
            }

            public int compareRooms(RoomsDetailRsp item1, RoomsDetailRsp item2) {
                int state1 = item1.getState();
                int state2 = item2.getState();
                // 状态为0的排在状态4的位置
                if (state1 == 0) {
                    state1 = 4;
                }
                if (state2 == 0) {
                    state2 = 4;
                }

                // Hardware type is checked before state, so a type 5 room comes ahead of any other
                // room whatever their states.
                if ((item1.getHardwareType() == 5) && (item2.getHardwareType() != 5)) {
                    return -1;
                } else if ((item1.getHardwareType() != 5) && (item2.getHardwareType() == 5)) {
                    return 1;
                } else if (state1 == state2) {
                    // Within the same state, names are compared ignoring case, so "alpha" sorts
                    // before "Beta".
                    return item1.getHardwareName().compareToIgnoreCase(item2.getHardwareName());
                } else {
                    return state1 - state2;
                }
            }
        });
    }

    /**
     * Fetches one room's details and hands them to the callback without changing any room list or
     * the current room. If no API object is available, it fails at once with code 1.
     */
    public void fetchRoomDetail(final int systemId, final ResultCallback<RoomsDetailRsp> callback) {

        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        if (uc == null) {
            if (callback != null) {callback.onResult(1, null);}
            return;
        }

        Call<HttpResponse<RoomsDetailRsp>> call = uc.getRoomsDetail(systemId);
        call.enqueue(new Callback<HttpResponse<RoomsDetailRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomsDetailRsp>> call, Response<HttpResponse<RoomsDetailRsp>> response) {
                LogUtil.logDebug("RoomsManager", "getRoomDetail-call = " + call.toString() + " respone = " + response.toString());

                try {
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        fetchRoomDetail(systemId, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpResponse<RoomsDetailRsp> body = response.body();

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    RoomsDetailRsp detailRsp = body.data;
                    if (callback != null) {callback.onResult(0, detailRsp);}

                } else {
                    if (callback != null) {callback.onResult(1, null);}
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomsDetailRsp>> call, Throwable t) {
                LogUtil.logDebug("RoomsManager", "getRoomDetail-call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {callback.onResult(1, null);}
            }
        });
    }

    /**
     * Fetches the server's device list. On success it merges the local id list with it before the
     * callback gets the server's list.
     */
    public void fetchDeviceList(final ResultCallback<List<DeviceInfo>> callback) {
        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        if (uc == null) {
            if (callback != null) {callback.onResult(1, null);}
            return;
        }

        Call<HttpResponse<List<DeviceInfo>>> call = uc.hardwareList();
        call.enqueue(new Callback<HttpResponse<List<DeviceInfo>>>() {
            @Override
            public void onResponse(Call<HttpResponse<List<DeviceInfo>>> call, Response<HttpResponse<List<DeviceInfo>>> response) {
                LogUtil.logDebug("RoomsManager", "getRoomsFromServer-call = " + call.toString() + " respone = " + response.toString());

                try {
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        fetchDeviceList(callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpResponse<List<DeviceInfo>> body = response.body();

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    List<DeviceInfo> infos = body.data;

                    List<String> serverIds = new ArrayList<>();
                    for (DeviceInfo item : infos) {
                        // The ids are turned into strings so they can be compared with the stored
                        // string ids.
                        serverIds.add(item.system_id + "");
                    }
                    // diffDeviceIds changes deviceIds in place. For example, local [1, 2] and
                    // server [2, 3] make the local list [1, 2, 3], which is saved, and return [1],
                    // the local-only ids.
                    List<String> localIds = diffDeviceIds(deviceIds, serverIds);
                    // 添加服务器没有的
                    List<DeviceInfo> added = new ArrayList<>();
                    for (String item: localIds) {
                        added.add(new DeviceInfo(item));
                    }
                    if (!added.isEmpty()) {
                        // Ids known only locally are reported to the server, and the callback's
                        // result is ignored. This does not delay the caller's callback.
                        addDevices(added, new ResultCallback<Void>() {
                            @Override
                            public void onResult(int code, Void data) {}
                        });
                    }
                    if (callback != null) {callback.onResult(0, infos);}
                } else {
                    if (callback != null) {callback.onResult(1, null);}
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<List<DeviceInfo>>> call, Throwable t) {
                LogUtil.logDebug("RoomsManager", "getRoomsFromServer-call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {callback.onResult(1, null);}
            }
        });
    }

    /**
     * Reports devices through hardwareAddNotify. If a session refresh happens, the same list is
     * sent again. The callback gets code 0 or 1 and no data.
     */
    public void addDevices(List<DeviceInfo> devices, final ResultCallback<Void> callback) {
        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        if (uc == null) {
            if (callback != null) {callback.onResult(1, null);}
            return;
        }

        Call<HttpResponse<Object>> call = uc.hardwareAddNotify(devices);
        call.enqueue(new Callback<HttpResponse<Object>>() {
            @Override
            public void onResponse(Call<HttpResponse<Object>> call, Response<HttpResponse<Object>> response) {
                LogUtil.logDebug("RoomsManager", "addDeviceList-call = " + call.toString() + " respone = " + response.toString());

                try {
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        addDevices(devices, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    if (callback != null) {callback.onResult(0, null);}
                } else {
                    if (callback != null) {callback.onResult(1, null);}
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<Object>> call, Throwable t) {
                LogUtil.logDebug("RoomsManager", "addDeviceList-call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {callback.onResult(1, null);}
            }
        });
    }

    /**
     * Same flow as addDevices but through hardwareAddGuest; addDeviceId picks it when isLogin is
     * false.
     */
    public void addDevicesNoLogin(List<DeviceInfo> devices, final ResultCallback<Void> callback) {
        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        if (uc == null) {
            if (callback != null) {callback.onResult(1, null);}
            return;
        }

        Call<HttpResponse<Object>> call = uc.hardwareAddGuest(devices);
        call.enqueue(new Callback<HttpResponse<Object>>() {
            @Override
            public void onResponse(Call<HttpResponse<Object>> call, Response<HttpResponse<Object>> response) {
                LogUtil.logDebug("RoomsManager", "addDeviceListNoLogin-call = " + call.toString() + " respone = " + response.toString());

                try {
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        addDevicesNoLogin(devices, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    if (callback != null) {callback.onResult(0, null);}
                } else {
                    if (callback != null) {callback.onResult(1, null);}
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<Object>> call, Throwable t) {
                LogUtil.logDebug("RoomsManager", "addDeviceListNoLogin-call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {callback.onResult(1, null);}
            }
        });
    }

    /**
     * Reports removed devices through hardwareDeleteNotify, with the same retry and result-code
     * handling as addDevices.
     */
    public void deleteDevices(List<DeviceInfo> devices, final ResultCallback<Void> callback) {
        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        if (uc == null) {
            if (callback != null) {callback.onResult(1, null);}
            return;
        }

        Call<HttpResponse<Object>> call = uc.hardwareDeleteNotify(devices);
        call.enqueue(new Callback<HttpResponse<Object>>() {
            @Override
            public void onResponse(Call<HttpResponse<Object>> call, Response<HttpResponse<Object>> response) {
                LogUtil.logDebug("RoomsManager", "deleteDeviceList-call = " + call.toString() + " respone = " + response.toString());

                try {
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        deleteDevices(devices, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int code = -1;
                try {
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.isSuccessful() && code == 0) {
                    if (callback != null) {callback.onResult(0, null);}
                } else {
                    if (callback != null) {callback.onResult(1, null);}
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<Object>> call, Throwable t) {
                LogUtil.logDebug("RoomsManager", "deleteDeviceList-call = " + call.toString() + " t = " + t.toString());
                if (callback != null) {callback.onResult(1, null);}
            }
        });
    }

    /**
     * Loads the ids from preferences only if the field is null; otherwise it returns the list
     * already held.
     */
    private List<String> getCachedDeviceIds() {
        if (deviceIds == null) {
            deviceIds = readDeviceIdsFromPrefs();
        }
        return deviceIds;
    }

    /**
     * Reads the "A2IDs" string from the "config" preferences. A missing key reads as "", which
     * parses to an empty list.
     */
    private List<String> readDeviceIdsFromPrefs() {
        SharedPreferences sp = application.getSharedPreferences("config", Context.MODE_PRIVATE);
        String ss = sp.getString("A2IDs", "");
        return parseDeviceIds(ss);
    }

    /**
     * Stores the list's toString form, for example "[12, 34]", which parseDeviceIds reads back.
     * apply writes to disk in the background.
     */
    public void saveDeviceIds(List<String> deviceIds) {
        SharedPreferences sp = application.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("A2IDs", deviceIds.toString());
        editor.apply();
    }

    /**
     * 添加会议室，可选择是否登录
     * @param room 会议室信息
     * @param isLogin 是否登录
     */
    public void addRoom(RoomsDetailRsp room, boolean isLogin) {
        addRoomWithCallback(room, isLogin, null);
    }

    /**
     * 添加会议室，可选择是否登录，和回调函数
     * @param room 会议室信息
     * @param isLogin 是否登录
     * @param callback 结果回调
     */
    public void addRoomWithCallback(RoomsDetailRsp room, boolean isLogin, final ResultCallback<Void> callback) {
        // A room whose system id is already listed counts as success: nothing changes and no
        // request is sent.
        if (rooms != null) {
            for (RoomsDetailRsp item : rooms) {
                if (item.getSystemId() == room.getSystemId()) {
                    if (callback != null) {callback.onResult(0, null);}
                    return;
                }
            }
            rooms.add(room);
            if (room.getHardwareType() == 5) {
                miniRooms.add(room);
            } else {
                otherRooms.add(room);
            }
        }

        // The id is saved and reported to the server only after the in-memory lists have been
        // updated.
        addDeviceId(room.getSystemId() + "", isLogin, callback);
    }

    /**
     * Saves and reports a new id. isLogin picks the endpoint: addDevices when true,
     * addDevicesNoLogin when false. An id that is already stored counts as success with no
     * request.
     */
    private void addDeviceId(String deviceId, boolean isLogin, final ResultCallback<Void> callback) {
        if (!deviceIds.contains(deviceId)) {
            deviceIds.add(deviceId);
            saveDeviceIds(deviceIds);
            DeviceInfo device = new DeviceInfo(deviceId);
            List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            devices.add(device);
            if (isLogin) {
                addDevices(devices, callback);
            } else {
                addDevicesNoLogin(devices, callback);
            }
        } else {
            if (callback != null) {callback.onResult(0, null);}
        }
    }

    /**
     * 删除会议室
     * @param room 会议室信息
     * @param isLogin 是否登录
     */
    public void removeRoom(RoomsDetailRsp room, boolean isLogin) {
        if (rooms != null) {
            for (RoomsDetailRsp item : rooms) {
                // The loop breaks right after the removal, so iteration never continues over the
                // list it just changed. The entry is also dropped from miniRooms and otherRooms.
                if (item != null && item.getSystemId() == room.getSystemId()) {
                    rooms.remove(item);
                    miniRooms.remove(item);
                    otherRooms.remove(item);
                    break;
                }
            }
        }

        // The stored id is dropped even if no matching room was in the lists.
        removeDeviceId(room.getSystemId() + "", isLogin);
    }

    /**
     * Deletes the first equal id string from the saved list. The server is told only when isLogin
     * is true; otherwise the removal is local only.
     */
    private void removeDeviceId(String deviceId, boolean isLogin) {
        if (deviceIds.contains(deviceId)) {
            deviceIds.remove(deviceId);
            saveDeviceIds(deviceIds);
            if (isLogin) {
                DeviceInfo device = new DeviceInfo(deviceId);
                List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
                devices.add(device);
                deleteDevices(devices, null);
            }
        }
    }

    /**
     * Returns the local ids that the server lacks, and appends to localIds the server ids it
     * lacks. localIds is saved in either case. If either list is null, nothing is merged and an
     * empty list is returned.
     */
    private List<String> diffDeviceIds(List<String> localIds, List<String> severIds) {
        List<String> localDiff = new ArrayList<String>();
        if (severIds != null && localIds != null) {
            for (String item : localIds) {
                if (!severIds.contains(item)) {
                    localDiff.add(item);
                }
            }
            for (String item : severIds) {
                if (!localIds.contains(item)) {
                    localIds.add(item);
                }
            }
        }

        saveDeviceIds(localIds);
        return localDiff;
    }

    /**
     * Strips the brackets, splits on commas and trims each part. For example, "[12, 34]" becomes
     * ["12", "34"], and "" becomes an empty list, because the single empty piece is skipped.
     */
    private List<String> parseDeviceIds(String ids) {
        List<String> deviceIds = new ArrayList<>();
        String replaced = ids.replace("[", "").replace("]", "");
        for (String s : replaced.split(",")) {
            if (!TextUtils.isEmpty(s)) {
                deviceIds.add(s.trim());
            }
        }
        LogUtil.logDebug("RoomsManager", "mDeviceIdList  =" + deviceIds.toString() + ",size = " + deviceIds.size());

        return deviceIds;
    }

    /**
     * 使用会议号/共享码取实时会议信息
     * @param system_id A2设备ID
     * @param shared_code 共享码
     * @param type 类型
     * @param callback 结果回调
     */
    public void fetchRoomByCode(int system_id, String shared_code, Integer type, final ResultCallback<RoomsDetailRsp> callback) {

        // A successful result is stored as the current room and sent to listeners before the
        // caller's callback runs.
        fetchRoomByCodeRaw(system_id,  shared_code,  type, new ResultCallback<RoomsDetailRsp>() {
            @Override
            public void onResult(int code, RoomsDetailRsp data) {

                if (code == 0) {
                    setCurrentRoom(data);
                }

                if (callback != null) {callback.onResult(code, data);}
            }
        });
    }

    /**
     * Looks up a room by id and shared code without touching any stored state; type may be null,
     * as when polling. On success it passes the body's data to the callback.
     */
    public void fetchRoomByCodeRaw(int system_id, String shared_code, Integer type, final ResultCallback<RoomsDetailRsp> callback) {

        final UcApi uc = RetrofitClient.getInstance().getArchiveApi();
        Call<HttpResponse<RoomsDetailRsp>> call = uc.getRoomInfo(system_id, shared_code, type);
        call.enqueue(new Callback<HttpResponse<RoomsDetailRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<RoomsDetailRsp>> call, Response<HttpResponse<RoomsDetailRsp>> response) {
                LogUtil.logDebug("RoomsManager", "getRoomListDetail-onResponse call = " + call.toString() + " response = " + response.toString());
                // Checks for a null body first, so this log line cannot fail on a missing body.
                LogUtil.logDebug("RoomsManager", "getRoomListDetail-onResponse data = " + String.valueOf(response.body() != null ? response.body().data : null));

                try {
                    boolean handled = RetrofitClient.getInstance().updateSessionIfNeeded(uc, response.body().code, response.body().key_code, response.body().time_key);
                    if (handled) {
                        fetchRoomByCodeRaw(system_id, shared_code, type, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int code = -1;
                try {
                    LogUtil.logDebug("RoomsManager", "getRoomListDetail - response.body().code = " + response.body().code + " " + response.body().message);
                    code = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    LogUtil.logDebug("RoomsManager", "getRoomListDetail - e = " + e.toString());
                    e.printStackTrace();
                }

                LogUtil.logDebug("RoomsManager", "getRoomListDetail - code = " + code);

                // A missing data payload counts as failure even when the code is 0, so success
                // always comes with non-null data.
                if (response == null || code != 0 || response.body().data == null) {
                    if (callback != null) callback.onResult(1, null);
                    return;
                }
                if (callback != null) callback.onResult(0, response.body().data);
            }

            @Override
            public void onFailure(Call<HttpResponse<RoomsDetailRsp>> call, Throwable t) {
                LogUtil.logDebug("RoomsManager", "getRoomListDetail-onFailure call = " + call.toString() + " t = " + t.toString());
                //error
                if (callback != null) callback.onResult(1, null);
            }
        });
    }

    /**
     * Order matters: the room is stored, saved, and only then sent to listeners, so listeners
     * calling getCurrentRoom see the new value.
     */
    private void setCurrentRoom(RoomsDetailRsp data) {
        currentRoomSet = true;
        this.currentRoom = data;
        saveCurrentRoomPref(currentRoom);
        notifyListeners(currentRoom);
    }

    /**
     * Saves only the name and system id; the hardware type is not saved, so loadCurrentRoomPref
     * always sets it to 5.
     */
    private void saveCurrentRoomPref(RoomsDetailRsp data) {
        if (data != null) {
            SharedPreferences sharedPreferences = application.getSharedPreferences("rooms_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("room_name", data.getHardwareName());
            editor.putInt("room_id", data.getSystemId());
            editor.apply();
        }
    }

    /**
     * With nothing saved, the defaults are the name "Meet Mini" and id 0.
     */
    private RoomsDetailRsp loadCurrentRoomPref() {
        SharedPreferences prefs = application.getSharedPreferences("rooms_cache", Context.MODE_PRIVATE);
        String name = prefs.getString("room_name", "Meet Mini");
        int id = prefs.getInt("room_id", 0);
        RoomsDetailRsp response = new RoomsDetailRsp(name, id, 5);
        return response;
    }

    /**
     * Never returns null. If there is no current room, it creates a placeholder with id -1 and
     * keeps it as the current room.
     */
    public RoomsDetailRsp getCurrentRoom() {
        if (currentRoom == null) {
            currentRoom = new RoomsDetailRsp(-1);
        }
        return currentRoom;
    }

    /**
     * 开始轮询会议室，失败时延迟重试
     * @param system_id
     * @param shared_code
     */
    public void startRoomPolling(final int system_id, final String shared_code) {
        this.handler = new Handler();
        this.refreshTask = new Runnable() {
            @Override
            public void run() {

                fetchRoomByCode(system_id, shared_code, null, new ResultCallback<RoomsDetailRsp>() {
                    @Override
                    public void onResult(int code, RoomsDetailRsp data) {
                        if (code != 0) {
                            // Removing the task before posting it again keeps at most one retry
                            // queued on this handler.
                            handler.removeCallbacks(RoomManager.this.refreshTask);
                            handler.postDelayed(RoomManager.this.refreshTask, retryDelayMs);
                        }
                    }
                });
            }
        };
        // post rather than a direct call, so the first fetch runs on the handler's thread after
        // the current message finishes.
        this.handler.post(this.refreshTask);
    }

    /**
     * Unlike getCurrentRoom, this does not create a placeholder; it returns -1 when there is no
     * current room.
     */
    public int getCurrentSystemId() {
        return currentRoom != null ? currentRoom.getSystemId() : -1;
    }

    /**
     * Calls each listener one after another on the calling thread, passing the same room object.
     */
    private void notifyListeners(RoomsDetailRsp response) {
        if (this.listeners != null) {
            for (RoomChangeListener listener: this.listeners) {
                listener.onCurrentRoomChanged(response);
            }
        }
    }

    /**
     * Receives each newly set current room from setCurrentRoom.
     */
    public interface RoomChangeListener {
        void onCurrentRoomChanged(RoomsDetailRsp response);
    }

    private void setDeviceInfoList(A2User.A2DeviceInfoList list) {
        this.deviceInfoList = list;
    }

    /**
     * Returns the last list SocketHelper pushed, or the empty message that init set.
     */
    public A2User.A2DeviceInfoList getDeviceInfoList() {
        return this.deviceInfoList;
    }

    /**
     * Replaces the stored device list with each push; the room lists are left unchanged.
     */
    @Override
    public void onDeviceList(A2User.A2DeviceInfoList list) {
        setDeviceInfoList(list);
    }
}
