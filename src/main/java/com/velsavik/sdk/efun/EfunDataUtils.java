/*
 * Reads a saved login type and encrypted credentials from the private SharedPreferences file
 * Efun.db and uses them to restore a session. getLoginType folds the stored value into one of four
 * type strings. wamLogin branches on that result to one of four logins: an account login over
 * HttpManager, a Facebook login, a Google login, or a visitor login. Stored credentials pass
 * through EfunCipher before use. Every branch shows the loading view before its call and hides it
 * in both the response and the error callback.
 */
package com.velsavik.sdk.efun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountBindCallback;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.view.ViewManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class EfunDataUtils {

    /**
     * Preference key holding the login type, read from the Efun.db file.
     */
    private static final String LOGIN_TYPE_KEY = "login_type_key";
    private static final String EFUN_FILE = "Efun.db";
    private static final String LOGIN_TYPE_EFUN = "efun";
    private static final String LOGIN_TYPE_FB = "fb";
    private static final String LOGIN_TYPE_GOOGLE = "google";
    private static final String LOGIN_TYPE_MAC = "mac";

    /**
     * Compares the stored value case-insensitively and reads the preference again for each test; a
     * stored "Google" yields "google", while an empty or unknown value, including a missing key,
     * yields "mac".
     */
    public static String getLoginType(Context context) {
        return LOGIN_TYPE_EFUN.equalsIgnoreCase(EfunDataUtils.getSimpleString(context, EFUN_FILE, LOGIN_TYPE_KEY)) ? LOGIN_TYPE_EFUN
                : LOGIN_TYPE_GOOGLE.equalsIgnoreCase(EfunDataUtils.getSimpleString(context, EFUN_FILE, LOGIN_TYPE_KEY)) ? LOGIN_TYPE_GOOGLE
                : LOGIN_TYPE_FB.equalsIgnoreCase(EfunDataUtils.getSimpleString(context, EFUN_FILE, LOGIN_TYPE_KEY)) ? LOGIN_TYPE_FB :
                LOGIN_TYPE_MAC;
    }

    /**
     * Returns a two-element array holding the decrypted username and then the decrypted password;
     * a missing entry stays an empty string.
     */
    public static String[] getSavedEfunInfo(Context ctx) {
        String username = EfunDataUtils.getSimpleString(ctx, EFUN_FILE, "login_username");
        String password = EfunDataUtils.getSimpleString(ctx, EFUN_FILE, "login_password");
        String[] reasult = new String[]{username, password};
        String[] realUsers = decryptEfunData(reasult);
        return realUsers;
    }

    /**
     * Empty or null input returns "" without calling EfunCipher.
     */
    private static String decryptEfunData1(String src) {
        String value = "";
        value = TextUtils.isEmpty(src) ? value : EfunCipher.decryptEfunData(src);
        return value;
    }

    private static String[] decryptEfunData(String[] src) {
        String[] eFunDesDatas = new String[src.length];
        for (int i = 0; i < src.length; i++) {
            eFunDesDatas[i] = decryptEfunData1(src[i]);
        }
        return eFunDesDatas;
    }


    /**
     * Returns "" for a null context, an absent key, or any exception raised while reading, so
     * callers get an empty string rather than an exception in these cases.
     */
    public static String getSimpleString(Context context, String dataFile,
                                         String key) {
        try {
            if (context != null) {
                SharedPreferences settings = context.getSharedPreferences(
                        dataFile, Context.MODE_PRIVATE);
                return settings.getString(key, "");
            }
        } catch (Exception e) {
            LogUtils.e("EfunDatabase", e);
        }
        return "";
    }

    /**
     * The char is stored as a one-character string, so it must be read back with getString, not as
     * a number.
     */
    public static void saveSimpleInfo(Context ctx, String file, String key, char value) {
        Map<String, String> values = new HashMap<>();
        values.put(key, String.valueOf(value));
        save(ctx, file, values);
    }

    public static void removeLoginType(Context ctx) {

    }

    public static SharedPreferences getSharedPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static Editor getEditor(
            Context context,
            String file) {
        return getSharedPreferences(context, file).edit();
    }

    /**
     * Values are written according to their runtime type; anything that is not an Integer, Long,
     * Boolean or Float is cast to String, so another type such as Double would throw
     * ClassCastException.
     */
    private static void save(Context context, String file, Map<String, ?> kv) {
        Editor editor = getEditor(context, file);
        Iterator<? extends Entry<String, ?>> iterator = kv.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, ?> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, (String) value);
            }
        }

        // commit writes to disk synchronously on the calling thread before returning; its success
        // flag is ignored here.
        editor.commit();
    }

    public static void wamLogin(final Activity activity) {
        if (LOGIN_TYPE_EFUN.equals(getLoginType(activity))) {
            String account = "";
            String password = "";
            String[] strings = EfunDataUtils.getSavedEfunInfo(activity);
            if (strings == null || strings.length != 2) {
                removeLoginType(activity);
            } else {
                account = strings[0];
                password = strings[1];
                LogUtils.i("Efun account: " + account);
            }
            // The account login is attempted even when nothing is saved, in which case account and
            // password are both empty strings.
            ViewManager.showLoading();
            HttpManager.login(account, password, new AccountBindCallback() {

                @Override
                public void onResponse(int cmd, JSONObject json) {
                    // The base callback runs before the loading view is dismissed.
                    super.onResponse(cmd, json);
                    ViewManager.dismissLoading();
                    // A response with no errCode reads as -1 and is handled like any other
                    // non-zero code.
                    int code = json.optInt("errCode", -1);
                    if (code != 0) {
                        removeLoginType(activity);
                    }
                }

                @Override
                public void onError(int cmd, String msg) {
                    super.onError(cmd, msg);
                    ViewManager.dismissLoading();
                }
            });
        } else if (LOGIN_TYPE_FB.equals(getLoginType(activity))) {
            ViewManager.showLoading();
            FacebookHelper.instance().facebookLogin(activity, FacebookHelper.Type.LOGIN, new SocialLoginCallback() {

                @Override
                public void onResponse(int cmd, JSONObject response) {
                    super.onResponse(cmd, response);
                    ViewManager.dismissLoading();
                }

                @Override
                public void onError(int cmd, String msg) {
                    super.onError(cmd, msg);
                    ViewManager.dismissLoading();

                }
            });
        } else if (LOGIN_TYPE_GOOGLE.equals(getLoginType(activity))) {
            ViewManager.showLoading();
            GoogleLoginHelper.instance().googleLogin(activity, GoogleLoginHelper.Type.LOGIN, new SocialLoginCallback() {

                @Override
                public void onResponse(int cmd, JSONObject response) {
                    super.onResponse(cmd, response);
                    ViewManager.dismissLoading();
                }

                @Override
                public void onError(int cmd, String msg) {
                    super.onError(cmd, msg);
                    ViewManager.dismissLoading();
                }
            });
        } else {
            ViewManager.showLoading();
            // This visitor branch is reached for "mac", the fallback that getLoginType returns for
            // any stored value it does not recognise.
            HttpManager.visitorLogin(new AccountLoginCallback() {
                @Override
                public void onResponse(int cmd, JSONObject response) {
                    super.onResponse(cmd, response);
                    ViewManager.dismissLoading();
                }

                @Override
                public void onError(int cmd, String msg) {
                    super.onError(cmd, msg);
                    ViewManager.dismissLoading();
                }
            });
        }
    }

}
