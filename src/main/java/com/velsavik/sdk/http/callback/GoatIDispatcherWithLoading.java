/*
 * Wraps a GoatIDispatcher for one call. The constructor shows a dialog the user cannot cancel when
 * the activity is still alive. Each of the three results first dismisses it, then passes the
 * answer to GoatIDispatcherManager along with the wrapped dispatcher.
 */
package com.velsavik.sdk.http.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;

/**
 * Shows a loading dialog over the activity from the call until its answer, then hands the answer on
 * to the wrapped callback.
 */
public class GoatIDispatcherWithLoading<T> implements GoatIDispatcherCallback<T> {
    private final GoatIDispatcher<T> dispatcher;
    private ProgressDialog loading;

    public GoatIDispatcherWithLoading(Activity activity, GoatIDispatcher<T> dispatcher) {
        this.dispatcher = dispatcher;
        // With a null or finishing activity no dialog is made, but results are still forwarded.
        if (activity != null && !activity.isFinishing()) {
            loading = new ProgressDialog(activity);
            loading.setCancelable(false);
            loading.setMessage("Loading...");
            loading.show();
        }
    }

    private void dismiss() {
        if (loading != null && loading.isShowing()) {
            // Dismissing can throw once the activity's window is gone; the exception is swallowed
            // so the answer still goes through.
            try {
                loading.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity went away while the call ran
            }
        }
        // Cleared so a second result does not try to dismiss again.
        loading = null;
    }

    @Override
    public void onSuccess(String message, T data) {
        // The dialog is dismissed before forwarding, so it is gone before the caller acts on the
        // answer.
        dismiss();
        GoatIDispatcherManager.getInstance().onSuccess(dispatcher, message, data);
    }

    @Override
    public void onFailure(int code, String message) {
        dismiss();
        GoatIDispatcherManager.getInstance().onFailure(dispatcher, code, message);
    }

    @Override
    public void onError(Exception e) {
        dismiss();
        GoatIDispatcherManager.getInstance().onError(dispatcher, e);
    }
}
