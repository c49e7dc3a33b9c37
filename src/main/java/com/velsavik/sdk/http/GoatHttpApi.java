/*
 * Sends the SDK's server requests through one of two HTTP stacks, chosen by the device's API
 * level: Volley below API 21 (Android 5.0) and Retrofit with OkHttp from API 21 up. init reads
 * GOAT_ENV and GOAT_REGION from app metadata and registers each service interface with VolleyUtils
 * or RetrofitUtils under a name that depends on the environment. It also gives AuthManager a fixed
 * list of auth paths. Request methods later look a service up with getService and all follow one
 * shape. On the Volley side the request object, dispatcher and type token go straight to the
 * service method. On the Retrofit side the method builds headers with HeaderFactory, turns the
 * request object into a JSON body or a key/value map, and enqueues a ResponseCallback that carries
 * the dispatcher and the Resp<T> type token.
 */
package com.velsavik.sdk.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Resource;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.ResponseCallback;
import com.velsavik.sdk.http.request.AttributeBody;
import com.velsavik.sdk.http.request.BindWithAccount;
import com.velsavik.sdk.http.request.ChangePassword;
import com.velsavik.sdk.http.request.CreateOrder;
import com.velsavik.sdk.http.request.ForgotPassword;
import com.velsavik.sdk.http.request.GenerateImUserSig;
import com.velsavik.sdk.http.request.GetAnnouncementDetail;
import com.velsavik.sdk.http.request.GetAnnouncementList;
import com.velsavik.sdk.http.request.GetAvatarList;
import com.velsavik.sdk.http.request.GetBindingStatus;
import com.velsavik.sdk.http.request.GetSdkConfig;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.request.LoginByPartner;
import com.velsavik.sdk.http.request.LoginForWam;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.http.request.OnlyBindThird;
import com.velsavik.sdk.http.request.ReportAdBehaviour;
import com.velsavik.sdk.http.request.ReportOpenNotification;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.http.request.SetCloudCustomData;
import com.velsavik.sdk.http.request.ShareConfigData;
import com.velsavik.sdk.http.request.SignInWithAccessToken;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.request.SignInWithThird;
import com.velsavik.sdk.http.request.UpdateUserInfo;
import com.velsavik.sdk.http.request.UpdateVersion;
import com.velsavik.sdk.http.request.UploadAdjustId;
import com.velsavik.sdk.http.request.UploadFirebaseToken;
import com.velsavik.sdk.http.request.UploadLogs;
import com.velsavik.sdk.http.request.UploadRoleInfo;
import com.velsavik.sdk.http.request.VerifyPreRegisterReceiptData;
import com.velsavik.sdk.http.request.VerifyReceiptData;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.velsavik.sdk.http.request.WelfareRewardRequest;
import com.velsavik.sdk.http.service.ApiService;
import com.velsavik.sdk.http.service.CsService;
import com.velsavik.sdk.http.service.GameService;
import com.velsavik.sdk.http.service.LogHbService;
import com.velsavik.sdk.http.service.LogService;
import com.velsavik.sdk.http.service.MessageService;
import com.velsavik.sdk.http.service.SdkService;
import com.velsavik.sdk.http.utils.HeaderFactory;
import com.velsavik.sdk.http.utils.RetrofitUtils;
import com.velsavik.sdk.http.volley.VolleyUtils;
import com.velsavik.sdk.utils.ResUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * All members are static, and service registration is kept inside VolleyUtils and RetrofitUtils.
 * Build.VERSION.SDK_INT is fixed for the life of the process, so isLessThan21 gives init and every
 * request method the same answer. Each call therefore reaches the stack that init configured. The
 * two branches in each method must stay paired: an endpoint added on one side needs its twin on
 * the other.
 */
public class GoatHttpApi {

    /**
     * Registers every service on the chosen stack, then passes the auth paths to AuthManager.
     * Worked example: GOAT_ENV "release" and an empty GOAT_REGION register ApiService as "api"
     * with suffix "". The same environment with region "xx" gives "api-xx" with suffix "rg". Any
     * other environment with region "xx" gives "apisandbox-xx" with suffix "rg".
     */
    public static void init(Context context) {
        // The value is compared with equals, so only the exact string "release" selects production
        // names; any other non-null string, including a different letter case, selects sandbox
        // names.
        String version = MetaData.getInstance(context).getValue("GOAT_ENV");
        Log.e("TAG", "GoatHttpApi init: " + version);
        // TextUtils.isEmpty treats null and "" alike, so a missing region and an empty region both
        // leave the ApiService name without a region part and with an empty suffix.
        String region = MetaData.getInstance(context).getValue("GOAT_REGION");
        // Optional list of base URLs from resources; it is applied below only when present.
        String[] urls = Resource.getStringArrayValue(context, "api_url");
        // A full base address (resource goat_base_url), when set, serves every service.
        String baseHost = ResUtils.getStringValue(context, "goat_base_url");
        // The same check decides the stack in every request method. Registering on the Volley side
        // here and on the Retrofit side elsewhere would leave getService with nothing to find.
        if (isLessThan21()) {
            VolleyUtils.setBaseHost(baseHost);
            // A null or zero-length array skips setBaseUrl entirely, and the array length is
            // logged only when the list is actually applied.
            if (urls != null && urls.length > 0) {
                Logger.print(new String[]{"SDKBase - initSDK", "" + urls.length});
                VolleyUtils.setBaseUrl(urls);
            }
            // Each service below takes its production name when GOAT_ENV is "release" and its
            // sandbox counterpart otherwise; the ternary is repeated per line rather than computed
            // once.
            VolleyUtils.setService(version.equals("release") ? "sdklog" : "sdklogsandbox", LogService.class);
            // ApiService is the only service whose name includes the region, and the only one
            // given a suffix argument, which comes from suffixRule.
            VolleyUtils.setService(getGenerateDomain(region, version.equals("release") ? "api" : "apisandbox"), suffixRule(region), ApiService.class);
            VolleyUtils.setService(version.equals("release") ? "customer" : "customersandbox", CsService.class);
            VolleyUtils.setService(version.equals("release") ? "games" : "gamessandbox", GameService.class);
            VolleyUtils.setService(version.equals("release") ? "msgservice" : "msgsandbox", MessageService.class);
            VolleyUtils.setService(version.equals("release") ? "sdk" : "sdksandbox", SdkService.class);
            // The heartbeat service gets the name "sdkhb" in both environments, so it does not
            // follow the production/sandbox split used by the services above.
            if (version.equals("release")) {
                VolleyUtils.setService("sdkhb", LogHbService.class);
            } else {
                VolleyUtils.setService("sdkhb", LogHbService.class);
            }
        } else {
            // Mirrors the Volley branch with the same names and the same order, so both stacks
            // resolve each service class to the same name for a given metadata setup.
            RetrofitUtils.setBaseHost(baseHost);
            if (urls != null && urls.length > 0) {
                Logger.print(new String[]{"SDKBase - initSDK", "" + urls.length});
                // As on the Volley side, the URL list is only passed on when the resource array
                // has at least one entry.
                RetrofitUtils.setBaseUrl(urls);
            }
            RetrofitUtils.setService(version.equals("release") ? "sdklog" : "sdklogsandbox", LogService.class);
            // Same region-aware naming as the Volley branch: for example "api-xx" with suffix "rg"
            // in release, or "apisandbox" with suffix "" for a sandbox build with no region.
            RetrofitUtils.setService(getGenerateDomain(region, version.equals("release") ? "api" : "apisandbox"), suffixRule(region), ApiService.class);
            RetrofitUtils.setService(version.equals("release") ? "customer" : "customersandbox", CsService.class);
            RetrofitUtils.setService(version.equals("release") ? "games" : "gamessandbox", GameService.class);
            RetrofitUtils.setService(version.equals("release") ? "msgservice" : "msgsandbox", MessageService.class);
            RetrofitUtils.setService(version.equals("release") ? "sdk" : "sdksandbox", SdkService.class);
            if (version.equals("release")) {
                RetrofitUtils.setService("sdkhb", LogHbService.class);
            } else {
                RetrofitUtils.setService("sdkhb", LogHbService.class);
            }

        }
        // Runs after either branch, so AuthManager receives the same eight paths whichever stack
        // is in use. The paths are token refresh, visitor, socialite, third, binding, plain,
        // partner and wam login. A path that is not listed here is not in the set AuthManager
        // gets.
        AuthManager.setNeedPersistedUrs(new String[]{"/api/v1/tokenRefresh", "/api/v1/visitorLogin", "/api/v1/socialiteLogin",
                "/api/v1/third/login", "/api/v1/binding", "/api/v1/login", "/api/v1/partnerLogin", "/api/v1/wamLogin"});
    }


    /**
     * Re-reads GOAT_ENV and GOAT_REGION and registers ApiService again with the same naming rule
     * as init. Every other service keeps the name init gave it. The metadata is read fresh on each
     * call rather than cached from init.
     */
    public static void changeApiDomain(Context context) {
        String version = MetaData.getInstance(context).getValue("GOAT_ENV");
        String region = MetaData.getInstance(context).getValue("GOAT_REGION");
        if (isLessThan21()) {
            VolleyUtils.setService(getGenerateDomain(region, version.equals("release") ? "api" : "apisandbox"), suffixRule(region), ApiService.class);
        } else {

            RetrofitUtils.setService(getGenerateDomain(region, version.equals("release") ? "api" : "apisandbox"), suffixRule(region), ApiService.class);
        }
    }

    /**
     * Joins the base name and region with a hyphen, or returns the base name alone when the region
     * is null or empty. For example ("api", "xx") gives "api-xx", ("apisandbox", null) gives
     * "apisandbox" and ("api", "") gives "api".
     */
    private static String getGenerateDomain(String region, String baseDomain) {
        if (TextUtils.isEmpty(region)) {
            return baseDomain;
        } else {
            return baseDomain + "-" + region;
        }
    }

    /**
     * Gives "rg" for any non-empty region and "" otherwise. It always agrees with
     * getGenerateDomain, so a name with a region part always comes with the "rg" suffix and a
     * plain name always comes with an empty one.
     */
    private static String suffixRule(String region) {
        if (TextUtils.isEmpty(region)) {
            return "";
        } else {
            return "rg";
        }
    }

    /**
     * Serializes the request object with a fresh Gson instance and wraps the result as an
     * application/json OkHttp body. Default Gson settings leave out null fields, so an unset field
     * is absent from the JSON rather than sent as null.
     */
    private static RequestBody createBody(GoatReqBody reqBody) {
        String json = new Gson().toJson(reqBody);
        return RequestBody.create(json, MediaType.parse("application/json"));
    }

    /**
     * Turns the request object into a key/value map through GsonUtils. The Retrofit methods that
     * call this pass the map to the service in place of a JSON body.
     */
    private static Map<String, Object> createQueryMap(GoatReqBody reqBody) {
        return GsonUtils.object2Map(reqBody);
    }


    /**
     * True only when the platform level is below LOLLIPOP (21). For example a device at level 19
     * gets true and takes the Volley path, while a device at level 21 or higher gets false and
     * takes the Retrofit path.
     */
    private static boolean isLessThan21() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sends the request object as a JSON body to ApiService. enqueue returns at once, and success
     * or failure arrives later through the dispatcher wrapped in ResponseCallback.
     */
    public static <T> void verifyPreRegisterReceiptData(Context context, VerifyPreRegisterReceiptData reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).verifyPreRegisterReceiptData(context, reqBody, callback, token);
        } else {
            // Headers come from HeaderFactory for each request, not once at init, so anything they
            // depend on is read at call time.
            RetrofitUtils.getService(context, ApiService.class).verifyPreRegisterReceiptData(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Same JSON-body route to ApiService as the pre-register check, but aimed at the
     * verifyReceiptData endpoint.
     */
    public static <T> void verifyReceiptData(Context context, VerifyReceiptData reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).verifyReceiptData(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).verifyReceiptData(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * JSON-body call to ApiService; the whole VerifyReceiptDataWithOrderId object is serialized by
     * Gson, so each non-null field becomes a JSON key.
     */
    public static <T> void verifyReceiptDataWithOrderId(Context context, VerifyReceiptDataWithOrderId reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).verifyReceiptDataWithOrderId(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).verifyReceiptDataWithOrderId(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * The Retrofit request carries only headers. The Volley path still gets an empty GoatReqBody
     * because its service methods always take a request object.
     */
    public static <T> void getUserInfo(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getUserInfo(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getUserInfo(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * UpdateUserInfo goes out as a JSON body; fields left null do not appear in it.
     */
    public static <T> void updateUserInfo(Context context, UpdateUserInfo reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).updateUserInfo(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).updateUserInfo(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Parameterless call; only headers are sent on the Retrofit path, and an empty GoatReqBody is
     * sent on the Volley path.
     */
    public static <T> void getPlayingGameList(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getPlayingGameList(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getPlayingGameList(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }


    /**
     * Uses createQueryMap rather than createBody, so the GetAvatarList fields go to the service as
     * a key/value map.
     */
    public static <T> void getAvatarList(Context context, GetAvatarList reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getAvatarList(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getAvatarList(HeaderFactory.create(context), createQueryMap(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * The SendGuardCode object is sent as a JSON body to ApiService.
     */
    public static <T> void sendCaptchaToEmail(Context context, SendGuardCode reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).sendCaptchaToEmail(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).sendCaptchaToEmail(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * GetBindingStatus is flattened to a key/value map, like the avatar list request.
     */
    public static <T> void getBindingStatus(Context context, GetBindingStatus reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getBindingStatus(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getBindingStatus(HeaderFactory.create(context), createQueryMap(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Unlike the other parameterless calls, the Retrofit side still sends a map, built from a
     * fresh empty GoatReqBody. Whatever fields a new GoatReqBody holds are included.
     */
    public static <T> void getAdPosition(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getAdPosition(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getAdPosition(HeaderFactory.create(context), createQueryMap(new GoatReqBody()))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Same endpoint as the parameterless overload, but the caller supplies the GoatReqBody that is
     * flattened into the map.
     */
    public static <T> void getAdPosition(Context context, GoatReqBody reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getAdPosition(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getAdPosition(HeaderFactory.create(context), createQueryMap(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * ReportAdBehaviour goes out as a JSON body to ApiService.
     */
    public static <T> void reportAdBehaviour(Context context, ReportAdBehaviour reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).reportAdBehaviour(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).reportAdBehaviour(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Goes to CsService, not ApiService, so it uses the "customer" or "customersandbox"
     * registration made in init; only headers are sent.
     */
    public static <T> void getUnReadStatus(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, CsService.class).getUnReadStatus(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, CsService.class).getUnReadStatus(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Goes to GameService ("games" or "gamessandbox"); this call carries no parameters beyond
     * headers.
     */
    public static <T> void getAnnouncement(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class).getAnnouncement(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, GameService.class).getAnnouncement(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * GameService call whose GetAnnouncementList fields travel as a key/value map.
     */
    public static <T> void getAnnouncementList(Context context, GetAnnouncementList reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class).getAnnouncementList(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, GameService.class).getAnnouncementList(HeaderFactory.create(context), createQueryMap(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * GameService call; GetAnnouncementDetail is flattened to a key/value map like the list
     * request.
     */
    public static <T> void getAnnouncementDetail(Context context, GetAnnouncementDetail reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class).getAnnouncementDetail(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, GameService.class).getAnnouncementDetail(HeaderFactory.create(context), createQueryMap(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }


    /**
     * The only call here routed to MessageService ("msgservice" or "msgsandbox"); the request
     * object goes as a JSON body.
     */
    public static <T> void reportOpenNotification(Context context, ReportOpenNotification reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, MessageService.class).reportOpenNotification(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, MessageService.class).reportOpenNotification(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Routed to SdkService ("sdk" or "sdksandbox") with a JSON body.
     */
    public static <T> void uploadAdjustId(Context context, UploadAdjustId reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, SdkService.class).uploadAdjustId(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, SdkService.class).uploadAdjustId(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Also an SdkService call with a JSON body, following the same pattern as uploadAdjustId.
     */
    public static <T> void uploadFirebaseToken(Context context, UploadFirebaseToken reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, SdkService.class).uploadFirebaseToken(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, SdkService.class).uploadFirebaseToken(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }


    /**
     * ChangePassword is sent as a JSON body to ApiService.
     */
    public static <T> void changePassword(Context context, ChangePassword reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).changePassword(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).changePassword(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }


    /**
     * ForgotPassword is sent as a JSON body to ApiService.
     */
    public static <T> void forgotPassword(Context context, ForgotPassword reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).forgotPassword(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).forgotPassword(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * BindWithAccount is sent as a JSON body to ApiService.
     */
    public static <T> void bindWithUsernameAndPwd(Context context, BindWithAccount reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).bindWithUsernameAndPwd(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).bindWithUsernameAndPwd(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * SignInWithAccount is sent as a JSON body to ApiService.
     */
    public static <T> void loginByUsernameAndPwd(Context context, SignInWithAccount reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).loginByUsernameAndPwd(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).loginByUsernameAndPwd(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Parameterless ApiService call; only headers go out on the Retrofit path.
     */
    public static <T> void getSdkSwitch(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getSdkSwitch(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getSdkSwitch(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * GenerateImUserSig fields travel as a key/value map, not as a JSON body.
     */
    public static <T> void generateImUserSig(Context context, GenerateImUserSig reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).generateImUserSig(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).generateImUserSig(HeaderFactory.create(context), createQueryMap(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * LoginByPartner is sent as a JSON body to ApiService.
     */
    public static <T> void loginByPartner(Context context, LoginByPartner reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).loginByPartner(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).loginByPartner(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * GetSdkConfig is flattened to a key/value map for ApiService.
     */
    public static <T> void getSdkConfig(Context context, GetSdkConfig reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getSdkConfig(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getSdkConfig(HeaderFactory.create(context), createQueryMap(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * No request object: on the Retrofit path the headers come from the one-argument
     * HeaderFactory.create, the same as for ordinary calls.
     */
    public static <T> void signInWithAccessToken(Context context,GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithAccessToken(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).signInWithAccessToken(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }
    /**
     * On the Retrofit path the token is taken from reqBody and passed to HeaderFactory with a null
     * third argument, and no body is sent. The Volley path receives the whole request object.
     * reqBody must be non-null here because getToken is called on it.
     */
    public static <T> void signInWithAccessToken(Context context, SignInWithAccessToken reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithAccessToken(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).signInWithAccessToken(HeaderFactory.create(context,reqBody.getToken(),null))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Takes a plain GoatReqBody rather than a dedicated subclass and sends it as a JSON body.
     */
    public static <T> void signInWithVisitorId(Context context, GoatReqBody reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithVisitorId(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).signInWithVisitorId(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Parameterless ApiService call; only headers go out on the Retrofit path.
     */
    public static <T> void logout(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).logout(context, new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).logout(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }



    /**
     * SetCloudCustomData goes out as a JSON body to ApiService.
     */
    public static <T> void setCloudCustomData(Context context, SetCloudCustomData reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).setCloudCustomData(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).setCloudCustomData(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }


    /**
     * UploadRoleInfo goes out as a JSON body to ApiService.
     */
    public static <T> void uploadRoleInfo(Context context, UploadRoleInfo reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).uploadRoleInfo(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).uploadRoleInfo(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Routed to LogService, which init names "sdklog" or "sdklogsandbox"; the request object goes
     * as a JSON body.
     */
    public static <T> void uploadLogs(Context context, UploadLogs reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, LogService.class).uploadLogs(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, LogService.class).uploadLogs(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * LoginWithBindThird goes out as a JSON body to ApiService.
     */
    public static <T> void signInWithBindThird(Context context, LoginWithBindThird reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithBindThird(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).signInWithBindThird(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * OnlyBindThird goes out as a JSON body to ApiService.
     */
    public static <T> void onlyBindThird(Context context, OnlyBindThird reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).onlyBindThird(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).onlyBindThird(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * The public name differs from the service method: both stacks call onlyLoginByThird, so
     * search for that name when tracing this request.
     */
    public static <T> void signInWithThird(Context context, SignInWithThird reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).onlyLoginByThird(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).onlyLoginByThird(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * CreateOrder goes out as a JSON body to ApiService.
     */
    public static <T> void createOrder(Context context, CreateOrder reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).createOrder(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).createOrder(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Both stacks call the service method loginByWam; the request object is sent as a JSON body.
     */
    public static <T> void loginForWam(Context context, LoginForWam reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).loginByWam(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).loginByWam(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }


    /**
     * Uses the same UploadLogs type as uploadLogs but goes to LogHbService, which init names
     * "sdkhb" in either environment. It is also the only call here that passes a path string,
     * "/sdkhblog/v1/", to HeaderFactory.
     */
    public static <T> void uploadHeartbeatLogs(Context context, UploadLogs reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, LogHbService.class).uploadHbLogs(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, LogHbService.class).uploadHbLogs(HeaderFactory.create(context, "/sdkhblog/v1/"), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }


    /**
     * Parameterless ApiService call; only headers go out on the Retrofit path.
     */
    public static <T> void isNewUser(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).isNewUser(context,new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).isNewUser(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Parameterless ApiService call; only headers go out on the Retrofit path.
     */
    public static <T> void getWelfareLevelList(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getWelfareLevelList(context,new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getWelfareLevelList(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * WelfareRewardRequest goes out as a JSON body to ApiService.
     */
    public static <T> void postRewardWelfare(Context context, WelfareRewardRequest request, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postRewardWelfare(context,request, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postRewardWelfare(HeaderFactory.create(context),createBody(request))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }
    //============ KOL ==============
    public static <T> void updateApp(Context context, UpdateVersion request, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token){
        // UpdateVersion is flattened to a key/value map on the Retrofit path rather than sent as a
        // JSON body.
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).updateApp(context,request, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).updateApp(HeaderFactory.create(context),createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }
    /**
     * ShareConfigData is flattened to a key/value map, like updateApp.
     */
    public static <T> void getShareMessage(Context context, ShareConfigData request, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getShareMessage(context,request, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getShareMessage(HeaderFactory.create(context),createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

    /**
     * Both stacks call the service method postKolReward; the AttributeBody is sent as a JSON body.
     */
    public static <T> void kolReward(Context context, AttributeBody reqBody, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postKolReward(context, reqBody, callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postKolReward(HeaderFactory.create(context), createBody(reqBody))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }
    //============ KOL ==============

    public static <T> void getCanDeleteAccount(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        // Parameterless ApiService call; only headers go out on the Retrofit path.
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getCanDeleteAccount(context,new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getCanDeleteAccount(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }
    /**
     * Parameterless ApiService call; only headers go out on the Retrofit path. The Volley side
     * receives an empty GoatReqBody.
     */
    public static <T> void postDeleteAccount(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> token) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postDeleteAccount(context,new GoatReqBody(), callback, token);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postDeleteAccount(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, callback, token));
        }
    }

}
