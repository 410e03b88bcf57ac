/*
 * Fetches time-zone information asynchronously from the archive API and reports it through a
 * ResultCallback: code 0 with the data on success, or 1 with null on any failure. Each response is
 * first checked for a session update. When one happens, the request is sent again with the same
 * callback, so the callback fires only for the response that is finally kept.
 */
package com.galratra.android.manager;

import com.galratra.android.callback.ResultCallback;
import com.galratra.android.http.api.UcApi;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.ZoneInfoRsp;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取时区信息管理器
 */
public class ZoneInfoManager {

    private static ZoneInfoManager instance = null;

    private ZoneInfoManager() {

    }

    public static ZoneInfoManager getInstance() {
        if (instance == null) {
            synchronized (ZoneInfoManager.class) {
                if (instance == null) {
                    instance = new ZoneInfoManager();
                }
            }
        }

        return instance;
    }

    public void fetchZoneInfo(final ResultCallback<ZoneInfoRsp> callback) {

        final UcApi ucApi = RetrofitClient.getInstance()
            .getArchiveApi();

        Call<HttpResponse<ZoneInfoRsp>> timeZone = ucApi.getZoneInfo();
        // If the API returns no call, nothing is sent and the callback is never invoked.
        if (timeZone != null) {

            timeZone.enqueue(new Callback<HttpResponse<ZoneInfoRsp>>() {
                @Override
                public void onResponse(Call<HttpResponse<ZoneInfoRsp>> call, Response<HttpResponse<ZoneInfoRsp>> response) {
                    LogUtil.logDebug("CommonApiManager", "onResponse call = " + call.toString() + "" + " response = " + response.toString());

                    try {
                        // Errors here, such as a null body, are swallowed so that the checks below
                        // still decide the result.
                        boolean refreshed = RetrofitClient.getInstance()
                            .updateSessionIfNeeded(ucApi, response.body().code, response.body().key_code, response.body().time_key);
                        if (refreshed) {
                            // The refreshed request reuses the same callback, so this response
                            // returns without reporting anything.
                            fetchZoneInfo(callback);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    HttpResponse<ZoneInfoRsp> responseRsp = response.body();
                    // Stays -1 when the body or its code is missing or not numeric, which leads to
                    // the failure branch.
                    int code = -1;

                    try {
                        code = Integer.valueOf(response.body().code);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Success needs both an HTTP 2xx status and a body code of 0.
                    if (response != null && response.isSuccessful() && (code == 0)) {

                        ZoneInfoRsp zoneInfo = responseRsp.data;

                        if (callback != null) {
                            callback.onResult(0, zoneInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(1, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResponse<ZoneInfoRsp>> call, Throwable t) {
                    // A network or conversion failure reports 1 with no data.
                    if (callback != null) {
                        callback.onResult(1, null);
                    }
                }
            });
        }
    }

}
