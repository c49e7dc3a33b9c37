/*
 * Forwards game requests to UnionSDK: each public method unpacks a JSONObject argument and a
 * callback from fixed positions in its Object varargs, and most post the SDK call onto the UI
 * thread with runOnUiThread. The sign-in paths, account switch and account bind copy the returned
 * UnionUser into the Data JSON that gtUserEntity hands back; sign-in and switch also report
 * success to BaseZenvovoGameSdkProxy with userId and a "sign:::timestamp" string. gtTrackEvent
 * saves the current role both in plain fields and in goatJson, which gtCustomService,
 * reportGameRole and gtOpenURL read later, so it has to run before them. UnionListener must be
 * registered before the SDK's logout, switch, bind and delete events can reach the game, and
 * gtAccountDelete leaves a callback that the delete event answers. All of this state lives on the
 * one instance that getInstance returns.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.zenvovo.platform.android.game.proxy.init.PlatformParamsType;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayListCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenvovoCustomManagerImpl {
    /**
     * Log tag taken from the runtime class name. The social and account login handlers log under
     * the literal "TAG" instead.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an object that is not fully built.
     */
    private static volatile ZenvovoCustomManagerImpl instance;
    /**
     * Role snapshot written by gtTrackEvent with the string keys roleId, rolename, serverID,
     * serverName and roleLevel. It is null until the first gtTrackEvent call finishes all of its
     * parsing.
     */
    private JSONObject goatJson;
    /**
     * Read only by launchUserCenter. Nothing in this class writes it except the public setter, so
     * it stays null unless outside code calls setLoginJson.
     */
    private JSONObject loginJson;
    /**
     * User JSON filled by storeUser and by the sign-in success handlers, and returned as-is by
     * gtUserEntity. It is null until a sign-in, account switch or bind succeeds.
     */
    private JSONObject Data;

    public JSONObject getGoatJson() {
        return goatJson;
    }

    public void setGoatJson(JSONObject goatJson) {
        this.goatJson = goatJson;
    }

    public JSONObject getLoginJson() {
        return loginJson;
    }

    public void setLoginJson(JSONObject loginJson) {
        this.loginJson = loginJson;
    }

    public JSONObject getData() {
        return Data;
    }

    public void setData(JSONObject data) {
        Data = data;
    }

    /** Keeps the user a bind or an account switch returned, as GTUserEntity gives it to the game. */
    private void storeUser(UnionUser data) throws JSONException {
        // Every value is read from the SDK user before any JSON is built. Any JSONException from
        // the puts or the array goes to the caller, which catches it and skips the rest of its own
        // try block.
        String sign = data.getSign();
        String userId = data.getUserId();
        // Appending "" turns the timestamp into its decimal text, for example 12345 becomes
        // "12345". BaseLoginSuccess gets the timestamp in the same text form.
        String timestamp = data.getTimestamp() + "";
        String nick = data.getNick();
        String username = data.getUsername();
        int aliasId = data.getAliasId();
        String email = data.getEmail();
        String avatar = data.getAvatar();
        String token = data.getToken();
        String userType = data.getUserType();
        String[] bindList = data.getBindList();
        Log.e(TAG, "userId" + userId + "timestamp" + timestamp + "nick" + nick
                + "username" + username + "aliasId" + aliasId + "email" + email + "avatar" + avatar +
                "userType" + userType);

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
        // create and reset are always false in every user object built in this class.
        jsonObject.put("create", false);
        jsonObject.put("reset", false);
        // The Java String[] is wrapped element by element into a JSONArray and stored as
        // "bind_list".
        JSONArray jsonArray = new JSONArray(bindList);
        jsonObject.put("bind_list", jsonArray);
        // A fresh object replaces Data as a whole, so no key from an earlier user carries over to
        // the new one.
        setData(jsonObject);
    }

    /**
     * Role fields set by gtTrackEvent and read by gtOpenURL. They stay null until the first
     * gtTrackEvent call reaches them.
     */
    private String roleId, role_name, roleLevel, serverno, serverName;

    public static ZenvovoCustomManagerImpl getInstance() {
        // The unsynchronized first check keeps later calls lock-free. The second check inside the
        // lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ZenvovoCustomManagerImpl.class) {
                if (instance == null) {
                    instance = new ZenvovoCustomManagerImpl();
                }
            }
        }
        return instance;
    }

    // 触发GT补发
    public void gtRewards(final Activity ctx, final Object... params) {
        // The varargs are ignored here. The SDK is only told to reissue rewards silently for this
        // Activity.
        UnionSDK.getInstance().reissueRewardsSilently(ctx);
    }

    // 触发HB日志上传
    public void gtUploadHBLogs(final Activity ctx, final Object... params) {
        // Runs on the calling thread, unlike most methods here. The params are not read.
        UnionSDK.getInstance().uploadHbLogs(ctx);
    }

    public void defaultLogin(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // GT的SDK埋点
    public void gtTrackEvent(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // params[0] must be a JSONObject that holds every key read below. getString
                    // throws when a key is missing, the catch prints the error, and the event is
                    // not sent.
                    JSONObject Args = (JSONObject) params[0];
                    String event_name = Args.getString("event_name");
                    // The event_channel value has to have been stored as a Java String[] object. A
                    // JSONArray under that key fails this cast, and the whole call stops.
                    String[] event_channel = (String[]) Args.get("event_channel");
                    // These five values are written to the shared fields before any number is
                    // parsed. A call that fails later in parsing still leaves the new role here,
                    // where gtOpenURL will use it.
                    roleId = Args.getString("role_id");
                    role_name = Args.getString("role_name");
                    roleLevel = Args.getString("role_level");
                    serverno = Args.getString("serverno");
                    serverName = Args.getString("server_name");
                    String vip_level = Args.getString("role_vip_level");
                    String role_gamegold_balance = Args.getString("role_gamegold_balance");
                    String role_creat_time = Args.getString("role_creat_time");

                    GoatEntity goatEntity = new GoatEntity();
                    goatEntity.setEventName(event_name);
                    goatEntity.setEventChannel(event_channel);
                    goatEntity.setRoleID(roleId);
                    goatEntity.setRoleName(role_name);
                    // Level, server number and gold balance must be integer text, and the creation
                    // time must be long text. For example "12a" throws NumberFormatException, so
                    // goatJson is not updated and logEvent is not called.
                    goatEntity.setRoleLevel(Integer.valueOf(roleLevel));
                    goatEntity.setServerID(Integer.valueOf(serverno));
                    goatEntity.setServerName(serverName);
                    goatEntity.setMoneyNum(Integer.valueOf(role_gamegold_balance));
                    goatEntity.setRoleCreateTime(Long.valueOf(role_creat_time));
                    goatEntity.setVip(vip_level);

                    // Values are kept as the strings the game sent, for example roleLevel "12".
                    // gtCustomService parses this value again when it needs a number.
                    JSONObject goatJson = new JSONObject();
                    goatJson.put("roleId", roleId);
                    goatJson.put("rolename", role_name);
                    goatJson.put("serverID", serverno);
                    goatJson.put("serverName", serverName);
                    goatJson.put("roleLevel", roleLevel);

                    // Stored only after every parse above has succeeded, so goatJson never holds a
                    // role whose numbers failed to parse.
                    ZenvovoCustomManagerImpl.getInstance().setGoatJson(goatJson);
                    UnionSDK.getInstance().logEvent(ctx, event_name, goatEntity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 触发进入客服
    public void gtCustomService(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionRole role = new UnionRole();
                try {
                    // goatJson is null until gtTrackEvent has succeeded. In that case the
                    // NullPointerException is caught and printed, and the customer service screen
                    // is not opened.
                    role.setRoleId(getGoatJson().getString("roleId"));
                    role.setRoleName(getGoatJson().getString("rolename"));
                    role.setServerId(getGoatJson().getString("serverID"));
                    role.setServerName(getGoatJson().getString("serverName"));
                    String roleLevel = getGoatJson().getString("roleLevel");
                    Log.e(TAG, "rolevel:" + roleLevel);
                    // An empty level becomes 0, and "12" becomes 12. Non-numeric text throws, and
                    // the throw skips startCustomService.
                    role.setRoleLevel(TextUtils.isEmpty(roleLevel) ? 0 : Integer.parseInt(roleLevel));
                    Log.e(TAG, "roleid:" + getGoatJson().getString("roleId") + "rolename:" + getGoatJson().getString
                            ("rolename") + " serverId:" + getGoatJson().getString("serverID") +
                            "servierName:" + getGoatJson().getString("serverName") + "roleLevel:");
                    UnionSDK.getInstance().startCustomService(ctx, role);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 获取用户信息
    public JSONObject gtUserEntity(final Activity ctx, final Object... params) {
        Log.e(TAG, "goat用户信息: " + getData());
        // Returns the Data reference itself, or null if no user has been stored yet. Runs on the
        // caller's thread with no UI posting.
        return getData();
    }

    // 上报游戏内角色
    public void reportGameRole(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionRole unionRole = new UnionRole();
                try {
                    // Uses the role saved by the last successful gtTrackEvent. The level is not
                    // sent, and a null goatJson means nothing is tracked.
                    unionRole.setRoleId(getGoatJson().getString("roleId"));
                    unionRole.setRoleName(getGoatJson().getString("rolename"));
                    unionRole.setServerId(getGoatJson().getString("serverID"));
                    unionRole.setServerName(getGoatJson().getString("serverName"));
                    UnionSDK.getInstance().trackRole(ctx, unionRole, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 触发登录
    public void gtSignIn(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. The SDK answers through one of the three handlers below,
                // and each handler reports to the session callback from BaseZenvovoGameSdkProxy.
                UnionSDK.getInstance().signIn(ctx, new DispatcherCallback<UnionUser>() {
                    @Override
                    public void onSuccess(String code, UnionUser data) {
                        String sign = data.getSign();
                        String userId = data.getUserId();
                        String timestamp = data.getTimestamp() + "";
                        String nick = data.getNick();
                        String username = data.getUsername();
                        int aliasId = data.getAliasId();
                        String email = data.getEmail();
                        String avatar = data.getAvatar();
                        String token = data.getToken();
                        String userType = data.getUserType();
                        String[] bindList = data.getBindList();
                        Log.e(TAG, "userId" + userId + "timestamp" + timestamp + "nick" + nick
                                + "username" + username + "aliasId" + aliasId + "email" + email + "avatar" + avatar +
                                "userType" + userType);
                        try {
                            // If building Data fails, the error is printed and Data keeps its old
                            // value. Login success is still reported right after.
                            JSONObject j = new JSONObject();
                            j.put("nick", nick);
                            j.put("userId", userId);
                            j.put("username", username);
                            j.put("aliasId", aliasId);
                            j.put("email", email);
                            j.put("avatar", avatar);
                            j.put("token", token);
                            j.put("userType", userType);
                            j.put("timestamp", timestamp);
                            j.put("sign", sign);
                            j.put("create", false);
                            j.put("reset", false);
                            JSONArray jsonArray = new JSONArray(bindList);
                            j.put("bind_list", jsonArray);
                            setData(j);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // userId is passed twice, followed by sign and timestamp joined by ":::".
                        // For example, sign "ab" and timestamp "12345" give "ab:::12345".
                        BaseZenvovoGameSdkProxy.getInstance().BaseLoginSuccess(ctx, userId, userId, sign + ":::" + timestamp,
                                BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack(), true);

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only the numeric code reaches the session callback, as text such as
                        // {"code":5}. The msg argument is dropped.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", code);
                            BaseZenvovoGameSdkProxy.getInstance().BaseLoginFailure(ctx, jsonObject.toString(),
                                    BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack());
                        } catch (JSONException e) {
                            // Failing to build the JSON is rethrown as an unchecked exception, so
                            // no login failure is reported when that happens.
                            throw new RuntimeException(e);
                        }
                    }

                    // An error is reported to the session callback as a login failure.
                    @Override
                    public void onError(Exception e) {
                        BaseZenvovoGameSdkProxy.getInstance().BaseLoginFailure(ctx, String.valueOf(e),
                                BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack());
                    }
                });
            }
        });

    }

    // 触发社交登录
    public void gtSocialLogin(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // params[0] must be a JSONObject with a "type" key, and params[1] must be an
                    // IZenvovoCallBack. Otherwise the exception is caught and no sign-in starts.
                    JSONObject Args = (JSONObject) params[0];
                    String type = Args.getString("type");
                    IZenvovoCallBack callBack = (IZenvovoCallBack) params[1];

                    // The lambda-style parameter named type in onSuccess hides the outer type
                    // string. Inside the handler it holds the SDK's code.
                    UnionSDK.getInstance().signInWithThird(ctx, type, new DispatcherCallback<UnionUser>() {
                        @Override
                        public void onSuccess(String type, UnionUser data) {
                            // The defaults are replaced one by one. If a getter throws, the outer
                            // catch skips both the game callback and BaseLoginSuccess.
                            String sign = "";
                            String userId = "";
                            String timestamp = "";
                            try {
                                sign = data.getSign();
                                userId = data.getUserId();
                                timestamp = data.getTimestamp() + "";
                                String nick = data.getNick();
                                String username = data.getUsername();
                                int aliasId = data.getAliasId();
                                String email = data.getEmail();
                                String avatar = data.getAvatar();
                                String token = data.getToken();
                                String userType = data.getUserType();
                                String[] bindList = data.getBindList();
                                Log.e("TAG", "userId" + userId + "timestamp" + timestamp + "nick" + nick
                                        + "username" + username + "aliasId" + aliasId + "email" + email + "avatar" + avatar +
                                        "userType" + userType);
                                try {
                                    JSONObject j = new JSONObject();
                                    j.put("nick", nick);
                                    j.put("userId", userId);
                                    j.put("username", username);
                                    j.put("aliasId", aliasId);
                                    j.put("email", email);
                                    j.put("avatar", avatar);
                                    j.put("token", token);
                                    j.put("userType", userType);
                                    j.put("timestamp", timestamp);
                                    j.put("sign", sign);
                                    j.put("create", false);
                                    j.put("reset", false);
                                    // If the bind list cannot be converted, only "bind_list" is
                                    // left out. The other keys are still stored in Data.
                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = new JSONArray(bindList);
                                        j.put("bind_list", jsonArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    setData(j);
                                } catch (Exception e) {

                                }

                                // The game hears {"type":"gtSocialLogin"} before the session
                                // callback hears of the login. If the game callback throws,
                                // BaseLoginSuccess is skipped.
                                try {
                                    JSONObject j = new JSONObject();
                                    j.put("type", "gtSocialLogin");
                                    callBack.onSuccess(j);

                                    BaseZenvovoGameSdkProxy.getInstance().BaseLoginSuccess(ctx, userId, userId, sign + ":::" + timestamp,
                                            BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Only the session callback hears of a failure, as text such as
                            // "code:3 msg:denied". The game callback from params[1] is not called.
                            BaseZenvovoGameSdkProxy.getInstance().BaseLoginFailure(ctx, "code:" + code + " msg:" + msg,
                                    BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack());

                        }

                        @Override
                        public void onError(Exception e) {
                            BaseZenvovoGameSdkProxy.getInstance().BaseLoginFailure(ctx, String.valueOf(e),
                                    BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 第三方绑定
    public void gtBindingSocial(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only opens the SDK's bind screen. The result reaches the game through
                    // bindAccountEvent of the listener registered in UnionListener.
                    UnionSDK.getInstance().showBindAccount(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 调起用户中心
    public void launchUserCenter(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UnionRole role = new UnionRole();
                    // With no loginJson, the profile opens with a blank role and level 0 instead
                    // of failing.
                    if (getLoginJson() == null) {
                        role.setRoleId("");
                        role.setRoleName("");
                        role.setServerId("");
                        role.setServerName("");
                        role.setRoleLevel(0);
                    } else {
                        role.setRoleId(getLoginJson().getString("roleId"));
                        role.setRoleName(getLoginJson().getString("rolename"));
                        role.setServerId(getLoginJson().getString("serverID"));
                        role.setServerName(getLoginJson().getString("serverName"));
                        String roleLevel = getLoginJson().getString("roleLevel");
                        Log.e(TAG, "roleLevel:" + roleLevel);
                        // An empty level becomes 0, and other text is parsed as a decimal integer,
                        // as in gtCustomService.
                        role.setRoleLevel(TextUtils.isEmpty(roleLevel) ? 0 : Integer.parseInt(roleLevel));
                    }

                    UnionSDK.getInstance().startProfile(ctx, role);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // UnionListener 监听
    public void UnionListener(final Activity ctx, final Object... params) {
        // params[0] must be an IZenvovoCallBack. Each of the four events below reports to this one
        // callback, so the method has to be called once before the events matter to the game.
        IZenvovoCallBack callBack = (IZenvovoCallBack) params[0];

        UnionSDK.getInstance().setUnionListener(new UnionListener() {
            @Override
            public void logoutEvent() {
                try {
                    JSONObject j = new JSONObject();
                    // The logout notice asks the game to stop heartbeat logging ("stopHbLog"). The
                    // session callback hears of the logout afterwards.
                    j.put("type", "GTLogout");
                    j.put("stopHbLog", true);
                    callBack.onSuccess(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the session logout is reported even when building or sending
                // the game notice fails.
                BaseZenvovoGameSdkProxy.getInstance().BaseLogoutSuccess(BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack());
            }

            @Override
            public void switchAccountEvent(UnionUser data) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("type", "GTSwitchLogin");
                    j.put("stopHbLog", true);
                    callBack.onSuccess(j);

                    // The game is told of the switch before Data changes. A game that reads
                    // gtUserEntity inside that callback still sees the previous user.
                    storeUser(data);

                    // The SDK timestamp is appended directly here, which gives the same
                    // "sign:::timestamp" text that storeUser and the sign-in paths produce.
                    BaseZenvovoGameSdkProxy.getInstance().BaseLoginSuccess(ctx, data.getUserId(), data.getUserId(), data.getSign() + ":::" + data.getTimestamp(),
                            BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack(), true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindAccountEvent(UnionUser data) {
                try {
                    // Data is updated before the game hears "GTBindSocial", so the game can read
                    // the new bind list through gtUserEntity at once. If storeUser throws, the
                    // game is not told.
                    storeUser(data);

                    JSONObject callBackJson = new JSONObject();
                    callBackJson.put("type", "GTBindSocial");
                    callBack.onSuccess(callBackJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancellationAccountEvent(None data) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("type", "GTDelete");
                    callBack.onSuccess(j);
                    // deleteCallBack is set only by gtAccountDelete and is never cleared, so each
                    // later delete event also answers that same callback with {"state":true}.
                    if (deleteCallBack != null) {
                        JSONObject json = new JSONObject();
                        json.put("state", true);
                        deleteCallBack.onSuccess(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The session logout follows every delete event, even when the game notices above
                // fail.
                BaseZenvovoGameSdkProxy.getInstance().BaseLogoutSuccess(BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack());
            }
        });
    }

    // 触发切换账号
    public void loginByGoatID(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only shows the switch screen. The chosen account comes back through
                // switchAccountEvent.
                UnionSDK.getInstance().showSwitchAccount(ctx);
            }
        });

    }

    // 触发Facebook分享
    public void gtShareUrlToFb(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    IZenvovoCallBack callBack = (IZenvovoCallBack) params[1];
                    String url = Args.getString("url");
                    ShareLinkPicture shareLinkUrl = new ShareLinkPicture();
                    shareLinkUrl.shareLinkUrl = url;
                    // Only a success handler is given. The game callback hears {"state":true} on
                    // success and nothing otherwise.
                    UnionSDK.getInstance().share(ctx, "facebook", shareLinkUrl, new DispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String code, None data) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("state", true);
                                callBack.onSuccess(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 设置语言
    public void setLanguage(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    // The "type" text is passed to the SDK unchanged as the language choice.
                    String type = Args.getString("type");
                    Log.e(TAG, "语言设置：" + type);
                    UnionSDK.getInstance().setLanguage(ctx, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 获取设备语言
    public String getLanguage(final Activity ctx, final Object... params) {
        // Returns the SDK's answer directly on the calling thread instead of through the UI
        // thread.
        return UnionSDK.getInstance().getLanguage(ctx);
    }

    // 白名单
    public void TestDevices(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    String AdvertingId = Args.getString("advertingId");
                    Log.e(TAG, "白名单设置：" + AdvertingId);
                    // The single advertising ID from params[0] is wrapped in a one-element list,
                    // as the SDK's method takes a list.
                    List<String> advertingIdsList = new ArrayList<>();
                    advertingIdsList.add(AdvertingId);
                    UnionSDK.getInstance().addTestingDevices(advertingIdsList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 账号密码登录
    public void gtAccountLogin(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    String username = Args.getString("username");
                    String password = Args.getString("password");

                    // No game callback is taken. The game learns the result only through the
                    // session callback's BaseLoginSuccess, and only on success.
                    UnionSDK.getInstance().signInWithAccount(ctx, username, password, new DispatcherSuccess<UnionUser>() {
                        @Override
                        public void onSuccess(String code, UnionUser data) {
                            String sign = "";
                            String userId = "";
                            String timestamp = "";
                            try {
                                sign = data.getSign();
                                userId = data.getUserId();
                                timestamp = data.getTimestamp() + "";
                                String nick = data.getNick();
                                String username = data.getUsername();
                                int aliasId = data.getAliasId();
                                String email = data.getEmail();
                                String avatar = data.getAvatar();
                                String token = data.getToken();
                                String userType = data.getUserType();
                                String[] bindList = data.getBindList();
                                Log.e("TAG", "userId" + userId + "timestamp" + timestamp + "nick" + nick
                                        + "username" + username + "aliasId" + aliasId + "email" + email + "avatar" + avatar +
                                        "userType" + userType);
                                try {
                                    JSONObject j = new JSONObject();
                                    j.put("nick", nick);
                                    j.put("userId", userId);
                                    j.put("username", username);
                                    j.put("aliasId", aliasId);
                                    j.put("email", email);
                                    j.put("avatar", avatar);
                                    j.put("token", token);
                                    j.put("userType", userType);
                                    j.put("timestamp", timestamp);
                                    j.put("sign", sign);
                                    j.put("create", false);
                                    j.put("reset", false);
                                    // As in gtSocialLogin, a failed bind list conversion drops
                                    // only that key, and Data is still replaced.
                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = new JSONArray(bindList);
                                        j.put("bind_list", jsonArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    setData(j);
                                } catch (Exception e) {

                                }
                                try {
                                    // Kept in its own try, so an error while building Data does
                                    // not stop login success from being reported.
                                    BaseZenvovoGameSdkProxy.getInstance().BaseLoginSuccess(ctx, userId, userId, sign + ":::" + timestamp,
                                            BaseZenvovoGameSdkProxy.getInstance().GetSessionCallBack(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 发送验证码
    public void gtSendEmail(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject Args = (JSONObject) params[0];
                    IZenvovoCallBack callBack = (IZenvovoCallBack) params[1];

                    String username = Args.getString("username");

                    // Sends a code for the username given in params[0]. The game callback in
                    // params[1] hears {"state":true,...} only on success.
                    UnionSDK.getInstance().sendGuardCode(ctx, username, new DispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String code, None msg) {

                            try {
                                JSONObject json = new JSONObject();
                                json.put("state", true);
                                json.put("msg", msg);
                                callBack.onSuccess(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 重置密码
    public void gtResetPassword(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    IZenvovoCallBack callBack = (IZenvovoCallBack) params[1];

                    String username = Args.getString("username");
                    String password = Args.getString("password");
                    String captcha = Args.getString("captcha");

                    // Username, new password and the captcha from gtSendEmail all come from
                    // params[0]. Only success reaches the game callback.
                    UnionSDK.getInstance().forgotPassword(ctx, username, password, captcha, new DispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String code, None msg) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("state", true);
                                callBack.onSuccess(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 修改密码
    public void gtChangePassword(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    IZenvovoCallBack callBack = (IZenvovoCallBack) params[1];

                    String password = Args.getString("password");
                    String newpassword = Args.getString("newpassword");

                    // Takes the current and the new password. The game hears {"state":true} on
                    // success only.
                    UnionSDK.getInstance().changePassword(ctx, password, newpassword, new DispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String code, None msg) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("state", true);
                                callBack.onSuccess(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 上报事件
    public void logEvent(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    String eventName = Args.getString("eventName");
                    Log.e(TAG, "上报事件：" + eventName);
                    UnionSDK.getInstance().logEvent(ctx, eventName);
                    // Logged right after the call returns, not when the SDK confirms delivery.
                    Log.e(TAG, "事件上报成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // 获取公告信息
    public void getAnnouncement(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here params[0] is the callback itself, not a JSONObject. The announcement
                // content is not passed on; the game only gets {"state":1}.
                IZenvovoCallBack callBack = (IZenvovoCallBack) params[0];
                UnionSDK.getInstance().getAnnouncement(ctx, new DispatcherSuccess<JsonObject>() {
                    @Override
                    public void onSuccess(String code, JsonObject msg) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("state", 1);
                            callBack.onSuccess(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void launchInAppReview(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params[0] must be an IZenvovoCallBack; it is called only on success.
                IZenvovoCallBack callBack = (IZenvovoCallBack) params[0];
                UnionSDK.getInstance().startStore(ctx, "review", new DispatcherSuccess<None>() {
                    @Override
                    public void onSuccess(String code, None msg) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("state", 1);
                            callBack.onSuccess(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void gotoMarket(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null callback means the game gets no result for the store launch.
                UnionSDK.getInstance().startStore(ctx, "google", null);
            }
        });
    }

    /** The game's callback of the last gtAccountDelete: the listener's cancellationAccountEvent answers it. */
    private IZenvovoCallBack deleteCallBack;

    // 调起账号注销
    public void gtAccountDelete(final Activity ctx, final Object... params) {
        // Read before the UI post and outside any try, so a missing or wrongly typed params[1]
        // throws straight to the caller. The answer comes later from cancellationAccountEvent.
        deleteCallBack = (IZenvovoCallBack) params[1];
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UnionSDK.getInstance().showCancellationAccount(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    // 打开网页
    public void gtOpenURL(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject Args = (JSONObject) params[0];

                try {
                    // The key is the uppercase "URL". The role sent with it comes from the fields
                    // of the last gtTrackEvent, not from params.
                    String URL = Args.getString("URL");
                    UnionRole role = new UnionRole();
                    role.setServerId(serverno);
                    role.setServerName(serverName);
                    role.setRoleId(roleId);
                    role.setRoleName(role_name);
                    // roleLevel is null before any gtTrackEvent. parseInt then throws
                    // NumberFormatException, the catch prints it, and the URL is not opened.
                    role.setRoleLevel(Integer.parseInt(roleLevel));
                    UnionSDK.getInstance().openUrl(ctx, URL, role);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


    }

    public void gtRemoteLogin(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject Args = (JSONObject) params[0];

                try {
                    // Only stops the SDK's heartbeat logs.
                    UnionSDK.getInstance().closeHBLogs(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


    }

    // 绑定邮箱账号
    public void gtBindingAccount(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    IZenvovoCallBack callBack = (IZenvovoCallBack) params[1];

                    String username = Args.getString("username");
                    String password = Args.getString("password");
                    String captcha = Args.getString("captcha");

                    // Binds a username and password account, confirmed by the captcha, to the
                    // current user.
                    UnionSDK.getInstance().bindWithAccount(ctx, username, password, captcha, new DispatcherSuccess<UnionUser>() {
                        @Override
                        public void onSuccess(String code, UnionUser data) {
                            try {
                                // The returned user replaces Data before the game hears
                                // {"state":true}. If storing fails, the game callback is not
                                // called.
                                storeUser(data);
                                JSONObject json = new JSONObject();
                                json.put("state", true);
                                callBack.onSuccess(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 绑定角色
    public void gtBindingRole(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    UnionRole unionRole = new UnionRole();
                    // Takes the role straight from params[0] and does not touch goatJson or the
                    // role fields, unlike gtTrackEvent.
                    unionRole.setRoleId(Args.getString("role_id"));
                    unionRole.setRoleName(Args.getString("role_name"));
                    unionRole.setServerId(Args.getString("serverno"));
                    unionRole.setServerName(Args.getString("server_name"));
                    UnionSDK.getInstance().trackRole(ctx, unionRole, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 预注册奖励
    public void gtPreRegReward(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Args = (JSONObject) params[0];
                    IZenvovoCallBack callBack = (IZenvovoCallBack) params[1];

                    UnionRole role = new UnionRole();
                    role.setRoleId(Args.getString("role_id"));
                    role.setRoleName(Args.getString("role_name"));
                    role.setServerId(Args.getString("serverno"));
                    // This method reads "servername" without an underscore, where gtTrackEvent and
                    // gtBindingRole read "server_name".
                    role.setServerName(Args.getString("servername"));
                    String roleLevel = Args.getString("role_level");
                    // An empty level becomes 0. Non-numeric text throws, and the throw skips the
                    // reward request entirely.
                    role.setRoleLevel(TextUtils.isEmpty(roleLevel) ? 0 : Integer.parseInt(roleLevel));
                    role.setExt(Args.getString("ext"));

                    UnionSDK.getInstance().getPreOrderReward(ctx, role, new DispatcherCallback<JsonObject>() {
                        @Override
                        public void onSuccess(String code, JsonObject data) {
                            try {
                                // The Gson JsonObject is turned into text and parsed again as an
                                // org.json JSONObject, so the game gets the SDK's reply with the
                                // same keys.
                                callBack.onSuccess(new JSONObject(data.toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("code", code);
                                json.put("message", msg);
                                // On a failure, the game's onError gets
                                // {"code":...,"message":...}. An exception gives an empty object,
                                // so the game cannot tell the two apart by content.
                                callBack.onError(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            callBack.onError(new JSONObject());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 商品价格列表
    public void GetPayList(final Activity ctx, final Object... params) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params[0] (cash only) and params[1] (pay type) choose nothing here: the list is
                // every product the SDK knows.
                final IZenvovoPayListCallBack callBack = (IZenvovoPayListCallBack) params[2];
                // The null second argument is passed as it stands, and the result map comes back
                // keyed by String.
                UnionSDK.getInstance().getProductIdDetails(ctx, null, new DispatcherCallback<Map<String, UnionSku>>() {
                    @Override
                    public void onSuccess(String code, Map<String, UnionSku> data) {
                        // The whole map is serialized with Gson into one JSON string for the
                        // pay-list callback.
                        callBack.onSuccess(GsonUtils.toJson(data));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", code);
                            json.put("message", msg);
                            // A failure reaches onFail as JSON text such as
                            // {"code":2,"message":"x"}. An exception reaches it as the exception's
                            // toString text.
                            callBack.onFail(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        callBack.onFail(String.valueOf(e));
                    }
                });
            }
        });
    }

    // 平台参数: 应用ID(UNION_APP_ID), 平台编号(UNION_GAME_ID), 平台类型(UNION_PLATFORM)
    public String GetPlatformParams(final Activity ctx, final Object... params) {
        // params[0] must be a PlatformParamsType. ClientId reads the "goat_app_id" system info,
        // PlatformID reads the game ID from MetaData, and any other value returns the SDK
        // platform. A null argument throws from the switch.
        switch ((PlatformParamsType) params[0]) {
            case ClientId:
                return UnionSDK.getInstance().getSystemInfo(ctx, "goat_app_id");
            case PlatformID:
                return MetaData.getInstance(ctx).getGameId();
            default:
                return UnionSDK.getInstance().getPlatform(ctx);
        }
    }

    // 运行环境(UNION_ENV)
    public String GetEveData(final Activity ctx, final Object... params) {
        // Runs on the calling thread and returns whatever MetaData holds for "UNION_ENV".
        return MetaData.getInstance(ctx).getValue("UNION_ENV");
    }

}
