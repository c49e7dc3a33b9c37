package com.dalrevex.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.AuthDispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;

/**
 * The session: the signed-in user and its token, the role the game reported, the role the user centre shows,
 * and who is told of each sign-in.
 */
public class AuthManager {
    private static final String KEY_ROLE = "auth_role";
    private static AuthDispatcherSuccess<UnionUser> loginSuccessDispatcher;
    private static UnionRole currentRole;
    private static UnionRole userCenterRole;

    public static void setLoginSuccessDispatcher(AuthDispatcherSuccess<UnionUser> dispatcher) {
        loginSuccessDispatcher = dispatcher;
    }

    /** Keeps the user a sign-in call (channel) returned and tells the login-success dispatcher. */
    public static void persistedUnionUser(Context context, String channel, String thirdId, UnionUser user) {
        UserPersisted.setAuthUser(context, user);
        if (loginSuccessDispatcher != null) {
            loginSuccessDispatcher.onSuccess(channel, thirdId, user);
        }
    }

    public static UnionUser currentLoginUser(Context context) {
        return UserPersisted.getAuthUser(context);
    }

    public static String accessToken(Context context) {
        UnionUser user = currentLoginUser(context);
        return user == null ? null : user.getToken();
    }

    public static boolean accessTokenIsExist(Activity activity) {
        return !TextUtils.isEmpty(accessToken(activity));
    }

    public static void persistedUnionRole(Activity activity, UnionRole role) {
        currentRole = role;
        Cache.getInstance().getFileCache(activity).writeString(KEY_ROLE, GsonUtils.toJson(role));
    }

    /** The role last reported, also from an earlier run once the SDK knows the app. */
    public static UnionRole currentLoginRole() {
        Context context = LifecycleCallback.CREATE.getApplicationContext();
        if (currentRole == null && context != null) {
            currentRole = GsonUtils.parse(Cache.getInstance().getFileCache(context).readString(KEY_ROLE), UnionRole.class);
        }
        return currentRole;
    }

    public static void setUserCenterRole(UnionRole role) {
        userCenterRole = role;
    }

    public static UnionRole getUserCenterRole() {
        return userCenterRole;
    }
}
