package com.dalrevex.sdk.common.interfaces;

/**
 * Hears how a shown ad plays.
 */
public interface AdListener {
    void onAdPlayStart();

    void onAdPlayEnd();

    void onAdPlayClose();

    void onAdPlayClicked();

    void onAdPlayFailed(String msg);

    void onAdPlayReward(String msg);
}
