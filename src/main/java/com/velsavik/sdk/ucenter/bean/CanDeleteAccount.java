package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Deletion terms: the days the user may still regret, and the deletion time in epoch seconds.
 */
public class CanDeleteAccount {
    @SerializedName("regret_time")
    private int regretTime;
    @SerializedName("delete_time")
    private int deleteTime;

    public int getRegretTime() {
        return regretTime;
    }

    public int getDeleteTime() {
        return deleteTime;
    }
}
