/*
 * Declares the Retrofit endpoints under the cli user path for logging in, registering and changing
 * language, with each one posting its request object as the body.
 */
package com.galratra.android.http.api;

import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.UserChangeLanguageReq;
import com.galratra.android.http.bean.UserOldLoginReq;
import com.galratra.android.http.bean.UserOldLoginRsp;
import com.galratra.android.http.bean.UserRegisterReq;
import com.galratra.android.http.bean.UserRegisterRsp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserApi {
    /**
     * Separate from UcApi.login, with a different path and different request and response types.
     */
    @POST("/cumeetingApi/api/cli/user/login")
    Call<HttpResponse<UserOldLoginRsp>> login(@Body UserOldLoginReq body);

    @POST("/cumeetingApi/api/cli/user/reg")
    Call<HttpResponse<UserRegisterRsp>> register(@Body UserRegisterReq body);

    @POST("/cumeetingApi/api/cli/user/change/language")
    Call<HttpResponse<Integer>> changeLanguage(@Body UserChangeLanguageReq body);

}
