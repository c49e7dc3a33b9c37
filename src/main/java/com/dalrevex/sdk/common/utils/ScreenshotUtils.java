/*
 * Captures the activity's whole window content into a new bitmap and hands it back through a
 * success or failure callback. From Android O (API 26) it copies pixels from the window surface
 * with PixelCopy, which answers asynchronously on the main thread. Older versions render the
 * view's drawing cache synchronously and copy it. Each failure reports a text message instead of
 * throwing.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

public class ScreenshotUtils {

    public interface ScreenshotCallback {
        void onScreenshotSuccess(Bitmap bitmap);
        void onScreenshotFailure(String error);
    }

    public static void takeScreenshot(Activity activity, ScreenshotCallback callback) {
        final Window window = activity.getWindow();
        if (window == null) {
            callback.onScreenshotFailure("Activity window is null.");
            return;
        }
        final View rootView = window.getDecorView().getRootView();

        // A view that has not been laid out yet has zero size, and a zero-size bitmap cannot be
        // created.
        if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {
            callback.onScreenshotFailure("View has no dimensions.");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                final int[] locationOfViewInWindow = new int[2];
                rootView.getLocationInWindow(locationOfViewInWindow);

                // The rect is in window coordinates; a decor view at (0,0) sized 1080x2340 gives
                // Rect(0, 0, 1080, 2340), the whole window.
                final Rect rect = new Rect(locationOfViewInWindow[0], locationOfViewInWindow[1],
                        locationOfViewInWindow[0] + rootView.getWidth(), locationOfViewInWindow[1] + rootView.getHeight());

                // Returns at once; the result listener runs later on the main looper, whatever
                // thread the caller used.
                PixelCopy.request(window, rect, bitmap, copyResult -> {
                    if (copyResult == PixelCopy.SUCCESS) {
                        callback.onScreenshotSuccess(bitmap);
                    } else {
                        callback.onScreenshotFailure("PixelCopy failed with result: " + copyResult);
                    }
                }, new Handler(Looper.getMainLooper()));

            } catch (Exception e) {
                callback.onScreenshotFailure("Failed to create bitmap for PixelCopy: " + e.getMessage());
            }
        } else {
            // Fallback for older Android versions
            try {
                rootView.setDrawingCacheEnabled(true);
                Bitmap drawingCache = rootView.getDrawingCache();
                if (drawingCache != null) {
                    // The copy is needed because disabling the drawing cache on the next line
                    // releases the cached bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(drawingCache);
                    rootView.setDrawingCacheEnabled(false); // Clean up
                    callback.onScreenshotSuccess(bitmap);
                } else {
                    rootView.setDrawingCacheEnabled(false);
                    callback.onScreenshotFailure("DrawingCache is null.");
                }
            } catch (Exception e) {
                if (rootView != null) {
                    rootView.setDrawingCacheEnabled(false);
                }
                callback.onScreenshotFailure("Failed to get screenshot from DrawingCache: " + e.getMessage());
            }
        }
    }
}
