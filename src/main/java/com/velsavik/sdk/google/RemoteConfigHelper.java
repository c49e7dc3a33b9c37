package com.velsavik.sdk.google;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velsavik.sdk.utils.LogUtils;

/**
 * Fetches and activates the game's Firebase Remote Config at start-up (old API).
 */
public class RemoteConfigHelper {
    public static void init(Activity activity) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, task ->
                LogUtils.i("remote config fetched: " + task.isSuccessful() + ", activated: " + (task.isSuccessful() && Boolean.TRUE.equals(task.getResult()))));
    }
}
