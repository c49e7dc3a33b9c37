package com.velsavik.sdk.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message shown in the SDK's grouped notification: its title, text, data and the page a
 * click opens (the data's "url").
 */
public class NotificationMessage {
    private String title;
    private String content;
    private Map<String, String> data = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getClickOpenUrl() {
        return data.get("url");
    }
}
