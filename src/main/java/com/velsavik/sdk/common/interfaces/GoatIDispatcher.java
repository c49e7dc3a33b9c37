package com.velsavik.sdk.common.interfaces;

/**
 * Base type of every callback of the SDK: a result of type T is handed to it through
 * GoatIDispatcherManager, which calls the methods its sub-type offers.
 */
public interface GoatIDispatcher<T> extends IDispatcher {
}
