/*
 * Declares the account, login, order, receipt, ad, welfare and config calls as Retrofit methods,
 * and RetrofitUtils.getService turns the interface into a proxy bound to one host. Each method
 * only builds a Call: nothing is sent until the caller executes or enqueues it. The raw
 * ResponseBody comes back unparsed, for the caller to read and close. Every header travels in the
 * map the caller passes, since none is declared here.
 */
package com.velsavik.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit paths of the account, order and config paths (host role "api").
 */
public interface ApiService extends GoatService {
    /**
     * Paths begin with a slash, so Retrofit resolves each one against the host root and drops any
     * path the base URL carries.
     */
    @POST("/api/v1/preVerify")
    Call<ResponseBody> verifyPreRegisterReceiptData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/verify")
    Call<ResponseBody> verifyReceiptData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Same path and same parameters as verifyReceiptData, so the server can tell the two apart
     * only by the body the caller builds.
     */
    @POST("/api/v1/verify")
    Call<ResponseBody> verifyReceiptDataWithOrderId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * This path is read by GET here and written by the POST below.
     */
    @GET("/api/v1/userAccount")
    Call<ResponseBody> getUserInfo(@HeaderMap Map<String, String> headers);

    @POST("/api/v1/userAccount")
    Call<ResponseBody> updateUserInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/userAccount/gameList")
    Call<ResponseBody> getPlayingGameList(@HeaderMap Map<String, String> headers);

    /**
     * QueryMap values are sent as their toString text. A null key or value makes Retrofit throw
     * IllegalArgumentException when the request is built, before anything reaches the server.
     */
    @GET("/api/v1/userAccount/avatars")
    Call<ResponseBody> getAvatarList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/api/v1/sendEmail")
    Call<ResponseBody> sendCaptchaToEmail(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/checkBind")
    Call<ResponseBody> getBindingStatus(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET("/api/v1/ad/positions")
    Call<ResponseBody> getAdPosition(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/api/v1/ad/report")
    Call<ResponseBody> reportAdBehaviour(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/changePassword")
    Call<ResponseBody> changePassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/resetPassword")
    Call<ResponseBody> forgotPassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/binding")
    Call<ResponseBody> bindWithUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/login")
    Call<ResponseBody> loginByUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/sdkSwitch")
    Call<ResponseBody> getSdkSwitch(@HeaderMap Map<String, String> headers);

    /**
     * The only path under /im, yet it still goes to this interface's host.
     */
    @GET("/im/api/v1/genUserSig")
    Call<ResponseBody> generateImUserSig(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/api/v1/partnerLogin")
    Call<ResponseBody> loginByPartner(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/config")
    Call<ResponseBody> getSdkConfig(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    /**
     * Takes no body, so whatever the server needs to refresh the session has to be in the header
     * map.
     */
    @POST("/api/v1/tokenRefresh")
    Call<ResponseBody> signInWithAccessToken(@HeaderMap Map<String, String> headers);

    @POST("/api/v1/visitorLogin")
    Call<ResponseBody> signInWithVisitorId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/logOut")
    Call<ResponseBody> logout(@HeaderMap Map<String, String> headers);

    @POST("/api/v1/userInfo")
    Call<ResponseBody> setCloudCustomData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/userRole")
    Call<ResponseBody> uploadRoleInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/third/login")
    Call<ResponseBody> signInWithBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Shares its path with bindWithUsernameAndPwd, and the two differ only in the body sent.
     */
    @POST("/api/v1/binding")
    Call<ResponseBody> onlyBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/socialiteLogin")
    Call<ResponseBody> onlyLoginByThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/order")
    Call<ResponseBody> createOrder(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/wamLogin")
    Call<ResponseBody> loginByWam(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/isNewUser")
    Call<ResponseBody> isNewUser(@HeaderMap Map<String, String> headers);

    @GET("/api/v1/userAccount/levelInfo")
    Call<ResponseBody> getWelfareLevelList(@HeaderMap Map<String, String> headers);

    @POST("/api/v1/userAccount/earnReward")
    Call<ResponseBody> postRewardWelfare(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/updateApp")
    Call<ResponseBody> updateApp(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    /**
     * These pf paths are served from the same host as the api ones.
     */
    @GET("/pf/v1/shareConfig")
    Call<ResponseBody> getShareMessage(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/pf/v1/kolReward")
    Call<ResponseBody> postKolReward(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/canDeleteAccount")
    Call<ResponseBody> getCanDeleteAccount(@HeaderMap Map<String, String> headers);

    /**
     * A POST with no body, like logout and the token refresh. Retrofit sends an empty request body
     * for it.
     */
    @POST("/api/v1/deleteAccount")
    Call<ResponseBody> postDeleteAccount(@HeaderMap Map<String, String> headers);
}
