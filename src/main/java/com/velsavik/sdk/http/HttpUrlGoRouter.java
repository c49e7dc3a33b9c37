/*
 * Builds the full request URL for a command code from HttpCommands in two steps. The first switch
 * picks a base host, taking the debug or release variant from VelsaVikConfig's debug flag, and the
 * second picks the path appended to it. The two switches are independent, so a code can get a host
 * without a path, and adding a command means touching both. makeUrl is the only entry point,
 * reachable only from inside the package.
 */
package com.velsavik.sdk.http;

import android.text.TextUtils;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.utils.LogUtils;

/**
 * 接口路由匹配
 */
class HttpUrlGoRouter {


    /**
     * Path segments appended to a host; most have no leading slash because the hosts they join end
     * with one.
     */
    private final static String HTTP_INIT = "game2";
    private final static String HTTP_REGISTER = "register";
    private final static String HTTP_LOGIN = "emailIn";
    private final static String HTTP_VISITOR_LOGIN = "quickStart";
    private final static String HTTP_SOCIAL_LOGIN = "thirdIn";
    private final static String HTTP_CHANG_PASSWORD = "changePassword";
    private final static String HTTP_LOGIN_OUT = "logout";
    private final static String HTTP_BINDING = "binding";
    private final static String HTTP_SEND_EMAIL = "sendEmail";
    private final static String HTTP_RESET_PASSWORD = "resetPassword";
    /**
     * Token refresh and visitor login use the same path segment and both go to the login host, so
     * the two codes produce the same URL.
     */
    private final static String HTTP_TOKEN_REFRESH = "quickStart";
    private final static String HTTP_USER_ROLE = "userRole";
    private static final String HTTP_ADJUST = "adjust";
    private static final String HTTP_ADJUST_NEW = "adjust/upload";
    private static final String HTTP_UP_USER_INFO = "userInfo";

    private final static String HTTP_FIREBASE_TOKEN = "userToken";
    private final static String HTTP_FIREBASE_TOKEN_NEW = "firebase/upload";

    /**
     * Joined to a games host that has no trailing slash, or to the stored game URL, so this path
     * carries its own leading slash.
     */
    private final static String HTTP_ANNOUNCEMENT = "/api/loadPost/client";
    private final static String HTTP_OPEN_MESSAGES = "tpApi/openMessages";

    private final static String HTTP_CREATE_ORDER = "order";
    private final static String HTTP_VERIFY_ORDER = "verify";
    private final static String HTTP_VERIFY_BAZAAR = "verifyBazaar";
    private final static String HTTP_PRE_VERIFY = "preVerify";
    private final static String HTTP_COMMON_LOG = "sdkLog";
    private final static String HTTP_PAYMENT_LOG = "payment/log";

    //HOST_API
    private final static String HOST_API = "https://api.vendor.example/api/v1/";
    /**
     * Each host has a debug twin; for several of them the two values are identical, so the debug
     * flag does not change those requests.
     */
    private final static String HOST_API_DEBUG = "https://apisandbox.vendor.example/api/v1/";
    //HOST_PAY_API
    private final static String HOST_PAY_API = "https://pay.vendor.example/api/v1/";
    private final static String HOST_PAY_API_DEBUG = "https://pay.vendor.example/api/v1/";
    //HOST_LOGIN_API
    private final static String HOST_LOGIN_API = "https://login.vendor.example/api/v1/";
    private final static String HOST_LOGIN_API_DEBUG = "https://login.vendor.example/api/v1/";
    private final static String HOST_USER_API = "https://user.vendor.example/api/v1/";
    private final static String HOST_USER_API_DEBUG = "https://user.vendor.example/api/v1/";
    //HOST_SDK_API
    private final static String HOST_SDK_API = "https://sdk.vendor.example/api/v1/";
    private final static String HOST_SDK_API_DEBUG = "https://sdksandbox.vendor.example/api/v1/";
    //HOST_GAMES_API
    private final static String HOST_GAMES_API = "https://games.vendor.example";
    private final static String HOST_GAMES_API_DEBUG = "https://games.vendor.example";
    //HOST_GAMES_OPEN_MESSAGES
    private final static String HOST_GAMES_OPEN_MESSAGES = "https://msgservice.vendor.example/";
    private final static String HOST_GAMES_OPEN_MESSAGES_DEBUG = "https://msgservice.vendor.example/";


    /**
     * Example: HTTP_LOGIN (2) with debug off takes the login host in the first switch and emailIn
     * in the second, giving the login host followed directly by emailIn. It never returns null; an
     * unknown code gets the user host and an empty path.
     */
    static String makeUrl(int code) {

        String url = "";
        StringBuilder builder = new StringBuilder();

        // Codes not listed in this switch, such as HTTP_CHANG_PASSWORD, HTTP_BINDING,
        // HTTP_SEND_EMAIL, HTTP_RESET_PASSWORD, HTTP_UP_USER_INFO and HTTP_COMMON_LOG, fall to the
        // default user host.
        switch (code) {

            case HttpCommands.HTTP_INIT:
            case HttpCommands.HTTP_REGISTER:
            case HttpCommands.HTTP_USER_ROLE:
            case HttpCommands.HTTP_FIREBASE_TOKEN:
            case HttpCommands.HTTP_VERIFY_BAZAAR:
            case HttpCommands.HTTP_PRE_VERIFY:
                if (VelsaVikConfig.getInstance().isDebug()) {
                    url = HOST_API_DEBUG;
                } else {
                    url = HOST_API;
                }
                break;

            case HttpCommands.HTTP_TOKEN_REFRESH:
            case HttpCommands.HTTP_VISITOR_LOGIN:
            case HttpCommands.HTTP_SOCIAL_LOGIN:
            case HttpCommands.HTTP_LOGIN:
            case HttpCommands.HTTP_LOGIN_OUT:
                if (VelsaVikConfig.getInstance().isDebug()) {
                    url = HOST_LOGIN_API_DEBUG;
                } else {
                    url = HOST_LOGIN_API;
                }
                break;

            case HttpCommands.HTTP_CREATE_ORDER:
            case HttpCommands.HTTP_VERIFY_ORDER:
                if(VelsaVikConfig.getInstance().isDebug()) {
                    url = HOST_PAY_API_DEBUG;
                }else {
                    url = HOST_PAY_API;
                }
                break;

            case HttpCommands.HTTP_FIREBASE_TOKEN_NEW:
            case HttpCommands.HTTP_ADJUST_NEW:
            case HttpCommands.HTTP_PAYMENT_LOG:
                if(VelsaVikConfig.getInstance().isDebug()) {
                    url = HOST_SDK_API_DEBUG;
                }else {
                    url = HOST_SDK_API;
                }
                break;
            case HttpCommands.HTTP_ANNOUNCEMENT:
                // A game URL stored in GoatDataHelper takes priority over the built-in games host;
                // only when it is empty or null, both of which TextUtils.isEmpty accepts, is the
                // fallback used and an error logged.
                if (!TextUtils.isEmpty(GoatDataHelper.instance().getGameUrl())) {
                    url = GoatDataHelper.instance().getGameUrl();
                }
                else{
                    LogUtils.e("GoatDataHelper getGameUrl is null ");
                    if(VelsaVikConfig.getInstance().isDebug()) {
                        url = HOST_GAMES_API_DEBUG;
                    }else {
                        url = HOST_GAMES_API;
                    }
                }
                break;

            case HttpCommands.HTTP_OPEN_MESSAGES:
                if(VelsaVikConfig.getInstance().isDebug()) {
                    url = HOST_GAMES_OPEN_MESSAGES_DEBUG;
                }else {
                    url = HOST_GAMES_OPEN_MESSAGES;
                }
                break;

            default:
                if(VelsaVikConfig.getInstance().isDebug()) {
                    url = HOST_USER_API_DEBUG;
                }else {
                    url = HOST_USER_API;
                }
                break;
        }


        String apiName;

        // Codes with no case below, such as HTTP_RED_DOT, HTTP_TRACK_EVENT and both ad codes, get
        // an empty path, so the result is just the host chosen by the first switch.
        switch (code) {

            case HttpCommands.HTTP_INIT:
                apiName = HTTP_INIT;
                break;

            case HttpCommands.HTTP_REGISTER:
                apiName = HTTP_REGISTER;
                break;
            case HttpCommands.HTTP_LOGIN:
                apiName = HTTP_LOGIN;
                break;
            case HttpCommands.HTTP_VISITOR_LOGIN:
                apiName = HTTP_VISITOR_LOGIN;
                break;
            case HttpCommands.HTTP_SOCIAL_LOGIN:
                apiName = HTTP_SOCIAL_LOGIN;
                break;
            case HttpCommands.HTTP_CHANG_PASSWORD:
                apiName = HTTP_CHANG_PASSWORD;
                break;
            case HttpCommands.HTTP_LOGIN_OUT:
                apiName = HTTP_LOGIN_OUT;
                break;
            case HttpCommands.HTTP_BINDING:
                apiName = HTTP_BINDING;
                break;
            case HttpCommands.HTTP_SEND_EMAIL:
                apiName = HTTP_SEND_EMAIL;
                break;
            case HttpCommands.HTTP_RESET_PASSWORD:
                apiName = HTTP_RESET_PASSWORD;
                break;
            case HttpCommands.HTTP_TOKEN_REFRESH:
                apiName = HTTP_TOKEN_REFRESH;
                break;
            case HttpCommands.HTTP_USER_ROLE:
                apiName = HTTP_USER_ROLE;
                break;
            case HttpCommands.HTTP_FIREBASE_TOKEN:
                apiName = HTTP_FIREBASE_TOKEN;
                break;
            case HttpCommands.HTTP_UP_USER_INFO:
                apiName = HTTP_UP_USER_INFO;
                break;
            case HttpCommands.HTTP_FIREBASE_TOKEN_NEW:
                apiName = HTTP_FIREBASE_TOKEN_NEW;
                break;
            case HttpCommands.HTTP_ADJUST_NEW:
                apiName = HTTP_ADJUST_NEW;
                break;
            case HttpCommands.HTTP_ANNOUNCEMENT:
                apiName = HTTP_ANNOUNCEMENT;
                break;
            case HttpCommands.HTTP_OPEN_MESSAGES:
                apiName = HTTP_OPEN_MESSAGES;
                break;
            case HttpCommands.HTTP_CREATE_ORDER:
                apiName = HTTP_CREATE_ORDER;
                break;
            case HttpCommands.HTTP_VERIFY_ORDER:
                apiName = HTTP_VERIFY_ORDER;
                break;
            case HttpCommands.HTTP_VERIFY_BAZAAR:
                apiName = HTTP_VERIFY_BAZAAR;
                break;
            case HttpCommands.HTTP_PRE_VERIFY:
                apiName = HTTP_PRE_VERIFY;
                break;

            case HttpCommands.HTTP_COMMON_LOG:
                apiName = HTTP_COMMON_LOG;
                break;

            case HttpCommands.HTTP_PAYMENT_LOG:
                apiName = HTTP_PAYMENT_LOG;
                break;

            default:
                apiName = "";
                break;
        }

        // Plain concatenation with no separator added, so each host and path pair has to supply
        // the single slash between them itself.
        builder.append(url).append(apiName);
        return builder.toString();
    }
}
