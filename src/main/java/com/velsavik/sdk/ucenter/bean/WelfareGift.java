/*
 * Holds one level's two reward statuses as Gson reads them from JSON.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The two rewards of one level; a status of 0 means not claimed yet.
 */
public class WelfareGift {
    private int level;
    /**
     * Read from left_status; the paired right_status field works the same way.
     */
    @SerializedName("left_status")
    private int leftStatus;
    @SerializedName("right_status")
    private int rightStatus;

    public int getLevel() {
        return level;
    }

    public int getLeftStatus() {
        return leftStatus;
    }

    /**
     * Because of the setters, a status can be changed on the object itself without reading it
     * again.
     */
    public void setLeftStatus(int leftStatus) {
        this.leftStatus = leftStatus;
    }

    public int getRightStatus() {
        return rightStatus;
    }

    public void setRightStatus(int rightStatus) {
        this.rightStatus = rightStatus;
    }
}
