/*
 * Builds and sends the SDK's HTTP calls through one shared Volley request queue. Each request
 * method builds a JSONObject body from its arguments and from state read from GoatDataHelper and
 * VelsaVikConfig, then passes it to obtainPostRequest or obtainGetRequest and adds the result to
 * the queue. obtainRequest turns a command number into a URL and wraps the caller's InnerCallback.
 * On success the JSON reply goes to onResponse; on failure onError gets a fixed message picked by
 * Volley error class, and both calls carry the same command number. The queue is built from the
 * context held by GoatInternal, so that context must exist before init or the first request.
 */
package com.velsavik.sdk.http;

import android.text.TextUtils;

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
import bolts.Continuation;
import bolts.Task;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.callback.BaseCallback;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.RSACrypt;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every request method is an instance method that ends by enqueuing on the
 * one requestQueue.
 */
public class VolleyHelper {

    /**
     * Volatile so another thread never sees a reference to a half-built helper when the
     * double-checked lock publishes it.
     */
    private static volatile VolleyHelper instance = null;

    /**
     * The first, unlocked check keeps later calls lock-free. The second check, inside the lock,
     * stops two threads that both saw null from each building a helper.
     */
    public static VolleyHelper getInstance() {
        if (instance == null) {
            synchronized (VolleyHelper.class) {
                if (instance == null) {
                    instance = new VolleyHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Created once and reused for every request; it stays null until init runs or the first
     * request is enqueued.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue ahead of the first request; calling it again keeps the existing queue,
     * because getRequestQueue only creates one while the field is null.
     */
    void init() {
        requestQueue = getRequestQueue();
    }

    /**
     * Lazily creates the queue on first use. Volley.newRequestQueue also starts the queue's
     * dispatcher threads, so later add calls are dispatched without a separate start step.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(GoatInternal.instance().getContext());
        }

        return requestQueue;
    }

    /**
     * Each request method ends here; the queue sends the request and later calls the listeners
     * attached in obtainRequest.
     */
    private <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Runs in two steps: it reads the advertising ID on a background thread and stores it in
     * GoatDataHelper. It then builds the init request with the configured game id and key and
     * enqueues it from the UI thread.
     */
    void initGame() {
        // getAdvertisingIdInfo blocks and refuses to run on the main thread, so it is run through
        // callInBackground.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = "";
                AdvertisingIdClient.Info adInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(GoatInternal.instance().getContext());
                // With no advertising info nothing is stored and the step returns an empty string.
                if (adInfo != null) {
                    GoatDataHelper.instance().setAdvertisingId(adInfo.getId());
                    result = adInfo.getId();
                }

                return result;
            }
        }).continueWith(new Continuation<String, Task<Void>>() {
            @Override
            public Task<Void> then(Task<String> adTask) throws Exception {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("gameId", VelsaVikConfig.getInstance().getGameId());
                jsonRequest.put("gameKey", VelsaVikConfig.getInstance().getGameKey());

                // The init reply goes to a fresh BaseCallback, since there is no caller callback
                // to hand it to.
                GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_INIT, jsonRequest, new BaseCallback());

                addToRequestQueue(jsonObjectRequest);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * getQuickStartParam may return null, in which case the request is sent with no body.
     */
    void visitorLogin(InnerCallback callback) {
        JSONObject jsonRequest = getQuickStartParam();
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_VISITOR_LOGIN, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends only the token. The variant below also sends the user id and goes to a different
     * command.
     */
    void uploadFirebaseToken(String fireBaseToken, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("token", fireBaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_FIREBASE_TOKEN, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    void uploadFirebaseTokenNew(String token, String userId, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("token", token);
            jsonRequest.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_FIREBASE_TOKEN_NEW, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Username and password go in the body exactly as passed. This differs from
     * getQuickStartParam, which encrypts the stored password first.
     */
    void login(String username, String password, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("username", username);
            jsonRequest.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_LOGIN, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Uses the same quick-login body as visitorLogin, so it has the same null-body case.
     */
    void tokenRefresh(InnerCallback callback) {
        JSONObject jsonRequest = getQuickStartParam();
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_TOKEN_REFRESH, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    // Builds the quick-login body from the locally stored login type; null when none applies.
    private JSONObject getQuickStartParam() {
        JSONObject jsonRequest = null;
        // Outside the isDomainGo configuration no branch runs and the method always returns null.
        if (VelsaVikConfig.getInstance().isDomainGo()) {
            try {
                // The stored login type is checked in a fixed order: facebook, google, then email.
                // A body is built only when that type's stored values are non-empty. For example,
                // type "google" with an empty Google open ID matches no branch and the result is
                // null.
                if ("facebook".equals(GoatDataHelper.instance().getLocalLoginType())
                    && !TextUtils.isEmpty(GoatDataHelper.instance().getFbOpenId())) {
                    jsonRequest = new JSONObject();
                    jsonRequest.put("openId", GoatDataHelper.instance().getFbOpenId());
                    jsonRequest.put("type", "facebook");
                } else if ("google".equals(GoatDataHelper.instance().getLocalLoginType())
                    && !TextUtils.isEmpty(GoatDataHelper.instance().getGpOpenId())) {
                    jsonRequest = new JSONObject();
                    jsonRequest.put("type", "google");
                    jsonRequest.put("openId", GoatDataHelper.instance().getGpOpenId());
                } else if ("email".equals(GoatDataHelper.instance().getLocalLoginType())
                    && !TextUtils.isEmpty(GoatDataHelper.instance().getUserName())
                    && !TextUtils.isEmpty(GoatDataHelper.instance().getPassword())) {
                    // The stored password is encrypted with the embedded RSA public key before it
                    // goes into the body; the stored username is sent unchanged.
                    String password = RSACrypt.encryptByPublicKey(GoatDataHelper.instance().getPassword(),
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv56tbZLalblXck4vutdCLqaMqSczc3KB2HK+"
                            + "HDx/Qh0ZQibyScGI4cMWrkXZim1WkSviC7r3bZYiqRWrlMAQ48UK3Zk7whuL/8ry3S+XM26z7wWEJA"
                            + "BGipqTeVHoR5gVXvloy7OWfLwDN+DQcMg4G4RaV37LKaLUlahETMzAJmlx9ANCfb7bsOsfi5N4Q++4"
                            + "wDj/R13a7FfsXFup5ou2xipT3a6YEMz8D4HKn5hwj2xf4uYhtsWTbHXpCFNaFdBdtmLCCtWWk4Yfmh"
                            + "z1Ut33XWYOTp4DBYo0MdqJxpiReVNuYEqrqsWZRd2h1ikd3fcM9uB5yOdfYAD+DokaZO2d3wIDAQAB");
                    // If encryption gives an empty result, no body is built and the method returns
                    // null.
                    if (!TextUtils.isEmpty(password)) {
                        jsonRequest = new JSONObject();
                        jsonRequest.put("type", "email");
                        jsonRequest.put("username", GoatDataHelper.instance().getUserName());
                        jsonRequest.put("password", password);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from encryption, ends the branch early. The method
                // then returns whatever jsonRequest held at that moment, which is null if the
                // object had not been created yet.
                e.printStackTrace();
            }
        }

        return jsonRequest;
    }

    /**
     * The platform argument is sent under "type", next to the open ID and the raw user-info
     * string.
     */
    void socialLogin(String id, String userInfo, String plateform, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("openId", id);
            jsonRequest.put("openUserInfo", userInfo);
            jsonRequest.put("type", plateform);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_SOCIAL_LOGIN, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The captcha is added only when code is non-empty, so registering without a code sends just
     * the username and password.
     */
    void register(String username, String password, String code, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("username", username);
            jsonRequest.put("password", password);
            if (!TextUtils.isEmpty(code)) {
                jsonRequest.put("captcha", code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_REGISTER, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The current password is sent under "password" and the new one under "newPassword".
     */
    void changePassword(String oldPassword, String password, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("password", oldPassword);
            jsonRequest.put("newPassword", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = getInstance().obtainPostRequest(HttpCommands.HTTP_CHANG_PASSWORD, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends no body and hands the reply to a fresh BaseCallback, so no caller sees the result.
     */
    void loginOut() {
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_LOGIN_OUT, null, new BaseCallback());
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Social binding leaves username, password and captcha null, so binding writes only the open
     * ID pair and the type.
     */
    void bindingSocial(String openUserInfo, String id, String plateform, InnerCallback callback) {
        GoatJsonRequest jsonObjectRequest = binding(null, null, id, plateform, null, openUserInfo, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Email binding always uses type "common" and leaves the open ID fields null.
     */
    void bindingEmail(String userName, String password, String code, InnerCallback callback) {
        GoatJsonRequest jsonObjectRequest = binding(userName, password, null, "common", code, null, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fields go in as all-or-nothing pairs. Username and password are written only when both are
     * non-empty, and openId and openUserInfo likewise. The captcha is written when non-empty, and
     * type is always written. For example, bindingSocial with an empty openUserInfo sends a body
     * holding only "type".
     */
    private GoatJsonRequest binding(String userName, String password, String id, String plateform, String code,
        String openUserInfo, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                jsonRequest.put("username", userName);
                jsonRequest.put("password", password);
            }
            if (!TextUtils.isEmpty(code)) {
                jsonRequest.put("captcha", code);
            }
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(openUserInfo)) {
                jsonRequest.put("openId", id);
                jsonRequest.put("openUserInfo", openUserInfo);
            }
            jsonRequest.put("type", plateform);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obtainPostRequest(HttpCommands.HTTP_BINDING, jsonRequest, callback);
    }

    void sendEmail(String email, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("username", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_SEND_EMAIL, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Unlike register, all three fields are written without an emptiness check.
     */
    void resetPassword(String email, String password, String code, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("username", email);
            jsonRequest.put("password", password);
            jsonRequest.put("captcha", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_RESET_PASSWORD, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Mixes the caller's role and zone values with the alias id and user id from GoatDataHelper
     * and the configured game id.
     */
    void userRole(int zoneId, String zoneName, String userRoleId, String userRoleName, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("aliasId", GoatDataHelper.instance().getAliasId());
            jsonRequest.put("userId", GoatDataHelper.instance().getUserId());
            jsonRequest.put("gameId", VelsaVikConfig.getInstance().getGameId());
            jsonRequest.put("rId", userRoleId);
            jsonRequest.put("rName", userRoleName);
            // Appending an empty string turns the int into text, so zone 7 is sent as "7" rather
            // than a number.
            jsonRequest.put("sId", zoneId + "");
            jsonRequest.put("sName", zoneName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_USER_ROLE, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    void upAdjustId(InnerCallback callback) {
    }

    /**
     * Sends only the given user id to the newer adjust command.
     */
    void upAdjustIdNew(String userId, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_ADJUST_NEW, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The caller's JSON is sent unchanged as the body, and no copy is made.
     */
    void upInstallLog(JSONObject json, InnerCallback callback) {
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_INSTALL_LOG, json, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    void loadAnnouncement(InnerCallback callback) {
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_ANNOUNCEMENT, null, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The user id comes from stored session data, not from an argument.
     */
    void getRedDot(InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", GoatDataHelper.instance().getUserId());
            jsonRequest.put("gameId", VelsaVikConfig.getInstance().getGameId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_RED_DOT, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The whole info string is sent as one field, not parsed into JSON.
     */
    void upUserInfo(String info, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_UP_USER_INFO, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * putOpt leaves out any field whose value is null, so unset entity fields are omitted instead
     * of being sent as null. The entity itself must be non-null because its getters are called
     * directly.
     */
    void order(GoatPayEntity entity, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("gameId", VelsaVikConfig.getInstance().getGameId());
            jsonRequest.putOpt("skuId", entity.getSkuId());
            jsonRequest.putOpt("skuDesc", entity.getSkuDesc());
            jsonRequest.putOpt("amount", entity.getAmount());
            jsonRequest.putOpt("currency", entity.getCurrency());
            jsonRequest.putOpt("serverId", entity.getServerId());
            jsonRequest.putOpt("serverName", entity.getServerName());
            jsonRequest.putOpt("roleId", entity.getRoleId());
            jsonRequest.putOpt("roleName", entity.getRoleName());
            jsonRequest.putOpt("roleLevel", entity.getRoleLevel());
            jsonRequest.putOpt("cpOrderId", entity.getCpOrderId());
            jsonRequest.putOpt("ext", entity.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_CREATE_ORDER, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends the order id together with the purchase signature and receipt for the server to check.
     */
    void verifyOrder(String orderId, String signature, String receiptData, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("orderId", orderId);
            jsonRequest.put("signature", signature);
            jsonRequest.put("receiptData", receiptData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_VERIFY_ORDER, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends the receipt and signature together with the same order fields that order() builds, in
     * a single request; the entity fields again use putOpt.
     */
    void preVerify(String receiptSignature, String receiptData, GoatPayEntity data, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("signature", receiptSignature);
            jsonRequest.put("receiptData", receiptData);
            jsonRequest.putOpt("gameId", VelsaVikConfig.getInstance().getGameId());
            jsonRequest.putOpt("skuId", data.getSkuId());
            jsonRequest.putOpt("skuDesc", data.getSkuDesc());
            jsonRequest.putOpt("amount", data.getAmount());
            jsonRequest.putOpt("currency", data.getCurrency());
            jsonRequest.putOpt("serverId", data.getServerId());
            jsonRequest.putOpt("serverName", data.getServerName());
            jsonRequest.putOpt("roleId", data.getRoleId());
            jsonRequest.putOpt("roleName", data.getRoleName());
            jsonRequest.putOpt("roleLevel", data.getRoleLevel());
            jsonRequest.putOpt("cpOrderId", data.getCpOrderId());
            jsonRequest.putOpt("ext", data.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_PRE_VERIFY, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Has the same body shape as verifyOrder but targets the Bazaar verify command.
     */
    void verifyBazaar(String orderId, String signature, String receiptData, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("orderId", orderId);
            jsonRequest.put("signature", signature);
            jsonRequest.put("receiptData", receiptData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_VERIFY_BAZAAR, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The push token comes from the config, not from an argument, and os_name is always "android".
     */
    void openMessages(String messageId, String date, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("token", VelsaVikConfig.getInstance().getGoatFireBaseToken());
            jsonRequest.put("message_id", messageId);
            jsonRequest.put("date", date);
            jsonRequest.put("os_name", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_OPEN_MESSAGES, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Each map entry becomes a string field of the body. param must be non-null because its entry
     * set is iterated directly.
     */
    public void paymentLog(Map<String, String> param, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                jsonRequest.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_PAYMENT_LOG, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Uses the same HTTP_COMMON_LOG command as commonSdkLog but sends only a "logs" field.
     */
    public void iabError(String logs, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("logs", logs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_COMMON_LOG, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * body is turned into a string, so the server receives nested JSON as text. body must be
     * non-null: a NullPointerException from toString is not a JSONException and escapes the catch.
     */
    public void commonSdkLog(String type, String persistent, JSONObject body, String key, InnerCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("type", type);
            jsonRequest.put("persistent", persistent);
            jsonRequest.put("body", body.toString());
            jsonRequest.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_COMMON_LOG, jsonRequest, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The URL comes from one of two routers, chosen by isDomainGo, and then goes through rebase.
     * The listeners capture cmd and jsonRequest so that both the callback and the debug log can
     * report them.
     */
    public GoatJsonRequest obtainRequest(int method, final int cmd, final JSONObject jsonRequest,
        final InnerCallback callback) {
        String url;
        if (VelsaVikConfig.getInstance().isDomainGo()) {
            url = HttpUrlGoRouter.makeUrl(cmd);
        } else {
            url = HttpUrlRouter.makeUrl(cmd);
        }
        // rebase runs after routing, so it applies whichever router built the URL.
        url = VelsaVikConfig.getInstance().rebase(url);

        return new GoatJsonRequest(method, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The callback runs before any logging. The debug log rebuilds the URL from the
                // router without rebase, so the logged URL can differ from the one requested.
                callback.onResponse(cmd, jsonObject);
                if (VelsaVikConfig.getInstance().isDebug()) {
                    if (VelsaVikConfig.getInstance().isDomainGo()) {
                        LogUtils.i("response url: " + HttpUrlGoRouter.makeUrl(cmd)
                            + "\nresponse jsonRequest: " + (jsonRequest == null ? "no body" : jsonRequest.toString())
                            + "\nresponse onResponse: " + jsonObject.toString());
                    } else {
                        LogUtils.i("response url: " + HttpUrlRouter.makeUrl(cmd)
                            + "\nresponse jsonRequest: " + (jsonRequest == null ? "no body" : jsonRequest.toString())
                            + "\nresponse onResponse: " + jsonObject.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request body may hold credentials, so it is only logged in debug builds.
                if (VelsaVikConfig.getInstance().isDebug()) {
                    // networkResponse is null when no HTTP reply arrived, as with a timeout or no
                    // connection, so the status code is logged only when there is one.
                    LogUtils.i(
                        "response url: "
                            + (VelsaVikConfig.getInstance().isDomainGo() ? HttpUrlGoRouter.makeUrl(cmd)
                                : HttpUrlRouter.makeUrl(cmd)) + "\nresponse jsonRequest: "
                            + (jsonRequest == null ? "no body" : jsonRequest.toString()) + "\nresponse onResponse: "
                            + (error.networkResponse == null ? "no error.networkResponse"
                                : error.networkResponse.statusCode));
                }
                // The error class must match exactly, so a subclass never falls into its parent's
                // branch. In Volley, NoConnectionError extends NetworkError and ClientError
                // extends ServerError, yet each reaches its own message here; any error class not
                // listed gets "unexpected error".
                Class<?> errorClass = error.getClass();
                if (errorClass.equals(AuthFailureError.class)) {
                    callback.onError(cmd, "Authentication failure when performing a Request.");
                } else if (errorClass.equals(NetworkError.class)) {
                    callback.onError(cmd, "Network error");
                } else if (errorClass.equals(NoConnectionError.class)) {
                    callback.onError(cmd, "No connection could be established.");
                } else if (errorClass.equals(ParseError.class)) {
                    callback.onError(cmd, "Server's response could not be parsed.");
                } else if (errorClass.equals(ClientError.class)) {
                    callback.onError(cmd,
                        "Server responded with an error response indicating that the client has erred.");
                } else if (errorClass.equals(ServerError.class)) {
                    callback.onError(cmd, "Server responded with an error response.");
                } else if (errorClass.equals(TimeoutError.class)) {
                    callback.onError(cmd, "Connection or the socket timed out.");
                } else {
                    callback.onError(cmd, "unexpected error");
                }
            }
        });
    }

    /**
     * Fixes the method to POST; the body may be null.
     */
    public GoatJsonRequest obtainPostRequest(int cmd, final JSONObject jsonRequest, final InnerCallback callback) {
        return obtainRequest(Request.Method.POST, cmd, jsonRequest, callback);
    }

    /**
     * Fixes the method to GET, passing the body along as given.
     */
    public GoatJsonRequest obtainGetRequest(int cmd, final JSONObject jsonRequest, final InnerCallback callback) {
        return obtainRequest(Request.Method.GET, cmd, jsonRequest, callback);
    }

    /**
     * Fetches ad positions with a GET and no body.
     */
    public void loadAdSpace(InnerCallback callback) {
        GoatJsonRequest jsonObjectRequest = obtainGetRequest(HttpCommands.HTTP_OBTAIN_AD_POSITIONS, null, callback);
        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The request is built and enqueued inside the try. If a put throws, nothing is sent and the
     * callback is never called, whereas the other methods still send whatever body they had built.
     */
    public void adReport(String apsId, String adId, String type, String responseInfo, InnerCallback callback) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("ad_position_id", apsId);
            jsonObject.put("ad_id", adId);
            jsonObject.put("type", type);
            jsonObject.put("identify", responseInfo);

            GoatJsonRequest jsonObjectRequest = obtainPostRequest(HttpCommands.HTTP_AD_STATE_REPORT, jsonObject, callback);
            addToRequestQueue(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
