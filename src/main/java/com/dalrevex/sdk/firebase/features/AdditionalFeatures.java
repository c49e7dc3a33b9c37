package com.dalrevex.sdk.firebase.features;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.firebase.UnionFirebase;

/**
 * The push token and the Play services check.
 */
public class AdditionalFeatures {
    /** The latest push token; empty until Firebase has handed one out. */
    private static String token = "";

    /**
     * Returns the token known so far and asks Firebase for the current one.
     */
    public static String firebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult();
            } else {
                Logger.print(UnionFirebase.TAG, "firebaseToken", task.getException());
            }
        });
        return token;
    }

    /** Asks the user to install or update Play services where they are missing or old. */
    public static void makeGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }
}
