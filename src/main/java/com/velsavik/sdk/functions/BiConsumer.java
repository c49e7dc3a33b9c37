/*
 * Two-argument callback whose accept may throw any Throwable, checked ones included.
 */
package com.velsavik.sdk.functions;

public interface BiConsumer<T1, T2> {
   void accept(T1 t1, T2 t2) throws Throwable;
}
