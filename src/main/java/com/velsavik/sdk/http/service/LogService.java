/*
 * A single POST on its own host. The headers and prepared body come from the caller, and nothing
 * is sent until the returned Call runs.
 */
package com.velsavik.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Retrofit paths of SDK logs (host role "sdklog").
 */
public interface LogService extends GoatService {
    @POST("/sdklog/v1/")
    Call<ResponseBody> uploadLogs(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
