/*
 * Three-argument callback whose accept may throw any Throwable, checked ones included.
 */
package com.velsavik.sdk.functions;

public interface Consumer3<T1, T2, T3> {
   void accept(T1 t1, T2 t2, T3 t3) throws Throwable;
}
