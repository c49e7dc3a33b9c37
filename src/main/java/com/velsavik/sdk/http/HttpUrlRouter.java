/*
 * Builds the full request URL for a numeric command code from HttpCommands by joining a host
 * prefix and a path suffix. makeUrl runs two separate switches over the same code: the first picks
 * the host and the second picks the path. The host switch reads the debug flag from VelsaVikConfig
 * on every call, so sandbox and production hosts follow the current setting without caching. The
 * announcement host may instead come from a game URL held by GoatDataHelper. The parts are joined
 * by plain concatenation, so the constants themselves must supply the slash between host and path.
 */
package com.velsavik.sdk.http;

import android.text.TextUtils;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.utils.LogUtils;

/**
 * URL路由
 */
class HttpUrlRouter {

    /**
     * Default host for every command not named in the first switch; its trailing slash joins it to
     * relative paths such as "login".
     */
    private static final String HOST_API = "https://api.studio.example/api/v1/";
    private static final String HOST_API_DEBUG = "https://apisandbox.studio.example/api/v1/";

    private static final String HOST_SDK_API = "https://sdk.studio.example/api/v1/";
    private static final String HOST_SDK_API_DEBUG = "https://sdksandbox.studio.example/api/v1/";

    /**
     * Games hosts have no trailing slash because the announcement path they pair with begins with
     * one.
     */
    private static final String HOST_GAMES_API = "https://games.studio.example";
    private static final String HOST_GAMES_API_DEBUG = "https://gamessandbox.studio.example";

    /**
     * Ends in "/api" with no slash; the red-dot path supplies the leading slash.
     */
    private static final String HOST_GAMES_RED_DOT = "https://customer.studio.example/api";
    private static final String HOST_GAMES_RED_DOT_DEBUG = "https://customersandbox.studio.example/api";

    /**
     * Debug and release values are the same string, so the debug flag does not change the
     * open-messages host.
     */
    private static final String HOST_GAMES_OPEN_MESSAGES = "https://msgservice.studio.example/";
    private static final String HOST_GAMES_OPEN_MESSAGES_DEBUG = "https://msgservice.studio.example/";

    // 初始化
    private static final String HTTP_INIT = "game2";
    // 拉取广告位置
    private static final String HTTP_OBTAIN_AD_SPACE = "ad/positions";
    // 上传token
    private static final String HTTP_FIREBASE_TOKEN = "userToken";
    /**
     * The first switch in makeUrl pairs this path with the SDK host, not the default API host.
     */
    private static final String HTTP_FIREBASE_TOKEN_NEW = "firebase/upload";
    // 上报adjustId
    private static final String HTTP_ADJUST = "adjust";
    private static final String HTTP_ADJUST_NEW = "adjust/upload";
    // 注册
    private static final String HTTP_REGISTER = "register";
    // 登录
    private static final String HTTP_LOGIN = "login";
    // 游客登录
    private static final String HTTP_VISITOR_LOGIN = "visitorLogin";
    // 第三方登录
    private static final String HTTP_SOCIAL_LOGIN = "socialiteLogin";
    // 修改密码
    private static final String HTTP_CHANG_PASSWORD = "changePassword";
    // 登出
    private static final String HTTP_LOGIN_OUT = "logOut";
    // 绑定账号
    private static final String HTTP_BINDING = "binding";
    // 发送邮件
    private static final String HTTP_SEND_EMAIL = "sendEmail";
    // 重置密码
    private static final String HTTP_RESET_PASSWORD = "resetPassword";
    // token刷新
    private static final String HTTP_TOKEN_REFRESH = "tokenRefresh";
    // 设置角色信息
    private static final String HTTP_USER_ROLE = "userRole";
    // 通用日志
    private static final String HTTP_COMMON_LOG = "sdkLog";
    // 安装
    private static final String HTTP_INSTALL_LOG = "install/log";

    // 创建订单
    private static final String HTTP_CREATE_ORDER = "order";
    // 验证订单
    private static final String HTTP_VERIFY_ORDER = "verify";
    // 验证订单(bazaar)
    private static final String HTTP_VERIFY_BAZAAR = "verifyBazaar";
    // 上报用户信息
    private static final String HTTP_UP_USER_INFO = "userInfo";
    // 支付log
    private static final String HTTP_PAYMENT_LOG = "payment/log";
    // 预校验
    private static final String HTTP_PRE_VERIFY = "preVerify";

    // 讨论区
    private static final String HTTP_RED_DOT = "/customerComment/getUnread";
    //通知消息
    private static final String HTTP_ANNOUNCEMENT = "/api/loadPost/client";
    // 开放消息
    private static final String HTTP_OPEN_MESSAGES = "tpApi/openMessages";

    // 广告状态上报
    private static final String HTTP_AD_STATE_REPORT = "ad/report";

    static String makeUrl(int type) {
        StringBuilder url = new StringBuilder();
        String head = "";
        String host = "";
        switch (type) {
            // firebase、adjust、支付log 走SDK域名
            case HttpCommands.HTTP_FIREBASE_TOKEN_NEW:
            case HttpCommands.HTTP_ADJUST_NEW:
            case HttpCommands.HTTP_PAYMENT_LOG:
                if (VelsaVikConfig.getInstance().isDebug()) {
                    head = HOST_SDK_API_DEBUG;
                } else {
                    head = HOST_SDK_API;
                }
                break;
            case HttpCommands.HTTP_ANNOUNCEMENT:
                if (!TextUtils.isEmpty(GoatDataHelper.instance().getGameUrl())) {
                    head = GoatDataHelper.instance().getGameUrl();
                } else {
                    LogUtils.e("GoatDataHelper getGameUrl is null ");
                    if (VelsaVikConfig.getInstance().isDebug()) {
                        host = HOST_GAMES_API_DEBUG;
                    } else {
                        host = HOST_GAMES_API;
                    }
                    head = host;
                }
                break;
            case HttpCommands.HTTP_OPEN_MESSAGES:
                if (VelsaVikConfig.getInstance().isDebug()) {
                    head = HOST_GAMES_OPEN_MESSAGES_DEBUG;
                } else {
                    head = HOST_GAMES_OPEN_MESSAGES;
                }
                break;
            case HttpCommands.HTTP_RED_DOT:
                if (VelsaVikConfig.getInstance().isDebug()) {
                    head = HOST_GAMES_RED_DOT_DEBUG;
                } else {
                    head = HOST_GAMES_RED_DOT;
                }
                break;
            default:
                if (VelsaVikConfig.getInstance().isDebug()) {
                    head = HOST_API_DEBUG;
                } else {
                    head = HOST_API;
                }
                break;
        }
        // Every branch above assigns head, so the empty initial value never reaches the URL.
        url.append(head);

        // Stays empty for codes not matched below, so the URL is then just the host.
        String tail = "";
        // Each code's path must suit the host chosen above, so adding a command may need a case in
        // both switches.
        switch (type) {

            case HttpCommands.HTTP_RED_DOT:
                tail = HTTP_RED_DOT;
                break;
            case HttpCommands.HTTP_ANNOUNCEMENT:
                tail = HTTP_ANNOUNCEMENT;
                break;
            case HttpCommands.HTTP_OPEN_MESSAGES:
                tail = HTTP_OPEN_MESSAGES;
                break;
            case HttpCommands.HTTP_INIT:
                tail = HTTP_INIT;
                break;
            // The older token path is served from the default API host, while the newer one below
            // goes to the SDK host.
            case HttpCommands.HTTP_FIREBASE_TOKEN:
                tail = HTTP_FIREBASE_TOKEN;
                break;
            case HttpCommands.HTTP_FIREBASE_TOKEN_NEW:
                tail = HTTP_FIREBASE_TOKEN_NEW;
                break;
            case HttpCommands.HTTP_ADJUST_NEW:
                tail = HTTP_ADJUST_NEW;
                break;
            case HttpCommands.HTTP_REGISTER:
                tail = HTTP_REGISTER;
                break;
            case HttpCommands.HTTP_LOGIN:
                tail = HTTP_LOGIN;
                break;
            case HttpCommands.HTTP_VISITOR_LOGIN:
                tail = HTTP_VISITOR_LOGIN;
                break;
            case HttpCommands.HTTP_SOCIAL_LOGIN:
                tail = HTTP_SOCIAL_LOGIN;
                break;
            case HttpCommands.HTTP_CHANG_PASSWORD:
                tail = HTTP_CHANG_PASSWORD;
                break;
            case HttpCommands.HTTP_LOGIN_OUT:
                tail = HTTP_LOGIN_OUT;
                break;
            case HttpCommands.HTTP_BINDING:
                tail = HTTP_BINDING;
                break;
            case HttpCommands.HTTP_SEND_EMAIL:
                tail = HTTP_SEND_EMAIL;
                break;
            case HttpCommands.HTTP_RESET_PASSWORD:
                tail = HTTP_RESET_PASSWORD;
                break;
            case HttpCommands.HTTP_TOKEN_REFRESH:
                tail = HTTP_TOKEN_REFRESH;
                break;
            case HttpCommands.HTTP_COMMON_LOG:
                tail = HTTP_COMMON_LOG;
                break;
            case HttpCommands.HTTP_CREATE_ORDER:
                tail = HTTP_CREATE_ORDER;
                break;
            case HttpCommands.HTTP_VERIFY_ORDER:
                tail = HTTP_VERIFY_ORDER;
                break;
            case HttpCommands.HTTP_VERIFY_BAZAAR:
                tail = HTTP_VERIFY_BAZAAR;
                break;
            case HttpCommands.HTTP_USER_ROLE:
                tail = HTTP_USER_ROLE;
                break;
            case HttpCommands.HTTP_UP_USER_INFO:
                tail = HTTP_UP_USER_INFO;
                break;
            case HttpCommands.HTTP_PAYMENT_LOG:
                tail = HTTP_PAYMENT_LOG;
                break;
            case HttpCommands.HTTP_PRE_VERIFY:
                tail = HTTP_PRE_VERIFY;
                break;
            case HttpCommands.HTTP_INSTALL_LOG:
                tail = HTTP_INSTALL_LOG;
                break;
            // 广告
            case HttpCommands.HTTP_OBTAIN_AD_POSITIONS:
                // The code and constant names differ here: HTTP_OBTAIN_AD_POSITIONS maps to the
                // "ad/positions" path held in HTTP_OBTAIN_AD_SPACE.
                tail = HTTP_OBTAIN_AD_SPACE;
                break;
            case HttpCommands.HTTP_AD_STATE_REPORT:
                tail = HTTP_AD_STATE_REPORT;
                break;
            default:
                break;
        }
        url.append(tail);

        // No query string or encoding is added; the result is exactly head followed by tail.
        return url.toString();
    }
}
