/*
 * Keeps UI dispatchers in a static map keyed by the Callback constants, and opens the membership
 * activity. registerMembershipCallbacks stores the MembershipApi first. launchMembershipUi then
 * stores the change-login and logout dispatchers and starts the activity, fetching user info
 * beforehand when the current user has a "goat" binding but no valid info yet. Pages later read
 * these entries back by key.
 */
package com.velsavik.sdk.ui.core;

import android.app.Activity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.interfaces.IDispatcher;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.ui.GoatMembershipActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class MembershipManager {


    /**
     * Holds one dispatcher per key: put replaces the previous one, and entries stay until removed,
     * across activity instances.
     */
    public static HashMap<Integer, IDispatcher> uiCallbacks = new HashMap<>();


    public static void registerMembershipCallbacks(MembershipApi membershipApi) {
        //1 注册MembershipApi回调
        uiCallbacks.put(Callback.REGISTER_CALLBACKS, membershipApi);
    }

    //需要在注册完后调用
    public static void launchMembershipUi(Activity activity,
                                          GoatIDispatcher<GoatUser> changeLoginCallback,
                                          GoatIDispatcher<None> logoutCallback) {

        //2 切换登录回调
        uiCallbacks.put(Callback.CHANGE_LOGIN, changeLoginCallback);
        //4 登出回调
        uiCallbacks.put(Callback.LOGOUT, logoutCallback);

        // Goat-bound users need valid GoatUserInfo before the account page opens; all other users
        // go straight in.
        if (isGoatType(activity)) {//是goat用户类型的
            GoatUserInfo goatUserInfo = AuthManager.currentLoginUserInfo();
            if (goatUserInfo.valid()) {
                PageUtils.startIntent(activity, GoatMembershipActivity.class, PageUtils.ACCOUNT_MANAGER_FGT);
            } else {
                // In this branch the activity is started only from onSuccess of the user info
                // request.
                GoatHttpApi.getUserInfo(activity, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUserInfo>() {
                    @Override
                    public void onSuccess(String msg, GoatUserInfo data) {
                        PageUtils.startIntent(activity, GoatMembershipActivity.class, PageUtils.ACCOUNT_MANAGER_FGT);
                    }
                }), new TypeToken<Resp<GoatUserInfo>>() {
                });
            }
        } else {
            PageUtils.startIntent(activity, GoatMembershipActivity.class, PageUtils.ACCOUNT_MANAGER_FGT);
        }

    }

    private static boolean isGoatType(Activity activity) {
        GoatUser goatUser = AuthManager.currentLoginUser(activity);
        boolean goatType = false;
        // A null or empty bind list gives false. The match is exact and case-sensitive, so "Goat"
        // does not count.
        if (goatUser.getBindList() != null && goatUser.getBindList().length != 0) {
            for (String name : goatUser.getBindList()) {
                if ("goat".equals(name)) {
                    goatType = true;
                    break;
                }
            }
        }
        return goatType;
    }

    /**
     * SOURCE retention drops the annotation after compilation, so keys are plain ints and nothing
     * checks them at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Callback {
        //Ui 回调
        int REGISTER_CALLBACKS = 1;
        //切换登录
        int CHANGE_LOGIN = 2;
        int BIND_STATUS_CHANGED = 3;
        // 4 登出
        int LOGOUT = 4;
    }
}
