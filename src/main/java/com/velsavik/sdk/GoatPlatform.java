/*
 * Static facade the game calls for account, payment, sharing, device-info, support-page and
 * lifecycle operations, each a one-line call on GoatInternal.instance(). Void methods report their
 * outcome through the callback object passed in, not through a return value, while the getters
 * hand back GoatInternal's string directly. A few methods fix or reorder arguments before
 * forwarding: both binding methods choose the login mode, gtResetPassword reorders its strings,
 * and two role methods reach the same userRole call. The host activity is expected to forward its
 * onCreate, onResume, onActivityResult and onDestroy here so the singleton sees those events.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;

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
import com.velsavik.sdk.internal.GoatInternal;

/**
 * Static entry point for the game. Every method forwards to the GoatInternal singleton, and
 * this class keeps no state of its own.
 */
public class GoatPlatform {

    /**
     * Forwards only the activity; the two-argument overload below also passes a debug flag, and
     * the value used when it is omitted is decided inside GoatInternal.init.
     */
    public static void gtInit(final Activity activity) {
        GoatInternal.instance().init(activity);
    }

    public static void gtInit(final Activity activity, boolean isDebug) {
        GoatInternal.instance().init(activity, isDebug);
    }


    /**
     * Deprecated guest login that reaches GoatInternal.visitorLogin rather than the login method
     * used by gtLogin.
     */
    @Deprecated
    public static void gtVisitorLogin(GoatLoginCallback loginCallback) {
        GoatInternal.instance().visitorLogin(loginCallback);
    }

    /**
     * Account and password pass through unchanged to userLogin, and the result arrives on
     * loginCallback.
     */
    public static void gtAccountLogin(String account, String password, GoatLoginCallback loginCallback) {
        GoatInternal.instance().userLogin(account, password, loginCallback);
    }
    /**
     * Takes no credentials from the caller; which account is used is left to GoatInternal.login.
     */
    public static void gtLogin(GoatLoginCallback loginCallback) {
        GoatInternal.instance().login(loginCallback);
    }

    /**
     * loginMode is forwarded as is, so the values it accepts are defined by
     * GoatInternal.socialLogin; gtBindingSocial takes the same kind of string.
     */
    public static void gtSocialLogin(Activity activity, String loginMode, GoatLoginCallback loginCallback) {
        GoatInternal.instance().socialLogin(activity, loginMode, loginCallback);
    }

    @Deprecated
    public static void gtRegister(String account, String password, String inviteCode, GoatRegisterCallback registerCallback) {
        GoatInternal.instance().register(account, password, inviteCode, registerCallback);
    }

    public static void gtChangePassword(String oldPassword, String newPassword, GoatResetPasswordCallback resetPasswordCallback) {
        GoatInternal.instance().changePassword(oldPassword, newPassword, resetPasswordCallback);
    }

    @Deprecated
    public static void gtLogOut() {
        GoatInternal.instance().logOut();
    }

    /**
     * Uses the shared binding method with the fixed mode "common"; gtBindingSocial uses that same
     * method with null credentials and a caller-chosen mode.
     */
    public static void gtBindingAccount(String account, String password, String inviteCode, GoatBindCallback bindCallback) {
        GoatInternal.instance().binding(account, password, inviteCode, "common", bindCallback);
    }

    /**
     * All three credential arguments are null here, so this binding path has only loginMode to
     * work from.
     */
    public static void gtBindingSocial(String loginMode, GoatBindCallback bindCallback) {
        GoatInternal.instance().binding(null, null, null, loginMode, bindCallback);
    }

    public static void gtSendEmail(String email, GoatSendEmailCallback sendEmailCallback) {
        GoatInternal.instance().sendEmail(email, sendEmailCallback);
    }

    /**
     * The public order is email, verifyCode, password, but the call passes email, password,
     * verifyCode to resetPassword; keep this swap matched to that method's parameters when
     * changing either side.
     */
    public static void gtResetPassword(String email, String verifyCode, String password, GoatResetPasswordCallback resetPasswordCallback) {
        GoatInternal.instance().resetPassword(email, password, verifyCode, resetPasswordCallback);
    }

    public static void gtPay(Activity activity, GoatPayEntity data, GoatPayCallback payCallback) {
        GoatInternal.instance().pay(activity, data, payCallback);
    }

    /**
     * Reuses the payment entity and GoatPayCallback, so the reward outcome arrives through the
     * same callback type as a normal purchase.
     */
    public static void gtPreRegReward(Activity activity, GoatPayEntity data, GoatPayCallback payCallback) {
        GoatInternal.instance().gtPreRegReward(activity, data, payCallback);
    }

    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity trackingEventEntity) {
        GoatInternal.instance().trackEvent(activity, trackingEventEntity);
    }

    /**
     * Deprecated twin of gtBindRole; both call userRole with identical arguments, so either has
     * the same effect.
     */
    @Deprecated
    public static void gtUserRole(int zoneId, String zoneName, String roleId, String roleName) {
        GoatInternal.instance().userRole(zoneId, zoneName, roleId, roleName);
    }

    public static void gtBindRole(int zoneId, String zoneName, String roleId, String roleName) {
        GoatInternal.instance().userRole(zoneId, zoneName, roleId, roleName);
    }

    public static void gtShareUrlToFb(Activity activity, String link, GoatShareCallback shareCallback) {
        GoatInternal.instance().shareUrlToFb(activity, link, shareCallback);
    }

    public static void gtShareImageToFb(Activity activity, Bitmap bitmap, GoatShareCallback shareCallback) {
        GoatInternal.instance().shareImageToFb(activity, bitmap, shareCallback);
    }


    public static void gtInviteToFb(Activity activity, String inviteTitle, GoatInviteCallback inviteCallback) {
        GoatInternal.instance().inviteToFb(activity, inviteTitle, inviteCallback);
    }


    /**
     * Unlike the callback methods, these getters are synchronous and return whatever GoatInternal
     * yields, null included.
     */
    public static String gtDeviceId() {
        return GoatInternal.instance().getDeviceId();
    }

    public static String gtAdId() {
        return GoatInternal.instance().getAdId();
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


    /**
     * Deprecated form without role details; the six-argument overload passes role id, role name,
     * level, zone id and zone name as well.
     */
    @Deprecated
    public static void gtCustomService(final Activity activity) {
        GoatInternal.instance().openCustomService(activity);
    }
    public static void gtXkService(final Activity activity) {
        GoatInternal.instance().openXkService(activity);
    }


    public static void gtAnnouncement(Activity activity, GoatAnnounceCallback callback) {
        GoatInternal.instance().loadAnnouncement(activity, callback);
    }

    public static void gtSetUserInfo(String userInfo) {
        GoatInternal.instance().gtSetUserInfo(userInfo);
    }

    public static void gtCustomService(final Activity activity, String roleId, String roleName, int level, int zoneId, String zoneName) {
        GoatInternal.instance().openCustomService(activity, roleId, roleName, level, zoneId, zoneName);
    }

    /**
     * Same as the overload below but with no Activity, so GoatInternal.openUrl must open the URL
     * without one supplied by the caller.
     */
    @Deprecated
    public static void gtOpenUrl(String url) {
        GoatInternal.instance().openUrl(url);
    }

    public static void gtOpenUrl(Activity activity, String url) {
        GoatInternal.instance().openUrl(activity, url);
    }

    public static void gtOpenMarket(Activity activity) {
        GoatInternal.instance().gotoMarket(activity);
    }

    /**
     * Credits the store purchases that were paid but not yet delivered.
     */
    public static void gtConsume(Activity activity) {
        GoatInternal.instance().consume(activity);
    }

    public static void gtStoragePermissions(Activity activity,GoatPermissionCallback permissionCallback){
        GoatInternal.instance().storagePermissions(activity,permissionCallback);
    }

    /* ======================
     ╔═══════════════════════════════════════════════════════════════╗
     ║                      activity lifecycle                       ║
     ╚═══════════════════════════════════════════════════════════════╝
     ====================== */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Call from the host activity's own onCreate with the same Bundle so GoatInternal receives
        // any saved state.
        GoatInternal.instance().onCreate(activity, savedInstanceState);
    }

    //you should call this method when activity is invoke onDestroy;
    public static void onDestroy() {
        GoatInternal.instance().onDestroy();
    }

    //you should call this method when activity is invoke onResume;
    public static void onResume() {
        GoatInternal.instance().onResume();
    }

    //you should call this method when activity is invoke onActivityResult;
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are forwarded unfiltered; this class does no request-code check of its own.
        GoatInternal.instance().onActivityResult(requestCode, resultCode, data);
    }

}
