package com.dalrevex.sdk.http.bean;

/**
 * The server's answer envelope: code 0 is success, any other code a refusal with its message.
 */
public class Resp<T> {
    public int code;
    public String msg;
    public T data;

    public Resp(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
