package com.velsavik.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.firebase.analytics.TrackEvent;
import com.velsavik.sdk.firebase.authentication.GoogleSignIn;

import java.util.HashMap;

/**
 * Static entry point of the Firebase plugin: checks arguments, then hands the work to TrackEvent,
 * GoogleSignIn or FirebaseMessaging (the push token).
 */
public class GoatFirebase {
    public static final String TAG = "plugin-firebase";
    private static String token = "";
    private static boolean ready;

    public static void init(Context context) {
        // initializeApp returns null when the app has no Firebase options; then there is no token.
        if (FirebaseApp.initializeApp(context) != null) {
            ready = true;
            firebaseToken();
            Logger.print("GT_VERSION", "com.velsavik.sdk.firebase", "3.0.34");
        }
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> eventMap) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance().trackEvent(context, eventName, eventMap);
    }

    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> eventMap) {
        TrackEvent.getInstance().trackSpecialEvent(context, event, eventMap);
    }

    public static void trackRevenueEvent(Context context, String eventName, double revenue, String currency) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        if (revenue == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, revenue, currency);
    }

    public static void login(Activity activity, String clientId, GoogleSignIn.SignInCallback callback) {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("google client id is null.");
        }
        GoogleSignIn.getInstance().login(activity, clientId, callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The push token known so far ("" until FirebaseMessaging has handed one out); each call asks
     * for it again when Firebase is set up.
     */
    public static String firebaseToken() {
        if (ready) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    token = task.getResult();
                }
            });
        }
        return token;
    }
}
