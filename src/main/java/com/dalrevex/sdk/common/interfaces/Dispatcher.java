package com.dalrevex.sdk.common.interfaces;

/**
 * Base type of every result callback; DispatcherManager calls the methods of the kind it is.
 */
public interface Dispatcher<T> {
}
