package com.dalrevex.sdk.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * The loading spinner shown while the SDK waits for its server (one at a time).
 */
public class ViewManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Dialog loading;

    public static void showLoading(final Context context) {
        HANDLER.post(() -> {
            if (loading != null && loading.isShowing()) {
                return;
            }
            try {
                Dialog dialog = new Dialog(context);
                dialog.setContentView(new ProgressBar(context));
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                loading = dialog;
            } catch (Exception e) {
                loading = null;
            }
        });
    }

    public static void dismissLoading() {
        HANDLER.post(() -> {
            if (loading != null) {
                try {
                    loading.dismiss();
                } catch (Exception ignored) {
                }
                loading = null;
            }
        });
    }
}
