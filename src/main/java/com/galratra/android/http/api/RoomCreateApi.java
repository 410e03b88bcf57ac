/*
 * Declares the single Retrofit call that creates an instant room by posting an AddInstantRoomReq
 * to a path without the cumeetingApi prefix.
 */
package com.galratra.android.http.api;

import com.galratra.android.http.bean.AddInstantRoomReq;
import com.galratra.android.http.bean.AddInstantRoomRsp;
import com.galratra.android.http.bean.HttpResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RoomCreateApi {
    @POST("/api/local/room/create")
    Call<HttpResponse<AddInstantRoomRsp>> createInstantRoom(@Body AddInstantRoomReq body);
}
