/*
 * Holds the signed-in user for the old API's callbacks. create sets the eleven core fields in one
 * call. unionId, regTime, timestamp, sign and data stay null until their setters run, so a
 * callback may see them null. Apart from those five setters, the object cannot be changed once
 * made.
 */
package com.velsavik.sdk.entity;

import org.json.JSONObject;

/**
 * The signed-in user as the old API hands it to the game's callbacks; data is the server's whole answer.
 */
public class GoatUserEntity {
    private String nick;
    private String name;
    private String uid;
    private String email;
    private String avatar;
    private boolean autoUser;
    private boolean resetPassword;
    private boolean bindEmail;
    private String accessToken;
    private String userType;
    /**
     * An int, so it reads 0 unless create was given another value.
     */
    private int aliasId;
    private String unionId;
    private String regTime;
    /**
     * Kept as text, exactly as it was set; nothing parses it.
     */
    private String timestamp;
    private String sign;
    private JSONObject data;

    /**
     * A factory instead of a public constructor. Each argument is stored as given, with no checks,
     * so nulls and empty strings pass straight through.
     */
    public static GoatUserEntity create(String nick, String name, String uid, String email, String avatar, boolean autoUser,
                                        boolean resetPassword, boolean bindEmail, String accessToken, String userType, int aliasId) {
        GoatUserEntity entity = new GoatUserEntity();
        entity.nick = nick;
        entity.name = name;
        entity.uid = uid;
        entity.email = email;
        entity.avatar = avatar;
        entity.autoUser = autoUser;
        entity.resetPassword = resetPassword;
        entity.bindEmail = bindEmail;
        entity.accessToken = accessToken;
        entity.userType = userType;
        entity.aliasId = aliasId;
        return entity;
    }

    public String getNick() {
        return nick;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    /** True when this sign-in created the account. */
    public boolean isAutoUser() {
        return autoUser;
    }

    public boolean isResetPassword() {
        return resetPassword;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserType() {
        return userType;
    }

    public int getAliasId() {
        return aliasId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Like the other four setters, this may run after the entity was handed out, so readers should
     * not assume the field is filled.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Stores the object itself, so later changes to that JSONObject show through getData.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }
}
