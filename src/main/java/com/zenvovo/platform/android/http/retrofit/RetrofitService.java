package com.zenvovo.platform.android.http.retrofit;

import com.zenvovo.platform.android.http.okhttp3.RequestBody;
import com.zenvovo.platform.android.http.okhttp3.ResponseBody;
import com.zenvovo.platform.android.http.retrofit2.Call;
import com.zenvovo.platform.android.http.retrofit2.http.Body;
import com.zenvovo.platform.android.http.retrofit2.http.FieldMap;
import com.zenvovo.platform.android.http.retrofit2.http.FormUrlEncoded;
import com.zenvovo.platform.android.http.retrofit2.http.GET;
import com.zenvovo.platform.android.http.retrofit2.http.POST;
import com.zenvovo.platform.android.http.retrofit2.http.Url;

import java.util.Map;

public interface RetrofitService {
    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody requestBody);

    @POST
    Call<ResponseBody> post(@Url String url);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> body);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> _post(@Url String url, @FieldMap Map<String, String> body);

    @GET
    Call<ResponseBody> get(@Url String url);

    @GET
    Call<ResponseBody> get(@Url String url, @Body RequestBody requestBody);
}
