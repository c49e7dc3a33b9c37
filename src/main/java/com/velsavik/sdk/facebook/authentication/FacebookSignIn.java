/*
 * Runs Facebook Login and turns its result into an open id plus a JSON profile, reported through
 * one SignInCallback. login stores the callback, initializes the Facebook SDK when needed, logs
 * out and starts a read-permission login. The outcome reaches the listener registered in the
 * constructor only after the host passes onActivityResult on to the shared CallbackManager. On
 * success a Graph "me" request fetches name, email and picture; a cancel, an error or an empty
 * reply goes to onFailure. The business token and business id requests use the SDK's current
 * access token, which a completed login sets, and report to their own callbacks.
 */
package com.velsavik.sdk.facebook.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook Login for the Facebook plugin: the user's open id and profile (token, nick, avatar, email),
 * and for WAM GB the business token and business id of the signed-in user.
 */
public class FacebookSignIn {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile FacebookSignIn INSTANCE;
    /**
     * Fed only by onActivityResult; the login listener is registered on it once, in the
     * constructor.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Each login call replaces it, so only the most recent caller hears the result.
     */
    private SignInCallback callback;

    protected FacebookSignIn() {
        // Registered once, because the constructor runs once for the singleton.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login is not reported yet; the caller is told only after the
                // profile request answers.
                requestUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                fail("facebook login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // Falls back to fixed text when the exception carries no message.
                fail(TextUtils.isEmpty(error.getMessage()) ? "facebook login onError" : error.getMessage());
            }
        });
    }

    public static FacebookSignIn getInstance() {
        if (INSTANCE == null) {
            synchronized (FacebookSignIn.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacebookSignIn();
                }
            }
        }
        return INSTANCE;
    }

    public void login(Activity activity, String appId, SignInCallback signInCallback) {
        this.callback = signInCallback;
        // Sets the application id only on first use, so a later call with a different appId keeps
        // the SDK on the first one.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // A fresh login rather than a cached session.
        LoginManager.getInstance().logOut();
        // NATIVE_WITH_FALLBACK uses the installed Facebook app when present, else the web dialog.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void requestUserInfo(final AccessToken accessToken) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (json, response) -> {
            // A null object means the Graph request failed.
            if (json == null) {
                fail("facebook get user info failure");
                return;
            }
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("token", accessToken.getToken());
            // Missing fields become "" so every profile key is always present. The avatar is read
            // from picture.data.url, e.g. {"picture":{"data":{"url":"u"}}} gives avatar "u"; if
            // either level is absent it is "".
            userInfo.addProperty("nick", json.optString("name", ""));
            JSONObject picture = json.optJSONObject("picture");
            JSONObject data = picture == null ? null : picture.optJSONObject("data");
            userInfo.addProperty("avatar", data == null ? "" : data.optString("url"));
            userInfo.addProperty("email", json.optString("email", ""));
            if (callback != null) {
                callback.onSuccess(accessToken.getUserId(), userInfo);
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void fail(String message) {
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    /** The signed-in user's token for business, added to openUserInfo as businessToken. */
    public void requestBusinessToken(Activity activity, final String openId, final JsonObject openUserInfo, final SignInCallback signInCallback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "token_for_business");
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (json, response) -> {
            // A null reply and a missing or empty token both end as "", which the check below
            // reports as a failure.
            String token = json == null ? "" : json.optString("token_for_business", "");
            if (TextUtils.isEmpty(token)) {
                signInCallback.onFailure("facebook get business token failure");
                return;
            }
            // Adds the token to the caller's own object and hands that same object back.
            openUserInfo.addProperty("businessToken", token);
            signInCallback.onSuccess(openId, openUserInfo);
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    /** The user's ids across the business's apps, as the JSON list Facebook returns. */
    public void requestBusinessId(Activity activity, final FetchAppsCallback fetchAppsCallback) {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null, null, response -> {
            JSONObject json = response.getJSONObject();
            // Only a missing data array fails; an empty array is still passed on as "[]".
            JSONArray list = json == null ? null : json.optJSONArray("data");
            if (list == null) {
                fetchAppsCallback.onFailure("facebook get business id failure");
            } else {
                fetchAppsCallback.onSuccess(list.toString());
            }
        });
        request.executeAsync();
    }

    /**
     * The host activity must forward its results here, or no login callback ever fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface SignInCallback {
        void onSuccess(String openId, JsonObject openUserInfo);

        void onFailure(String message);
    }

    public interface FetchAppsCallback {
        void onSuccess(String message);

        void onFailure(String message);
    }
}
