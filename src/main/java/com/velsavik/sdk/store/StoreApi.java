package com.velsavik.sdk.store;

import android.app.Activity;

import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;

import java.util.List;
import java.util.Map;

/**
 * The store calls of the SDK facade: product details by product id.
 */
public interface StoreApi {
    void getProductIdDetails(Activity activity, List<String> goodsList, GoatIDispatcher<Map<String, GoatSku>> callback);
}
