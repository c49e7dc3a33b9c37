/*
 * Wraps a Dispatcher so that a loading spinner covers a request. The constructor shows the spinner
 * when showLoading is true and an activity is given. Each outcome callback first dismisses the
 * spinner, then forwards the outcome and the wrapped dispatcher to the DispatcherManager
 * singleton.
 */
package com.dalrevex.sdk.http.callback;

import android.app.Activity;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.views.ViewManager;

/**
 * Shows the loading spinner (unless told not to) until the answer comes, then hands it on.
 */
public class DispatcherWithLoading<T> implements DispatcherCallback<T> {
    private final boolean showLoading;
    private final Dispatcher<T> dispatcher;

    public DispatcherWithLoading(Activity activity, Dispatcher<T> dispatcher) {
        // The two-argument form always asks for the spinner.
        this(activity, true, dispatcher);
    }

    public DispatcherWithLoading(Activity activity, boolean showLoading, Dispatcher<T> dispatcher) {
        this.showLoading = showLoading;
        this.dispatcher = dispatcher;
        // A null activity skips showing the spinner, but done() still calls dismissLoading because
        // it checks only showLoading.
        if (showLoading && activity != null) {
            ViewManager.showLoading(activity);
        }
    }

    private void done() {
        if (showLoading) {
            ViewManager.dismissLoading();
        }
    }

    @Override
    public void onSuccess(String msg, T data) {
        done();
        DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
    }

    @Override
    public void onFailure(int code, String msg) {
        done();
        DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
    }

    @Override
    public void onError(Exception e) {
        done();
        DispatcherManager.getInstance().onError(dispatcher, e);
    }
}
