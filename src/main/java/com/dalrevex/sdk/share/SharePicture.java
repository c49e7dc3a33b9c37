package com.dalrevex.sdk.share;

/**
 * What a game shares (a picture by default; subclasses share other content).
 */
public class SharePicture {
    public String imageUrl;
}
