package com.dalrevex.sdk.bean;

/**
 * A translated text.
 */
public class UnionTranslate {
    public String text;
    public String language;
}
