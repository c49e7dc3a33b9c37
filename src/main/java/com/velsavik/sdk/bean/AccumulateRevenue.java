/*
 * Holds a running revenue total as a long, plus a list of strings recording what has already been
 * uploaded. The list starts empty, never null.
 */
package com.velsavik.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class AccumulateRevenue {
    public long accumulateAmount;
    public List<String> isUploadedList = new ArrayList<>();

    @Override
    public String toString() {
        return "AccumulateRevenue{" +
                "accumulateAmount=" + accumulateAmount +
                ", isUploadedList=" + isUploadedList +
                '}';
    }
}
