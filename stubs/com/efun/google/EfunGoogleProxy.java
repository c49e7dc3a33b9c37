/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): its bridge to Google's services. Firebase Analytics
 * events go to the real Firebase Analytics library.
 */
package com.efun.google;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EfunGoogleProxy {

    public static class EfunFirebaseAnalytics {
        public static void logEvent(Context context, String eventName, Bundle bundle) {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        }
    }
}
