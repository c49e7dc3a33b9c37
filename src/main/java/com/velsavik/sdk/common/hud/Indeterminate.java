package com.velsavik.sdk.common.hud;

/**
 * Contract for an indicator whose looping animation speed can be scaled.
 */
public interface Indeterminate {
    void setAnimationSpeed(float repeatingScale);
}
