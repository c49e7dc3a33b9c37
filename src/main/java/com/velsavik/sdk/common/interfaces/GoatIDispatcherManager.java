package com.velsavik.sdk.common.interfaces;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands results to callbacks on the main thread, by what each callback's type can hear: a
 * GoatIDispatcherSuccess hears results only, a GoatIDispatcherCallback also failures and errors.
 * A null callback is ignored.
 */
public class GoatIDispatcherManager {
    private static final GoatIDispatcherManager INSTANCE = new GoatIDispatcherManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GoatIDispatcherManager() {
    }

    public static GoatIDispatcherManager getInstance() {
        return INSTANCE;
    }

    public <T> void onSuccess(final GoatIDispatcher<T> dispatcher, final String message, final T data) {
        if (dispatcher instanceof GoatIDispatcherSuccess) {
            post(() -> ((GoatIDispatcherSuccess<T>) dispatcher).onSuccess(message, data));
        }
    }

    public void onFailure(final GoatIDispatcher<?> dispatcher, final int code, final String message) {
        if (dispatcher instanceof GoatIDispatcherCallback) {
            post(() -> ((GoatIDispatcherCallback<?>) dispatcher).onFailure(code, message));
        }
    }

    public void onError(final GoatIDispatcher<?> dispatcher, final Exception e) {
        if (dispatcher instanceof GoatIDispatcherCallback) {
            post(() -> ((GoatIDispatcherCallback<?>) dispatcher).onError(e));
        }
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
