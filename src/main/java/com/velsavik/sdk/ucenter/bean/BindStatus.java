package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a binding-status check: whether the proof is bound to an account, and
 * whether that account is the signed-in one.
 */
public class BindStatus {
    @SerializedName("bind")
    public boolean isBind;
    @SerializedName("current_user")
    public boolean isCurrentUser;
}
