/*
 * Captures a snapshot of user, device and app fields at construction time for Gson to serialize
 * into log reports, using the given JSON names where @SerializedName is set. The constructor fills
 * most fields from the current login user, Device lookups and MetaData. The timestamp is the
 * construction time in milliseconds, written as a decimal string.
 */
package com.velsavik.sdk.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.google.gson.annotations.SerializedName;

public class LogValue {
    @SerializedName("apiversion")
    public String apiVersion = "v2"; //接口版本号
    public String userId = ""; //用户id
    public String deviceType = "android"; //设备系统
    public String advertisingId = ""; //谷歌广告id
    public String cid = "0"; //渠道id
    public String aid = "0"; //广告id
    public String oid = "0"; //媒体用户id
    @SerializedName("ad_id")
    public String adId = "";
    @SerializedName("gt_id")
    public String gtId;
    public String deviceName;
    public String deviceOsVersion;
    public String serial;
    public String ip;
    public String deviceId;
    public String androidId;
    public String language;
    public String appVersion;
    public String timestamp; //时间戳
    public String gameId;
    public String platform;
    public String appId;
    public String imei;
    public String oaid;
    public String sdkVersion;

    @SerializedName("sdk_type")
    public String sdkType;

    @SerializedName("appflyer_id")
    public String appsFlyerId;

    public LogValue(Context context) {
        MetaData metaData = MetaData.getInstance(context);
        // userId and gtId both take the current login user's id.
        userId = AuthManager.currentLoginUser(context).getUserId();
        gtId = AuthManager.currentLoginUser(context).getUserId();

        appsFlyerId = Device.get(25);

        deviceName = Build.MODEL;
        deviceOsVersion = Build.VERSION.RELEASE;
        serial = Device.get(9);
        ip = Device.get(5);
        deviceId = Device.get(4);
        androidId = Device.get(2);
        advertisingId = Device.get(3);
        language = Device.get(7);
        appVersion = Device.get(10);
        timestamp = "" + System.currentTimeMillis();
        gameId = metaData.getGameId();

        platform = metaData.getValue("GOAT_PLATFORM");
        appId = metaData.getValue("GOAT_APP_ID");
        // An empty or missing GOAT_APP_ID falls back to the package name.
        if (TextUtils.isEmpty(appId)) {
            appId = context.getPackageName();
        }
        imei = Device.get(6);
        oaid = Device.get(8);
        sdkVersion = Device.get(13);
        adId = Device.get(14);
        // Exact, case-sensitive match: only a platform of "GooglePlay" gives sdk type "10"; any
        // other value, including empty, gives "11".
        if (TextUtils.equals("GooglePlay", platform)) {
            sdkType = "10";
        } else {
            sdkType = "11";
        }
    }
}
