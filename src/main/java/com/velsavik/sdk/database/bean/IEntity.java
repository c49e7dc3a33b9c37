package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of one of the SDK's tables: its column values, and itself read back from a cursor.
 */
interface IEntity<T> {
    ContentValues toValues();

    T fromCursor(Cursor cursor);
}
