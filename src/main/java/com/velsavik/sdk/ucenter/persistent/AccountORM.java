/*
 * Adapts the Room DAO to the DataSourceOperate interface. Each record operation is forwarded to
 * the matching AccountDao call against a local database named by DB.USER_CENTER.
 */
package com.velsavik.sdk.ucenter.persistent;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.velsavik.sdk.ucenter.interfaces.DataSourceOperate;
import com.velsavik.sdk.ucenter.persistent.Constants.DB;

import java.util.List;

class AccountORM implements DataSourceOperate<AccountEntity> {

    /**
     * Room database holding only the account table, at schema version 1 and with no exported
     * schema file. Any change to AccountEntity's columns needs a version bump and a migration.
     */
    @androidx.room.Database(
            entities = {
                    AccountEntity.class
            },
            version = 1,
            exportSchema = false
    )
    abstract static class AccountDatabase extends RoomDatabase {
        public abstract AccountDao obtainAccountDao();
    }
    // 账户 DAO 操作接口
    private final AccountDao mAccountDao;

    /**
     * Builds a separate database instance for each AccountORM. allowMainThreadQueries lets callers
     * run DAO methods on the UI thread without Room throwing.
     */
    public AccountORM(Context context) {
        mAccountDao = Room.databaseBuilder(context, AccountDatabase.class, DB.USER_CENTER)
                .allowMainThreadQueries()
                .build()
                .obtainAccountDao();
    }

    @Override
    public void addRecord(AccountEntity... elements) {
        mAccountDao.addTaskRecord(elements);
    }

    @Override
    public void updateRecord(AccountEntity... elements) {
        mAccountDao.updateTaskRecord(elements);
    }

    @Override
    public void updateRecord(int type, String value) {
        mAccountDao.updateTaskRecord();
    }

    @Override
    public void deleteRecord(AccountEntity... objects) {
        mAccountDao.deleteTaskRecord(objects);
    }

    @Override
    public void cleanRecord() {
        mAccountDao.cleanTaskRecord();
    }

    @Override
    public List<AccountEntity> loadAllRecord() {
        return mAccountDao.loadAllTaskRecord();
    }

    @Override
    public AccountEntity obtainRecordById(String identity) {
        return mAccountDao.obtainTaskRecordById(identity);
    }

}
