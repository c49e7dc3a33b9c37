/*
 * Holds six image addresses, two sides times three states, read from snake_case JSON keys. Each is
 * null when its key is missing.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Image addresses of each reward side: claimed (has), claimable (can) and locked (no).
 */
public class WelfareIcon {
    /**
     * The claimed image of the left reward; the other five fields follow the same side_state
     * naming.
     */
    @SerializedName("left_has")
    private String leftHas;
    @SerializedName("left_can")
    private String leftCan;
    @SerializedName("left_no")
    private String leftNo;
    @SerializedName("right_has")
    private String rightHas;
    @SerializedName("right_can")
    private String rightCan;
    @SerializedName("right_no")
    private String rightNo;

    public String getLeftHas() {
        return leftHas;
    }

    public String getLeftCan() {
        return leftCan;
    }

    public String getLeftNo() {
        return leftNo;
    }

    public String getRightHas() {
        return rightHas;
    }

    public String getRightCan() {
        return rightCan;
    }

    public String getRightNo() {
        return rightNo;
    }
}
