package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.AppContextHolder;

/**
 * Static entry point for the game. Every method forwards to the AppContextHolder singleton, and
 * this class keeps no state of its own.
 */
public class GoatPlatform {

    /**
     * Same as the two-argument overload but without a debug flag.
     */
    public static void gtInit(final Activity activity) {
        AppContextHolder.getInstance().init(activity);
    }

    /**
     * isDebug is passed straight to the holder. This class does not read BuildConfig.DEBUG.
     */
    public static void gtInit(final Activity activity, boolean isDebug) {
        AppContextHolder.getInstance().init(activity, isDebug);
    }


    /**
     * Deprecated. Use gtLogin or gtAccountLogin instead.
     */
    @Deprecated
    public static void gtVisitorLogin(GoatLoginCallback loginCallback) {
        AppContextHolder.getInstance().visitorLogin(loginCallback);
    }

    public static void gtAccountLogin(String account, String password, GoatLoginCallback loginCallback) {
        AppContextHolder.getInstance().accountLogin(account, password, loginCallback);
    }
    /**
     * Takes no credentials, unlike gtAccountLogin. The holder decides how to log in.
     */
    public static void gtLogin(GoatLoginCallback loginCallback) {
        AppContextHolder.getInstance().login(loginCallback);
    }

    public static void gtSocialLogin(Activity activity, String loginMode, GoatLoginCallback loginCallback) {
        AppContextHolder.getInstance().socialLogin(activity, loginMode, loginCallback);
    }

    /**
     * Deprecated. There is no non-deprecated register method in this class.
     */
    @Deprecated
    public static void gtRegister(String account, String password, String inviteCode, GoatRegisterCallback registerCallback) {
        AppContextHolder.getInstance().register(account, password, inviteCode, registerCallback);
    }

    public static void gtChangePassword(String oldPassword, String newPassword, GoatResetPasswordCallback resetPasswordCallback) {
        AppContextHolder.getInstance().changePassword(oldPassword, newPassword, resetPasswordCallback);
    }

    /**
     * Deprecated, and there is no replacement logout method in this class.
     */
    @Deprecated
    public static void gtLogOut() {
        AppContextHolder.getInstance().logOut();
    }

    /**
     * Account binding and social binding share bindAccount. This one fixes the mode to "common".
     */
    public static void gtBindingAccount(String account, String password, String inviteCode, GoatBindCallback bindCallback) {
        AppContextHolder.getInstance().bindAccount(account, password, inviteCode, "common", bindCallback);
    }

    /**
     * Account, password and invite code are always null here, so only loginMode tells the holder
     * which binding to run.
     */
    public static void gtBindingSocial(String loginMode, GoatBindCallback bindCallback) {
        AppContextHolder.getInstance().bindAccount(null, null, null, loginMode, bindCallback);
    }

    public static void gtSendEmail(String email, GoatSendEmailCallback sendEmailCallback) {
        AppContextHolder.getInstance().sendEmail(email, sendEmailCallback);
    }

    public static void gtResetPassword(String email, String verifyCode, String password, GoatResetPasswordCallback resetPasswordCallback) {
        AppContextHolder.getInstance().resetPassword(email, verifyCode, password, resetPasswordCallback);
    }

    public static void gtPay(Activity activity, GoatPayEntity data, GoatPayCallback payCallback) {
        AppContextHolder.getInstance().pay(activity, data, payCallback);
    }

    public static void gtPreRegReward(Activity activity, GoatPayEntity data, GoatPayCallback payCallback) {
        AppContextHolder.getInstance().preRegReward(activity, data, payCallback);
    }

    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity trackingEventEntity) {
        AppContextHolder.getInstance().trackEvent(activity, trackingEventEntity);
    }

    /**
     * Deprecated alias of gtBindRole. Both call bindRole with the same arguments.
     */
    @Deprecated
    public static void gtUserRole(int zoneId, String zoneName, String roleId, String roleName) {
        AppContextHolder.getInstance().bindRole(zoneId, zoneName, roleId, roleName);
    }

    public static void gtBindRole(int zoneId, String zoneName, String roleId, String roleName) {
        AppContextHolder.getInstance().bindRole(zoneId, zoneName, roleId, roleName);
    }

    public static void gtShareUrlToFb(Activity activity, String link, GoatShareCallback shareCallback) {
        AppContextHolder.getInstance().shareUrlToFb(activity, link, shareCallback);
    }

    public static void gtShareImageToFb(Activity activity, Bitmap bitmap, GoatShareCallback shareCallback) {
        AppContextHolder.getInstance().shareImageToFb(activity, bitmap, shareCallback);
    }


    public static void gtInviteToFb(Activity activity, String inviteTitle, GoatInviteCallback inviteCallback) {
        AppContextHolder.getInstance().inviteToFb(activity, inviteTitle, inviteCallback);
    }


    public static String gtDeviceId() {
        return AppContextHolder.getInstance().getDeviceId();
    }

    public static String gtAdId() {
        return AppContextHolder.getInstance().getAdId();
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


    /**
     * Deprecated. The overload that takes role and zone details is its replacement.
     */
    @Deprecated
    public static void gtCustomService(final Activity activity) {
        AppContextHolder.getInstance().customService(activity);
    }
    public static void gtXkService(final Activity activity) {
        AppContextHolder.getInstance().xkService(activity);
    }


    public static void gtAnnouncement(Activity activity, GoatAnnounceCallback callback) {
        AppContextHolder.getInstance().showAnnouncement(activity, callback);
    }

    public static void gtSetUserInfo(String userInfo) {
        AppContextHolder.getInstance().setUserInfo(userInfo);
    }

    /**
     * Passes role and zone details along with the activity, which the deprecated overload does
     * not.
     */
    public static void gtCustomService(final Activity activity, String roleId, String roleName, int level, int zoneId, String zoneName) {
        AppContextHolder.getInstance().customService(activity, roleId, roleName, level, zoneId, zoneName);
    }

    /**
     * Deprecated because it takes no Activity. Use the two-argument overload.
     */
    @Deprecated
    public static void gtOpenUrl(String url) {
        AppContextHolder.getInstance().openUrl(url);
    }

    public static void gtOpenUrl(Activity activity, String url) {
        AppContextHolder.getInstance().openUrl(activity, url);
    }

    public static void gtOpenMarket(Activity activity) {
        AppContextHolder.getInstance().openMarket(activity);
    }

    public static void gtStoragePermissions(Activity activity,GoatPermissionCallback permissionCallback){
        AppContextHolder.getInstance().storagePermissions(activity,permissionCallback);
    }

    /* ======================
     ╔═══════════════════════════════════════════════════════════════╗
     ║                      activity lifecycle                       ║
     ╚═══════════════════════════════════════════════════════════════╝
     ====================== */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        AppContextHolder.getInstance().onCreate(activity, savedInstanceState);
    }

    //you should call this method when activity is invoke onDestroy;
    public static void onDestroy() {
        AppContextHolder.getInstance().onDestroy();
    }

    //you should call this method when activity is invoke onResume;
    public static void onResume() {
        AppContextHolder.getInstance().onResume();
    }

    //you should call this method when activity is invoke onActivityResult;
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        AppContextHolder.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
