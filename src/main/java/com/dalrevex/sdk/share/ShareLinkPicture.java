package com.dalrevex.sdk.share;

/**
 * A link to share.
 */
public class ShareLinkPicture extends SharePicture {
    public String shareLinkUrl;
}
