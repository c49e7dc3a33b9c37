package com.velsavik.sdk.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The pay service GoatSDK.purchase stops before a new purchase starts; the purchase itself runs in
 * GoatPayActivity, so it holds nothing of its own.
 */
public class GoatPayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
