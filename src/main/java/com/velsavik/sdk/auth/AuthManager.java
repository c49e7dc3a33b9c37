package com.velsavik.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.common.interfaces.GoatIAuthDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.GsonUtils;

/**
 * The signed-in user, its role and profile: kept in the SDK's cache from each sign-in answer
 * (the paths set by setNeedPersistedUrs), cleared at logout.
 */
public class AuthManager {
    private static final String KEY_USER = "goat_login_user";
    private static final String KEY_ROLE = "goat_login_role";
    private static final String KEY_USER_INFO = "goat_login_user_info";

    private static String[] needPersistedUrls = new String[0];
    private static GoatIAuthDispatcherSuccess<GoatUser> loginSuccessDispatcher;
    private static GoatUser currentUser;
    private static GoatRole currentRole;
    private static GoatRole userCenterRole;
    private static GoatUserInfo currentUserInfo;

    public static void setNeedPersistedUrs(String[] urls) {
        needPersistedUrls = urls == null ? new String[0] : urls;
    }

    public static void setLoginSuccessDispatcher(GoatIAuthDispatcherSuccess<GoatUser> dispatcher) {
        loginSuccessDispatcher = dispatcher;
    }

    /** The user of a sign-in answer, kept when the url is a sign-in path; other answers are left. */
    public static void persistedGoatUser(Context context, String url, Object data) {
        if (data == null || url == null) {
            return;
        }
        for (String path : needPersistedUrls) {
            if (url.contains(path)) {
                GoatUser user = data instanceof GoatUser ? (GoatUser) data : GsonUtils.parse(GsonUtils.toJson(data), GoatUser.class);
                if (user == null || TextUtils.isEmpty(user.getUserId())) {
                    return;
                }
                persistedGoatUser(context, user);
                if (loginSuccessDispatcher != null) {
                    loginSuccessDispatcher.onSuccess(url, url, user);
                }
                return;
            }
        }
    }

    public static synchronized void persistedGoatUser(Context context, GoatUser user) {
        currentUser = user;
        Cache.getInstance().getFileCache(context).writeString(KEY_USER, GsonUtils.toJson(user));
    }

    /** The signed-in user; an empty user (no id, no token) when nobody is signed in. */
    public static synchronized GoatUser currentLoginUser(Context context) {
        if (currentUser == null && context != null) {
            String json = Cache.getInstance().getFileCache(context).readString(KEY_USER);
            if (!TextUtils.isEmpty(json)) {
                currentUser = GsonUtils.parse(json, GoatUser.class);
            }
            // the kept role comes back with the kept user
            String role = Cache.getInstance().getFileCache(context).readString(KEY_ROLE);
            if (currentRole == null && !TextUtils.isEmpty(role)) {
                currentRole = GsonUtils.parse(role, GoatRole.class);
            }
        }
        return currentUser == null ? new GoatUser() : currentUser;
    }

    public static boolean accessTokenIsExist(Context context) {
        GoatUser user = currentLoginUser(context);
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    public static synchronized void logout(Context context) {
        Logger.print("AuthManager - logout", currentUser == null ? "" : currentUser.getUserId());
        currentUser = null;
        currentUserInfo = null;
        currentRole = null;
        Cache.getInstance().getFileCache(context).remove(KEY_USER);
        Cache.getInstance().getFileCache(context).remove(KEY_ROLE);
        Cache.getInstance().getFileCache(context).remove(KEY_USER_INFO);
    }

    public static synchronized void persistedGoatRole(Context context, GoatRole role) {
        if (role == null) {
            return;
        }
        currentRole = role;
        Cache.getInstance().getFileCache(context).writeString(KEY_ROLE, GsonUtils.toJson(role));
    }

    /** The role the game last reported; an empty role before any. */
    public static synchronized GoatRole currentLoginRole() {
        return currentRole == null ? new GoatRole() : currentRole;
    }

    public static void setUserCenterRole(GoatRole role) {
        userCenterRole = role;
    }

    /** The role the user center was opened for; an empty role before any. */
    public static GoatRole getUserCenterRole() {
        return userCenterRole == null ? new GoatRole() : userCenterRole;
    }

    public static synchronized void persistedGoatUserInfo(Context context, String url, Object data) {
        if (data == null) {
            return;
        }
        GoatUserInfo info = GsonUtils.parse(GsonUtils.toJson(data), GoatUserInfo.class);
        if (info != null) {
            currentUserInfo = info;
            Cache.getInstance().getFileCache(context).writeString(KEY_USER_INFO, GsonUtils.toJson(info));
        }
    }

    /**
     * The signed-in user's profile (from /api/v1/userAccount); an empty profile (not valid()) before
     * it was read, as the account manager and MembershipManager read it unchecked.
     */
    public static synchronized GoatUserInfo currentLoginUserInfo() {
        return currentUserInfo == null ? new GoatUserInfo() : currentUserInfo;
    }
}
