package com.dalrevex.sdk.base.plugin;

import android.app.Activity;

import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.utils.Clazz;

import java.util.List;

/**
 * The ad calls SDKBase makes on each ad network's plugin. A network is on when its SDK is in the
 * app; this build carries none, so loading and showing an ad fail with the network's name.
 */
abstract class PluginAd {

    /** A class of the network's SDK. */
    abstract String sdkClass();

    abstract String networkName();

    public boolean enable(Activity activity) {
        return Clazz.isDependency(sdkClass());
    }

    private String notInApp() {
        return networkName() + " SDK is not in the app";
    }

    public void setPreLoadAdList(Activity activity, List<String> adIdentifyList, UnionRole unionRole) {
    }

    public void setMaxPreLoadAdNumber(Activity activity, int maxNumber) {
    }

    public void setAutoLoadAd(Activity activity, boolean autoLoad) {
    }

    public void loadAd(Activity activity, String identify, UnionRole unionRole, AdLoadListener listener) {
        listener.onAdLoadStart();
        listener.onAdLoadFail(notInApp());
    }

    public void showAd(Activity activity, String identify, UnionRole unionRole, AdListener listener) {
        listener.onAdPlayFailed(notInApp());
    }

    public void loadAdToShow(Activity activity, String identify, UnionRole unionRole, AdListener listener) {
        listener.onAdPlayFailed(notInApp());
    }

    public boolean isAdReady(Activity activity, String identify) {
        return false;
    }
}
