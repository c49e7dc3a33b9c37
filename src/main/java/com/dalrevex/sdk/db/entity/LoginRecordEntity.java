package com.dalrevex.sdk.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionUser;

/**
 * One account signed in on this device (by login type), newest last-login first in the recent-account lists.
 */
@Entity(tableName = "login_record")
public class LoginRecordEntity {
    @PrimaryKey
    @NonNull
    public String userId = "";
    public String type;
    public String email;
    public String name;
    public String icon;
    public String token;
    public long loginTime;

    public LoginRecordEntity() {
    }

    /** A sign-in of the given type. */
    @Ignore
    public LoginRecordEntity(UnionUser user, String type) {
        this(type, user.getEmail(), user.getNick(), user.getAvatar(), user);
    }

    /** A sign-in through one of the user's login types. */
    @Ignore
    public LoginRecordEntity(UnionAccount account, UnionUser user) {
        this(account, user, account.email);
    }

    @Ignore
    public LoginRecordEntity(UnionAccount account, UnionUser user, String email) {
        this(account.type, email, account.name, account.icon, user);
    }

    private LoginRecordEntity(String type, String email, String name, String icon, UnionUser user) {
        this.userId = user.getUserId();
        this.type = type;
        this.email = email;
        this.name = name;
        this.icon = icon;
        this.token = user.getToken();
        this.loginTime = System.currentTimeMillis();
    }
}
