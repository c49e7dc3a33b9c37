/*
 * Holds the user that a sign-in or binding answer carries, filled by Gson from the JSON keys named
 * in each SerializedName and written back the same way when kept. Only userId, token, efunUser and
 * efunId have setters; the other fields come from JSON or from the protected copy constructor that
 * GoatBindingUser uses. toString prints userId, username, goat and create only, so the token stays
 * out of that text.
 */
package com.velsavik.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server returns it from each sign-in and binding, and as it is kept.
 */
public class GoatUser {

    /**
     * An empty or missing userId is what AuthManager treats as no user, and it then keeps nothing.
     */
    @SerializedName("userId")
    private String userId;

    //访问令牌
    @SerializedName("token")
    private String token;

    //账号(邮箱)
    @SerializedName("username")
    private String username;

    //Goat账号
    @SerializedName("goat")
    private String goat;

    //服务器分配的设备ID
    @SerializedName("deviceId")
    private String deviceId;

    //是否新创建的账号
    @SerializedName("create")
    private boolean create;

    //已绑定的类型
    @SerializedName("bindList")
    private String[] bindList;

    @SerializedName("goatInfo")
    private GoatUserInfo goatInfo;

    // the Efun SDK's user (WAM GB)
    @SerializedName("efunUser")
    private EfunUser efunUser;

    @SerializedName("efunId")
    private String efunId;

    /**
     * AuthManager returns this empty user when nobody is signed in, so every field reads null and
     * create reads false.
     */
    public GoatUser() {
    }

    /**
     * The copy is shallow: bindList, goatInfo and efunUser are shared with the source user, not
     * duplicated.
     */
    protected GoatUser(GoatUser user) {
        this.userId = user.userId;
        this.token = user.token;
        this.username = user.username;
        this.goat = user.goat;
        this.deviceId = user.deviceId;
        this.create = user.create;
        this.bindList = user.bindList;
        this.goatInfo = user.goatInfo;
        this.efunUser = user.efunUser;
        this.efunId = user.efunId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The token as the server issued it (the same as getToken). */
    public String getSourceToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getGoat() {
        return goat;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isCreate() {
        return create;
    }

    public String[] getBindList() {
        return bindList;
    }

    public GoatUserInfo getGoatInfo() {
        return goatInfo;
    }

    public EfunUser getEfunUser() {
        return efunUser;
    }

    public void setEfunUser(EfunUser efunUser) {
        this.efunUser = efunUser;
    }

    public String getEfunId() {
        return efunId;
    }

    public void setEfunId(String efunId) {
        this.efunId = efunId;
    }

    @Override
    public String toString() {
        return "GoatUser{" +
                "userId='" + userId + '\'' +
                ", username='" + username + '\'' +
                ", goat='" + goat + '\'' +
                ", create=" + create +
                '}';
    }
}
