package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a short message on the activity's UI thread.
 */
public class Toaster {
    public static void show(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }
}
