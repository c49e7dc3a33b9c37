/*
 * Two POSTs on the same host, each taking caller-built headers and a prepared body. The returned
 * Call sends nothing until it is executed or enqueued, and its raw body is left for the caller to
 * parse.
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
 * Retrofit paths of attribution and push tokens (host role "sdk").
 */
public interface SdkService extends GoatService {
    @POST("/api/v1/adjust/upload")
    Call<ResponseBody> uploadAdjustId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/firebase/upload")
    Call<ResponseBody> uploadFirebaseToken(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
