package com.dalrevex.sdk.common.interfaces;

/**
 * Hears how an ad loads.
 */
public interface AdLoadListener {
    void onAdLoadStart();

    void onAdLoadSuccess(String msg);

    void onAdLoadFail(String msg);
}
