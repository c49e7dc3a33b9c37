/*
 * Keeps orders in unverified_order_table of a caller-supplied database until they are removed by
 * transaction id. Both insert paths use CONFLICT_REPLACE, so a row that clashes with an existing
 * one on a unique constraint replaces it instead of failing. query returns rows oldest first by
 * the time column.
 */
package com.velsavik.sdk.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsavik.sdk.database.bean.OrderEntry;
import com.velsavik.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

//缓存本地google订单
public class OrderDaoImpl implements Dao<OrderEntry> {

    @Override
    public long insert(Context context, SQLiteDatabase db, OrderEntry item) {

        // The row id from the insert is discarded; this method returns 0 whatever the outcome.
        db.insertWithOnConflict("unverified_order_table", null, item.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
        return 0;
    }

    @Override
    public long insertAll(Context context, SQLiteDatabase db, List<OrderEntry> list) {
        // Each order is written on its own with no enclosing transaction, and the result is again
        // 0 whatever was stored.
        for (OrderEntry gOrder : list) {
            db.insertWithOnConflict("unverified_order_table", null, gOrder.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
            LogUtils.i("插入本地缓存的google订单" + gOrder.getTransactionId());
        }


        return 0;
    }

    @Override
    public List<OrderEntry> query(Context context, SQLiteDatabase db) {
        Cursor cursor = db.query("unverified_order_table", null, null, null, null, null, "time ASC");
        ArrayList<OrderEntry> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            OrderEntry dba = new OrderEntry();
            list.add(dba.fromCursor(cursor));
            LogUtils.i("查询本地缓存的google订单：" + dba.getTransactionId());
        }
        cursor.close();
        return list;
    }

    @Override
    public int delete(Context context, SQLiteDatabase db, String txId) {
        // Returns how many rows matched txId; the log line is written even when that count is 0.
        int delete = db.delete("unverified_order_table", "transactionId=?", new String[]{txId});
        LogUtils.i("移除本地缓存的google订单" + txId);
        return delete;
    }
}
