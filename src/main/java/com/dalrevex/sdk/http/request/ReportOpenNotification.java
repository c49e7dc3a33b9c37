package com.dalrevex.sdk.http.request;

/**
 * Reports that the player opened the app from a push message.
 */
public class ReportOpenNotification {
    public String token;
    public String messageId;
    public String date;
}
