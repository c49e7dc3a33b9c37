/*
 * Reads any Firebase Dynamic Link carried by the launching activity's intent and logs its URI. It
 * first checks at run time that the Dynamic Links class can be loaded, and if it cannot, it only
 * logs an error. The success and failure listeners are bound to the activity, so Play services
 * removes them when that activity stops.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.velsavik.sdk.utils.LogUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DynamicLinksHelper {

    /**
     * Static and set by each init call. Once a check succeeds, a later failed check leaves it
     * true, because the catch block does not reset it.
     */
    static boolean isPresent;

    public static void init(Activity activity) {
        try {
            // Class.forName throws ClassNotFoundException instead of returning null, so a missing
            // library leaves isPresent false through the empty catch.
            isPresent = Class.forName("com.google.firebase.dynamiclinks.FirebaseDynamicLinks") != null;
        } catch (Exception e) {
        }
        if (!isPresent) {
            LogUtils.e("FirebaseDynamicLinks class does not exist;\n");
            return;
        }
        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            LogUtils.e("deepLink: onSuccess");
                            // pendingDynamicLinkData is null when the intent carries no dynamic
                            // link, and then nothing is logged.
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                LogUtils.e("deepLink: " + deepLink.toString());
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LogUtils.e("FirebaseDynamicLinks getDynamicLink:onFailure", e);
                        }
                    });
        } catch (Exception e) {
            // An exception thrown while setting up the request is only printed, and no listener
            // runs.
            e.printStackTrace();
        }
    }
}
