/*
 * Uploads the Firebase Instance ID token to the server through two separate endpoints and skips
 * each one when the same token and user pair was already sent. Before each request it stores the
 * token+userId string in GoatDataHelper, and it removes that string if the request fails or
 * returns a non-zero errCode, so the next call tries again. It first checks that the Instance ID
 * class can be loaded and returns early if it cannot.
 */
package com.velsavik.sdk.google;

import android.text.TextUtils;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class FirebaseTokenUpload {

    static boolean isPresent;

    public static void uploadInstanceId(String userId) {
        try {
            // Class.forName throws instead of returning null. A missing class therefore leaves
            // isPresent false, unless an earlier call already set it true.
            isPresent = Class.forName("com.google.firebase.iid.FirebaseInstanceId") != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isPresent) {
            LogUtils.e("FirebaseInstanceId class does not exist;\n");
            return;
        }
        try {
            // Initializes the default Firebase app with the SDK's context before the token is
            // read.
            FirebaseApp.initializeApp(GoatInternal.instance().getContext());
            String token = FirebaseInstanceId.getInstance().getToken();
            LogUtils.i("firebase token: " + token);
            // The key joins the token and the user id. For example, token "abc" and user "42" give
            // "abc42", so a new token or a new user both trigger an upload.
            String fbTokenWithUser = token + userId;
            // A null or empty token skips both uploads.
            if (!TextUtils.isEmpty(token)) {
                //upload to our server
                LogUtils.i("FbTokenWithUser: " + GoatDataHelper.instance().getFbTokenWithUser());
                if (!fbTokenWithUser.equals(GoatDataHelper.instance().getFbTokenWithUser())) {
                    // The key is saved before the request, so a call made while the request is
                    // still running does not upload again. A failure then removes the key.
                    GoatDataHelper.instance().saveFbTokenWithUser(fbTokenWithUser);
                    HttpManager.uploadFirebaseToken(token, new InnerCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject data) {
                            // A response with no errCode counts as -1 and is treated as a failure.
                            int errCode = data.optInt("errCode", -1);
                            if (errCode != 0) {
                                //failed to upload then remove token
                                GoatDataHelper.instance().removeFbTokenWithUser();
                            }
                        }

                        @Override
                        public void onError(int cmd, String errMsg) {
                            //failed to upload then remove token
                            GoatDataHelper.instance().removeFbTokenWithUser();
                        }
                    });
                }
                // The second endpoint keeps its own key and also sends userId, so it can retry by
                // itself while the first endpoint is already up to date.
                if (!fbTokenWithUser.equals(GoatDataHelper.instance().getFbTokenWithUserNew())) {
                    GoatDataHelper.instance().saveFbTokenWithUserNew(fbTokenWithUser);
                    HttpManager.uploadFirebaseTokenNew(token, userId, new InnerCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject data) {
                            int errCode = data.optInt("errCode", -1);
                            if (errCode != 0) {
                                //failed to upload then remove token
                                GoatDataHelper.instance().removeFbTokenWithUserNew();
                            }
                        }

                        @Override
                        public void onError(int cmd, String errMsg) {
                            //failed to upload then remove token
                            GoatDataHelper.instance().removeFbTokenWithUserNew();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, while Errors are caught and ignored without logging.
            LogUtils.e("firebase token Exception: " + e.getMessage(), e);
        } catch (Error e) {
        }
    }


}
