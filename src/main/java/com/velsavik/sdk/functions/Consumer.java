/*
 * One-argument callback whose accept may throw any Throwable, checked ones included.
 */
package com.velsavik.sdk.functions;

public interface Consumer<T> {

    void accept(T data) throws Throwable;
}
