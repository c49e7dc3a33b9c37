package com.velsavik.sdk.view;

import android.webkit.WebViewClient;

/**
 * The SDK's WebViewClient; page hosts override what they handle.
 */
public class DefaultWebViewClient extends WebViewClient {
}
