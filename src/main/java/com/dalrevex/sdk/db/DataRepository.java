/*
 * Gives one lazily built repository over the "union_sdk.db" Room database, and passes each
 * login-record insert, query, token update and delete straight to LoginRecordDao.
 */
package com.dalrevex.sdk.db;

import android.content.Context;

import androidx.room.Room;

import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;

import java.util.List;

/**
 * The login records of this device (the recent-account pickers read them on the UI thread).
 */
public class DataRepository {
    private static volatile DataRepository INSTANCE;
    private final AppDatabase database;

    private DataRepository(Context context) {
        // allowMainThreadQueries lets every call run on the caller's thread, the UI thread
        // included, and block it until done.
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "union_sdk.db")
                .allowMainThreadQueries().build();
    }

    /**
     * Double-checked locking on a volatile field builds the database once. Later context arguments
     * are ignored.
     */
    public static DataRepository getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DataRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataRepository(context);
                }
            }
        }
        return INSTANCE;
    }

    public void insertLoginRecord(LoginRecordEntity entity) {
        database.loginRecordDao().insert(entity);
    }

    public List<LoginRecordEntity> getLoginRecords() {
        return database.loginRecordDao().getAll();
    }

    /** The records of e-mail (goat) sign-ins. */
    public List<LoginRecordEntity> loadLoginRecordsWithTypeIsG() {
        // Keeps only records whose type is UnionConstants.LOGIN_TYPE_GID.
        return database.loginRecordDao().getByType(UnionConstants.LOGIN_TYPE_GID);
    }

    public void updateLoginRecordToken(String userId, String token) {
        database.loginRecordDao().updateToken(userId, token);
    }

    public void deleteLoginRecordByUserId(String userId) {
        database.loginRecordDao().deleteByUserId(userId);
    }
}
