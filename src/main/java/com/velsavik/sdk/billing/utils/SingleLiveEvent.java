/*
 * setValue raises one pending flag, and every observer is wrapped so that it passes a value on
 * only if it can clear that flag. The flag is shared, so when several observers are attached only
 * the first one notified receives each value. Forever observers are kept in a map from the
 * caller's observer to its wrapper, so removeObserver can be called with the caller's own object.
 */
package com.velsavik.sdk.billing.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData that hands each value to its observer once: a value already delivered is not handed
 * again to an observer that registers later (a new screen or service run).
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    private final Map<Observer<? super T>, Observer<T>> foreverObservers = new HashMap<>();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, once(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = once(observer);
        foreverObservers.put(observer, wrapper);
        super.observeForever(wrapper);
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = foreverObservers.remove(observer);
        super.removeObserver(wrapper == null ? observer : wrapper);
    }

    private Observer<T> once(final Observer<? super T> observer) {
        return new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // Example: after setValue, the first wrapper turns true to false and delivers the
                // value; a second wrapper finds false and drops it.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        };
    }

    @Override
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }
}
