/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): its customer service screen, which is not rebuilt.
 * The parameters the screen would open with are kept, and logged.
 */
package com.efun.os.global.cs.entrance;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EfunGlobalCsManager {
    static Map<String, String> lastParams;

    public static synchronized void startCustomerServiceSystem(Activity activity, Map<String, String> params) {
        lastParams = new HashMap<>(params);
        Log.i("EfunGlobalCsManager", "customer service: " + lastParams);
    }
}
