/*
 * Row model for the log table, converted to ContentValues for writes and filled from a Cursor for
 * reads, using CommonLogDatabase's column names. The creation time is captured as epoch
 * milliseconds in the constructor, so a row's time reflects when the object was built rather than
 * when it was inserted; setTime can replace it. fromCursor fills the current instance and returns
 * it, allowing new LogEntity().fromCursor(cursor) in one expression.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.velsavik.sdk.database.CommonLogDatabase;

public class LogEntity implements IEntity<LogEntity> {

    /**
     * Package-private text fields, one per table column, stored exactly as written to the
     * database.
     */
    String mUserId;
    String mContent;
    String mTime;
    String mLogType;

    public LogEntity() {
        // Stored as the decimal string of System.currentTimeMillis, matching the TEXT time column.
        this.mTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public ContentValues toValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CommonLogDatabase.KEY_USER_ID, mUserId);
        contentValues.put(CommonLogDatabase.KEY_LOG_TYPE, mLogType);
        contentValues.put(CommonLogDatabase.KEY_CONTENT, mContent);
        contentValues.put(CommonLogDatabase.KEY_TIME, mTime);
        return contentValues;
    }

    @Override
    public LogEntity fromCursor(Cursor cursor) {
        // Reads the cursor's current row, so the caller must have moved the cursor onto a row
        // first.
        this.mUserId = cursor.getString(cursor.getColumnIndex(CommonLogDatabase.KEY_USER_ID));
        this.mContent = cursor.getString(cursor.getColumnIndex(CommonLogDatabase.KEY_CONTENT));
        this.mLogType = cursor.getString(cursor.getColumnIndex(CommonLogDatabase.KEY_LOG_TYPE));
        this.mTime = cursor.getString(cursor.getColumnIndex(CommonLogDatabase.KEY_TIME));
        return this;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }


    public void setTime(String time) {
        mTime = time;
    }

    @Override
    public String toString() {
        return "LogEntity{" +
                "mUserId='" + mUserId + '\'' +
                ", mLogType='" + mLogType + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mTime='" + mTime + '\'' +
                '}';
    }

    public String getContent() {
        return mContent;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getTime() {
        return mTime;
    }

    public String getLogType() {
        return mLogType;
    }

    public void setLogType(String logType) {
        mLogType = logType;
    }
}
