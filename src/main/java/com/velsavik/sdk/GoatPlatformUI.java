/*
 * Deprecated static facade for the SDK's UI-driven flows: login, binding and account switching go
 * to loginUI, bindingUI and switchAccount, while payment, tracking, sharing, device info and
 * customer service reach the same GoatInternal methods GoatPlatform uses. It holds no state, and
 * each call is a one-line forward to GoatInternal.instance(). Only onDestroy and onActivityResult
 * of the activity lifecycle are forwarded here, so the other lifecycle calls must come through
 * GoatPlatform.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.annotation.Nullable;

import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.GoatInternal;

/**
 * SDK UI function
 */
@Deprecated
public class GoatPlatformUI {

    public static void gtInit(final Activity activity) {
        GoatInternal.instance().init(activity);
    }


    /**
     * Goes to loginUI rather than login, the method GoatPlatform.gtLogin uses; both report through
     * GoatLoginCallback.
     */
    public static void gtLogin(GoatLoginCallback loginCallback) {
        GoatInternal.instance().loginUI(loginCallback);
    }

    /**
     * Takes only a callback, unlike GoatPlatform's binding methods, which pass credentials or a
     * login mode to binding.
     */
    public static void gtBinding(GoatBindCallback bindCallback) {
        GoatInternal.instance().bindingUI(bindCallback);
    }

    /**
     * The switch result arrives through GoatLoginCallback, the same callback type as a login.
     */
    public static void gtSwitchAccount(GoatLoginCallback loginCallback) {
        GoatInternal.instance().switchAccount(loginCallback);
    }

    public static void gtPay(Activity activity, GoatPayEntity data, GoatPayCallback payCallback) {
        GoatInternal.instance().pay(activity, data, payCallback);
    }

    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity trackingEventEntity){
        GoatInternal.instance().trackEvent(activity, trackingEventEntity);
    }

    public static void gtShareUrlToFb(Activity activity, String link, GoatShareCallback shareCallback){
        GoatInternal.instance().shareUrlToFb(activity,link,shareCallback);
    }

    public static void gtShareImageToFb(Activity activity, Bitmap bitmap, GoatShareCallback shareCallback){
        GoatInternal.instance().shareImageToFb(activity,bitmap, shareCallback);
    }

    public static void gtInviteToFb(Activity activity, String inviteTitle, GoatInviteCallback inviteCallback){
        GoatInternal.instance().inviteToFb(activity, inviteTitle, inviteCallback);
    }

    /**
     * Reaches the same logOut as the deprecated GoatPlatform.gtLogOut.
     */
    public static void gtLogOut() {
        GoatInternal.instance().logOut();
    }

    /**
     * Sends no role details, the same call as the deprecated one-argument
     * GoatPlatform.gtCustomService.
     */
    public static void gtCustomService(final Activity activity){
        GoatInternal.instance().openCustomService(activity);
    }

    public static String gtDeviceId() {
        return GoatInternal.instance().getDeviceId();
    }

    public static String gtPlatform() {
        return GoatInternal.instance().getPlatform();
    }

    public static String gtDeviceModel() {
        return GoatInternal.instance().getDeviceModel();
    }

    public static String gtNetWorkType() {
        return GoatInternal.instance().getNetWorkType();
    }


    //you should call this method when activity is invoke onDestroy;
    public static void onDestroy(){
        GoatInternal.instance().onDestroy();
    }

    //you should call this method when activity is invoke onActivityResult;
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        GoatInternal.instance().onActivityResult(requestCode,resultCode,data);
    }
}
