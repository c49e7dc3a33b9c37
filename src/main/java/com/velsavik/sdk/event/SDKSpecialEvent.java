/*
 * Gson-serialized special tracking event: a name, the value that is logged as the event, and how
 * many times to log it.
 */
package com.velsavik.sdk.event;

import com.google.gson.annotations.SerializedName;

public class SDKSpecialEvent {
    @SerializedName("event_name")
    public String eventName;
    @SerializedName("event_value")
    public String eventValue;
    //单次数据执行上报的次数
    @SerializedName("execute_times")
    public int executeTimes;

    @Override
    public String toString() {
        return "SDKSpecialEvent{" +
                "eventName='" + eventName + '\'' +
                ", eventValue='" + eventValue + '\'' +
                ", executeTimes='" + executeTimes + '\'' +
                '}';
    }
}
