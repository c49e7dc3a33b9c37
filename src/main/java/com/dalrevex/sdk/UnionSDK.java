package com.dalrevex.sdk;

import com.dalrevex.sdk.base.api.SDKBase;

/**
 * Process-wide Union SDK facade: the game's calls go to SDKBase through this one instance.
 * PstActivity reaches getInstance() and the public a(Activity, UnionPay, Dispatcher) by
 * reflection, so both keep their names.
 */
public class UnionSDK extends SDKBase {

    /**
     * Created lazily by getInstance(); the private constructor keeps it the only instance.
     */
    private static UnionSDK INSTANCE;

    private UnionSDK() {
        super();
    }

    public static UnionSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (UnionSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionSDK();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public String getSdkVersion() {
        return "4.1.0";
    }
}
