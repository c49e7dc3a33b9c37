/*
 * Retrofit endpoint declarations in which every call takes its full target URL through @Url and
 * returns the raw ResponseBody undecoded. The POST variants send a prepared RequestBody, no body,
 * or form fields taken from a map.
 */
package com.zenvovo.platform.android.http.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.Map;

public interface RetrofitService {
    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody requestBody);

    @POST
    Call<ResponseBody> post(@Url String url);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> body);

    /**
     * This needs its own name because Map<String, Object> and Map<String, String> erase to the
     * same type, so another post overload would not compile.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> _post(@Url String url, @FieldMap Map<String, String> body);

    @GET
    Call<ResponseBody> get(@Url String url);

    @GET
    Call<ResponseBody> get(@Url String url, @Body RequestBody requestBody);
}
