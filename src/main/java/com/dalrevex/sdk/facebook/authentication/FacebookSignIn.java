package com.dalrevex.sdk.facebook.authentication;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * Facebook Login. A valid token of the same app signs in at once; otherwise the Facebook login
 * screen opens and its result comes back through onActivityResult.
 */
public class FacebookSignIn {
    private static volatile FacebookSignIn instance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookSignIn() {
    }

    public static FacebookSignIn getInstance() {
        if (instance == null) {
            synchronized (FacebookSignIn.class) {
                if (instance == null) {
                    instance = new FacebookSignIn();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, String facebookId, final SignInCallback callback) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.isExpired() && facebookId.equals(current.getApplicationId())) {
            callback.onSuccess(current.getUserId(), userInfo(current));
            return;
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(result.getAccessToken().getUserId(), userInfo(result.getAccessToken()));
            }

            @Override
            public void onCancel() {
                callback.onFailure("Facebook login is cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /** The user's ids of the same business (Graph /me/ids_for_business), as the server's JSON. */
    public void requestBusinessId(Activity activity, final FetchAppsCallback callback) {
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null, null, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null || response.getJSONObject() == null) {
                    callback.onFailure(response.getError() == null ? "empty answer" : response.getError().getErrorMessage());
                } else {
                    callback.onSuccess(response.getJSONObject().optJSONArray("data") == null ? "" : response.getJSONObject().optJSONArray("data").toString());
                }
            }
        }).executeAsync();
    }

    /** Adds the user's business token (Graph token_for_business) to info as "businessToken". */
    public void requestBusinessToken(Activity activity, final String id, final JsonObject info, final SignInCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
            if (object == null || !object.has("token_for_business")) {
                callback.onFailure(response == null || response.getError() == null ? "no business token" : response.getError().getErrorMessage());
                return;
            }
            info.addProperty("businessToken", object.optString("token_for_business"));
            callback.onSuccess(id, info);
        });
        android.os.Bundle parameters = new android.os.Bundle();
        parameters.putString("fields", "token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private static JsonObject userInfo(AccessToken token) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", token.getUserId());
        info.addProperty("token", token.getToken());
        info.addProperty("applicationId", token.getApplicationId());
        return info;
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
