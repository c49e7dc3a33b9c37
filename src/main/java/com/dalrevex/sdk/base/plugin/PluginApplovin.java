package com.dalrevex.sdk.base.plugin;

import android.app.Activity;

/**
 * AppLovin ads.
 */
public class PluginApplovin extends PluginAd {
    private static final PluginApplovin INSTANCE = new PluginApplovin();

    private PluginApplovin() {
    }

    public static PluginApplovin getInstance() {
        return INSTANCE;
    }

    /**
     * Links the network's ad revenue to a union user and role ("userId-roleId"); only with the
     * AppLovin SDK in the app, which this build does not carry, so there is nothing to link.
     */
    public void relationThirdId(Activity activity, String thirdId, String userIdentifier) {
    }

    @Override
    String sdkClass() {
        return "com.applovin.sdk.AppLovinSdk";
    }

    @Override
    String networkName() {
        return "AppLovin";
    }
}
