package com.velsavik.sdk.http.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.service.ApiService;
import com.velsavik.sdk.http.utils.ConfigPersisted;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends Volley requests against one base URL. Each endpoint method only picks a path and GET or
 * POST, and obtainRequest handles sending, parsing, persistence and host fallback.
 */
public class VolleyHttpApi {
    /**
     * One shared exception instance is handed to every dispatcher for an empty, unparsable or
     * otherwise failed success response. Its stack trace therefore points at class initialization,
     * not at the request that failed.
     */
    private static final NullPointerException bodyIsNull = new NullPointerException("Body is NULL");
    private final Gson gson;
    /**
     * Created lazily by getRequestQueue; stays null until init or the first request.
     */
    private RequestQueue requestQueue;
    /**
     * Base URL without a path. The fallback logic in onErrorResponse rewrites it in place, so
     * every later request from this instance goes to the new host.
     */
    private String url;
    /**
     * 0 means no fallback retry is pending for this instance. After a retry it holds the list
     * position that was tried, and the next qualifying failure sets it back to 0.
     */
    private int tempIndex= 0;
    public VolleyHttpApi(String url) {
        this.url = url;
        this.gson = new Gson();
    }

    void init(Context context) {
        this.requestQueue = getRequestQueue(context);
    }

    // getRequestQueue 单例管理
    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    // 将请求加入请求队列中
    private <T> void addToRequestQueue(Context context, Request<T> req) {
        getRequestQueue(context).add(req);
    }

    /**
     * [INTERNAL]  关闭/开启功能
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getSdkSwitch(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/sdkSwitch", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  获取用户信息
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getUserInfo(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/userAccount", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  更新用户信息
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void updateUserInfo(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/userAccount", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  获取游戏列表
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getPlayingGameList(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/userAccount/gameList", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  获取头像列表
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getAvatarList(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/userAccount/avatars", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  发送验证码到邮箱
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void sendCaptchaToEmail(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/sendEmail", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  绑定状态接口
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getBindingStatus(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/checkBind", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  验证收据数据
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void verifyReceiptData(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/verify", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  预注册验证收据数据
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void verifyPreRegisterReceiptData(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/preVerify", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  验证收据数据
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void verifyReceiptDataWithOrderId(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                                 TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/verify", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  获取广告位置信息
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getAdPosition(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/ad/positions", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  上报广告行为
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void reportAdBehaviour(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/ad/report", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  修改密码
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void changePassword(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/changePassword", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  绑定已有账号
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void bindWithUsernameAndPwd(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/binding", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  忘记密码
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void forgotPassword(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/resetPassword", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  已有账号登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void loginByUsernameAndPwd(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/login", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  第三方登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void loginByPartner(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/partnerLogin", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  IM登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void generateImUserSig(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/im/api/v1/genUserSig", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  Wam登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void loginByWam(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/wamLogin", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  获取 SDK 配置
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getSdkConfig(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/config", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  使用缓存token登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void signInWithAccessToken(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/tokenRefresh", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  使用设备ID登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void signInWithVisitorId(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/visitorLogin", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  登出
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void logout(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/logOut", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  绑定第三方账号并登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void signInWithBindThird(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/third/login", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  绑定第三方账号
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void onlyBindThird(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/binding", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  第三方账号登录
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void onlyLoginByThird(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/socialiteLogin", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  日志上传
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void uploadLogs(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/sdklog/v1/", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  设置自定义数据
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void setCloudCustomData(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/userInfo", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  角色信息上传
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void uploadRoleInfo(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/userRole", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  创建订单
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void createOrder(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/order", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  isUnRead
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getUnReadStatus(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/customerComment/getUnread", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  getAnnouncement
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getAnnouncement(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/loadPost/client", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  getAnnouncementList
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getAnnouncementList(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/fe/notification/getList", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  getAnnouncementDetail
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getAnnouncementDetail(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                          TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/fe/notification/getDetail", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  Push打开数量上报
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void reportOpenNotification(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                           TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/tpApi/openMessages", reqBody, dispatcher, token);
    }

    public <T> void uploadAdjustId(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                   TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/adjust/upload", reqBody, dispatcher, token);
    }

    public <T> void uploadFirebaseToken(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                        TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/firebase/upload", reqBody, dispatcher, token);
    }
    public <T> void uploadHbLogs(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/sdkhblog/v1/", reqBody, dispatcher, token);
    }
    /**
     * [INTERNAL]  是否新用户
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void isNewUser(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/isNewUser", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  getWelfareLevelList
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getWelfareLevelList(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                        TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/userAccount/levelInfo", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL]  postRewardWelfare
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void postRewardWelfare(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                      TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/userAccount/earnReward", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL] updateApp
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void updateApp(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                              TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/updateApp", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL] getShareMessage
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void getShareMessage(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                    TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/pf/v1/shareConfig", reqBody, dispatcher, token);
    }

    /**
     * [INTERNAL] postKolReward
     *
     * @param reqBody    Goat Sdk Api Request Body
     * @param dispatcher 请求结果 Callback
     * @param token      请求结果类型 TypeToken
     */
    public <T> void postKolReward(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                  TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/pf/v1/kolReward", reqBody, dispatcher, token);
    }

    public <T> void getCanDeleteAccount(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                        TypeToken<Resp<T>> token) {
        obtainGetRequest(context, "/api/v1/canDeleteAccount", reqBody, dispatcher, token);
    }

    public <T> void postDeleteAccount(Context context, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                      TypeToken<Resp<T>> token) {
        obtainPostRequest(context, "/api/v1/deleteAccount", reqBody, dispatcher, token);
    }

    public <T> void obtainPostRequest(Context context, String subUrl, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                      TypeToken<Resp<T>> token) {
        obtainRequest(context, subUrl, Request.Method.POST, reqBody, dispatcher, token);
    }

    public <T> void obtainGetRequest(Context context, String subUrl, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
                                     TypeToken<Resp<T>> token) {
        obtainRequest(context, subUrl, Request.Method.GET, reqBody, dispatcher, token);
    }

    /**
     * The url parameter is the path and shadows the field; this.url is the base. The anonymous
     * listeners below see the parameter, which is how the fallback retry resends the same path
     * against the rewritten base.
     */
    public <T> void obtainRequest(Context context, String url, int method, GoatReqBody reqBody, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {

        // Only GET gets the body appended as a query string. logUrl leaves it out, so logged lines
        // show base and path but no parameter values.
        String urlFormat = makeUrl(this.url + url, method, reqBody);
        String logUrl = this.url + url;
        Log.i("OkHttp", "Request " + (method == Request.Method.GET ? "GET" : "POST") + " URL : " + logUrl);

        addToRequestQueue(context, new VolleyJsonRequest(context, urlFormat, method, reqBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            // 更改全局baseUrl
                            if (VolleyHttpApi.this.url.startsWith("https://api")) {
                                int endIndex= VolleyHttpApi.this.url.indexOf(".");
                                String baseUrl= VolleyHttpApi.this.url.substring(endIndex+1);
                                if (VolleyUtils.apiUrlArray!= null) {
                                    int index = VolleyUtils.apiUrlArray.indexOf(baseUrl);
                                    if (index >= 0 && index != VolleyUtils.apiUrlIndex) {
                                        VolleyUtils.apiUrlIndex= 1;
                                        VolleyUtils.apiMaps.remove(ApiService.class);
                                        VolleyUtils.tempMap.clear();
                                        GoatHttpApi.changeApiDomain(context);
                                    }
                                }
                            }
                            String resString = object.toString();
                            Log.i("OkHttp", "Response OK [" + logUrl + "]");
                            if (TextUtils.isEmpty(resString)) {
                                GoatIDispatcherManager.getInstance().onError(dispatcher, bodyIsNull);
                                return;
                            }
                            // The TypeToken fixes T. A malformed body throws here and ends up in
                            // the catch below.
                            Resp<T> response = gson.fromJson(resString, token.getType());
                            if (response == null) {
                                GoatIDispatcherManager.getInstance().onError(dispatcher, bodyIsNull);
                                return;
                            } else if (!response.isSuccess()) {
                                GoatIDispatcherManager.getInstance().onFailure(dispatcher, response.getErrCode(), response.getMessage());
                                return;
                            }
                            // Side effects are chosen by URL text, so the order of checks matters:
                            // logout first, then config, then the account endpoint. Every other
                            // successful call goes to persistedGoatUser, which receives the URL to
                            // decide.
                            if (urlFormat.contains("/api/v1/logOut")) {
                                AuthManager.logout(context);
                            } else if (urlFormat.contains("api/v1/config")) {
                                ConfigPersisted.persisted(response.getData());
                            } else if (urlFormat.endsWith("api/v1/userAccount")) {
                                AuthManager.persistedGoatUserInfo(context, urlFormat, response.getData());
                            } else {
                                AuthManager.persistedGoatUser(context, urlFormat, response.getData());
                            }
                            // The dispatcher hears of success only after the persistence call has
                            // returned.
                            GoatIDispatcherManager.getInstance().onSuccess(dispatcher, response.getMessage(), response.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            GoatIDispatcherManager.getInstance().onError(dispatcher, bodyIsNull);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorString = "";
                        String data = "";
                        // Exact class comparison, not instanceof. A subclass of any listed type is
                        // reported as "unexpected error", and NoConnectionError does not fall into
                        // the NetworkError branch even though Volley derives it from NetworkError.
                        Class tClass = error.getClass();
                        if (tClass.equals(AuthFailureError.class)) {
                            errorString = "Authentication failure when performing a Request.";
                        } else if (tClass.equals(NetworkError.class)) {
                            errorString = "Network error";
                        } else if (tClass.equals(NoConnectionError.class) || tClass.equals(TimeoutError.class)) {
                            errorString = tClass.equals(TimeoutError.class) ? "Connection or the socket timed out." : "No connection could be established.";
                            // 域名解析失败或超时时切换备用域名重试
                            if (error.getCause() instanceof UnknownHostException || error.getCause() instanceof SocketTimeoutException) {
                                if (VolleyUtils.apiUrlArray!= null  && VolleyUtils.apiUrlArray.size()> 0 && VolleyUtils.apiUrlIndex== 0 &&
                                        (VolleyUtils.apiUrlIndex + 1) < VolleyUtils.apiUrlArray.size()) {
                                    if (VolleyHttpApi.this.url.startsWith("https://api")) {
                                        String[] subUrlArray= VolleyHttpApi.this.url.split("\\.");
                                        if (subUrlArray.length > 0) {
                                            // First such failure: this instance switches to list
                                            // entry 1 and sends the same request once more.
                                            // Returning here means the dispatcher gets no callback
                                            // for the failed attempt.
                                            if(VolleyHttpApi.this.tempIndex== 0) {
                                                VolleyHttpApi.this.tempIndex= VolleyUtils.apiUrlIndex + 1;
                                                VolleyHttpApi.this.url = String.format("%s." + VolleyUtils.apiUrlArray.get(VolleyHttpApi.this.tempIndex), subUrlArray[0]);
                                                VolleyHttpApi.this.obtainRequest(context, url, method, reqBody, dispatcher, token);
                                                return;
                                            }else{
                                                // Failure after a retry: this instance goes back to
                                                // entry 0 so the next call starts from the first
                                                // host again, and the error below is reported.
                                                VolleyHttpApi.this.tempIndex= 0;
                                                VolleyHttpApi.this.url = String.format("%s." + VolleyUtils.apiUrlArray.get(VolleyHttpApi.this.tempIndex), subUrlArray[0]);
                                            }
                                        }
                                    }
                                }
                                // Every DNS failure or socket timeout that reaches here gets this
                                // message instead of the timeout or no-connection text, whether or
                                // not a retry took place.
                                errorString = "Network anomaly, please restart the game or contact customer service.";
                            }
                        } else if (tClass.equals(ParseError.class)) {
                            errorString = "Server's response could not be parsed.";
                        } else if (tClass.equals(ClientError.class)) {
                            errorString = "Server responded with an error response indicating that the client has erred.";
                        } else if (tClass.equals(ServerError.class)) {
                            // Only the length of the error body is logged, not its content. It is
                            // decoded with the platform default charset.
                            ServerError serverError = (ServerError) error;
                            if (serverError.networkResponse != null && serverError.networkResponse.data != null) {
                                try {
                                    data = new String(serverError.networkResponse.data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            errorString = "Server responded with an error response.";
                        } else {
                            errorString = "unexpected error";
                        }
                        if (TextUtils.isEmpty(data)) {
                            Log.i("OkHttp", "Response Error [" + logUrl + "] : " + errorString);
                        } else {
                            Log.i("OkHttp", "Response Error [" + logUrl + "] : " + errorString + " (" + data.length() + " bytes)");
                        }
                        Logger.print("VolleyHttpApi - onErrorResponse", errorString);
                        // Every Volley failure ends as onError with a plain Exception carrying the
                        // message; HTTP status codes are not passed on.
                        GoatIDispatcherManager.getInstance().onError(dispatcher, new Exception(errorString));
                    }
                }));
    }

    /**
     * For POST the URL is returned unchanged. For GET the body becomes JSON, then a string map,
     * appended as key=value pairs, e.g. {a:"x y", b:"1"} gives "?a=x+y&b=1" in the map's iteration
     * order.
     */
    private String makeUrl(String url, int method, GoatReqBody body) {
        if (method == Request.Method.POST) {
            return url;
        }
        Map<String, String> map = GsonUtils.string2Map(GsonUtils.toJson(body));
        // A null or empty map leaves the URL without a '?'.
        if (map == null || map.size() == 0) {
            return url;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        stringBuilder.append("?");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                // Only values are URL-encoded; keys are appended as they are.
                stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                stringBuilder.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Drops the final '&' left by the loop.
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }
}
