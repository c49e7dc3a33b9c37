/*
 * SQLite helper for common_log.db, holding one table of log rows whose user id, JSON content, log
 * type and time are all stored as text. recordIapError builds a JSON object from an order id,
 * response code, message and the current network header map, wraps it in a LogEntity and passes it
 * to the DAO on the caller's thread. queryIapErrorInfo reads rows on a background thread and
 * delivers them to the callback on the UI thread, substituting an empty list when the read fails.
 * One DAO instance serves every operation.
 */
package com.velsavik.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bolts.Continuation;
import bolts.Task;
import com.velsavik.sdk.database.bean.LogEntity;
import com.velsavik.sdk.database.dao.CommonLogDaoImpl;
import com.velsavik.sdk.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonLogDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop and recreate the table, discarding every stored log row.
     */
    private static final int VERSION = 1;
    private static final String DB_NAME = "common_log.db";

    /**
     * Keys of the JSON object written into the content column by recordIapError.
     */
    public static final String ERROR_CODE = "ErrorCode";
    public static final String ERROR_MESSAGE = "ErrorMessage";
    public static final String ORDER_ID = "orderId";
    public static final String TYPE_IAP_ERROR = "iapError";

    /**
     * Table and column names shared with LogEntity for its ContentValues and cursor lookups.
     */
    public static final String KEY_IAP_TABLE_NAME = "iap_table";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_TIME = "time";

    private final CommonLogDaoImpl mCommonLogDaoImpl = new CommonLogDaoImpl();

    public CommonLogDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + KEY_IAP_TABLE_NAME
                + " ("
                + KEY_USER_ID + " TEXT "
                + "," + KEY_CONTENT + " TEXT "
                + "," + KEY_LOG_TYPE + " TEXT "
                + "," + KEY_TIME + " TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: rows from the old schema are lost on a version change.
        db.execSQL("drop table if exists " + KEY_IAP_TABLE_NAME);
        onCreate(db);
    }


    public void recordIapError(final Context context, String userId, String goatOrderId, int responseCode, String responseMessage) {
        LogEntity logEntity = new LogEntity();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ORDER_ID, goatOrderId);
            jsonObject.put(ERROR_CODE, responseCode);
            jsonObject.put(ERROR_MESSAGE, responseMessage);
            // Headers are merged after the three error fields, so a header named orderId,
            // ErrorCode or ErrorMessage replaces that field, since JSONObject.put overwrites an
            // existing key.
            Map<String, String> headers = NetWorkUtils.getHeaderMap();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // The row is still inserted, holding whatever keys were added before the failing put.
            e.printStackTrace();
        }

        logEntity.setUserId(userId);
        logEntity.setLogType(TYPE_IAP_ERROR);
        // The time column is already set to the current epoch milliseconds by the LogEntity
        // constructor.
        logEntity.setContent(jsonObject.toString());
        mCommonLogDaoImpl.insert(context, getWritableDatabase(), logEntity);
    }

    public void queryIapErrorInfo(final Context context, final QueryFinishCallback<LogEntity> queryFinishCallback) {
        Callable<List<LogEntity>> logEntityCallable = new Callable<List<LogEntity>>() {
            @Override
            public List<LogEntity> call() throws Exception {
                return mCommonLogDaoImpl.queryIapErrorInfo(context, getReadableDatabase());
            }
        };

        Continuation<List<LogEntity>, Void> continuation = new Continuation<List<LogEntity>, Void>() {
            @Override
            public Void then(Task<List<LogEntity>> task) throws Exception {
                // A faulted read reaches the callback as an empty list, so the callback never sees
                // the exception.
                queryFinishCallback.onQueryFinished(task.isFaulted() ? new ArrayList<LogEntity>() : task.getResult());
                return null;
            }
        };

        // The query runs on the Bolts background executor and the continuation on the UI thread,
        // so the callback may touch views.
        Task.callInBackground(logEntityCallable).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
    }

    public void cleanIabRecord(Context context) {
        // Runs on the caller's thread, unlike the query.
        mCommonLogDaoImpl.cleanIabRecord(context, getWritableDatabase());
    }

}
