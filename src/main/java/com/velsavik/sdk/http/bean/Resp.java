package com.velsavik.sdk.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer envelope: errCode 0 is success, anything else a refusal with its message.
 */
public class Resp<T> {
    @SerializedName("errCode")
    private int errCode;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public boolean isSuccess() {
        return errCode == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
