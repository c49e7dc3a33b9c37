/*
 * Keeps a process-wide whitelist of advertising ids and tells whether the current device's id is
 * on it.
 */
package com.velsavik.sdk.base.testing;

import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Device;

import java.util.ArrayList;
import java.util.List;

public class GoatTesting {
    private static volatile GoatTesting INSTANCE;
    private final ArrayList<String> whitelist = new ArrayList<>();

    private GoatTesting() {
    }

    public static GoatTesting getInstance() {
        if (INSTANCE == null) {
            synchronized (GoatTesting.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatTesting();
                }
            }
        }
        return INSTANCE;
    }

    public void addWhite(List<String> value) {
        // Appends without removing duplicates; a null list throws NullPointerException.
        whitelist.addAll(value);
    }

    public boolean isWhite() {
        // advertising id of this device
        String adId = Device.get(3);
        // A device with no readable id always counts as not whitelisted.
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        return whitelist.contains(adId);
    }

}
