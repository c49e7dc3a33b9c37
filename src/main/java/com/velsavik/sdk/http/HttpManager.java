/*
 * Static entry point for the backend requests the SDK makes: each method passes its arguments
 * unchanged, in the same order, to the matching method on the VolleyHelper singleton. It holds no
 * state and returns nothing; results reach the caller only through the InnerCallback passed along,
 * so methods without a callback give the caller no result.
 */
package com.velsavik.sdk.http;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.callback.InnerCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统一的 API 管理类
 *
 */
public class HttpManager {

    /**
     * init and initGame take no callback, so success or failure is not reported to the caller
     * here.
     */
    public static void init() {
        VolleyHelper.getInstance().init();
    }

    public static void initGame() {
        VolleyHelper.getInstance().initGame();
    }

    public static void visitorLogin(InnerCallback callback) {
        VolleyHelper.getInstance().visitorLogin(callback);
    }

    public static void login(String username, String password, InnerCallback callback) {
        VolleyHelper.getInstance().login(username, password, callback);
    }

    /**
     * Takes only a callback; any token or user data the request needs is not supplied by the
     * caller.
     */
    public static void tokenRefresh(InnerCallback callback) {
        VolleyHelper.getInstance().tokenRefresh(callback);
    }

    /**
     * openId comes before the JSON user info here, while bindingSocial below takes them the other
     * way round; the Google helper passes both in the order each one expects.
     */
    public static void socialLogin(String openId, String openUserInfo, String type, InnerCallback callback) {
        VolleyHelper.getInstance().socialLogin(openId, openUserInfo, type, callback);
    }

    public static void register(String username, String password, String captcha, InnerCallback callback) {
        VolleyHelper.getInstance().register(username, password, captcha, callback);
    }

    public static void changePassword(String password, String newPassword, InnerCallback callback) {
        VolleyHelper.getInstance().changePassword(password, newPassword, callback);
    }

    /**
     * Like init, sends no callback, so the caller cannot learn whether the logout request
     * succeeded.
     */
    public static void loginOut() {
        VolleyHelper.getInstance().loginOut();
    }

    public static void bindingSocial(String openUserInfo, String openId, String type, InnerCallback callback) {
        VolleyHelper.getInstance().bindingSocial(openUserInfo, openId, type, callback);
    }

    /**
     * Takes the same username, password and captcha triple as register and resetPassword.
     */
    public static void bindingEmail(String username, String password, String captcha, InnerCallback callback) {
        VolleyHelper.getInstance().bindingEmail(username, password, captcha, callback);
    }

    public static void sendEmail(String username, InnerCallback callback) {
        VolleyHelper.getInstance().sendEmail(username, callback);
    }

    public static void resetPassword(String username, String password, String captcha, InnerCallback callback) {
        VolleyHelper.getInstance().resetPassword(username, password, captcha, callback);
    }

    public static void userRole(int serverID, String serverName, String roleID, String roleName, InnerCallback callback) {
        VolleyHelper.getInstance().userRole(serverID, serverName, roleID, roleName, callback);
    }

    /**
     * Each upload comes in two forms: upAdjustId has no user, while upAdjustIdNew adds a userId;
     * uploadFirebaseToken and uploadFirebaseTokenNew differ the same way.
     */
    public static void upAdjustId(InnerCallback callback) {
        VolleyHelper.getInstance().upAdjustId(callback);
    }

    public static void upAdjustIdNew(String userId, InnerCallback callback) {
        VolleyHelper.getInstance().upAdjustIdNew(userId, callback);
    }

    public static void upInstallLog(JSONObject object, InnerCallback callback) {
        VolleyHelper.getInstance().upInstallLog(object, callback);
    }

    public static void uploadFirebaseToken(String token, InnerCallback callback) {
        VolleyHelper.getInstance().uploadFirebaseToken(token, callback);
    }

    public static void uploadFirebaseTokenNew(String token, String userId, InnerCallback callback) {
        VolleyHelper.getInstance().uploadFirebaseTokenNew(token, userId, callback);
    }

    public static void loadAnnouncement(InnerCallback callback) {
        VolleyHelper.getInstance().loadAnnouncement(callback);
    }

    public static void getRedDot(InnerCallback callback) {
        VolleyHelper.getInstance().getRedDot(callback);
    }

    public static void upUserInfo(String info, InnerCallback callback) {
        VolleyHelper.getInstance().upUserInfo(info, callback);
    }

    /**
     * order passes the GoatPayEntity whole. verifyOrder and verifyBazaar take an order id plus
     * signature and receipt, and preVerify takes the signature and receipt with the entity instead
     * of an id.
     */
    public static void order(GoatPayEntity payParams, InnerCallback callback) {
        VolleyHelper.getInstance().order(payParams, callback);
    }

    public static void verifyOrder(String orderId, String signature, String receiptData, InnerCallback callback) {
        VolleyHelper.getInstance().verifyOrder(orderId, signature, receiptData, callback);
    }

    public static void preVerify(String signature, String receiptData, GoatPayEntity data, InnerCallback callback) {
        VolleyHelper.getInstance().preVerify(signature, receiptData, data, callback);
    }

    public static void verifyBazaar(String orderId, String signature, String receiptData, InnerCallback callback) {
        VolleyHelper.getInstance().verifyBazaar(orderId, signature, receiptData, callback);
    }

    public static void openMessages(String orderId,String date, InnerCallback callback) {
        VolleyHelper.getInstance().openMessages(orderId, date, callback);
    }

    /**
     * paymentLog sends a map of string pairs and iabError a single log string; neither is checked
     * or changed here.
     */
    public static void paymentLog(Map<String, String> map, InnerCallback callback) {
        VolleyHelper.getInstance().paymentLog(map, callback);
    }

    public static void iabError(String logs, InnerCallback callback) {
        VolleyHelper.getInstance().iabError(logs, callback);
    }

    /**
     * 获取广告配置
     */
    public static void loadAdSpace(InnerCallback callback) {
        VolleyHelper.getInstance().loadAdSpace(callback);
    }

    /**
     * 广告信息上报
     */
    public static void adReport(String adPositionId, String adId,String type, String identify, InnerCallback callback) {
        // The four ad values are forwarded as the strings received, with no check for null or
        // empty.
        VolleyHelper.getInstance().adReport(adPositionId, adId, type, identify, callback);
    }

}
