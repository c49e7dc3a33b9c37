package com.dalrevex.sdk.http.request;

/**
 * Translates a text from one language (empty: detect) to another.
 */
public class TranslateInfo {
    public String from;
    public String to;
    public String content;

    public TranslateInfo(String from, String to, String content) {
        this.from = from;
        this.to = to;
        this.content = content;
    }
}
