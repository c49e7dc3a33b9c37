/*
 * Maps one account-history row to and from SQLite. toValues builds the values to insert, keyed by
 * column name, and fromCursor fills this object from the cursor's current row. The column names
 * are the shared constants that SqlHelper also uses to create the table.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An account signed in on this device, for the sign-in screen's history: the account, its
 * remembered password (Base64) and when it was saved (dt).
 */
public class AccountHistory implements IEntity<AccountHistory> {
    public static final String TABLE_NAME = "account_history";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_DT = "dt";

    private String account;
    private String pwd;
    /**
     * Defaults to the creation time in epoch milliseconds, so a new entry is stamped without any
     * setter.
     */
    private long dt = System.currentTimeMillis();

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNT, account);
        values.put(KEY_PWD, pwd);
        values.put(KEY_DT, dt);
        return values;
    }

    @Override
    public AccountHistory fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query did not select a
        // column, so a query must include all three.
        account = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT));
        pwd = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PWD));
        dt = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_DT));
        // Returns this, so a caller can write new AccountHistory().fromCursor(cursor).
        return this;
    }
}
