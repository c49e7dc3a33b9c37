package com.dalrevex.sdk.bean;

import java.util.List;

/**
 * The signed-in user as the server sends it: ids, session token, the login signature and its bound accounts.
 */
public class UnionUser {
    public String userId;
    public String unionId;
    public String token;
    public String username;
    public String nick;
    public String email;
    public String avatar;
    public String userType;
    public String union;
    public String sign;
    public long timestamp;
    public int aliasId;
    public boolean isCreate;
    public String[] bindList;
    public List<UnionAccount> allBind;

    public String getUserId() {
        return userId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getToken() {
        return token;
    }

    /** The token as the server issued it (the same as getToken), as GoatUser gives it. */
    public String getSourceToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserType() {
        return userType;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getAliasId() {
        return aliasId;
    }

    public boolean isCreate() {
        return isCreate;
    }

    public String[] getBindList() {
        return bindList;
    }

    public List<UnionAccount> getAllBind() {
        return allBind;
    }
}
