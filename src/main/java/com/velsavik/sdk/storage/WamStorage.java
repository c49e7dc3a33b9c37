/*
 * Stores the WAM sign-in values as separate string entries in the file cache, one key per value.
 * Each getter reads its key and each setter overwrites it, and no call depends on another. The
 * partner, advertiser, Google and Facebook user ids have getters but no setters in this class, and
 * the login name and password have setters but no getters.
 */
package com.velsavik.sdk.storage;

import android.content.Context;

import com.velsavik.sdk.common.utils.Cache;

/**
 * What the WAM (game 10002) sign-in keeps: the last names entered, the stored login, the Facebook
 * business ids and the install's partner/advertiser and third-party user ids. Each reads "" until written.
 */
public class WamStorage {
    /**
     * Every key is a fixed string in the file cache; renaming one leaves values saved under the
     * old name unread.
     */
    private static final String KEY_LAST_USER_NAME = "wam_last_user_name";
    private static final String KEY_LAST_EMAIL_NAME = "wam_last_email_name";
    private static final String KEY_LOGIN_NAME = "wam_login_name";
    private static final String KEY_LOGIN_PASSWORD = "wam_login_password";
    private static final String KEY_FACEBOOK_BUSINESS_ID = "wam_facebook_business_id";
    private static final String KEY_FACEBOOK_BUSINESS_TOKEN = "wam_facebook_business_token";
    private static final String KEY_PARTNER = "wam_partner";
    private static final String KEY_ADVERTISER = "wam_advertiser";
    /**
     * The four keys from here down are only read by this class.
     */
    private static final String KEY_GOOGLE_USER_ID = "wam_google_user_id";
    private static final String KEY_FACEBOOK_USER_ID = "wam_facebook_user_id";

    /**
     * Gives the last user name entered, for the sign-in form to show again.
     */
    public static String getLastUserName(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_LAST_USER_NAME);
    }

    /**
     * Overwrites the previous name; only the most recent one is kept.
     */
    public static void setLastUserName(Context context, String value) {
        Cache.getInstance().getFileCache(context).writeString(KEY_LAST_USER_NAME, value);
    }

    public static String getLastEmailName(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_LAST_EMAIL_NAME);
    }

    public static void setLastEmailName(Context context, String value) {
        Cache.getInstance().getFileCache(context).writeString(KEY_LAST_EMAIL_NAME, value);
    }

    /**
     * The login name and password are written here but never read back through this class.
     */
    public static void setLoginName(Context context, String value) {
        Cache.getInstance().getFileCache(context).writeString(KEY_LOGIN_NAME, value);
    }

    public static void setLoginPassword(Context context, String value) {
        Cache.getInstance().getFileCache(context).writeString(KEY_LOGIN_PASSWORD, value);
    }

    /**
     * The business id and business token are kept under separate keys, so each can be written on
     * its own.
     */
    public static String getFacebookBusinessId(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_FACEBOOK_BUSINESS_ID);
    }

    public static void setFacebookBusinessId(Context context, String value) {
        Cache.getInstance().getFileCache(context).writeString(KEY_FACEBOOK_BUSINESS_ID, value);
    }

    public static String getFacebookBusinessToken(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_FACEBOOK_BUSINESS_TOKEN);
    }

    public static void setFacebookBusinessToken(Context context, String value) {
        Cache.getInstance().getFileCache(context).writeString(KEY_FACEBOOK_BUSINESS_TOKEN, value);
    }

    public static String getPartner(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_PARTNER);
    }

    public static String getAdvertiser(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_ADVERTISER);
    }

    public static String getGoogleUserId(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_GOOGLE_USER_ID);
    }

    public static String getFacebookUserId(Context context) {
        return Cache.getInstance().getFileCache(context).readString(KEY_FACEBOOK_USER_ID);
    }
}
