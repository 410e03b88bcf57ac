/*
 * Declares the Retrofit calls for scheduled meetings on the cli meeting path: adding, listing,
 * starting, cancelling, stopping, updating and removing meetings, plus invitations, joining or
 * refusing, details, chat history and history records. Each method posts one request object as the
 * body and returns a Call that the caller must execute or enqueue before anything is sent, and the
 * reply is parsed into an HttpResponse wrapping the typed result. Start, cancel, stop, refuse and
 * remove take only a RoomIdReqWrapper and return an Integer, while detail takes the same wrapper
 * but returns HttpRoomInfo.
 */
package com.galratra.android.http.api;

import com.galratra.android.http.bean.AddRoomReq;
import com.galratra.android.http.bean.AddRoomRsp;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.HttpRoomInfo;
import com.galratra.android.http.bean.InviteReq;
import com.galratra.android.http.bean.JoinMeetingReq;
import com.galratra.android.http.bean.MeetingHistoryReq;
import com.galratra.android.http.bean.RoomIdReqWrapper;
import com.galratra.android.http.bean.RoomListReq;
import com.galratra.android.http.bean.RoomListRsp;
import com.galratra.android.http.bean.RoomQueryChatMsgRsp;
import com.galratra.android.http.bean.RoomQueryInviterRsp;
import com.galratra.android.http.bean.RoomQueryParticipantRsp;
import com.galratra.android.http.bean.RoomQueryReq;
import com.galratra.android.http.bean.RoomRecordRsp;
import com.galratra.android.http.bean.UpdateMeetingReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * queryInviter, queryParticipants and queryChatMessages all post a RoomQueryReq to the same
 * meeting/get path and differ only in the declared response type, so the request content has to
 * produce a reply matching the method chosen. Every path here starts with a slash, which Retrofit
 * resolves from the host root of the base URL.
 */
public interface MeetingApi {

    /**
     * 添加会议
     */
    @POST("/cumeetingApi/api/cli/meeting/add")
    Call<HttpResponse<AddRoomRsp>> addRoom(@Body AddRoomReq body);

    /**
     * 查询会议列表
     */
    @POST("/cumeetingApi/api/cli/meeting/list")
    Call<HttpResponse<RoomListRsp>> listMeetings(@Body RoomListReq body);

    /**
     * 开启会议
     */
    @POST("/cumeetingApi/api/cli/meeting/start")
    Call<HttpResponse<Integer>> startMeeting(@Body RoomIdReqWrapper body);

    /**
     * 取消会议
     */
    @POST("/cumeetingApi/api/cli/meeting/cancel")
    Call<HttpResponse<Integer>> cancelMeeting(@Body RoomIdReqWrapper body);

    /**
     * 结束会议
     */
    @POST("/cumeetingApi/api/cli/meeting/stop")
    Call<HttpResponse<Integer>> stopMeeting(@Body RoomIdReqWrapper body);

    /**
     * 会议发起点列表
     */
    @POST("/cumeetingApi/api/cli/meeting/get")
    Call<HttpResponse<RoomQueryInviterRsp>> queryInviter(@Body RoomQueryReq body);

    /**
     * 接受邀请
     */
    @POST("/cumeetingApi/api/cli/meeting/join")
    Call<HttpResponse<Integer>> joinMeeting(@Body JoinMeetingReq body);

    /**
     * 拒绝会议
     */
    @POST("/cumeetingApi/api/cli/meeting/refuse")
    Call<HttpResponse<Integer>> refuseMeeting(@Body RoomIdReqWrapper body);

    /**
     * 会议参与者列表
     */
    @POST("/cumeetingApi/api/cli/meeting/get")
    Call<HttpResponse<RoomQueryParticipantRsp>> queryParticipants(@Body RoomQueryReq body);

    /**
     * 获取会议详细信息
     */
    @POST("/cumeetingApi/api/cli/meeting/detail")
    Call<HttpResponse<HttpRoomInfo>> getMeetingDetail(@Body RoomIdReqWrapper body);

    /**
     * 历史聊天记录
     */
    @POST("/cumeetingApi/api/cli/meeting/get")
    Call<HttpResponse<RoomQueryChatMsgRsp>> queryChatMessages(@Body RoomQueryReq body);

    /**
     * 查询会议历史记录
     */
    @POST("/cumeetingApi/api/cli/meeting/records")
    Call<HttpResponse<RoomRecordRsp>> queryRecords(@Body MeetingHistoryReq body);

    /**
     * 会议邀请
     */
    @POST("/cumeetingApi/api/cli/meeting/invite")
    Call<HttpResponse<Integer>> inviteToMeeting(@Body InviteReq body);

    /**
     * 修改会议
     */
    @POST("/cumeetingApi/api/cli/meeting/update")
    Call<HttpResponse<Integer>> updateMeeting(@Body UpdateMeetingReq body);

    /**
     * 删除会议
     */
    @POST("/cumeetingApi/api/cli/meeting/remove")
    Call<HttpResponse<Integer>> removeMeeting(@Body RoomIdReqWrapper body);
}
