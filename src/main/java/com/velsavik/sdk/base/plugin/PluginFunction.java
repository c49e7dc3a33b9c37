/*
 * Declares the lifecycle, sign-in, event-tracking and token-binding calls that a plugin answers,
 * and PluginFirebase overrides all ten of them.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.google.gson.JsonObject;

import java.util.HashMap;

interface PluginFunction {

    void initApplication(@NonNull Application application);

    /**
     * eventBody is null when the events asset is missing or empty, as PluginManager.loadEvents
     * shows, so implementations have to accept null.
     */
    void initActivity(Activity activity, @Nullable SDKEventBody eventBody);

    void login(@NonNull Activity activity, @NonNull GoatIDispatcher<JsonObject> iDispatcherCallback);

    void trackEvent(@NonNull Context context, @NonNull String eventName);

    void trackEvent(@NonNull Context context, @NonNull String eventName, @NonNull HashMap<String, Object> parameters);

    void trackRevenueEvent(@NonNull Context context, @NonNull String eventName, @NonNull GoatPay goatPay);

    /**
     * Neither argument is marked non-null; the Firebase implementation skips a null event and
     * forwards a null map.
     */
    void trackSpecialRevenueEvent(@NonNull Context context, SDKSpecialEvent event, HashMap<String, Object> parameters);

    void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, Intent data);

    void preLoad(@NonNull Application application);

    /**
     * url lets an implementation tell token-refresh calls apart; userId names the account the
     * token is bound to.
     */
    void relationThirdId(@NonNull Context context, @NonNull String url, @NonNull String userId);
}
