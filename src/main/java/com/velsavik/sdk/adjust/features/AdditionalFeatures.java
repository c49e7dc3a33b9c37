/*
 * Thin static access to Adjust device identifiers and the push token, with the Google advertising
 * id cached in a static field.
 */
package com.velsavik.sdk.adjust.features;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

public class AdditionalFeatures {
    private static String googleAdvertingId;

    public static String adjustId() {
        return Adjust.getAdid();
    }

    public static void pushToken(Context context, String pushNotificationsToken) {
        Adjust.setPushToken(pushNotificationsToken, context);
    }

    public static String googleAdId(Context context) {
        // The id is stored only by the callback, so this returns whatever was cached when called;
        // on first use that is null unless the callback has already run.
        if (TextUtils.isEmpty(googleAdvertingId)) {
            Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    googleAdvertingId = googleAdId;
                }
            });
        }
        return googleAdvertingId;
    }

    public static String amazonAdId(Context context) {
        return Adjust.getAmazonAdId(context);
    }
}
