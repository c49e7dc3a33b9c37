/*
 * Shows one web page in a full-screen dialog. The constructor wires the WebView, its chooser hook
 * and the JS bridge before any page loads; openUrl then loads and shows. A file chooser request is
 * parked in fileCallback until the hosting activity forwards its onActivityResult here.
 */
package com.velsavik.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavik.sdk.http.utils.HeaderFactory;

/**
 * A full-screen dialog showing one web page; the page reaches the SDK through the JS object
 * "android" (close, jsAskConsume). Requests carry the SDK's headers (user token, device, game).
 * A page's file input opens the system's chooser; its result comes back through onActivityResult.
 */
public class WebViewDialog extends Dialog {
    private final Activity activity;
    /**
     * The request code that activity results are matched against; other codes are ignored here.
     */
    private static final int FILE_CHOOSER = 10031;
    private final WebView webView;
    private ValueCallback<Uri[]> fileCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewDialog(Activity activity, final WebDispatcher dispatcher) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Kept so the later result can be delivered; the page's file input waits on this
                // callback until it gets a value.
                fileCallback = callback;
                try {
                    // Started from the activity rather than the dialog, so the result reaches the
                    // activity, which must pass it to onActivityResult below.
                    WebViewDialog.this.activity.startActivityForResult(params.createIntent(), FILE_CHOOSER);
                    return true;
                } catch (Exception e) {
                    // Returning false tells WebView that no chooser opened, so the saved callback
                    // is dropped.
                    fileCallback = null;
                    return false;
                }
            }
        });
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void close() {
                // JavaScript interface methods run on a WebView background thread, so dismiss is
                // posted to the UI thread.
                WebViewDialog.this.activity.runOnUiThread(WebViewDialog.this::dismiss);
            }

            @JavascriptInterface
            public void jsAskConsume(String result) {
                // Also runs on that background thread; the dispatcher gets the page's raw string,
                // and with no dispatcher the call is dropped.
                if (dispatcher != null) {
                    dispatcher.jsAskConsume(result);
                }
            }
        }, "android");
        setContentView(webView);
    }

    public void openUrl(String url) {
        // The headers go only with this first request; pages the user follows inside the WebView
        // load without them.
        webView.loadUrl(url, HeaderFactory.create(activity));
        show();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the dialog only when there is nothing left
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER && fileCallback != null) {
            // parseResult gives null when the user cancels, and passing that on still answers the
            // page's pending input.
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so a repeated result is not delivered twice.
            fileCallback = null;
        }
    }
}
