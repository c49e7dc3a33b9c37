package com.dalrevex.sdk.bean;

/**
 * Whether a re-checked binding belongs to the signed-in user.
 */
public class BindStatus {
    public boolean isCurrentUser;
}
