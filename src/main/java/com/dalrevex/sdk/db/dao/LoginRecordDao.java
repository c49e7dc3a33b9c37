/*
 * Room data access for the login_record table, whose primary key is userId. Both reads return the
 * newest loginTime first, and token updates and deletes match rows by userId.
 */
package com.dalrevex.sdk.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalrevex.sdk.db.entity.LoginRecordEntity;

import java.util.List;

@Dao
public interface LoginRecordDao {
    /**
     * REPLACE means a second sign-in with the same userId overwrites the earlier row, including
     * its type and loginTime, so each user keeps one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LoginRecordEntity entity);

    @Query("SELECT * FROM login_record ORDER BY loginTime DESC")
    List<LoginRecordEntity> getAll();

    @Query("SELECT * FROM login_record WHERE type = :type ORDER BY loginTime DESC")
    List<LoginRecordEntity> getByType(String type);

    @Query("UPDATE login_record SET token = :token WHERE userId = :userId")
    void updateToken(String userId, String token);

    @Query("DELETE FROM login_record WHERE userId = :userId")
    void deleteByUserId(String userId);
}
