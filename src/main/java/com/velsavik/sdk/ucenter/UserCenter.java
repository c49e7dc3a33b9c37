package com.velsavik.sdk.ucenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.ucenter.listener.UserInfoChangedListener;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.persistent.Database;
import com.velsavik.sdk.ucenter.ui.fgts.AccountDeleteCertifiedFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.QuickLoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.ProfileFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the user-center pages and keeps the game's callbacks of the open session: the pages
 * answer through the getSubscribe*Event dispatchers.
 */
public class UserCenter {
    private static Database localDatabase;
    private static GoatIDispatcher<GoatUser> signInDispatcher;
    private static GoatIDispatcher<GoatUser> userInfoDispatcher;
    private static GoatIDispatcher<None> revokeAccountDispatcher;
    private static GoatIDispatcher<None> logoutDispatcher;
    private static final Map<String, UserInfoChangedListener> userInfoChangedListeners = new LinkedHashMap<>();
    private static String launchAction = "";

    /**
     * One store for the process: each Database opens its own Room instance.
     */
    public static synchronized Database getLocalDatabase(Context context) {
        if (localDatabase == null) {
            localDatabase = new Database(context.getApplicationContext());
        }
        return localDatabase;
    }

    /**
     * Saved accounts open the account chooser, otherwise the e-mail login.
     */
    public static void launchLoginUserCenterUI(final Activity activity, GoatIDispatcher<GoatUser> dispatcher) {
        signInDispatcher = dispatcher;
        // A guest (signed in, no Goat ID bound) links the Goat ID to the guest account.
        GoatUser user = AuthManager.currentLoginUser(activity);
        launchAction = user != null && !TextUtils.isEmpty(user.getUserId()) && !isGoatBound(user) ? "visitor_in_2_login" : "";
        getLocalDatabase(activity).getList(activity, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String message, List<AccountEntity> data) {
                PageUtils.startIntent(activity, data == null || data.isEmpty() ? LoginFgt.class : QuickLoginFgt.class);
            }
        });
    }

    public static void launchRevokeAccount(Activity activity, GoatIDispatcher<None> dispatcher) {
        revokeAccountDispatcher = dispatcher;
        launchAction = "";
        PageUtils.startIntent(activity, AccountDeleteCertifiedFgt.class);
    }

    /**
     * result gets the account signed in from the profile, userInfo the changed profile, logout
     * the sign-out.
     */
    public static void launchProfileUserCenterUI(final Activity activity, GoatIDispatcher<GoatUser> result, GoatIDispatcher<GoatUser> userInfo, GoatIDispatcher<None> logout) {
        signInDispatcher = result;
        userInfoDispatcher = userInfo;
        logoutDispatcher = logout;
        launchAction = "";
        // the profile shows the user's info: read first when not kept yet
        GoatUserInfo info = AuthManager.currentLoginUserInfo();
        if (info != null && info.valid()) {
            PageUtils.startIntent(activity, ProfileFgt.class);
        } else {
            GoatHttpApi.getUserInfo(activity, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUserInfo>() {
                @Override
                public void onSuccess(String msg, GoatUserInfo data) {
                    PageUtils.startIntent(activity, ProfileFgt.class);
                }
            }), new TypeToken<Resp<GoatUserInfo>>() {
            });
        }
    }

    private static boolean isGoatBound(GoatUser user) {
        if (user.getBindList() != null) {
            for (String type : user.getBindList()) {
                if ("goat".equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The action the first page of the opened user center runs with.
     */
    public static String getLaunchAction() {
        return launchAction;
    }

    public static GoatIDispatcher<GoatUser> getSubscribeSignInEvent() {
        return signInDispatcher;
    }

    /**
     * A Goat ID bound to the guest account answers the caller that opened the login.
     */
    public static GoatIDispatcher<GoatUser> getSubscribeBindGoatEvent() {
        return signInDispatcher;
    }

    public static GoatIDispatcher<None> getSubscribeRevokeAccountEvent() {
        return revokeAccountDispatcher;
    }

    public static GoatIDispatcher<None> getSubscribeLogoutEvent() {
        return logoutDispatcher;
    }

    public static void addUserInfoChangedListener(String key, UserInfoChangedListener listener) {
        userInfoChangedListeners.put(key, listener);
    }

    public static void removeUserInfoChangedListener(String key) {
        userInfoChangedListeners.remove(key);
    }

    /**
     * Tells the open pages and the game that the user's nickname or avatar changed.
     */
    public static void notifyUserInfoChanged(Context context, String message, GoatUserInfo info) {
        for (UserInfoChangedListener listener : new ArrayList<>(userInfoChangedListeners.values())) {
            listener.changed(info);
        }
        GoatIDispatcherManager.getInstance().onSuccess(userInfoDispatcher, message, AuthManager.currentLoginUser(context));
    }
}
