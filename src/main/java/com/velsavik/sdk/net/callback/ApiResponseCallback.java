package com.velsavik.sdk.net.callback;

import com.velsavik.sdk.http.callback.InnerCallback;

/**
 * InnerCallback under the name the store code uses.
 */
public interface ApiResponseCallback extends InnerCallback {
}
