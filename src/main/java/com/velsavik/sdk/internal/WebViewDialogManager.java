/*
 * Opens customer-service, Xk and arbitrary web pages in one shared WebViewDialog, but only when
 * the user has a login token. The singleton is created through a holder class. The dialog is
 * created on first use with whatever activity is passed in, and it is reused until destroy clears
 * it.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.velsavik.sdk.utils.DataTransferUtils;
import com.velsavik.sdk.utils.DeviceUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.velsavik.sdk.view.WebViewDialog;

import java.util.HashMap;

public class WebViewDialogManager {
    /**
     * Bound to the activity that first created it. Later calls with a different activity still
     * reuse it until destroy is called.
     */
    private WebViewDialog dialog;

    public static WebViewDialogManager instance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final WebViewDialogManager instance = new WebViewDialogManager();
    }

    /**
     * Without a token, only a toast is shown and the dialog is not created.
     */
    public void showCustomerService(Activity act) {
        if (TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
            ToastUtils.toast("Please log on first!");
        } else {
            if (dialog == null) {
                dialog = new WebViewDialog(act);
            }
            HashMap<String, String> map = new HashMap<>(8);
            map.put("language", DeviceUtils.getSystemLanguage());
            map.put("sdkVersion", GoatDataHelper.instance().getSdkVersionName(act));
            // The query string is built by DataTransferUtils from the system language and the SDK
            // version name, and appended to the configured service URL.
            String url = GoatDataHelper.instance().getServiceUrl() + "?" + DataTransferUtils.mapToString(map);
            LogUtils.i(url);
            dialog.openUrl(url);
        }
    }

    public void showXkService(Activity act) {
        if (TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
            ToastUtils.toast("Please log on first!");
        } else {
            if (dialog == null) {
                dialog = new WebViewDialog(act);
            }
            String url = GoatDataHelper.instance().getXkUrl() + "?language=" + DeviceUtils.getSystemLanguage();
            LogUtils.i(url);
            dialog.openUrl(url);
        }
    }

    public void showUrl(Activity act, String url) {
        if (TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
            ToastUtils.toast("Please log on first!");
        } else {
            // The URL must match Android's WEB_URL pattern. A non-matching URL only shows a toast.
            if (!Patterns.WEB_URL.matcher(url).matches()) {
                ToastUtils.toast("The url invalid");
            } else {
                if (dialog == null) {
                    LogUtils.d("new WebViewDialog");
                    dialog = new WebViewDialog(act);
                }
                LogUtils.i(url);
                dialog.openUrl(url);
            }
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        if (dialog != null) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the reference, so the next show call creates a new dialog for the activity passed in
     * then.
     */
    public void destroy() {
        dialog = null;
    }

}
