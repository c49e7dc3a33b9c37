package com.velsavik.sdk.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The SDK's WebChromeClient; openFileChooser is the file picker of WebViews before Android 5
 * (onShowFileChooser after), which a page host overrides.
 */
public class DefaultWebChromeClient extends WebChromeClient {
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }
}
