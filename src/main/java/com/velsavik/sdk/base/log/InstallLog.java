package com.velsavik.sdk.base.log;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.annotations.SerializedName;
import com.velsavik.sdk.event.LogValue;

/**
 * The install log sent once per install at start-up: the device and user fields of LogValue and
 * the time the app was first installed.
 */
public class InstallLog extends LogValue {
    @SerializedName("install_time")
    public String installTime = "";

    public InstallLog(Context context) {
        super(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installTime = "" + info.firstInstallTime;
        } catch (Exception ignored) {
        }
    }
}
