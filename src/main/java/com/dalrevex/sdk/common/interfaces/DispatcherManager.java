/*
 * Delivers operation results to callbacks on the Android main thread, choosing what to call by the
 * callback's runtime type. onSuccess reaches both DispatcherCallback and DispatcherSuccess, while
 * onFailure and onError are logged and then reach only DispatcherCallback. Any other kind of
 * callback, or null, receives nothing. The single shared instance also stores the game's
 * UnionListener for other code to read.
 */
package com.dalrevex.sdk.common.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.Logger;

/**
 * Hands a result to a callback on the main thread, by the kind of callback it is: a
 * DispatcherSuccess hears success only. A null callback is skipped. Also holds the game's
 * UnionListener.
 */
public class DispatcherManager {
    private static final DispatcherManager INSTANCE = new DispatcherManager();
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UnionListener unionListener;

    private DispatcherManager() {
    }

    public static DispatcherManager getInstance() {
        return INSTANCE;
    }

    public void setUnionListener(UnionListener unionListener) {
        this.unionListener = unionListener;
    }

    public UnionListener getDefalutUnionListener() {
        return unionListener;
    }

    public <T> void onSuccess(final Dispatcher<T> dispatcher, final String msg, final T data) {
        // DispatcherCallback is tested first; an object of neither type, including null, gets no
        // call.
        if (dispatcher instanceof DispatcherCallback) {
            post(() -> ((DispatcherCallback<T>) dispatcher).onSuccess(msg, data));
        } else if (dispatcher instanceof DispatcherSuccess) {
            post(() -> ((DispatcherSuccess<T>) dispatcher).onSuccess(msg, data));
        }
    }

    /**
     * The failure is logged even when the dispatcher is only a DispatcherSuccess, which has no
     * failure method to call.
     */
    public void onFailure(final Dispatcher<?> dispatcher, final int code, final String msg) {
        Logger.print("DispatcherManager - onFailure", code, msg);
        if (dispatcher instanceof DispatcherCallback) {
            post(() -> ((DispatcherCallback<?>) dispatcher).onFailure(code, msg));
        }
    }

    public void onError(final Dispatcher<?> dispatcher, final Exception e) {
        Logger.print("DispatcherManager - onError", e);
        if (dispatcher instanceof DispatcherCallback) {
            post(() -> ((DispatcherCallback<?>) dispatcher).onError(e));
        }
    }

    private void post(Runnable runnable) {
        // On the main thread the callback runs at once, before onSuccess returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
