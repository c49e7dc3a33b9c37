/*
 * Drives Google account sign-in through Play Services. login first checks that Play Services is
 * usable, builds a client that asks for an ID token for the given client id and for the email,
 * signs out any cached account and starts the sign-in activity. The host activity must pass its
 * onActivityResult to this singleton. That method matches the request code, reads the account and
 * packs token, email, display name and avatar URL into a JsonObject. The result goes to the
 * callback that login stored in a static field, as onSuccess with the account id or as onFailure
 * with a message.
 */
package com.velsavik.sdk.firebase.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.velsavik.sdk.common.utils.Toaster;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

public class GoogleSignIn {

    /**
     * Passed to startActivityForResult and compared in onActivityResult, so that only this flow's
     * result is handled.
     */
    private static final int requestCode = 10012;

    /**
     * Static and set on each login call, so a second login replaces the first caller's callback
     * before its result arrives.
     */
    private static SignInCallback socialSignInCallback;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GoogleSignIn instance;

    protected GoogleSignIn() {
    }

    /**
     * The unlocked check skips the lock once the instance exists. The check inside the lock stops
     * two racing threads from each creating one.
     */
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
        socialSignInCallback = callback;
        // Any result other than SUCCESS stops the sign-in here.
        int googleApiAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (googleApiAvailability != ConnectionResult.SUCCESS) {
            Toaster.show(activity, "Google Play Services is not available.");
            try {
                // Only errors the user can resolve get the Play Services dialog; other errors get
                // just the toast. A failure while building or showing the dialog is only logged.
                if (GoogleApiAvailability.getInstance().isUserResolvableError(googleApiAvailability)) {
                    Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, googleApiAvailability, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                    errorDialog.show();
                }

            } catch (Exception e) {
                Log.i("TAG", "Catch GoogleApiAvailability getErrorDialog Exception");
            }

            // On this path the callback is never called.
            return;
        }
        // requestIdToken makes the returned account carry an ID token for clientId, which is later
        // sent back as "token". requestEmail makes getEmail available.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, gso);
        // Clears any previously signed-in account on this client before the sign-in intent is
        // built.
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (GoogleSignIn.requestCode == requestCode) {
            // getResult(ApiException.class) throws ApiException when sign-in failed or was
            // cancelled. The catch below reports it through onFailure with its message.
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null) {
                    if (socialSignInCallback != null) {
                        socialSignInCallback.onFailure("Something is wrong,Please try again");
                    }
                    return;
                }
                String socialId = account.getId();
                JsonObject profile = new JsonObject();
                profile.addProperty("token", account.getIdToken());
                profile.addProperty("email", account.getEmail());
                profile.addProperty("nick", account.getDisplayName());
                // An empty string is used when there is no photo, so the profile always contains
                // an "avatar" key.
                if (account.getPhotoUrl() != null) {
                    profile.addProperty("avatar", account.getPhotoUrl().toString());
                } else {
                    profile.addProperty("avatar", "");
                }
                if (socialSignInCallback != null) {
                    socialSignInCallback.onSuccess(socialId, profile);
                }
            } catch (Exception e) {
                if (socialSignInCallback != null) {
                    socialSignInCallback.onFailure(e.getMessage());
                }
            }
        }

    }

    public interface SignInCallback {
        void onSuccess(String id, JsonObject profile);

        void onFailure(String error);
    }
}
