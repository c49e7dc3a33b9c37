/*
 * Request body naming one announcement by its numeric id within a given server.
 */
package com.dalrevex.sdk.http.request;

/**
 * One announcement of a server.
 */
public class GetAnnouncementDetail {
    public String serverId;
    public int noticeId;

    public GetAnnouncementDetail(String serverId, int noticeId) {
        this.serverId = serverId;
        this.noticeId = noticeId;
    }
}
