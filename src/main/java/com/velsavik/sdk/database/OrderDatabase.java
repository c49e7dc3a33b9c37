/*
 * SQLite helper for order.db, keeping purchases awaiting verification in one table keyed by
 * transaction id. saveOrder turns each Purchase into an OrderEntry tagged with a user id and
 * passes the whole batch to the DAO; removeOrder deletes one row by transaction id.
 * queryAllUnverifiedOrder loads every row on a background thread, keeps those whose user id equals
 * the given one, and hands the list to the callback on the UI thread. Saving and removing run on
 * the caller's thread.
 */
package com.velsavik.sdk.database;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bolts.Continuation;
import bolts.Task;
import com.velsavik.sdk.database.bean.OrderEntry;
import com.velsavik.sdk.database.dao.OrderDaoImpl;
import com.velsavik.sdk.pay.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OrderDatabase extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String DB_NAME = "order.db";

    /**
     * Table and column names shared with OrderEntry for its ContentValues and cursor lookups.
     */
    public static final String KEY_TABLE_NAME = "unverified_order_table";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TRANSACTION_ID = "transactionId";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_DATA = "data";
    public static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
    /**
     * OrderEntry.parse always stores an empty string in this column.
     */
    public static final String KEY_ALTERNATE = "alternate";
    /**
     * Holds the insert time as epoch milliseconds, stamped by OrderEntry.toValues.
     */
    public static final String KEY_TIME = "time";
    public static final String KEY_SKU_ID = "sku_id";

    private final OrderDaoImpl mOrderDaoImpl = new OrderDaoImpl();

    public OrderDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The transaction id is the primary key, so at most one row exists per transaction id.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + KEY_TABLE_NAME
                + " ("
                + KEY_TRANSACTION_ID + " TEXT PRIMARY KEY"
                + "," + KEY_USER_ID + " TEXT"
                + "," + KEY_SIGNATURE + " TEXT"
                + "," + KEY_DATA + " TEXT"
                + "," + KEY_DEVELOPER_PAYLOAD + " TEXT"
                + "," + KEY_SKU_ID + " TEXT"
                + "," + KEY_TIME + " TEXT"
                + "," + KEY_ALTERNATE + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: unverified orders from the old schema are lost on a version
        // change.
        db.execSQL("drop table if exists " + KEY_TABLE_NAME);
        onCreate(db);
    }

    public void queryAllUnverifiedOrder(final Activity activity, final String userId, final QueryFinishCallback<OrderEntry> queryFinishCallback) {
        Callable<List<OrderEntry>> callable = new Callable<List<OrderEntry>>() {
            @Override
            public List<OrderEntry> call() throws Exception {
                // Rows of every user are read and filtered in memory; the application context is
                // passed so the Activity itself is not handed to the DAO.
                List<OrderEntry> orderEntryList = mOrderDaoImpl.query(activity.getApplicationContext(), getReadableDatabase());
                ArrayList<OrderEntry> result = new ArrayList<>();
                for (OrderEntry entry : orderEntryList) {
                    // Rows with a null user id never match, even when the userId argument is null;
                    // for userId "u1" and rows u1, u2 and null, one entry is returned.
                    if (entry.getUserId() != null && entry.getUserId().equals(userId)) {
                        result.add(entry);
                    }
                }
                return result;
            }
        };

        Continuation<List<OrderEntry>, Void> continuation = new Continuation<List<OrderEntry>, Void>() {
            @Override
            public Void then(Task<List<OrderEntry>> task) throws Exception {
                // Both a faulted read and a null result reach the callback as an empty list.
                List<OrderEntry> result = task.isFaulted() ? null : task.getResult();
                queryFinishCallback.onQueryFinished(result != null ? result : new ArrayList<OrderEntry>());
                return null;
            }
        };

        Task.callInBackground(callable).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
    }

    public void saveOrder(Context context, String userId, List<Purchase> purchases) {
        // The list is presized to the purchase count; a null purchases list throws here.
        List<OrderEntry> orderEntryList = new ArrayList<>(purchases.size());
        for (Purchase purchase : purchases) {
            OrderEntry orderEntry = new OrderEntry().parse(userId, purchase);
            orderEntryList.add(orderEntry);
        }

        // All entries go to the DAO in one call on the caller's thread.
        mOrderDaoImpl.insertAll(context, getWritableDatabase(), orderEntryList);
    }

    public void removeOrder(Context context, String transactionId) {
        mOrderDaoImpl.delete(context, getWritableDatabase(), transactionId);
    }

}
