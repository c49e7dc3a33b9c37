package com.dalrevex.sdk.functions;

/**
 * A step to run once a screen or a call is done.
 */
public interface Action {
    void run() throws Throwable;
}
