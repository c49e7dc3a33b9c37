/*
 * One POST whose path ends in a slash and is resolved from the host root. The caller supplies the
 * headers and body and must execute the returned Call.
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
 * Retrofit paths of heartbeat logs (host role "sdkhb").
 */
public interface LogHbService extends GoatService {
    @POST("/sdkhblog/v1/")
    Call<ResponseBody> uploadHbLogs(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
