/*
 * Runs Facebook login and account binding, link and photo sharing, and game-request invites. One
 * shared instance keeps a Facebook CallbackManager that init creates, and every login, share and
 * invite dialog registers its callback on it, so the host activity must pass its results to
 * onActivityResult. A login first logs out, then asks for read permissions, and on success it
 * fetches the profile with a Graph "me" request. It then sends the token and profile to the server
 * as a social login or a binding, depending on the stored mode. Login results go to the
 * InnerCallback passed in, while share and invite results go to the SDK-wide CallbackManager
 * dispatch methods.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * facebook login and share
 */
public class FacebookHelper {

    private static class Holder {
        private static final FacebookHelper instance = new FacebookHelper();
    }

    public static FacebookHelper instance() {
        return Holder.instance;
    }

    /**
     * Platform tag sent with both the social login and the binding request.
     */
    private static final String type = "facebook";
    /**
     * Set only by init. facebookLogin returns without any callback while it is false, but the
     * share and invite methods do not check it.
     */
    private boolean isInit;
    private com.facebook.CallbackManager mCallbackManager;
    /**
     * innerCallback and from hold the latest login request, and every asynchronous login step
     * reads them when it runs. A result is therefore delivered to the callback and mode of the
     * most recent facebookLogin call.
     */
    private InnerCallback innerCallback;
    private ShareDialog shareDialog;
    private Type from;

    /**
     * The Facebook SDK is initialized only when it is not already. The CallbackManager is created
     * again on each call, and isInit becomes true even when initFacebook returned early.
     */
    public void init(Context context) {
        if (!FacebookSdk.isInitialized()) {
            initFacebook(context);
        } else {
            LogUtils.e("FacebookHelper init onInitialized: " + FacebookSdk.isInitialized());
        }
        mCallbackManager = com.facebook.CallbackManager.Factory.create();
        isInit = true;
    }

    private void initFacebook(Context context) {
        // The app id comes from the string resource "goat_facebook_app_id". If it is empty, the
        // SDK is left uninitialized and only an error is logged.
        String applicationId = ResUtils.getStringValue(context, "goat_facebook_app_id");
        if (TextUtils.isEmpty(applicationId)) {
            LogUtils.e("Facebook init is failure because applicationId is null");
            return;
        }
        FacebookSdk.setApplicationId(applicationId);
        FacebookSdk.sdkInitialize(context);
    }

    /**
     * On success, login goes on to fetch the profile through parseLoginResult. Cancel and error
     * both report code -1 to innerCallback.
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            parseLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            LogUtils.i("facebook gtLogin onCancel");
            innerCallback.onError(-1, "facebook login cancel");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.e("facebook gtLogin onError: " + error.getMessage(), error);
            // An error with no message gets a generic text, so the caller never receives an empty
            // message.
            if (TextUtils.isEmpty(error.getMessage())) {
                innerCallback.onError(-1, "facebook login onError");
            } else {
                innerCallback.onError(-1, error.getMessage());
            }
        }
    };

    public void facebookLogin(Activity activity, final Type from, final InnerCallback innerCallback) {
        if (!isInit) return;
        this.innerCallback = innerCallback;
        this.from = from;
        // Clears the current Facebook session, so every call goes through the login flow again
        // instead of reusing an earlier account's token.
        facebookLogOut();
        LoginManager.getInstance().registerCallback(mCallbackManager, facebookLoginCallback);
        // NATIVE_WITH_FALLBACK uses the Facebook app when it can and falls back to the web login
        // otherwise. The read permissions asked for are public_profile and email.
        LoginManager.getInstance().setLoginBehavior(
                LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void facebookBinding(Activity activity, final InnerCallback innerCallback) {
        // Binding is the same login flow with Type.BINDING, so the profile ends up in
        // bindingSocial instead of socialLogin.
        facebookLogin(activity, Type.BINDING, innerCallback);
    }

    public enum Type {
        LOGIN,
        BINDING,
    }

    /**
     * get facebook user info
     *
     * @param loginResult facebook login result
     */
    private void parseLoginResult(LoginResult loginResult) {
        getUserInfo(loginResult.getAccessToken());
    }

    /**
     * get facebook user info
     *
     * @param accessToken facebook access token
     */
    private void getUserInfo(final AccessToken accessToken) {
        Bundle parameters = new Bundle();
        // Asks for these profile fields. The picture comes back nested, and its URL is read from
        // picture.data.url below.
        parameters.putString("fields", "id,name,email,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                if (jsonObject != null) {
                    try {
                        // optString with a default turns a missing name or email into an empty
                        // string instead of throwing. The avatar also stays empty unless both
                        // picture and picture.data are present.
                        String nick = jsonObject.optString("name", "");
                        String email = jsonObject.optString("email", "");
                        String avatar = "";
                        JSONObject picJson = jsonObject.optJSONObject("picture");
                        if (picJson != null) {
                            JSONObject dataJson = picJson.optJSONObject("data");
                            if (dataJson != null) {
                                avatar = dataJson.optString("url");
                            }
                        }
                        // openId is the user id held in the access token, not the "id" field of
                        // the response.
                        String openId = accessToken.getUserId();
                        JSONObject jsonUserInfo = new JSONObject();
                        // put throws JSONException only for a null key or a non-finite number. The
                        // catch below reports it as -1 "facebook parse failure".
                        jsonUserInfo.put("token", accessToken.getToken());
                        jsonUserInfo.put("nick", nick);
                        jsonUserInfo.put("avatar", avatar);
                        jsonUserInfo.put("email ", email);
                        if (innerCallback instanceof SocialLoginCallback) {
                            LogUtils.d("innerCallback instanceof SocialLoginCallback is true");
                        }
                        // LOGIN goes to socialLogin and any other mode goes to bindingSocial,
                        // which takes the user info before openId. Both branches save the open id
                        // right away, before the server answers.
                        if (from == Type.LOGIN) {
                            HttpManager.socialLogin(openId, jsonUserInfo.toString(), type, innerCallback);
                            GoatDataHelper.instance().saveFbOpenId(openId);
                        } else {
                            HttpManager.bindingSocial(jsonUserInfo.toString(), openId, type, innerCallback);
                            GoatDataHelper.instance().saveFbOpenId(openId);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("facebook login  parse: " + e.getMessage(), e);
                        innerCallback.onError(-1, "facebook parse failure");
                    }
                } else {
                    // A null jsonObject means the Graph request returned no profile, and the
                    // caller gets code -1.
                    innerCallback.onError(-1, "facebook get user info failure");
                }
            }
        });
        request.setParameters(parameters);
        // The request runs asynchronously, so onCompleted reads innerCallback and from as they are
        // when it finishes, not as they were when login started.
        request.executeAsync();
    }

    private FacebookCallback<Sharer.Result> facebookShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            // A null post id is replaced by a fixed success text, so dispatchShare always receives
            // a non-null string.
            String postId = result.getPostId() == null ? "facebook share onSuccess" : result.getPostId();
            CallbackManager.getInstance().dispatchShare(postId);
        }

        @Override
        public void onCancel() {
            LogUtils.e("facebook share onCancel");
            CallbackManager.getInstance().dispatchShareError(-1, "share cancel");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.e("facebook share onError: " + error.getMessage(), error);
            // The error message is passed on as it is, even if it is null.
            CallbackManager.getInstance().dispatchShareError(-1, error.getMessage());
        }
    };

    /**
     * share URL
     */
    public void shareURL(Activity activity, String url) {
        // Each share makes a new dialog and registers it on the shared CallbackManager. When the
        // content type cannot be shown, an error is dispatched at once and no dialog opens.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, facebookShareCallback);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        } else {
            CallbackManager.getInstance().dispatchShareError(-1, "can not share");
        }

    }

    /**
     * share photo
     */
    public void shareImages(Activity activity, Bitmap bitmap) {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, facebookShareCallback);
        // The bitmap is shared as a single photo inside photo content.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(sharePhotoContent);
        } else {
            CallbackManager.getInstance().dispatchShareError(-1, "can not share");
        }
    }

    private FacebookCallback<GameRequestDialog.Result> requestCallback = new FacebookCallback<GameRequestDialog.Result>() {

        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            LogUtils.i("GameRequestDialog.Result RequestId: " + result.getRequestId());
            LogUtils.i("GameRequestDialog.Result RequestRecipients: " + result.getRequestRecipients());
            // On success, the recipient ids of the request are dispatched to the SDK's invite
            // listeners.
            CallbackManager.getInstance().dispatchInvite(result.getRequestRecipients());
        }

        @Override
        public void onCancel() {
            CallbackManager.getInstance().dispatchInviteError(-1, "invite cancel");
        }

        @Override
        public void onError(FacebookException error) {
            CallbackManager.getInstance().dispatchInviteError(-1, error.getMessage());
        }
    };

    /**
     * inviteFriends
     */
    public void inviteFriends(Activity activity, String message) {
        // Unlike the share methods, this shows the request dialog without checking canShow first.
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(mCallbackManager, requestCallback);
        GameRequestContent content = new GameRequestContent.Builder().setMessage(message).build();
        requestDialog.show(content);
    }

    public void facebookLogOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The host activity must call this from its own onActivityResult, or no login, share or invite
     * callback fires. Before init, mCallbackManager is null and every result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mCallbackManager != null) {
            LogUtils.d("facebook mCallbackManager onActivityResult requestCode: " + requestCode + " //resultCode" + resultCode);
            boolean handled = mCallbackManager.onActivityResult(requestCode, resultCode, data);
            if (!handled) {
                LogUtils.e("facebook mCallbackManager onActivityResult failure");
                // 64206 is the request code of the facebook login activity
                if (64206 == requestCode && innerCallback != null) {
                    innerCallback.onError(-1, "Activity.RESULT_OK not ok");
                }
            }
        }
    }


}
