package com.dalrevex.sdk.storage;

import androidx.browser.customtabs.CustomTabsSession;

/**
 * Flags the SDK learns at run time: whether a purchase needs an age choice, whether the player is in the EU,
 * and the Custom Tabs session of the payment pages.
 */
public class CommonStorage {
    public static boolean isNeedAge;
    public static int inEu;
    public static CustomTabsSession customTabsSession;
}
