/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the stored response of the last sign-in, kept in the app's preferences as JSON
 * (code, message, userId, sign, timestamp, loginType). The stand-in's EfunSDK signs nobody in and clears it on
 * logout.
 */
package com.efun.platform.login.comm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.efun.platform.login.comm.bean.LoginParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class EfunLoginHelper {
    public static final String PREFS = "efun_login";
    public static final String KEY_LOGIN_RESPONSE = "login_response";

    /** Null when no sign-in response is stored. */
    public static String fetchLoginReponse(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LOGIN_RESPONSE, null);
    }

    /** Null for an empty or unreadable response. */
    public static LoginParameters paresLoginResult(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            return new LoginParameters(json.optString("code"), json.optString("message"), json.optLong("userId"),
                    json.optString("sign"), json.optLong("timestamp"), json.optString("loginType"));
        } catch (JSONException e) {
            return null;
        }
    }
}
