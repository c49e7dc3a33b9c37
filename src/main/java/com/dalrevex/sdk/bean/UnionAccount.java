package com.dalrevex.sdk.bean;

/**
 * One way to sign in to a user (a login type) and, when bound, its account.
 */
public class UnionAccount {
    public String type;
    public String email;
    public String name;
    public String icon;
    public String token;
    public String userId;
    public String nick;
    public String phone;
    public String region;
    public boolean isBind;

    public UnionAccount(String type) {
        this.type = type;
    }

    public UnionAccount(String type, String email, String name, String icon, String token, String userId) {
        this.type = type;
        this.email = email;
        this.name = name;
        this.icon = icon;
        this.token = token;
        this.userId = userId;
    }
}
