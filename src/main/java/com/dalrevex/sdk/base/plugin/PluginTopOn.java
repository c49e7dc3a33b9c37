/*
 * Supplies the class whose presence turns TopOn on and the network name used in PluginAd's failure
 * messages.
 */
package com.dalrevex.sdk.base.plugin;

/**
 * TopOn ads.
 */
public class PluginTopOn extends PluginAd {
    private static final PluginTopOn INSTANCE = new PluginTopOn();

    private PluginTopOn() {
    }

    public static PluginTopOn getInstance() {
        return INSTANCE;
    }

    @Override
    String sdkClass() {
        return "com.anythink.core.api.ATSDK";
    }

    @Override
    String networkName() {
        return "TopOn";
    }
}
