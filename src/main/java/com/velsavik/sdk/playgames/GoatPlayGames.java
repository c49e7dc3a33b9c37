/*
 * A static facade for the Play Games plugin. init prepares the Play Games SDK and logs the plugin
 * version, the sign-in methods forward to PlayGamesSignIn, and the lifecycle hooks only log the
 * activity's class name.
 */
package com.velsavik.sdk.playgames;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.PlayGamesSdk;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.playgames.authentication.PlayGamesSignIn;

/**
 * Static entry point of the Play Games plugin.
 */
public class GoatPlayGames {
    /**
     * Log tag for the lifecycle messages.
     */
    public static final String TAG = "plugin-playgames";

    public static void init(Context context) {
        // The Play Games SDK must be initialized before its sign-in client is used.
        PlayGamesSdk.initialize(context);
        Logger.print("GT_VERSION", "com.velsavik.sdk.playgames", "3.0.34");
    }

    public static void signIn(Activity activity, String clientId, PlayGamesSignIn.SignInCallback callback) {
        PlayGamesSignIn.signIn(activity, clientId, callback);
    }

    public static void checkLoginStatus(Activity activity, String clientId, PlayGamesSignIn.SignInCallback callback) {
        PlayGamesSignIn.checkLoginStatus(activity, clientId, callback);
    }

    public static void onCreate(Activity activity) {
        Logger.print(TAG, "onCreate", activity.getClass().getSimpleName());
    }

    public static void onDestroy(Activity activity) {
        Logger.print(TAG, "onDestroy", activity.getClass().getSimpleName());
    }
}
