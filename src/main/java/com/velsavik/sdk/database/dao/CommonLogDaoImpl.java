/*
 * Stores LogEntity records in iap_table of a database the caller passes in. Only insert,
 * queryIapErrorInfo and cleanIabRecord touch the table. The Dao methods insertAll, query and
 * delete return 0, null and 0 without reading or writing anything.
 */
package com.velsavik.sdk.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsavik.sdk.database.bean.LogEntity;
import com.velsavik.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonLogDaoImpl implements Dao<LogEntity> {
    @Override
    public long insertAll(Context context, SQLiteDatabase db, List<LogEntity> list) {
        return 0;
    }

    @Override
    public long insert(Context context, SQLiteDatabase db, LogEntity item) {
        ContentValues values = item.toValues();
        // Returns the new row id, or -1 if SQLite rejects the row.
        return db.insert("iap_table", null, values);
    }

    @Override
    public List<LogEntity> query(Context context, SQLiteDatabase db) {
        return null;
    }

    public List<LogEntity> queryIapErrorInfo(Context context, SQLiteDatabase db) {
        // No selection or ordering, so every row comes back in storage order, and each one is also
        // written to the info log.
        Cursor cursor = db.query("iap_table", null, null, null, null, null, null);
        ArrayList<LogEntity> logInfoLists = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            LogEntity data = new LogEntity();
            data.fromCursor(cursor);
            logInfoLists.add(data);
            LogUtils.i("查询到本地记录的购买失败的订单：" + data);
        }
        cursor.close();
        return logInfoLists;
    }


    @Override
    public int delete(Context context, SQLiteDatabase db, String txId) {
        return 0;
    }

    public void cleanIabRecord(Context context, SQLiteDatabase db) {
        // A null where clause deletes every row in the table.
        db.delete("iap_table", null, null);
    }
}
