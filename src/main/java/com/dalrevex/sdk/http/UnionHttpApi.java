/*
 * Every server call goes through post. post serialises the body to JSON, adds the HeaderFactory
 * headers and enqueues the request on one shared OkHttp client with 15-second connect and read
 * timeouts. The reply is parsed into Resp<T> with the caller's TypeToken. Sign-in calls first hand
 * the returned user to AuthManager through the Success hook. init must run before any call, since
 * it fills apiUrl and logUrl. Until then both are empty, and OkHttp rejects a URL that is only a
 * path.
 */
package com.dalrevex.sdk.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionActivitiesRequest;
import com.dalrevex.sdk.bean.UnionAgeRequest;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.ChangePassword;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.ForgotPassword;
import com.dalrevex.sdk.http.request.GetAnnouncementDetail;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.GetBindingStatus;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.OnlyBindThird;
import com.dalrevex.sdk.http.request.ReportOpenNotification;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SendSmsBindPhone;
import com.dalrevex.sdk.http.request.SetCloudCustomData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.http.request.SignInWithAccessToken;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.dalrevex.sdk.http.request.ThirdSignInRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UpdateVersion;
import com.dalrevex.sdk.http.request.UploadRoleInfo;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every call to the SDK's server: a JSON POST with HeaderFactory's headers, answered in the Resp envelope.
 * Answers reach the dispatcher on the main thread (DispatcherManager): code 0 its onSuccess, any other code its onFailure, a failed connection or an
 * unreadable answer its onError. The sign-in calls keep the user they return as the session (AuthManager).
 * The address is the string resource union_base_url (format: sub-domain, suffix), or api_url's first entry.
 */
public class UnionHttpApi {
    /**
     * Content type of every request body, including the empty-object body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all calls, so connections are pooled. A call that cannot connect or read
     * within 15 s fails through onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    /**
     * Empty until init, which sets it from api_url or union_base_url.
     */
    private static String apiUrl = "";
    /**
     * Log-server base, always built from union_base_url with the sdklog sub-domain, even when
     * api_url is set.
     */
    private static String logUrl = "";

    public static void init(Context context) {
        String[] urls = Resource.getStringArrayValue(context, "api_url");
        String baseUrl = Resource.getStringValue(context, "union_base_url");
        // The first api_url entry wins when it is non-empty. Otherwise the format gets "api" as
        // sub-domain and an empty suffix, e.g. "%s.server%s" becomes "api.server". An empty array
        // also takes the fallback.
        apiUrl = urls.length > 0 && !TextUtils.isEmpty(urls[0]) ? urls[0] : String.format(baseUrl, "api", "");
        // The log address does not depend on api_url, so overriding the API address leaves logs on
        // the format-built host.
        logUrl = String.format(baseUrl, "sdklog", "");
        Logger.print("UnionHttpApi - init", apiUrl, logUrl);
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    private static <T> void post(Context context, String url, Object body, final Dispatcher<T> dispatcher,
                                 final TypeToken<Resp<T>> typeToken, final Success<T> success) {
        // A null body is sent as {}, so every POST carries a JSON body.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(body == null ? "{}" : GsonUtils.toJson(body), JSON));
        for (Map.Entry<String, String> header : HeaderFactory.create(context).entrySet()) {
            // Headers whose value is null are left out rather than sent; header() also replaces
            // any earlier value under the same name.
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // enqueue runs the call on OkHttp's background threads, and both callbacks below run
        // there; DispatcherManager carries the result to the caller.
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellations land here and never reach
                // onResponse.
                Logger.print("UnionHttpApi - onFailure", url, e);
                DispatcherManager.getInstance().onError(dispatcher, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so e.g. HTTP 500 reaches onError,
                    // not onFailure. onFailure is reserved for non-zero codes inside the server's
                    // envelope.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    // Any parse exception, or a reply of the wrong shape for the TypeToken, is
                    // caught below and reported through onError.
                    Resp<T> resp = GsonUtils.parse(response.body().string(), typeToken.getType());
                    Logger.print("UnionHttpApi - onResponse", url, resp.code, resp.msg);
                    // For example, a reply with code 1001 goes to onFailure with the server's msg
                    // and never runs the Success hook.
                    if (resp.code == 0) {
                        // The hook runs on the background thread before the dispatcher is told of
                        // success, so the session is handed to AuthManager first. An exception
                        // thrown inside it is caught below and turns the success into onError.
                        if (success != null) {
                            success.accept(resp.data);
                        }
                        DispatcherManager.getInstance().onSuccess(dispatcher, resp.msg, resp.data);
                    } else {
                        DispatcherManager.getInstance().onFailure(dispatcher, resp.code, resp.msg);
                    }
                } catch (Exception e) {
                    Logger.print("UnionHttpApi - onResponse", url, e);
                    DispatcherManager.getInstance().onError(dispatcher, e);
                } finally {
                    // Closing in finally releases the response on every path, including the
                    // exceptions above.
                    response.close();
                }
            }
        });
    }

    /** Work done with an answer's data before the caller hears of it. */
    private interface Success<T> {
        void accept(T data);
    }

    /**
     * Plain API call with no hook, so the answer is passed on untouched.
     */
    private static <T> void api(Context context, String path, Object body, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        post(context, apiUrl + path, body, dispatcher, typeToken, null);
    }

    /** A call that signs in: the user it returns becomes the session. */
    private static <T> void signIn(final Context context, final String path, Object body, final String thirdId,
                                   Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Only a UnionUser answer is persisted, with the path and thirdId passed along with it;
        // any other T makes the hook do nothing.
        post(context, apiUrl + path, body, dispatcher, typeToken, data -> {
            if (data instanceof UnionUser) {
                // The application context is passed, so the stored session does not hold on to the
                // activity.
                AuthManager.persistedUnionUser(context.getApplicationContext(), path, thirdId, (UnionUser) data);
            }
        });
    }

    /** Posts to the log server. */
    public static <T> void log(Context context, String path, Object body, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Same envelope, headers and dispatch as api; only the base address differs.
        post(context, logUrl + path, body, dispatcher, typeToken, null);
    }

    public static <T> void getSdkConfig(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Body-less calls like this one post {}.
        api(context, "/v1/config", null, dispatcher, typeToken);
    }

    public static <T> void getUiConfig(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(context, "/v1/uiConfig", null, dispatcher, typeToken);
    }

    public static <T> void getEventConfig(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(context, "/v1/eventConfig", null, dispatcher, typeToken);
    }

    public static <T> void getConsentData(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/consent", null, dispatcher, typeToken);
    }

    public static <T> void postConsentMode(Activity activity, ConsentModeRequest request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/consentSave", request, dispatcher, typeToken);
    }

    /**
     * Takes a DispatcherSuccess, which post accepts as its Dispatcher.
     */
    public static <T> void updateApp(Application application, UpdateVersion request, DispatcherSuccess<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(application, "/v1/updateApp", request, dispatcher, typeToken);
    }

    public static <T> void signInWithVisitor(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // No body and no thirdId; a UnionUser answer is persisted like any other sign-in.
        signIn(activity, "/v1/visitorLogin", null, null, dispatcher, typeToken);
    }

    /** Resumes the stored session. */
    public static <T> void signInWithAccessToken(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Builds the request from the access token AuthManager holds for this activity, then goes
        // through the overload below.
        signInWithAccessToken(activity, new SignInWithAccessToken(AuthManager.accessToken(activity)), dispatcher, typeToken);
    }

    public static <T> void signInWithAccessToken(Activity activity, SignInWithAccessToken request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        signIn(activity, "/v1/tokenLogin", request, null, dispatcher, typeToken);
    }

    public static <T> void signInWithThird(Activity activity, SignInWithThird request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // The request's openId is passed to AuthManager as thirdId, alongside the returned user.
        signIn(activity, "/v1/thirdLogin", request, request.openId, dispatcher, typeToken);
    }

    public static <T> void signInWithBindThird(Activity activity, LoginWithBindThird request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // No thirdId is passed here, unlike signInWithThird.
        signIn(activity, "/v1/bindThirdLogin", request, null, dispatcher, typeToken);
    }

    public static <T> void loginByUsernameAndPwd(Activity activity, SignInWithAccount request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        signIn(activity, "/v1/login", request, null, dispatcher, typeToken);
    }

    public static <T> void logout(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Sent through api, so AuthManager is not called from this class when the logout answer
        // comes back.
        api(activity, "/v1/logout", null, dispatcher, typeToken);
    }

    public static <T> void onlyBindThird(Activity activity, OnlyBindThird request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Binding goes through signIn, so a UnionUser in the answer is persisted just as a sign-in
        // result is.
        signIn(activity, "/v1/bindThird", request, request.openId, dispatcher, typeToken);
    }

    public static <T> void onlyBindThird(Activity activity, ThirdSignInRequest request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Same endpoint and thirdId handling as the overload above, for a ThirdSignInRequest body.
        signIn(activity, "/v1/bindThird", request, request.openId, dispatcher, typeToken);
    }

    public static <T> void bindWithUsernameAndPwd(Activity activity, BindWithAccount request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Also persisted as a sign-in, with no thirdId.
        signIn(activity, "/v1/bindAccount", request, null, dispatcher, typeToken);
    }

    public static <T> void sendCaptchaToEmail(Activity activity, SendGuardCode request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Plain call: the answer is only passed on, and no session is stored.
        api(activity, "/v1/sendEmailCode", request, dispatcher, typeToken);
    }

    public static <T> void forgotPassword(Activity activity, ForgotPassword request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/forgotPassword", request, dispatcher, typeToken);
    }

    public static <T> void changePassword(Activity activity, ChangePassword request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/changePassword", request, dispatcher, typeToken);
    }

    public static <T> void getUserBindInfo(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/bindInfo", null, dispatcher, typeToken);
    }

    public static <T> void postCheckBind(Activity activity, GetBindingStatus request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/checkBind", request, dispatcher, typeToken);
    }

    public static <T> void getCanDeleteAccount(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/canDeleteAccount", null, dispatcher, typeToken);
    }

    public static <T> void postDeleteAccount(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Whether deletion is allowed is a separate request (getCanDeleteAccount); this one posts
        // no body.
        api(activity, "/v1/deleteAccount", null, dispatcher, typeToken);
    }

    public static <T> void postSendBindSms(Activity activity, SendSmsBindPhone request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Sending the SMS code and binding the phone share the SendSmsBindPhone body type but post
        // to different paths.
        api(activity, "/v1/sendSmsCode", request, dispatcher, typeToken);
    }

    public static <T> void postBindPhone(Activity activity, SendSmsBindPhone request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/bindPhone", request, dispatcher, typeToken);
    }

    public static <T> void postSaveAge(Context context, UnionAgeRequest request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Takes a Context rather than an Activity, like the payment calls below.
        api(context, "/v1/saveAge", request, dispatcher, typeToken);
    }

    public static <T> void checkPst(Activity activity, CheckPstRequest request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/checkPst", request, dispatcher, typeToken);
    }

    public static <T> void createOrder(Context context, CreateOrder request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(context, "/v1/createOrder", request, dispatcher, typeToken);
    }

    // payments (union-billing): verify a Google Play purchase, reissue the rewards of paid orders, grant items bought outside the game
    public static <T> void verifyPayment(Context context, Map<String, Object> request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // The map is serialised as-is, so its keys become the JSON field names the server reads.
        api(context, "/v1/verifyPayment", request, dispatcher, typeToken);
    }

    public static <T> void reissueRewards(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // No body: the server works out which orders to reissue from the request headers alone.
        api(context, "/v1/reissueRewards", null, dispatcher, typeToken);
    }

    public static <T> void grantPurchases(Context context, Map<String, Object> request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Same map-to-JSON handling as verifyPayment.
        api(context, "/v1/grantPurchases", request, dispatcher, typeToken);
    }

    public static <T> void getUnReadStatus(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/csUnread", null, dispatcher, typeToken);
    }

    public static <T> void getAnnouncement(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // The bare announcement call posts {}; the list and detail calls below send their own
        // request bodies.
        api(activity, "/v1/announcement", null, dispatcher, typeToken);
    }

    public static <T> void getAnnouncementList(Activity activity, GetAnnouncementList request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/announcementList", request, dispatcher, typeToken);
    }

    public static <T> void getAnnouncementDetail(Activity activity, GetAnnouncementDetail request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/announcementDetail", request, dispatcher, typeToken);
    }

    public static <T> void setCloudCustomData(Activity activity, SetCloudCustomData request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // The SetCloudCustomData request is the whole body; the answer is only passed on.
        api(activity, "/v1/cloudData", request, dispatcher, typeToken);
    }

    public static <T> void uploadRoleInfo(Activity activity, UploadRoleInfo request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Role info goes to the API server, unlike the role ids the heartbeat sends to the log
        // server.
        api(activity, "/v1/role", request, dispatcher, typeToken);
    }

    public static <T> void getShareMessage(Activity activity, ShareConfigData request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/shareMessage", request, dispatcher, typeToken);
    }

    public static <T> void getIpInfo(Activity activity, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // No body; the server answers from the request itself and its headers.
        api(activity, "/v1/ipInfo", null, dispatcher, typeToken);
    }

    public static <T> void getTranslateInfo(Activity activity, TranslateInfo request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        api(activity, "/v1/translate", request, dispatcher, typeToken);
    }

    public static <T> void reportOpenNotification(Context context, ReportOpenNotification request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Takes a Context, so it can be sent without an Activity in front.
        api(context, "/v1/openNotification", request, dispatcher, typeToken);
    }

    public static <T> void getCheckPopup(Activity activity, UnionActivitiesRequest request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // The popup check and the popup content share the UnionActivitiesRequest body type.
        api(activity, "/v1/checkPopup", request, dispatcher, typeToken);
    }

    public static <T> void postPopupContent(Activity activity, UnionActivitiesRequest request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Like the popup check, this is a plain call whose answer reaches only the dispatcher.
        api(activity, "/v1/popupContent", request, dispatcher, typeToken);
    }
}
