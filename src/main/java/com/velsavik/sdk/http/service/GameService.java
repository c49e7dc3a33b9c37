/*
 * Three GET paths on the host that RetrofitUtils sets for this interface. The first takes headers
 * only, and the other two also take query parameters. Each returns an unexecuted Call whose raw
 * body the caller reads and closes.
 */
package com.velsavik.sdk.http.service;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

/**
 * Retrofit paths of announcements (host role "games").
 */
public interface GameService extends GoatService {
    @GET("/api/loadPost/client")
    Call<ResponseBody> getAnnouncement(@HeaderMap Map<String, String> headers);

    @GET("/fe/notification/getList")
    Call<ResponseBody> getAnnouncementList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET("/fe/notification/getDetail")
    Call<ResponseBody> getAnnouncementDetail(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);
}
