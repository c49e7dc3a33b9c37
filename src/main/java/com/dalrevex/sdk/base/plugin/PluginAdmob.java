/*
 * Supplies the class whose presence turns AdMob on and the network name used in PluginAd's load
 * and show failure messages.
 */
package com.dalrevex.sdk.base.plugin;

/**
 * AdMob ads.
 */
public class PluginAdmob extends PluginAd {
    private static final PluginAdmob INSTANCE = new PluginAdmob();

    private PluginAdmob() {
    }

    public static PluginAdmob getInstance() {
        return INSTANCE;
    }

    @Override
    String sdkClass() {
        return "com.google.android.gms.ads.MobileAds";
    }

    @Override
    String networkName() {
        return "AdMob";
    }
}
