package com.velsavik.sdk.base.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.GoatReqBody;

/**
 * The sign-in with no account: a visitor tied to this device (the server keeps one per device id).
 */
public class QuickLogin {

    public void defaultLogin(Activity activity, GoatIDispatcher<GoatUser> callback) {
        GoatHttpApi.signInWithVisitorId(activity, new GoatReqBody(), new GoatIDispatcherWithLoading<GoatUser>(activity, callback),
                new TypeToken<Resp<GoatUser>>() {
                });
    }
}
