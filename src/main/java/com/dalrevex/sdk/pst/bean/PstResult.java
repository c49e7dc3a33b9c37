/*
 * Serializable Gson model holding a psts string, a PstUi and the channel list, which is bound from
 * the JSON key "result"; toString prints all three fields.
 */
package com.dalrevex.sdk.pst.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PstResult implements Serializable {
    public String psts;

    public PstUi ui;
    @SerializedName("result")
    public List<PstChannel> pstChannelList;

    @Override
    public String toString() {
        return "PstResult{" +
                "psts='" + psts + '\'' +
                ", ui=" + ui +
                ", pstChannelList=" + pstChannelList +
                '}';
    }
}
