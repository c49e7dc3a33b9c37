package com.velsavik.sdk.net.callback;

import com.velsavik.sdk.http.callback.OrderCallback;

/**
 * OrderCallback under the name the store code uses.
 */
public class BaseResponseCallback extends OrderCallback {
}
