/*
 * Room database holding only the login-record table, reached through loginRecordDao.
 */
package com.dalrevex.sdk.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dalrevex.sdk.db.dao.LoginRecordDao;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;

/**
 * Changing the entity needs a higher version and a migration, or Room fails when it opens the
 * database.
 */
@Database(entities = {LoginRecordEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract LoginRecordDao loginRecordDao();
}
