/*
 * Takes a snapshot of the install when it is built: ids and versions from Device, model, brand and
 * OS release from Build, and the first-open date and open count from the file cache. All fields
 * are public and set once in the constructor, so readers use them directly without getters.
 */
package com.dalrevex.sdk.base.log;

import android.content.Context;
import android.os.Build;

import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;

/**
 * What the SDK reports of an install: the device, the app, when it was first opened, and which storage the
 * player granted.
 */
public class InstallLog {
    public String deviceId;
    public String androidId;
    public String gaid;
    public String model;
    public String brand;
    public String osVersion;
    public String appVersion;
    public String sdkVersion;
    public String language;
    public String timeZone;
    public long firstOpenDate;
    public int openedTimes;
    public boolean isGrantedAdStorage;
    public boolean isGrantedAnalyticsStorage;

    public InstallLog(Context context) {
        deviceId = Device.get(4);
        androidId = Device.get(2);
        gaid = Device.get(3);
        model = Build.MODEL;
        brand = Build.BRAND;
        osVersion = Build.VERSION.RELEASE;
        appVersion = Device.get(11);
        sdkVersion = Device.get(13);
        language = Device.getLanguage();
        timeZone = Device.getTimeZone();
        // Both stored values are only read here and never counted up, so they reflect whatever was
        // last written under those UnionConstants keys.
        Cache.FileCache cache = Cache.getInstance().getFileCache(context);
        firstOpenDate = cache.readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE);
        openedTimes = cache.readInt(UnionConstants.CACHE_KEY_OPENED_TIMES);
        isGrantedAdStorage = Device.isGrantedAdStorage();
        isGrantedAnalyticsStorage = Device.isGrantedAnalyticsStorage();
    }
}
