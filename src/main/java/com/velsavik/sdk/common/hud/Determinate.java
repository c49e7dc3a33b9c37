package com.velsavik.sdk.common.hud;

/**
 * Contract for a progress display driven by a current value against a maximum.
 */
public interface Determinate {
    void setProgress(int value);

    void setMax(int value);
}
