/*
 * Holds the string names shared by the Room annotations and queries: the table, the database file
 * and each column.
 */
package com.velsavik.sdk.ucenter.persistent;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class Constants {
    @StringDef
    @Retention(RetentionPolicy.SOURCE)
    @interface TABLE {
        String ACCOUNTS = "goat_accounts";
    }

    @StringDef
    @Retention(RetentionPolicy.SOURCE)
    @interface DB {
        String USER_CENTER = "goat_user_center";
    }

    @StringDef
    @Retention(RetentionPolicy.SOURCE)
    @interface FIELD {
        String USER_ID = "user_id";
        String EMAIL = "email";
        String TOKEN = "token";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        String AVATAR = "avatar";
        String NICKNAME = "nickname";
        String EXPAND_ONE = "expand_one";
        String EXPAND_TWO = "expand_two";
        String EXPAND_THREE = "expand_three";
        String EXPAND_FOUR = "expand_four";
        String EXPAND_FIVE = "expand_five";
        String EXPAND_FINAL = "expand_final";
    }

}
