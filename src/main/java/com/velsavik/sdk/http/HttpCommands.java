/*
 * Integer command codes naming each backend request; HttpUrlGoRouter switches on them to pick a
 * host and a path. They are compile-time constants, which a Java switch needs for its case labels,
 * and each value has to stay unique or that switch will not compile.
 */
package com.velsavik.sdk.http;

/**
 * Values come in groups: account, token and device reports from 0 to 17, orders and logs from 100,
 * tracking at 200, announcements at 300, messages at 400 and ads at 500. Only some of them get
 * their own host or path in HttpUrlGoRouter.
 */
public class HttpCommands {
    /**
     * 初始化
     */
    public static final int HTTP_INIT = 0;

    /**
     * 注册
     */
    public static final int HTTP_REGISTER = 1;

    /**
     * 登录
     */
    public static final int HTTP_LOGIN = 2;

    /**
     * 登录（游客）
     */
    public static final int HTTP_VISITOR_LOGIN = 3;

    /**
     * Social 登录
     */
    public static final int HTTP_SOCIAL_LOGIN = 4;

    /**
     * 修改密码
     */
    public static final int HTTP_CHANG_PASSWORD = 5;

    /**
     * 注销
     */
    public static final int HTTP_LOGIN_OUT = 6;

    /**
     * 绑定
     */
    public static final int HTTP_BINDING = 7;

    /**
     * 发送邮件
     */
    public static final int HTTP_SEND_EMAIL = 8;

    /**
     * 重置密码
     */
    public static final int HTTP_RESET_PASSWORD = 9;

    /**
     * Token 刷新
     */
    public static final int HTTP_TOKEN_REFRESH = 10;

    /**
     * 用户角色上报
     */
    public static final int HTTP_USER_ROLE = 11;

    /**
     * 上传 Firebase Token
     */
    public static final int HTTP_FIREBASE_TOKEN = 13;

    /**
     * 上传 Firebase Token
     */
    public static final int HTTP_FIREBASE_TOKEN_NEW = 14;

    /**
     * 上传 AdJust ID
     */
    public static final int HTTP_ADJUST_NEW = 15;

    /**
     * 上传用户信息
     */
    public static final int HTTP_UP_USER_INFO = 16;

    /**
     * 安装上报
     */
    public static final int HTTP_INSTALL_LOG = 17;

    /**
     * 公告
     */
    public static final int HTTP_ANNOUNCEMENT = 300;
    /**
     * 消息
     */
    public static final int HTTP_OPEN_MESSAGES = 400;

    /**
     * 埋点上报
     */
    public static final int HTTP_TRACK_EVENT = 200;

    /**
     * 创建订单
     */
    public static final int HTTP_CREATE_ORDER = 100;

    /**
     * 验证订单
     */
    public static final int HTTP_VERIFY_ORDER = 101;

    /**
     * 验证订单（Bazaar）
     */
    public static final int HTTP_VERIFY_BAZAAR = 102;

    /**
     * 预验证订单
     */
    public static final int HTTP_PRE_VERIFY = 103;

    /**
     * 红点信息
     */
    public static final int HTTP_RED_DOT = 107;

    /**
     * 支付日志
     */
    public static final int HTTP_PAYMENT_LOG = 108;
    /**
     * 通用日志
     */
    public static final int HTTP_COMMON_LOG = 109;


    /**
     * 获取广告配置
     */
    public static final int HTTP_OBTAIN_AD_POSITIONS = 500;

    /**
     * 广告信息上报
     */
    public static final int HTTP_AD_STATE_REPORT = 501;
}
