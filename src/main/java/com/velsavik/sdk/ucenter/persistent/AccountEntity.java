/*
 * Defines one row of the goat_accounts table: a user id primary key, contact and profile strings,
 * a token, a millisecond timestamp and six free-form extension columns.
 */
package com.velsavik.sdk.ucenter.persistent;

import static com.velsavik.sdk.ucenter.persistent.Constants.FIELD.*;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.velsavik.sdk.ucenter.persistent.Constants.TABLE;

@Entity(tableName = TABLE.ACCOUNTS)
public class AccountEntity {
    // 用户id
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = USER_ID)
    public String userId;
    // 邮箱
    @ColumnInfo(name = EMAIL)
    public String email;
    // 用户授权 Token
    @ColumnInfo(name = TOKEN)
    public String token;
    // 更新时间
    @ColumnInfo(name = UPDATED_AT)
    public Long updatedAt;

    // 头像url
    @ColumnInfo(name = AVATAR)
    public String avatar;
    // 昵称
    @ColumnInfo(name = NICKNAME)
    public String nickname;
    // 扩展字段
    @ColumnInfo(name = EXPAND_ONE)
    public String expandOne;
    @ColumnInfo(name = EXPAND_TWO)
    public String expandTwo;
    @ColumnInfo(name = EXPAND_THREE)
    public String expandThree;
    @ColumnInfo(name = EXPAND_FOUR)
    public String expandFour;
    @ColumnInfo(name = EXPAND_FIVE)
    public String expandFive;
    @ColumnInfo(name = EXPAND_FINAL)
    public String expandFinal;

    /**
     * Stamps updatedAt with the current epoch milliseconds, so a freshly built entity that is
     * saved sorts first in loadAllTaskRecord. Rows read back overwrite it with the stored value.
     */
    public AccountEntity() {
        this.updatedAt = System.currentTimeMillis();
    }
}
