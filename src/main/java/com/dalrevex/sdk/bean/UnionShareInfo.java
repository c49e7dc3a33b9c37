package com.dalrevex.sdk.bean;

/**
 * A share message the server composed.
 */
public class UnionShareInfo {
    public String title;
    public String content;
    public String url;
}
