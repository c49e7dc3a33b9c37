/*
 * Adapts a Retrofit raw-body callback to the SDK's GoatIDispatcher. Each reply is read as text,
 * checked to be a JSON object and parsed into Resp<T> with the given TypeToken. It is then routed
 * through GoatIDispatcherManager to one of three outcomes: onSuccess; onFailure, which carries the
 * server's error code and message; or onError, for HTTP, transport and parsing problems. Before
 * success is dispatched, side effects are picked by URL: logout clears the session, visitor login
 * may store a device id, config replies are persisted, and all other replies go to AuthManager. A
 * request URL flagged in RetrofitUtils.tempMap also resets the API domain state.
 */
package com.velsavik.sdk.http.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.ApiConstants;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.service.ApiService;
import com.velsavik.sdk.http.utils.ConfigPersisted;
import com.velsavik.sdk.http.utils.RetrofitUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<ResponseBody> {
    private final Context context;
    private final GoatIDispatcher<T> callback;
    private final Gson gson;
    private final TypeToken<Resp<T>> typeToken;

    /**
     * One shared instance is used for a null body, an empty body, a non-object body and a body
     * that parses to null, so callers cannot tell these cases apart by message.
     */
    private static final NullPointerException bodyIsNull = new NullPointerException("Response Body is invalid");

    public ResponseCallback(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        this.context = context;
        this.callback = callback;
        this.gson = new Gson();
        this.typeToken = typeToken;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // With no dispatcher the reply is dropped, and the domain reset and persistence below are
        // skipped too.
        if (callback == null) return;
        HttpUrl url = call.request().url();
        // Applies only when the host starts with "api" and tempMap maps this exact URL string to
        // TRUE. In that case the index is set to 1, the cached ApiService is dropped, the map is
        // emptied and the domain is switched.
        if(url.host().startsWith("api") && RetrofitUtils.tempMap != null && RetrofitUtils.tempMap.get(url.toString()) != null && Boolean.TRUE.equals(RetrofitUtils.tempMap.get(url.toString()))){
            RetrofitUtils.apiUrlIndex = 1;
            RetrofitUtils.apiMaps.remove(ApiService.class);
            RetrofitUtils.tempMap.clear();
            GoatHttpApi.changeApiDomain(context);
        }

        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            String bodyString;
            try {
                // string() consumes the body. The finally block closes it even after an
                // IOException, which becomes null and is then reported as bodyIsNull by the empty
                // check.
                bodyString = responseBody.string();
            } catch (IOException e) {
                e.printStackTrace();
                bodyString = null;
            } finally {
                responseBody.close();
            }

            if (TextUtils.isEmpty(bodyString)) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            String requestUrl = call.request().url().toString();
            // isGoodJson accepts only a top-level JSON object, so an array or a bare value is
            // rejected here even if Gson could parse it.
            if (!isGoodJson(bodyString)) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            Resp<T> resp;
            try {
                resp = gson.fromJson(bodyString, typeToken.getType());
            } catch (Exception e) {
                GoatIDispatcherManager.getInstance().onError(callback, e);
                return;
            }

            if (resp == null) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            // isSuccess is decided inside Resp. A false value means the server answered but
            // reported an error, so onFailure gets the code rather than onError.
            if (!resp.isSuccess()) {
                GoatIDispatcherManager.getInstance().onFailure(callback, resp.getErrCode(), resp.getMessage());
                return;
            }

            // Matching uses contains, so any URL that includes the logout path logs the user out
            // locally.
            if (requestUrl.contains(ApiConstants.POST_LOGOUT)) {
                AuthManager.logout(context);
            } else {

                // Keep the device id the server returned for this visitor
                if(requestUrl.contains(ApiConstants.POST_SIGN_IN_WITH_VISITOR_ID)){
                    try {
                        // The data is serialized and parsed again to turn whatever T is into a
                        // GoatUser. The stored device id changes only when the returned one is
                        // non-empty and differs from Device.get(4). Errors are only logged, and
                        // success is still dispatched.
                        String originalData = gson.toJson(resp.getData());
                        GoatUser user = gson.fromJson(originalData,GoatUser.class);
                        if(user!=null && !TextUtils.isEmpty(user.getDeviceId()) && !TextUtils.equals(user.getDeviceId(),Device.get(4))){
                            Device.setDeviceId(context,user.getDeviceId());
                        }
                    }catch (Exception e){
                        Logger.print(new String[]{"ResponseCallback - onResponse", e.toString()});
                    }
                }

                // endsWith picks out only the bare userAccount path, which both GET_USER_INFO and
                // POST_UPDATE_USER_INFO use. For example, ".../api/v1/userAccount/avatars" does
                // not match it and goes to persistedGoatUser.
                if (requestUrl.contains("api/v1/config")) {
                    ConfigPersisted.persisted(resp.getData());
                } else if(requestUrl.endsWith("api/v1/userAccount")) {
                    AuthManager.persistedGoatUserInfo(context, requestUrl, resp.getData());
                } else {
                    AuthManager.persistedGoatUser(context, requestUrl, resp.getData());
                }

            }
            // Runs after the persistence above, so listeners see data that is already stored.
            GoatIDispatcherManager.getInstance().onSuccess(callback, resp.getMessage(), resp.getData());

        } else {
            // For a non-2xx status, the error body text becomes the exception message. When the
            // error body is missing or unreadable, the HTTP status message is used instead.
            Exception exception;
            if (response.errorBody() != null) {
                String errorText;
                try {
                    errorText = response.errorBody().string();
                } catch (IOException e) {
                    errorText = response.message();
                } finally {
                    response.errorBody().close();
                }
                exception = new Exception(errorText);
            } else {
                exception = new Exception(response.message());
            }
            GoatIDispatcherManager.getInstance().onError(callback, exception);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (callback == null) return;

        // An unknown host or a timeout on an "api" host gets a fixed user-facing message. Every
        // other failure passes on t's message, which may be null.
        if((t instanceof UnknownHostException || t instanceof SocketTimeoutException) && call.request().url().host().startsWith("api")){
            GoatIDispatcherManager.getInstance().onError(callback, new Exception("Network anomaly, please restart the game or contact customer service."));
        }else{
           GoatIDispatcherManager.getInstance().onError(callback, new Exception(t.getMessage()));
        }
    }

    /**
     * Returns true only when org.json can parse the text as a JSON object. Text that fails is
     * logged in full under the "VelsaVik" tag.
     */
    private boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            new JSONObject(json);

        } catch (JSONException ex) {
            Log.e("VelsaVik", "Bad Json : " + json);
            return false;
        }
        return true;
    }
}
