package com.dalrevex.sdk.functions;

/**
 * Takes two values, such as a clicked view and its item; the same contract as the Goat SDK's.
 */
public interface BiConsumer<T1, T2> extends com.velsavik.sdk.functions.BiConsumer<T1, T2> {
}
