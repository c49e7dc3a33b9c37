package com.dalrevex.sdk.firebase.authentication;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.JsonObject;

/**
 * Google sign-in (Play services). The account already signed in on this app is used at once;
 * otherwise Google's sign-in screen opens and its result comes back through onActivityResult.
 */
public class GoogleSignIn {
    private static final int REQUEST_CODE = 10012;
    private static volatile GoogleSignIn instance;
    /** Only the latest login hears the result. */
    private SignInCallback callback;

    private GoogleSignIn() {
    }

    public static GoogleSignIn getInstance() {
        if (instance == null) {
            synchronized (GoogleSignIn.class) {
                if (instance == null) {
                    instance = new GoogleSignIn();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, String clientId, SignInCallback callback) {
        this.callback = callback;
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null && account.getIdToken() != null) {
            signedIn(account);
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        activity.startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, options).getSignInIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        try {
            signedIn(com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
        } catch (ApiException e) {
            callback.onFailure("Google sign-in failed: " + e.getStatusCode());
        }
    }

    private void signedIn(GoogleSignInAccount account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("token", account.getIdToken());
        profile.addProperty("email", account.getEmail());
        profile.addProperty("nick", account.getDisplayName());
        profile.addProperty("avatar", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
        callback.onSuccess(account.getId(), profile);
    }

    public interface SignInCallback {
        void onSuccess(String id, JsonObject profile);

        void onFailure(String error);
    }
}
