/*
 * Lists the calls a game makes on the SDK: setup with the Application and first Activity,
 * forwarding activity results, sign-in and logout, role and event reporting, and three getters for
 * device id, platform and SDK version. Sign-in and logout answer through a GoatIDispatcher
 * callback instead of a return value.
 */
package com.velsavik.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;

import java.util.HashMap;

/**
 * What a game calls on the SDK facade.
 */
public interface SDKApi {
    void initSDK(Application application, Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void signIn(Activity activity, GoatIDispatcher<GoatUser> callback);

    void logout(Activity activity, GoatIDispatcher<None> callback);

    void trackRole(Activity activity, GoatRole role, HashMap<String, String> map);

    void logEvent(Context context, String eventName);

    void logEvent(Context context, String eventName, GoatEventParams params);

    String getDeviceId(Context context);

    String getPlatform(Context context);

    String getSdkVersion();
}
