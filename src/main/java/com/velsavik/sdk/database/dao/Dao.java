package com.velsavik.sdk.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes the rows of one table in a given database.
 */
public interface Dao<T> {
    long insert(Context context, SQLiteDatabase db, T entity);

    long insertAll(Context context, SQLiteDatabase db, List<T> entities);

    List<T> query(Context context, SQLiteDatabase db);

    int delete(Context context, SQLiteDatabase db, String id);
}
