/*
 * Keeps login history in the shared SqlHelper database, at one row per account, behind a lazily
 * created process-wide singleton. insert deletes any row for the same account before adding the
 * new values, so saving an account again replaces its earlier entry. insertAll runs those inserts
 * in one transaction, and query reads every row back newest first.
 */
package com.velsavik.sdk.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsavik.sdk.database.SqlHelper;
import com.velsavik.sdk.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryDAO implements IDAO<AccountHistory> {

    private static volatile AccountHistoryDAO instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronised first check see a fully
     * built instance, and the second check inside the lock stops two threads from both
     * constructing one.
     */
    public static AccountHistoryDAO getInstance() {
        if (instance == null) {
            synchronized (AccountHistoryDAO.class) {
                if (instance == null) {
                    instance = new AccountHistoryDAO();
                }
            }
        }
        return instance;
    }

    private SqlHelper helper;

    private AccountHistoryDAO() {
        helper = SqlHelper.getInstance();
    }

    @Override
    public int delete(String id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The id argument is matched against the account column; returns the number of rows
        // removed, or 0 when none match.
        return db.delete(AccountHistory.TABLE_NAME, " account= ? ", new String[]{id});
    }

    @Override
    public long insert(AccountHistory history) {
        long row = 0;
        if (history != null) {
            // Removing the old row first keeps one row per account; a null history skips both
            // steps and returns 0.
            delete(history.getAccount());
            ContentValues values = history.toValues();
            row = helper.getWritableDatabase().insert(AccountHistory.TABLE_NAME, null, values);
        }
        return row;
    }

    @Override
    public long insertAll(List<AccountHistory> histories) {
        int count = 0;
        // insert asks the same helper for the writable database, so its deletes and inserts join
        // this transaction; rows whose insert returns -1 are left out of the count.
        helper.getWritableDatabase().beginTransaction();
        try {
            for (AccountHistory history : histories) {
                long insert = insert(history);
                if (insert > 0)
                    count++;
            }
            helper.getWritableDatabase().setTransactionSuccessful();
        } finally {
            helper.getWritableDatabase().endTransaction();
        }
        return count;
    }

    @Override
    public List<AccountHistory> query() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sorted by the dt column in descending order, so the most recent entry comes first.
        Cursor cursor = db.query(AccountHistory.TABLE_NAME, null, null, null, null, null, " dt desc ");
        List<AccountHistory> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            AccountHistory accountHistory = new AccountHistory();
            list.add(accountHistory.fromCursor(cursor));
        }
        cursor.close();
        return list;
    }
}
