/*
 * Holds one gift or points item read by Gson. SerializedName maps keys such as gift_id,
 * real_gift_quota and cur onto the camelCase fields, and Serializable lets the object pass through
 * Java serialization.
 */
package com.dalrevex.sdk.pst.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PstUiEntity implements Serializable {
    public String name;
    public String icon;
    @SerializedName("gift_desc")
    public String giftDesc;
    @SerializedName("gift_id")
    public String giftId;
    /**
     * The numeric quota; PstPointsAdapter prints this value rather than shownGiftQuota.
     */
    @SerializedName("real_gift_quota")
    public double realGiftQuota;
    public int status;
    @SerializedName("shown_gift_quota")
    public String shownGiftQuota;
    @SerializedName("cur")
    public String currency;

    @Override
    public String toString() {
        // Builds JSON-like text by concatenation: a null string field appears as the quoted text
        // "null", and the two numbers are unquoted, so realGiftQuota 5 prints as 5.0.
        return "{\"currency\":\"" + currency + "\", \"icon\":\"" + icon + "\", \"name\":\"" + name + "\", \"giftDesc\":\"" + giftDesc + "\", \"giftId\":\"" + giftId + "\", \"realGiftQuota\":" + realGiftQuota + ", \"status\":" + status + ", \"shownGiftQuota\":\"" + shownGiftQuota + "\"}";
    }
}
