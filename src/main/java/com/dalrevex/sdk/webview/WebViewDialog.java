/*
 * Hosts a WebView in a full-screen dialog with JavaScript and DOM storage on, and exposes a bridge
 * object named "union" whose calls are posted to the main thread. openUrl loads a page and shows
 * the dialog; callJS runs a page function; back steps through the page history before closing. A
 * file pick from the page starts an activity on the host activity, whose result must be passed to
 * this dialog's onActivityResult to finish the pick.
 */
package com.dalrevex.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.functions.Action;

/**
 * A full-screen web page of the SDK (customer service, user centre, terms, payment pages). The
 * page reaches the SDK through the JavaScript object "union": close(), askConsume(result) and
 * openConsentMode(); it can pick files to upload.
 */
public class WebViewDialog extends Dialog {

    /**
     * Request code of the file picker; onActivityResult ignores results with any other code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 5174;

    private final Activity activity;
    private final WebDispatcher dispatcher;
    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Run when the page calls openConsentMode; while it is null, that call does nothing.
     */
    private Action consentModeAction;
    /**
     * The page's pending file pick. It gets one answer and is then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewDialog(Activity activity, WebDispatcher dispatcher) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.dispatcher = dispatcher;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // An older pick still waiting for an answer is cancelled with null before the new
                // one is stored.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    // If no app can pick files, the callback is dropped and false tells the
                    // WebView the chooser did not open.
                    WebViewDialog.this.activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_RESULT_CODE);
                    return true;
                } catch (Exception e) {
                    filePathCallback = null;
                    return false;
                }
            }
        });
        webView.addJavascriptInterface(new Bridge(), "union");
        setContentView(webView);
        setCancelable(true);
    }

    public void setConsentModeAction(Action action) {
        this.consentModeAction = action;
    }

    public void openUrl(String url) {
        Logger.print("WebViewDialog openUrl", url);
        webView.loadUrl(url);
        show();
    }

    /**
     * Tells the page to refresh what it shows (its callJS function).
     */
    public void callJS() {
        // Posted to the main thread because the WebView must be used from it; the script's result
        // is ignored.
        handler.post(() -> webView.evaluateJavascript("javascript:callJS()", null));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && filePathCallback != null) {
            // parseResult gives null for a cancelled pick, which tells the page no file was
            // chosen.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the dialog only once the page has no history left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    /**
     * The page's calls come on a background thread: each is posted to the main thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void close() {
            handler.post(WebViewDialog.this::dismiss);
        }

        @JavascriptInterface
        public void askConsume(String result) {
            // Without a dispatcher, the page's report is dropped.
            if (dispatcher != null) {
                handler.post(() -> dispatcher.jsAskConsume(result));
            }
        }

        @JavascriptInterface
        public void openConsentMode() {
            handler.post(() -> {
                if (consentModeAction == null) {
                    return;
                }
                // An exception from the action is logged, so it does not crash the main thread.
                try {
                    consentModeAction.run();
                } catch (Throwable e) {
                    Logger.print("WebViewDialog openConsentMode", e);
                }
            });
        }
    }
}
