package com.dalrevex.sdk.base.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.feature.LoginFloatViewManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;

/**
 * The visitor (quick) login: signs in this device without an account, and is what signIn falls
 * back to when no session is stored.
 */
public abstract class QuickLogin {

    /**
     * Signs in as a visitor. On success the visitor becomes the latest login type, so a later 101
     * on the token sign-in retries here, and the welcome view shows as after any sign-in.
     *
     * @param showLoading whether the loading view shows until the server answers
     */
    public void defaultLogin(@NonNull final Activity activity, boolean showLoading, final Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - defaultLogin", activity, showLoading, dispatcher);
        DispatcherCallback<UnionUser> callback = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser unionUser) {
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_VISITOR);
                if (unionUser.isCreate()) {
                    SDKTrackManager.getInstance().trackRegisterEvent(activity);
                }
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, unionUser);
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                LoginFloatViewManager.getInstance().showFloatingView();
            }

            @Override
            public void onFailure(int code, String msg) {
                SDKTrackManager.getInstance().trackFailureEvent(activity, "sdk_login_failure", code, msg);
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };
        UnionHttpApi.signInWithVisitor(activity, new DispatcherWithLoading<>(activity, showLoading, callback), new TypeToken<Resp<UnionUser>>() {
        });
    }
}
