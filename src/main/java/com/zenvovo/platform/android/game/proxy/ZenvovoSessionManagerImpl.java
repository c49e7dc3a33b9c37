/*
 * Runs UnionSDK sign-in and logout on the UI thread and turns each SDK outcome into a call on
 * BaseZenvovoGameSdkProxy. A successful sign-in also copies the user's profile into a JSON object
 * for ZenvovoCustomManagerImpl before login success is reported. Both error and failure outcomes
 * are reported as login failure, each with a JSON message string.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.util.Log;

import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionManager;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in and out through UnionSDK and forwards the results to BaseZenvovoGameSdkProxy.
 * getInstance shares one instance.
 */
public class ZenvovoSessionManagerImpl implements IZenvovoSessionManager {

    private String TAG = getClass().getSimpleName().toString();
    List<String> mlist = new ArrayList<>();
    private static ZenvovoSessionManagerImpl instance = null;
    /**
     * Holds the last login-failure JSON. onFailure writes it and passes it straight on, and
     * because the instance is shared, every sign-in uses this same field.
     */
    private String jsonString;

    public static ZenvovoSessionManagerImpl getInstance() {
        synchronized (ZenvovoSessionManagerImpl.class) {
            if (instance == null) {
                instance = new ZenvovoSessionManagerImpl();
            }

            return instance;
        }
    }

    /**
     * Each call starts a new signIn. Each of the three callback methods below ends by calling
     * BaseLoginSuccess or BaseLoginFailure with the same sessionCallback.
     */
    public void Login(final Activity activity, final IZenvovoSessionCallBack sessionCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在UI线程中调用signIn
                UnionSDK.getInstance().signIn(activity, new DispatcherCallback<UnionUser>() {
                    @Override
                    public void onError(Exception e) {
                        JSONObject errorObject = new JSONObject();
                        try {
                            // String.valueOf turns a null message into the text "null", so the
                            // message key is still set; putting a null value would leave the key
                            // out.
                            errorObject.put("message", String.valueOf(e.getMessage()));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        // Error and failure both go to BaseLoginFailure, so the game gets a JSON
                        // string either way; on this path it carries only a message key.
                        BaseZenvovoGameSdkProxy.getInstance().BaseLoginFailure(activity, errorObject.toString(), sessionCallback);
                    }

                    @Override
                    public void onSuccess(String message, UnionUser unionUser) {
                        String sign = unionUser.getSign();
                        String userId = unionUser.getUserId();
                        // Concatenation turns the timestamp into text whatever its type, for both
                        // the JSON and the joined sign string below.
                        String timestamp = unionUser.getTimestamp() + "";
                        String nick = unionUser.getNick();
                        String username = unionUser.getUsername();
                        int aliasId = unionUser.getAliasId();
                        String email = unionUser.getEmail();
                        String avatar = unionUser.getAvatar();
                        String token = unionUser.getToken();
                        String userType = unionUser.getUserType();
                        String[] bindList = unionUser.getBindList();

                        Log.e("TAG","userId"+userId+
                                "timestamp"+timestamp+
                                "nick"+nick+
                                "username"+username+
                                "aliasId"+aliasId+
                                "email"+email+
                                "avatar"+avatar+
                                "userType"+userType+
                                "bindList");

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("nick", nick);
                            jsonObject.put("userId", userId);
                            jsonObject.put("username", username);
                            jsonObject.put("aliasId", aliasId);
                            jsonObject.put("email", email);
                            jsonObject.put("avatar", avatar);
                            jsonObject.put("token", token);
                            jsonObject.put("userType", userType);
                            jsonObject.put("timestamp", timestamp);
                            jsonObject.put("sign", sign);
                            // create and reset are false whenever login succeeds through this
                            // path.
                            jsonObject.put("create", false);
                            jsonObject.put("reset", false);
                            try {
                                // A JSONException while building the array drops only bind_list,
                                // and the other fields still go to setData.
                                jsonObject.put("bind_list", new JSONArray(bindList));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Any other exception while building the object skips setData, but
                            // BaseLoginSuccess below still runs.
                            ZenvovoCustomManagerImpl.getInstance().setData(jsonObject);
                        } catch (Exception e) {

                        }

                        // userId is passed for both id arguments. The third argument joins sign
                        // and timestamp with three colons, e.g. sign "ab12" and timestamp 1700
                        // give "ab12:::1700".
                        BaseZenvovoGameSdkProxy.getInstance().BaseLoginSuccess(activity, userId, userId, sign + ":::" + timestamp, sessionCallback);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            // Produces e.g. {"code":-1,"message":"failed"} for code -1 and message
                            // "failed".
                            jsonObject.put("code", i);
                            jsonObject.put("message", s);
                            jsonString = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseZenvovoGameSdkProxy.getInstance().BaseLoginFailure(activity, jsonString, sessionCallback);
                    }
                });

            }
        });
    }


    @Override
    public void Logout(final Activity activity, final IZenvovoSessionCallBack sessionCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().logout(activity, new DispatcherSuccess<None>() {
                    @Override
                    public void onSuccess(String s, None none) {
                        //登出成功的回调

                        BaseZenvovoGameSdkProxy.getInstance().BaseLogoutSuccess(sessionCallback);
                    }
                });
            }
        });
    }

}
