/*
 * Declares Retrofit endpoints under the uc path for room devices, pop-up dialogs, user login and
 * third-party sync, settings, time zones, room calendars, webinars, voting, hardware registration
 * and phone lists. GET methods pass their arguments as query parameters, and POST methods send a
 * request object as the body. Every result comes back wrapped in HttpResponse; some payloads are
 * lists, and the hardware notifications are typed only as Object.
 */
package com.galratra.android.http.api;

import com.galratra.android.bean.Webinar;
import com.galratra.android.http.bean.AddVoteReq;
import com.galratra.android.http.bean.AddVoteRsp;
import com.galratra.android.http.bean.DeviceInfo;
import com.galratra.android.http.bean.DialogInfoRsp;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.MeetingPhoneRsp;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.http.bean.RecordReq;
import com.galratra.android.http.bean.RoomsCalendarRsp;
import com.galratra.android.http.bean.RoomsDetailReq;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.http.bean.SendVoteReq;
import com.galratra.android.http.bean.ThirdSyncReq;
import com.galratra.android.http.bean.ThirdSyncRsp;
import com.galratra.android.http.bean.TimeDlgHideReq;
import com.galratra.android.http.bean.UserDetailInfoRsp;
import com.galratra.android.http.bean.UserLoginReq;
import com.galratra.android.http.bean.UserLoginRsp;
import com.galratra.android.http.bean.VoteListRsp;
import com.galratra.android.http.bean.WebinarJoinReq;
import com.galratra.android.http.bean.WebinarListRsp;
import com.galratra.android.http.bean.WebinarUpdateRegisterReq;
import com.galratra.android.http.bean.ZoneInfoRsp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UcApi {

    @GET("/cumeetingApi/api/uc/rooms/info")
    Call<HttpResponse<RoomsDetailRsp>> getRoomInfo(@Query("device_type") Integer device_type, @Query("device_id") String device_id, @Query("hardware_id") Integer hardware_id);

    @GET("/cumeetingApi/api/uc/pop/url/get")
    Call<HttpResponse<DialogInfoRsp>> getDialogInfo(@Query("key_code") String key_code, @Query("time_type") int time_type);

    @POST("/cumeetingApi/api/uc/pop/hide")
    Call<HttpResponse<Integer>> dialogHide(@Body TimeDlgHideReq body);

    /**
     * This login posts UserLoginReq to the uc user path, separate from UserApi.login on the cli
     * path, which has its own request and response types.
     */
    @POST("/cumeetingApi/api/uc/user/login")
    Call<HttpResponse<UserLoginRsp>> login(@Body UserLoginReq body);

    @POST("/cumeetingApi/api/uc/user/thirdsync")
    Call<HttpResponse<ThirdSyncRsp>> thirdSync(@Body ThirdSyncReq body);

    @GET("/cumeetingApi/api/uc/setting/userinfo")
    Call<HttpResponse<UserDetailInfoRsp>> userInfo();

    @GET("/cumeetingApi/api/uc/config/time_zone")
    Call<HttpResponse<ZoneInfoRsp>> getZoneInfo();

    /**
     * Returns the same response type as getRoomInfo but selects the room by a single system id
     * instead of device type, device id and hardware id.
     */
    @GET("/cumeetingApi/api/uc/rooms/info/v2")
    Call<HttpResponse<RoomsDetailRsp>> getRoomsDetail(@Query("system_id") int system_id);

    @POST("/cumeetingApi/api/uc/rooms/list")
    Call<HttpResponse<List<RoomsDetailRsp>>> getRoomInfoList(@Body RoomsDetailReq bodyreq);

    /**
     * Fetches one page of the room's meetings between start_time and end_time, with the page size
     * set by page_size.
     */
    @GET("/cumeetingApi/api/uc/rooms/meeting/list")
    Call<HttpResponse<RoomsCalendarRsp>> getRoomsCalendars(@Query("system_id") int system_id, @Query("start_time") long start_time, @Query("end_time") long end_time, @Query("page_no") int page_no, @Query("page_size") int page_size);

    @POST("/cumeetingApi/api/uc/webinar/join")
    Call<HttpResponse<Webinar>> webinarJoin(@Body WebinarJoinReq body);

    @GET("/cumeetingApi/api/uc/webinar/detail")
    Call<HttpResponse<Webinar>> webinarDetail(@Query("meeting_id") long meeting_id);

    /**
     * require_auto_webinar is an int query flag that is sent on every call alongside the paging
     * values.
     */
    @GET("/cumeetingApi/api/uc/webinar/list")
    Call<HttpResponse<WebinarListRsp>> webinarList(@Query("page_no") int page_no, @Query("page_size") int page_size, @Query("require_auto_webinar") int require_auto_webinar);

    @POST("/cumeetingApi/api/uc/voting/add")
    Call<HttpResponse<AddVoteRsp>> addVote(@Body AddVoteReq body);

    /**
     * login_status is an int here but a long in votingDetail; both are sent as query text, so the
     * wire form is the same number.
     */
    @GET("/cumeetingApi/api/uc/voting/list")
    Call<HttpResponse<VoteListRsp>> votingList(@Query("page_no") int page_no, @Query("page_size") int page_size, @Query("room_id") long room_id, @Query("user_id") long user_id, @Query("login_status") int login_status);

    @GET("/cumeetingApi/api/uc/voting/detail")
    Call<HttpResponse<MeetingVoteDetailInfo>> votingDetail(@Query("voting_topic_id") long voting_topic_id, @Query("user_id") long user_id, @Query("login_status") long login_status);

    /**
     * Answering a vote returns the refreshed MeetingVoteDetailInfo, which is the same type
     * votingDetail returns.
     */
    @POST("/cumeetingApi/api/uc/voting/answer")
    Call<HttpResponse<MeetingVoteDetailInfo>> votingSend(@Body SendVoteReq body);

    @GET("/cumeetingApi/api/uc/setting/hardware/list")
    Call<HttpResponse<List<DeviceInfo>>> hardwareList();

    /**
     * The add, del and add/non_login calls each post a full List<DeviceInfo> as the body and leave
     * the payload typed only as Object.
     */
    @POST("/cumeetingApi/api/uc/setting/hardware/add")
    Call<HttpResponse<Object>> hardwareAddNotify(@Body List<DeviceInfo> body);

    @POST("/cumeetingApi/api/uc/setting/hardware/del")
    Call<HttpResponse<Object>> hardwareDeleteNotify(@Body List<DeviceInfo> body);

    @POST("/cumeetingApi/api/uc/setting/hardware/add/non_login")
    Call<HttpResponse<Object>> hardwareAddGuest(@Body List<DeviceInfo> body);

    @POST("/cumeetingApi/api/uc/webinar/change/record")
    Call<HttpResponse<Integer>> webinarRecord(@Body RecordReq body);

    @GET("cumeetingApi/api/uc/setting/phone/list")
    Call<HttpResponse<List<MeetingPhoneRsp>>> phoneList(@Query("user_id") long user_id, @Query("room_id") long room_id);

    @POST("/cumeetingApi/api/uc/webinar/register/update")
    Call<HttpResponse<Integer>> updateRegister(@Body WebinarUpdateRegisterReq body);
}
