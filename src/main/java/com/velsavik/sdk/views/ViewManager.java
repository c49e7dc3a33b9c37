/*
 * Keeps at most one loading dialog, held in a static field that only main-thread code touches.
 * Every public call posts its work to the main looper, so calls from any thread run in order
 * there. showLoading builds the dialog in code, a spinner above a white caption on a transparent
 * window, and dismissLoading takes it down.
 */
package com.velsavik.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsavik.sdk.common.utils.LifecycleCallback;

/**
 * The loading spinner the billing screens show while they wait for the store or the server (one at
 * a time, on the given activity or else the current one).
 */
public class ViewManager {
    /**
     * Bound to the main looper, so dialogs are built and dismissed on the UI thread whichever
     * thread calls in.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Dialog loading;

    public static void showLoading() {
        // The current activity can be null, in which case the posted work shows nothing.
        showLoading(LifecycleCallback.CREATE.getCurrentActivity(), null);
    }

    public static void showLoading(String msg) {
        showLoading(LifecycleCallback.CREATE.getCurrentActivity(), msg);
    }

    public static void showLoading(Activity activity) {
        showLoading(activity, null);
    }

    public static void showLoading(final Activity activity, final String msg) {
        HANDLER.post(() -> {
            // Checked when the post runs, not when it was queued, because the activity may finish
            // in between.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A dialog already showing on the same activity is reused and only its caption
            // changes, so repeated calls don't stack spinners.
            if (loading != null && loading.isShowing() && loading.getOwnerActivity() == activity) {
                ((TextView) loading.findViewById(android.R.id.text1)).setText(msg);
                return;
            }
            // A dialog left on another activity is closed first, which keeps the one-dialog rule.
            dismiss();
            try {
                LinearLayout box = new LinearLayout(activity);
                box.setGravity(Gravity.CENTER);
                box.setOrientation(LinearLayout.VERTICAL);
                box.addView(new ProgressBar(activity));
                TextView text = new TextView(activity);
                text.setId(android.R.id.text1);
                text.setTextColor(Color.WHITE);
                text.setText(msg);
                box.addView(text);
                Dialog dialog = new Dialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.setContentView(box);
                // Back cannot close it; only dismissLoading does.
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                loading = dialog;
            } catch (Exception e) {
                // If building or showing fails, nothing is recorded, so the next call starts
                // fresh.
                loading = null;
            }
        });
    }

    public static void dismissLoading() {
        // Posted rather than run directly, so it queues behind any pending showLoading and runs on
        // the main thread.
        HANDLER.post(ViewManager::dismiss);
    }

    private static void dismiss() {
        if (loading != null) {
            try {
                loading.dismiss();
            } catch (Exception ignored) {
            }
            // Cleared even when dismiss throws, so a dead window is never reused.
            loading = null;
        }
    }
}
