package com.dalrevex.sdk.bean;

/**
 * Whether and when the account may be deleted: days to regret and days until deletion.
 */
public class CanDeleteAccount {
    public int regretTime;
    public int deleteTime;

    public int getRegretTime() {
        return regretTime;
    }

    public int getDeleteTime() {
        return deleteTime;
    }
}
