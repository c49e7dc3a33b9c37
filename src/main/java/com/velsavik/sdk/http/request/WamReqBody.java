/*
 * Base request body with the device, app and attribution fields that every Wam request shares.
 * Subclasses set timestamp, signature and their own fields in their constructors, after this one
 * has run. The public fields are sent by name, and the SerializedName annotation renames
 * advertisingId to advertising_id. The constructor takes its context from
 * ContextManager.getContext, so a live context must have been stored there before any request body
 * is built.
 */
package com.velsavik.sdk.http.request;

import android.content.Context;
import android.os.Build;

import com.velsavik.sdk.common.utils.ContextManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.annotations.SerializedName;

public class WamReqBody{

     /**
     * WamReqBody request body
     * {
     *     advertiser: string,
     *     androidid: string,
     *     gameCode: string,
     *     imei: string,
     *     language: string,
     *     mac: string,
     *     packageName: string,
     *     partner: string,
     *     requestAddress: string,
     *     versionCode: string
     *
     *     timestamp: string,
     *     signature: string,
     * }
     */

    public String advertiser;
    public String androidid;
    /**
     * Fields with initializers keep these values unless a subclass changes them. thirdPlate, apps,
     * token and unionId start as empty strings, not null.
     */
    public String gameCode = "stgl";
    public String imei = "";
    public String language;
    public String mac = "";
    public String packageName;
    public String partner;
    public String requestAddress = "";
    public String versionCode;
    public String deviceType;
    public String systemVersion;
    public String gameVersion;
    public String platForm = "android";
    @SerializedName("advertising_id")
    public String advertisingId;
    public String thirdPlate = "";
    public String thirdId;
    public String eid;

    public String referrer = "";
    public String appPlatform;

    public String timestamp;
    public String signature;

    public String apps = "";
    public String token = "";
    public String unionId = "";

    public WamReqBody(){
        Context context = ContextManager.getContext();
        this.appPlatform = "e00001";
        this.partner = WamStorage.getPartner(context);
        this.advertiser = WamStorage.getAdvertiser(context);
        this.androidid = Device.getAndroidId(context);
        this.language = Device.get(7);
        this.packageName = context.getPackageName();
        this.versionCode = Device.get(11);
        this.gameVersion = Device.get(10);
        this.eid = Device.get(12);
        // eid and advertisingId are read again by WamLoginByThird as the mac login id and its
        // fallback.
        this.advertisingId = Device.get(3);

        String mManufacturer = Build.MANUFACTURER;
        String mModel = Build.MODEL;
        // Null guards keep the text "null" out of the result. For example, maker M and model X1
        // give "M@@X1", and a null model gives "M@@".
        if (mManufacturer == null) mManufacturer = "";
        if (mModel == null) mModel = "";
        this.deviceType = mManufacturer + "@@" + mModel;

        String mVersion = Build.VERSION.RELEASE;
        if (mVersion == null) mVersion = "";
        this.systemVersion = mVersion;
    }
}
