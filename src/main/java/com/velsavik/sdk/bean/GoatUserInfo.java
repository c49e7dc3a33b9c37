/*
 * User profile mapped by Gson: five public string fields keyed by their @SerializedName names.
 */
package com.velsavik.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GoatUserInfo {

    //昵称
    @SerializedName("nickname")
    public String nickname;

    //头像
    @SerializedName("avatar")
    public String avatar;

    //邮箱
    @SerializedName("email")
    public String email;

    //登陆类型
    @SerializedName("account")
    public String account;

    //VIP等级
    @SerializedName("level")
    public String level;

    /**
     * Valid only when email is non-null and non-empty. No other field is checked, so a profile
     * holding just an email passes.
     */
    public boolean valid() {
        return !TextUtils.isEmpty(email);
    }

    @Override
    public String toString() {
        return "GoatUserInfo{" +
                "nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", account='" + account + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
