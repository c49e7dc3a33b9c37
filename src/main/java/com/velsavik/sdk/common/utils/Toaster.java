/*
 * Posts a short toast onto the main thread's queue, so callers on any thread can show a message.
 * Even a call from the main thread shows it a little later, and a null context shows nothing.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast, from any thread.
 */
public class Toaster {
    public static void show(final Context context, final String message) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
