package com.dalrevex.sdk.bean;

/**
 * An activities popup to show.
 */
public class UnionPopupContent {
    public String id;
    public int popupType;
    public String title;
    public String content;
    public String image;
    public String url;
}
