/*
 * Opens the old API's SQLite database once per process, on the application context that
 * GoatInternal holds, and creates its single account-history table.
 */
package com.velsavik.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.internal.GoatInternal;

/**
 * The old API's own database (goat_sdk.db): the account history.
 */
public class SqlHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "goat_sdk.db";
    private static final int DB_VERSION = 1;
    private static SqlHelper instance;

    private SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** Opened on the old API's context (GoatInternal). */
    public static synchronized SqlHelper getInstance() {
        if (instance == null) {
            // GoatInternal must already have its context before the first call; using the
            // application context keeps this long-lived singleton from holding an activity.
            instance = new SqlHelper(GoatInternal.instance().getContext().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because account is the primary key, a second row for the same account conflicts with the
        // first instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + AccountHistory.TABLE_NAME + " (" + AccountHistory.KEY_ACCOUNT + " TEXT PRIMARY KEY, "
                + AccountHistory.KEY_PWD + " TEXT, " + AccountHistory.KEY_DT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
