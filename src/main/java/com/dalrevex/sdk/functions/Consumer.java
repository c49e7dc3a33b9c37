package com.dalrevex.sdk.functions;

/**
 * Takes one value; the same contract as the Goat SDK's.
 */
public interface Consumer<T> extends com.velsavik.sdk.functions.Consumer<T> {
}
