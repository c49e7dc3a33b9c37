package com.velsavik.sdk.http.bean;

/**
 * Endpoint paths resolved against the base domain of each service. ResponseCallback picks its
 * persistence step by matching these paths as substrings of the request URL, so changing a path
 * can change what gets saved. Several constants share a path: binding is used for both username
 * and third-party binding, verify is used with and without an order id, and userAccount is used
 * for both reading and updating user info. Because of this, those calls cannot be told apart by
 * URL. ResponseCallback also uses its own literals, "api/v1/config" and "api/v1/userAccount",
 * rather than these constants, so those must be kept in step by hand.
 */
public class ApiConstants {

    /**
     *  Get Server Configs Api
     */
    public static final String GET_SDK_CONFIG = "/api/v1/config";

    /**
     *  Post Visitor Login Api
     */
    public static final String POST_SIGN_IN_WITH_VISITOR_ID = "/api/v1/visitorLogin";

    /**
     *  Post Username Login Api
     */
    public static final String POST_LOGIN_BY_USERNAME_AND_PWD = "/api/v1/login";

    /**
     *  Post Only third party Login Api
     */
    public static final String POST_ONLY_LOGIN_BY_THIRD = "/api/v1/socialiteLogin";

    /**
     *  Post SignIn With Bind ThirdParty Api
     */
    public static final String POST_SIGN_IN_WITH_BIND_THIRD = "/api/v1/third/login";

    /**
     *   Post Wam Login Api
     */
    public static final String POST_LOGIN_BY_WAM = "/api/v1/wamLogin";

    /**
     *   Post Partner Login Api
     */
    public static final String POST_LOGIN_BY_PARTNER = "/api/v1/partnerLogin";


    /**
     *  Get User Account Info
     */
    public static final String GET_USER_INFO = "/api/v1/userAccount";

    /**
     *  Post UserName And Pwd Bind
     */
    public static final String POST_BIND_WITH_USERNAME_AND_PWD = "/api/v1/binding";

    /**
     *  Post third party Bind
     */
    public static final String POST_ONLY_BIND_THIRD = "/api/v1/binding";

    /**
     *  Get User Binding State
     */
    public static final String GET_BINDING_STATUS = "/api/v1/checkBind";

    /**
     *  Post Logout
     */
    public static final String POST_LOGOUT = "/api/v1/logOut";

    /**
     *  Post delete account
     */
    public static final String POST_DELETE_ACCOUNT = "/api/v1/deleteAccount";

    /**
     * Post refresh user token
     */
    public static final String POST_SIGN_IN_WITH_ACCESS_TOKEN = "/api/v1/tokenRefresh";

    /**
     * Get account eligible for cancellation
     */
    public static final String GET_CAN_DELETE_ACCOUNT = "/api/v1/canDeleteAccount";


    /**
     * Post update user info
     */
    public static final String POST_UPDATE_USER_INFO = "/api/v1/userAccount";


    /**
     *  Get Announcement List
     */
    public static final String GET_ANNOUNCEMENT_LIST = "/fe/notification/getList";

    /**
     *  Get Announcement Detail
     */
    public static final String GET_ANNOUNCEMENT_DETAIL = "/fe/notification/getDetail";

    /**
     * Unlike most paths here, this one has no version segment.
     */
    public static final String GET_ANNOUNCEMENT = "/api/loadPost/client";
    /**
     * Has no leading slash, so Retrofit resolves it relative to the base URL's path instead of its
     * root.
     */
    public static final String GET_UNREAD_STATUS = "api/customerComment/getUnread";



    /**
     * Post report log to server
     */
    public static final String POST_LOG_HEARTBEAT = "/sdkhblog/v1/";


    /**
     * Post report full log to server
     */
    public static final String POST_UPLOAD_LOGS = "/sdklog/v1/";

    /**
     * Upload AdJust ID Api
     */
    public static final String POST_UPLOAD_ADJUST_ID = "/api/v1/adjust/upload";


    /**
     * Post Report game role Api
     */
    public static final String POST_UPLOAD_ROLE_INFO = "/api/v1/userRole";

    /**
     * Post Report CloudCustomData Api
     */
    public final static String POST_SET_CLOUD_CUSTOM_DATA = "/api/v1/userInfo";

    /**
     *  Send Captcha to Email
     */
    public static final String POST_SEND_CAPTCHA_TO_EMAIL = "/api/v1/sendEmail";

    /**
     *  Reset Password
     */
    public static final String POST_FORGOT_PASSWORD = "/api/v1/resetPassword";

    /**
     *  Change Password
     */
    public static final String POST_CHANGE_PASSWORD = "/api/v1/changePassword";


    /**
     *  Create Recharge Order Api
     */
    public static final String POST_CREATE_ORDER = "/api/v1/order";

    /**
     *  Verify Google Play Receipt
     */
    public static final String POST_VERIFY_RECEIPT_DATA = "/api/v1/verify";

    /**
     * Google Play pre-registration verification, a separate path from the purchase verify
     * endpoint.
     */
    public static final String POST_VERIFY_GOOGLE_PLAY_PREREGISTER = "/api/v1/preVerify";

    /**
     *  Verify Google Play Receipt with order id
     */
    public static final String POST_VERIFY_RECEIPT_DATA_WITH_ORDER_ID = "/api/v1/verify";

    /**
     *  IM Gen user Sig Api
     */
    public final static String GET_GENERATE_IM_USER_SIG = "/im/api/v1/genUserSig";


    /**
     * Get SDK switch
     */
    public static final String GET_SDK_SWITCH = "/api/v1/sdkSwitch";

    /**
     * Get  PlayingGameList
     */
    public static final String GET_PLAYING_GAME_LIST = "/api/v1/userAccount/gameList";

    /**
     * Post UserReward
     */
    public static final String POST_REWARD_WELFARE = "/api/v1/userAccount/earnReward";

    /**
     * Get Current userWelfareLevel list
     */
    public static final String GET_WELFARE_LEVEL_LIST = "/api/v1/userAccount/levelInfo";

    /**
     * Report Ad behaviour
     */
    public static final String POST_REPORT_AD_BEHAVIOUR = "/api/v1/ad/report";

    /**
     * Get Ad position
     */
    public static final String GET_AD_POSITION = "/api/v1/ad/positions";


    /**
     * Get ShareMessage Config
     */
    public static final String GET_SHARE_MESSAGE = "/pf/v1/shareConfig";


    /**
     * Upload Firebase token
     */
    public static final String POST_UPLOAD_FIREBASE_TOKEN = "/api/v1/firebase/upload";


    /**
     * Get CheckIsNewUser
     */
    public static final String GET_IS_NEW_USER = "/api/v1/isNewUser";


    /**
     * Report open notification to server
     */
    public static final String POST_REPORT_OPEN_NOTIFICATION = "/tpApi/openMessages";


    /**
     * Report user is kol
     */
    public static final String POST_KOL_REWARD = "/pf/v1/kolReward";

    /**
     * Get AvatarList
     */
    public static final String GET_AVATAR_LIST = "/api/v1/userAccount/avatars";

    /**
     * Get UpdateApp
     */
    public static final String GET_UPDATE_APP = "/api/v1/updateApp";


}
