/*
 * Creates a new WebViewDialog on each openUrl call and keeps the newest in dialog, which is the
 * one activity results are forwarded to. The JS dispatcher is read when each dialog is built, so
 * setJsIDispatcher must be called before openUrl for that page to reach it.
 */
package com.velsavik.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.storage.LanguageStorage;

/**
 * Opens the SDK's web pages (customer service, game pages) in a WebViewDialog; web pages' JS
 * requests go to the WebDispatcher the SDK installed.
 */
public class WebViewDialogManager {
    private static volatile WebViewDialogManager INSTANCE;

    /**
     * The current dialog; it is only reassigned on the UI thread, inside runOnUiThread and the
     * dismiss listener.
     */
    private WebViewDialog dialog;
    private WebDispatcher jsIDispatcher;

    private WebViewDialogManager() {
    }

    public static WebViewDialogManager getInstance() {
        // Double-checked locking on a volatile field: one instance, with the lock taken only while
        // it is still null.
        if (INSTANCE == null) {
            synchronized (WebViewDialogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WebViewDialogManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setJsIDispatcher(WebDispatcher jsIDispatcher) {
        this.jsIDispatcher = jsIDispatcher;
    }

    /** The customer-service page of the server's configuration, in the game's language. */
    public void openCs(final Activity activity) {
        // With no configuration or no customer-service URL, a toast is shown instead of a blank
        // page.
        if (ConfigStorage.getCfg() == null || TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
            Toaster.show(activity, "Url is invalid, Please restart your game");
            return;
        }
        String csUrl = ConfigStorage.getCfg().getCsUrl();
        // Joins with "&" when the URL already has a query and with "?" otherwise, so "…/cs" gets
        // "?language=…&sdkVersion=…" and "…/cs?a=1" gets "&language=…".
        String url = csUrl + (csUrl.contains("?") ? "&" : "?") + "language=" + LanguageStorage.getGameLanguage(activity)
                + "&sdkVersion=" + Device.get(13);
        Log.i("WebView", "CS URL : " + url);
        openUrl(activity, url);
    }

    public void openUrl(final Activity activity, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog that was current before this one; it becomes current again when the
                // new one closes.
                final WebViewDialog previous = dialog;
                dialog = new WebViewDialog(activity, jsIDispatcher);
                dialog.setOnDismissListener(d -> {
                    // Only the dialog that is still current may reassign the field, so closing an
                    // older dialog leaves a newer one in place.
                    if (dialog == d) {
                        // Falls back to the previous dialog only if it is still showing; otherwise
                        // no dialog receives activity results.
                        dialog = previous != null && previous.isShowing() ? previous : null;
                    }
                });
                dialog.openUrl(url);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the current dialog gets the result, and it ignores request codes other than its
        // file chooser's.
        if (dialog != null) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
