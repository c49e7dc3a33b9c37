package com.velsavik.sdk.http.service;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * Retrofit paths of customer service (host role "customer").
 */
public interface CsService extends GoatService {
    @GET("/api/customerComment/getUnread")
    Call<ResponseBody> getUnReadStatus(@HeaderMap Map<String, String> headers);
}
