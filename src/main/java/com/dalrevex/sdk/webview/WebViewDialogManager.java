/*
 * Manages the SDK's in-app web dialogs through one shared instance: a customer-service dialog
 * built from the configured base URL plus query parameters, and a page dialog that both plain and
 * PST URL opens write to. Each open moves onto the activity's UI thread, creates a new
 * WebViewDialog, attaches a dismiss listener that clears the matching field, and passes along the
 * consent-mode action. Host code forwards activity results, JS calls and dismiss-all requests to
 * whichever dialogs are still referenced. destroy releases the PST close callback and activity,
 * reporting a close failure to that callback for one specific game id.
 */
package com.dalrevex.sdk.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.storage.ConfigStorage;

import java.util.HashMap;
import java.util.Map;

public class WebViewDialogManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile WebViewDialogManager INSTANCE;

    /**
     * Cleared by its own dismiss listener only while it still points at the dismissed dialog, so
     * closing an older dialog never nulls a newer one.
     */
    private WebViewDialog csDialog;
    private WebViewDialog pageDialog;
    private WebDispatcher jsIDispatcher;
    private Action action;

    /**
     * Set by openPstUrl and consumed by destroy; a second openPstUrl overwrites it without
     * notifying the earlier dispatcher.
     */
    private Dispatcher<JsonObject> closeDispatcher;
    private Activity activity;

    private WebViewDialogManager() {
    }

    public static WebViewDialogManager getInstance() {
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

    public void setConsentModeAction(Action action) {
        this.action = action;
    }

    /**
     * 打开CS
     * @param activity activity
     */
    public void openCs(Activity activity) {
        openCs(activity, false, "");
    }

    /**
     * 打开CS
     * @param activity activity
     */
    public void openCs(Activity activity, String path) {
        openCs(activity, false, path);
    }

    /**
     * 打开CS
     * @param activity          activity
     * @param isFromUserCenter  是否是从用户中心跳转过来的
     */
    public void openCs(Activity activity, boolean isFromUserCenter, String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConfigStorage.getCfg() == null) {
                    Toaster.show(activity, "Url is invalid, Please restart your game");
                    return;
                }

                // Receives whatever jsIDispatcher holds when this runs, which is null unless
                // setJsIDispatcher was called first.
                csDialog = new WebViewDialog(activity, jsIDispatcher);
                csDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (csDialog == dialog) {
                            csDialog = null;
                        }
                        // destroy also runs when CS closes, so dismissing CS releases any pending
                        // PST close callback as well.
                        destroy();
                    }
                });
                csDialog.setConsentModeAction(action);
                HashMap<String, String> params = new HashMap<>(8);
                params.put("language", Device.get(7));
                params.put("sdkVersion", Device.get(13));
                params.put("target", "gb");
                if (isFromUserCenter) {
                    params.put("from", "2");
                }
                params.put("euType", String.valueOf(CommonStorage.inEu));
                // path is appended directly between the base URL and "?", so callers supply any
                // separator it needs; the overloads without a path pass "", giving the base URL
                // followed by "?" and the parameters.
                String url = ConfigStorage.getCfg().getCsUrl() + path + "?" + mapToString(params);
                Log.i("WebView", "CS URL : " + url);
                csDialog.openUrl(url);

            }
        });
    }

    public void openUrl(Activity activity, String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty url is dropped silently and no dialog is created.
                if (TextUtils.isEmpty(url))
                    return;
                // Shares pageDialog with openPstUrl, so the latest page replaces the reference to the
                // previous one.
                pageDialog = new WebViewDialog(activity, null);
                // Unlike the CS and PST listeners, this one never calls destroy, so closing a
                // plain page leaves a pending PST callback in place.
                pageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (pageDialog == dialog) {
                            pageDialog = null;
                        }
                    }
                });
                pageDialog.setConsentModeAction(action);
                pageDialog.openUrl(url);
            }
        });
    }

    /**
     * 打开PST
     * @param activity
     * @param url
     */
    public void openPstUrl(Activity activity, String url, final Dispatcher<JsonObject> dispatcher) {

        // Stored before the UI-thread hop and before url is checked, so a rejected url still
        // leaves the dispatcher and activity held until a later destroy.
        closeDispatcher = dispatcher;

        this.activity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(url)) {
                    Logger.print("WebViewDialogManager run url:", TextUtils.isEmpty(url));
                    return;
                }

                // matches() requires the entire string to be a web URL, not just contain one.
                if (!Patterns.WEB_URL.matcher(url).matches()) {
                    Logger.print("WebViewDialogManager run WEB_URL:", Patterns.WEB_URL.matcher(url).matches());
                    return;
                }

                pageDialog = new WebViewDialog(activity, null);
                pageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (pageDialog == dialog) {
                            pageDialog = null;
                        }

                        destroy();
                    }
                });
                pageDialog.setConsentModeAction(action);
                pageDialog.openUrl(url);
            }
        });
    }

    /**
     * Forwards the result to both live dialogs; each decides whether the request code is its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (csDialog != null) {
            csDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (pageDialog != null) {
            pageDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {

        // 仅对游戏 10001 回调关闭事件
        if (closeDispatcher != null && activity != null) {

            String GameId = MetaData.getInstance(activity).getGameId();

            // The empty check runs first, so a missing game id skips the callback.
            if (!TextUtils.isEmpty(GameId) && GameId.equals("10001"))
                DispatcherManager.getInstance().onFailure(closeDispatcher, 123456789, "closed");
        }
        // Cleared unconditionally, so the close callback fires at most once per openPstUrl and
        // never after a later destroy.
        closeDispatcher = null;
        activity = null;
    }

    private String mapToString(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        // Every entry is prefixed with "&", and substring(1) removes the first one; for example
        // {a=1, b=2} builds "&a=1&b=2" and returns "a=1&b=2". Entry order follows HashMap
        // iteration, not insertion order.
        return sb.substring(1);
    }

    /**
     * Dismissing fires each dialog's listener, which nulls the field and, for CS or PST dialogs,
     * calls destroy.
     */
    public void dismissAll() {
        Logger.print("WebViewDialogManager", "dismissAll");

        if (csDialog != null) {
            Logger.print("WebViewDialogManager", "csDialog");
            csDialog.dismiss();
        }
        if (pageDialog != null) {
            Logger.print("WebViewDialogManager", "pageDialog");
            pageDialog.dismiss();
        }
    }

    /**
     * Forwards to each dialog that is still referenced; with none open this does nothing.
     */
    public void callJS() {
        if (csDialog != null) {
            Logger.print("WebViewDialogManager callJs", "csDialog");
            csDialog.callJS();
        }
        if (pageDialog != null) {
            Logger.print("WebViewDialogManager callJs", "pageDialog");
            pageDialog.callJS();
        }
    }
}
