/*
 * Runs Google sign-in for the SDK and hands the resulting account to the backend, either as a
 * login or as a binding to the current user. googleLogin checks Play Services and the web client
 * id, builds a sign-in client that asks for an ID token and email, signs out through that client
 * and launches the sign-in intent on the given activity. The result arrives in the host activity,
 * which has to pass it to onActivityResult. That method reads the account, packs its token and
 * profile into JSON and calls the matching HttpManager method. The mode and callback live on the
 * one shared instance between these two calls, so a second googleLogin before the result arrives
 * replaces them.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.LifecycleCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * Google 登录帮助类
 */
public class GoogleLoginHelper {


    /**
     * Selects what onActivityResult does with the signed-in account: LOGIN sends it to social
     * login, BINDING to the social binding call.
     */
    public enum Type {
        /**登录*/
        LOGIN,
        /**绑定*/
        BINDING
    }

    /**
     * Built again on each googleLogin that passes the checks, and null until the first one does,
     * which is why googleSignOut tests it.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Tag for the sign-in intent; onActivityResult ignores any result whose request code differs
     * from this value.
     */
    private final int requestCode = 10012;

    /**
     * Set by googleLogin and read later by onActivityResult; failures before the intent is
     * launched use the callback argument directly instead.
     */
    private InnerCallback innerCallback;
    private Type from;

    /**
     * Holder-class idiom: the instance is created when Holder is first loaded on the first call
     * here, and class initialization runs only once even under concurrent calls.
     */
    public static GoogleLoginHelper instance() {
        return Holder.instance;
    }

    private static class Holder{
        private static final GoogleLoginHelper instance = new GoogleLoginHelper();
    }

    /**
     * Every early failure reports code -1 to callback and returns without launching anything. An
     * exception while building the client or starting the intent is only printed, so in that case
     * callback gets no answer.
     */
    public void googleLogin(@NonNull Activity activity, Type from, InnerCallback callback) {
        this.from = from;
        this.innerCallback = callback;
        LogUtils.i("socialLogin type: " + from);
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Check that Google Play Services is available
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS ends the attempt; the toast and the optional dialog are
        // for the user, and the callback still gets the error afterwards.
        if (status != com.google.android.gms.common.ConnectionResult.SUCCESS){
            LogUtils.e(" ConnectionResult.FAILURE");
            ToastUtils.toast("Google Play Services is not available.");//谷歌Play服务不可用
            // Dialog failures are caught so they cannot skip the onError call below; the dialog
            // uses request code 0 and its cancel listener does nothing.
            try{
                if (googleApiAvailability.isUserResolvableError(status)) {
                    //显示一个对话框，告诉用户运行此活动所需的资源
                    googleApiAvailability.getErrorDialog(activity, status, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).show();
                }
            } catch (Exception eee){
                eee.printStackTrace();
            }
            callback.onError(-1, "Google Play Services is not available.");
        } else {
            // Looked up by resource name; an empty result ends the attempt with an error before
            // any client is built.
            final String webClientId = ResUtils.getStringValue(activity, "goat_games_google_client_id");
            Log.e("googleClientId: ", webClientId);
            if ( TextUtils.isEmpty(webClientId)) {
                callback.onError(-1, "google client id is null.");
                return;
            }

            // requestIdToken with the web client id makes the returned account carry an ID token,
            // which onActivityResult sends as token; requestEmail fills the email field.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // A destroyed or finishing activity cannot host the sign-in screen, so the attempt
                // stops here with -1; the check is gated on API 17 because isDestroyed exists only
                // from that level.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    callback.onError(-1, "Activity has been destroyed.");//Activity 已被销毁
                    return;
                }
            }
            try{
                // Build a GoogleSignInClient with the options specified by gso.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                        mGoogleSignInClient = GoogleSignIn.getClient(LifecycleCallback.INIT.getCurrentActivity(), gso);
                    }
                }
                mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                // Runs after the new client is built, so the sign-out goes through that client
                // before the intent is launched.
                googleSignOut();
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The result is delivered to this activity's onActivityResult with requestCode,
                // and it must be forwarded from there to this helper's onActivityResult.
                activity.startActivityForResult(signInIntent, requestCode);
            } catch (Exception eee){
                eee.printStackTrace();
            }

        }
    }

    /**
     * Google 登录绑定
     * @param activity
     * @param callback
     */
    public void googleBinding(Activity activity, InnerCallback callback) {
        googleLogin(activity, Type.BINDING, callback);
    }

    public void googleSignOut() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * getResult throws ApiException when sign-in was cancelled or failed, so resultCode is only
     * logged and the task decides success. Any exception here, including one from building the
     * JSON, reports -1 if a callback is set. If from is null, neither backend call runs.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (this.requestCode == requestCode) {
            LogUtils.i("google login activity result resultCode: " + resultCode);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount acct = task.getResult(ApiException.class);
                // The Google account id is the openId for both backend calls and is saved locally
                // right after the request is started.
                String openId = acct.getId();
                JSONObject ui = new JSONObject();
                ui.put("token", acct.getIdToken());
                ui.put("email", acct.getEmail());
                ui.put("nick", acct.getDisplayName());
                // Accounts without a profile photo have no photo URL
                ui.put("avatar", acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "");
                // The argument order differs between the branches: socialLogin takes openId first,
                // bindingSocial takes the JSON first.
                if (this.from == Type.LOGIN) {
                    HttpManager.socialLogin(openId, ui.toString(), "google", this.innerCallback);
                    GoatDataHelper.instance().saveGpOpenId(openId);
                }
                else if(this.from == Type.BINDING) {
                    HttpManager.bindingSocial(ui.toString(), openId, "google", this.innerCallback);
                    GoatDataHelper.instance().saveGpOpenId(openId);
                }
                LogUtils.i("getId: " + acct.getId() + acct.getEmail());
            } catch (Exception e) {
                if (innerCallback != null) {
                    innerCallback.onError(-1, "Google login failed");
                }
            }
        }
    }

}
