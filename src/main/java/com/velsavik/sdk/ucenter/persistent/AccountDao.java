/*
 * Room maps these methods to SQL on the goat_accounts table, whose primary key is user_id.
 */
package com.velsavik.sdk.ucenter.persistent;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room DAO of the goat_accounts table; AccountDao_Impl implements it.
 */
@Dao
interface AccountDao {
    /**
     * With REPLACE, adding a record whose user_id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addTaskRecord(AccountEntity... taskModels);

    @Update
    void updateTaskRecord(AccountEntity... taskModels);

    @Delete
    void deleteTaskRecord(AccountEntity... taskModels);

    @Query("DELETE FROM goat_accounts")
    void cleanTaskRecord();

    /**
     * Sorted by updated_at, newest first.
     */
    @Query("SELECT * from goat_accounts ORDER BY updated_at DESC")
    List<AccountEntity> loadAllTaskRecord();

    /**
     * Room returns null when no row has that user_id.
     */
    @Query("SELECT * from goat_accounts WHERE user_id= :id")
    AccountEntity obtainTaskRecordById(String id);
}
