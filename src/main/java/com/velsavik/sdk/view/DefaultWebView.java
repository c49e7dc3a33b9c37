/*
 * A base WebView that tags its user agent, turns on JavaScript and DOM storage with caching off,
 * and exposes a page bridge named "VelsaVik". The bridge's close, jsAskBack and jsAskInfo calls
 * are passed on to the abstract hooks onClose, onAskBack and onAskInfo. The page gets back
 * whatever string onAskInfo returns. Links stay in this view only when they are http(s) and
 * WebViewDialog.sameOrigin accepts them against the current page; any other link is sent out as an
 * ACTION_VIEW intent. All setup runs in the constructor.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * a base web view with sdk user-agent and js-interface.
 */

abstract class DefaultWebView extends WebView {

    protected Context context;
    /**
     * Static, so one cached reflective lookup is shared by every instance of the class.
     */
    static Method jsInterfaceMethod;

    DefaultWebView(Context context) {
        super(context);
        this.context = context;
        initWebView(context);
    }

    public void appendUserAgent(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        // Adds the suffix to whatever string is there now, so calling this twice on one view adds
        // it twice.
        webSettings.setUserAgentString(ua + ";GOAT_SDK/1.0.10");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        appendUserAgent(this);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSavePassword(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setUseWideViewPort(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebViewClient(createWebViewClient());
        setWebChromeClient(createChromeClient());
        removeJavascriptInterface("searchBoxJavaBridge_");
        // Each bridge method first calls the superclass version and then the subclass hook.
        addJsInterface(new DefaultJsObject() {
            @Override
            @JavascriptInterface
            public void close() {
                super.close();
                DefaultWebView.this.onClose();
            }

            @Override
            @JavascriptInterface
            public void jsAskBack(String msg) {
                super.jsAskBack(msg);
                onAskBack(msg);
            }

            @Override
            @JavascriptInterface
            public String jsAskInfo(String js) {
                super.jsAskInfo(js);
                return onAskInfo(js);
            }
        }, "VelsaVik");
    }

    abstract String onAskInfo(String request);

    abstract void onAskBack(String msg);

    abstract void onClose();


    private WebChromeClient createChromeClient() {
        return new DefaultWebChromeClient();
    }


    /**
     * Failures are only printed. If the lookup or call fails, the view still works but has no
     * "VelsaVik" bridge.
     */
    private void addJsInterface(Object jsInterface, String bridgeName) {
        try {
            lookupJsInterfaceMethod();
            jsInterfaceMethod.invoke(this, jsInterface, bridgeName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    // The interface is registered through reflection; the method is looked up once and cached.
    private void lookupJsInterfaceMethod() throws NoSuchMethodException {
        if (jsInterfaceMethod == null) {
            jsInterfaceMethod = WebView.class.getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
        }
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page of another site opens outside this view, away from the page bridge.
                if (isHttpUrl(url) && WebViewDialog.sameOrigin(url, view.getUrl())) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // Null context falls through the flag step above, because null is never an
                    // instance of Activity, and lands here. The link is then consumed without
                    // opening anything.
                    if (context == null) {
                        return true;
                    }
                    // Starts the intent only if some activity can handle it; otherwise the link is
                    // silently dropped.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                }


                // Both branches return true because this view loads any followed link itself or
                // hands it off, never the default loader.
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer platforms call this overload; passing it to the string version keeps one
                // set of rules for both.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        };
    }

    private boolean isHttpUrl(String url) {
        boolean result = false;

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            result = "http".compareToIgnoreCase(scheme) == 0 || "https".compareToIgnoreCase(scheme) == 0;
        }

        return result;
    }
}
