/*
 * Holds a user id, product code and token fixed at construction. There are no setters, so a
 * session does not change after BaseLoginSuccess builds it.
 */
package com.zenvovo.platform.android.game.proxy.session;

/**
 * A signed-in user as the game receives it.
 */
public class ZenvovoSession {
    private String mUserID;
    private String mProductCode;
    private String mToken;

    public ZenvovoSession(String userID, String productCode, String token) {
        this.mUserID = userID;
        this.mProductCode = productCode;
        this.mToken = token;
    }

    public String getmUserID() {
        return mUserID;
    }

    public String getmProductCode() {
        return mProductCode;
    }

    public String getmToken() {
        return mToken;
    }
}
