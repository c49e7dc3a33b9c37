/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): called when the FAQ screen closes.
 */
package com.efun.sdk.callback;

public interface EfunFaqCallback {
    void onFinish();
}
