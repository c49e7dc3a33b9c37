/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): its bridge to Adjust. A revenue event goes to
 * Adjust (here the Adjust stand-in) under the event's name, with the amount and currency.
 */
package com.efun.ads.adjust;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class EfunAdjustProxy {
    private static final EfunAdjustProxy INSTANCE = new EfunAdjustProxy();

    public static EfunAdjustProxy getInstance() {
        return INSTANCE;
    }

    public void adjustRevenueTracking(Context context, String eventName, String amount, String currency) {
        AdjustEvent event = new AdjustEvent(eventName);
        event.setRevenue(Double.parseDouble(amount), currency);
        Adjust.trackEvent(event);
    }
}
