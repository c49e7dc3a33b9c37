package com.velsavik.sdk.share;

import android.graphics.Bitmap;

/**
 * What a game shares: a link (shareLinkUrl) or, without one, a picture (bitmap).
 */
public class SharePicture {
    public String shareLinkUrl;
    public Bitmap bitmap;
}
