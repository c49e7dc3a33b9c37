package com.dalrevex.sdk.screenshot.content;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.dalrevex.sdk.screenshot.ScreenShotMonitor;

/**
 * Watches one image collection of the media store and hands each change to the screenshot monitor.
 */
public class ScreenShotMediaContentObserver extends ContentObserver {

    private final Uri contentUri;

    public ScreenShotMediaContentObserver(Uri contentUri, Handler handler) {
        super(handler);
        this.contentUri = contentUri;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ScreenShotMonitor.getInstance().handleMediaContentChange(contentUri);
    }
}
