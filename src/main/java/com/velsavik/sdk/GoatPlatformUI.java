package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.AppContextHolder;

/**
 * SDK UI function
 */
@Deprecated
public class GoatPlatformUI {

    public static void gtInit(final Activity activity) {
        AppContextHolder.getInstance().init(activity);
    }


    /**
     * Calls uiLogin, not login, so its behaviour differs from GoatPlatform.gtLogin.
     */
    public static void gtLogin(GoatLoginCallback loginCallback) {
        AppContextHolder.getInstance().uiLogin(loginCallback);
    }

    /**
     * Calls uiBinding and takes no account or mode, unlike GoatPlatform's binding methods.
     */
    public static void gtBinding(GoatBindCallback bindCallback) {
        AppContextHolder.getInstance().uiBinding(bindCallback);
    }

    /**
     * Has no counterpart in GoatPlatform.
     */
    public static void gtSwitchAccount(GoatLoginCallback loginCallback) {
        AppContextHolder.getInstance().switchAccount(loginCallback);
    }

    public static void gtPay(Activity activity, GoatPayEntity data, GoatPayCallback payCallback) {
        AppContextHolder.getInstance().pay(activity, data, payCallback);
    }

    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity trackingEventEntity){
        AppContextHolder.getInstance().trackEvent(activity, trackingEventEntity);
    }

    public static void gtShareUrlToFb(Activity activity, String link, GoatShareCallback shareCallback){
        AppContextHolder.getInstance().shareUrlToFb(activity,link,shareCallback);
    }

    public static void gtShareImageToFb(Activity activity, Bitmap bitmap, GoatShareCallback shareCallback){
        AppContextHolder.getInstance().shareImageToFb(activity,bitmap, shareCallback);
    }

    public static void gtInviteToFb(Activity activity, String inviteTitle, GoatInviteCallback inviteCallback){
        AppContextHolder.getInstance().inviteToFb(activity, inviteTitle, inviteCallback);
    }

    /**
     * Same call as the deprecated GoatPlatform.gtLogOut.
     */
    public static void gtLogOut() {
        AppContextHolder.getInstance().logOut();
    }

    public static void gtCustomService(final Activity activity){
        AppContextHolder.getInstance().customService(activity);
    }

    public static String gtDeviceId() {
        return AppContextHolder.getInstance().getDeviceId();
    }

    public static String gtPlatform() {
        return AppContextHolder.getInstance().getPlatform();
    }

    public static String gtDeviceModel() {
        return AppContextHolder.getInstance().getDeviceModel();
    }

    public static String gtNetWorkType() {
        return AppContextHolder.getInstance().getNetWorkType();
    }


    //you should call this method when activity is invoke onDestroy;
    public static void onDestroy(){
        AppContextHolder.getInstance().onDestroy();
    }

    //you should call this method when activity is invoke onActivityResult;
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        AppContextHolder.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
