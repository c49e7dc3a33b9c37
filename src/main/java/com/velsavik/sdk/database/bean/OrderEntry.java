/*
 * Row model for the unverified order table, filled either from a Purchase by parse or from a query
 * Cursor by fromCursor, and written back through toValues. Both fillers return this, so a fresh
 * instance can be populated and used in one expression. The time column has no field: toValues
 * stamps the current epoch milliseconds on each call, and fromCursor does not read it back.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.velsavik.sdk.database.OrderDatabase;
import com.velsavik.sdk.pay.util.Purchase;

public class OrderEntry implements IEntity<OrderEntry> {

    /**
     * Transaction id is the table's primary key; it comes from the Purchase order id.
     */
    private String mTransactionId;
    private String mSignature;
    private String mData;
    private String mDeveloperPayload;
    private String mAlternate;
    private String mSkuId;
    private String mUserId;

    @Override
    public ContentValues toValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(OrderDatabase.KEY_USER_ID, mUserId);
        contentValues.put(OrderDatabase.KEY_TRANSACTION_ID, mTransactionId);
        contentValues.put(OrderDatabase.KEY_SIGNATURE, mSignature);
        contentValues.put(OrderDatabase.KEY_DATA, mData);
        contentValues.put(OrderDatabase.KEY_DEVELOPER_PAYLOAD, mDeveloperPayload);
        contentValues.put(OrderDatabase.KEY_ALTERNATE, mAlternate);
        contentValues.put(OrderDatabase.KEY_SKU_ID, mSkuId);
        // A new timestamp is taken on every call, so two calls on the same entry can give
        // different times.
        contentValues.put(OrderDatabase.KEY_TIME, String.valueOf(System.currentTimeMillis()));
        return contentValues;
    }

    @Override
    public OrderEntry fromCursor(Cursor cursor) {
        // Reads the cursor's current row, so the caller must have moved the cursor onto a row
        // first; the time column is skipped.
        this.mUserId = cursor.getString(cursor.getColumnIndex(OrderDatabase.KEY_USER_ID));
        this.mTransactionId = cursor.getString(cursor.getColumnIndex(OrderDatabase.KEY_TRANSACTION_ID));
        this.mSignature = cursor.getString(cursor.getColumnIndex(OrderDatabase.KEY_SIGNATURE));
        this.mData = cursor.getString(cursor.getColumnIndex(OrderDatabase.KEY_DATA));
        this.mDeveloperPayload = cursor.getString(cursor.getColumnIndex(OrderDatabase.KEY_DEVELOPER_PAYLOAD));
        this.mSkuId = cursor.getString(cursor.getColumnIndex(OrderDatabase.KEY_SKU_ID));
        this.mAlternate = cursor.getString(cursor.getColumnIndex(OrderDatabase.KEY_ALTERNATE));
        return this;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getData() {
        return mData;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getAlternate() {
        return mAlternate;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getSkuId() {
        return mSkuId;
    }

    /**
     * Copies the Purchase fields and overwrites any earlier values, tagging the entry with the
     * given user id so queries can filter by it.
     */
    public OrderEntry parse(String userId, Purchase purchase) {
        this.mUserId = userId;
        this.mTransactionId = purchase.getOrderId();
        this.mSignature = purchase.getSignature();
        // The data column keeps the purchase's original JSON, stored alongside its signature.
        this.mData = purchase.getOriginalJson();
        this.mDeveloperPayload = purchase.getDeveloperPayload();
        this.mSkuId = purchase.getSku();
        // Set to an empty string rather than left null, so the alternate column is always non-null
        // for parsed entries.
        this.mAlternate = "";

        return this;
    }

}
