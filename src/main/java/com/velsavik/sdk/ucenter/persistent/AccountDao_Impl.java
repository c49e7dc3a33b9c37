/*
 * Implements AccountDao for Room against the goat_accounts table. Insert, delete and update go
 * through entity adapters whose bind methods copy each AccountEntity field into positional
 * parameters. A shared statement empties the table, and the two queries map cursor rows back into
 * AccountEntity objects by column name. Every write runs in one database transaction covering all
 * entities passed in, so a failure partway rolls the whole batch back. Statements and queries
 * borrowed from Room are handed back in finally blocks, and each method first checks that it is
 * not inside a suspending transaction.
 */
package com.velsavik.sdk.ucenter.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
  // Owns the connection: every method opens its transaction or query through it, and the adapters
  // below compile their SQL against it.
  private final RoomDatabase db;

  // Upsert statement used by addTaskRecord. It is compiled once and re-bound for each entity in a
  // call.
  private final EntityInsertionAdapter<AccountEntity> insertionAdapter;

  // Delete-by-primary-key statement used by deleteTaskRecord; only each entity's userId is bound.
  private final EntityDeletionOrUpdateAdapter<AccountEntity> deletionAdapter;

  // Full-row update keyed on user_id, used by updateTaskRecord.
  private final EntityDeletionOrUpdateAdapter<AccountEntity> updateAdapter;

  // Unconditional DELETE used by cleanTaskRecord. SharedSQLiteStatement hands out one cached
  // compiled statement, so every acquire must be matched by a release.
  private final SharedSQLiteStatement cleanStatement;

  // Only creates the adapters and the shared statement; their SQL is compiled when first acquired,
  // so construction itself does no database work.
  public AccountDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<AccountEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes this an upsert on the user_id primary key: an existing row with the
        // same id is replaced, so every column takes the entity's value and a null field
        // overwrites what was stored. Example: saving an entity with userId "a" and only email set
        // leaves token NULL for "a".
        return "INSERT OR REPLACE INTO `goat_accounts` (`user_id`,`email`,`token`,`updated_at`,`avatar`,`nickname`,`expand_one`,`expand_two`,`expand_three`,`expand_four`,`expand_five`,`expand_final`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.email);
        }
        if (value.token == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.token);
        }
        // updatedAt is the only numeric column; the boxed Long is unboxed by bindLong only after
        // the null check, which avoids a NullPointerException.
        if (value.updatedAt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.updatedAt);
        }
        if (value.avatar == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatar);
        }
        if (value.nickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.nickname);
        }
        if (value.expandOne == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.expandOne);
        }
        if (value.expandTwo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.expandTwo);
        }
        if (value.expandThree == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.expandThree);
        }
        if (value.expandFour == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.expandFour);
        }
        if (value.expandFive == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.expandFive);
        }
        if (value.expandFinal == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.expandFinal);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AccountEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only, so an entity whose userId has no row deletes nothing
        // and raises no error.
        return "DELETE FROM `goat_accounts` WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AccountEntity>(__db) {
      @Override
      public String createQuery() {
        // The thirteenth placeholder is the WHERE key. user_id is set to the same value it is
        // matched on, so the key never changes here. An entity with no stored row updates zero
        // rows rather than inserting one. OR ABORT stops this statement on a constraint failure.
        return "UPDATE OR ABORT `goat_accounts` SET `user_id` = ?,`email` = ?,`token` = ?,`updated_at` = ?,`avatar` = ?,`nickname` = ?,`expand_one` = ?,`expand_two` = ?,`expand_three` = ?,`expand_four` = ?,`expand_five` = ?,`expand_final` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        // Parameters 1 to 12 follow the SET list, in the same order as the insert adapter's
        // binding.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.email);
        }
        if (value.token == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.token);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.updatedAt);
        }
        if (value.avatar == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatar);
        }
        if (value.nickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.nickname);
        }
        if (value.expandOne == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.expandOne);
        }
        if (value.expandTwo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.expandTwo);
        }
        if (value.expandThree == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.expandThree);
        }
        if (value.expandFour == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.expandFour);
        }
        if (value.expandFive == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.expandFive);
        }
        if (value.expandFinal == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.expandFinal);
        }
        // Binds userId a second time, for the WHERE clause.
        if (value.userId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.userId);
        }
      }
    };
    this.cleanStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every account row is removed.
        final String _query = "DELETE FROM goat_accounts";
        return _query;
      }
    };
  }

  // Inserts or replaces all given entities in one transaction. setTransactionSuccessful is reached
  // only if every insert succeeded; otherwise endTransaction rolls the batch back. With no
  // arguments the transaction commits having written nothing.
  @Override
  public void addTaskRecord(AccountEntity... taskModels) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.insertionAdapter.insert(taskModels);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Deletes each entity by userId in one transaction; the affected-row count from handleMultiple
  // is discarded.
  @Override
  public void deleteTaskRecord(AccountEntity... taskModels) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.deletionAdapter.handleMultiple(taskModels);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Rewrites each entity's row by userId in one transaction. Entities without a stored row change
  // nothing, and the count of updated rows is discarded.
  @Override
  public void updateTaskRecord(AccountEntity... taskModels) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.updateAdapter.handleMultiple(taskModels);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // The cached statement is acquired before the transaction and released only after
  // endTransaction. This returns it for reuse whether the delete succeeds or throws.
  @Override
  public void cleanTaskRecord() {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.cleanStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.cleanStatement.release(_stmt);
    }
  }

  @Override
  public List<AccountEntity> loadAllTaskRecord() {
    // Rows come newest first by updated_at. SQLite ranks NULL below any number, so rows with a
    // null updated_at come last in this descending order.
    final String _sql = "SELECT * from goat_accounts ORDER BY updated_at DESC ";
    // Taken from Room's query pool with zero bound arguments; it must be released in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // Runs on the calling thread. false skips copying the cursor into memory, and null supplies no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfExpandOne = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_one");
      final int _cursorIndexOfExpandTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_two");
      final int _cursorIndexOfExpandThree = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_three");
      final int _cursorIndexOfExpandFour = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_four");
      final int _cursorIndexOfExpandFive = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_five");
      final int _cursorIndexOfExpandFinal = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_final");
      // Pre-sized to the row count. An empty table yields an empty list, not null.
      final List<AccountEntity> _result = new ArrayList<AccountEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AccountEntity _item;
        // The constructor stamps updatedAt with the current time, but the cursor value below
        // overwrites it. Loaded entities therefore keep their stored timestamp, or null.
        _item = new AccountEntity();
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _item.email = null;
        } else {
          _item.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _item.token = null;
        } else {
          _item.token = _cursor.getString(_cursorIndexOfToken);
        }
        // Checked with isNull first because getLong cannot return null for a NULL column.
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _item.updatedAt = null;
        } else {
          _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _item.nickname = null;
        } else {
          _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        if (_cursor.isNull(_cursorIndexOfExpandOne)) {
          _item.expandOne = null;
        } else {
          _item.expandOne = _cursor.getString(_cursorIndexOfExpandOne);
        }
        if (_cursor.isNull(_cursorIndexOfExpandTwo)) {
          _item.expandTwo = null;
        } else {
          _item.expandTwo = _cursor.getString(_cursorIndexOfExpandTwo);
        }
        if (_cursor.isNull(_cursorIndexOfExpandThree)) {
          _item.expandThree = null;
        } else {
          _item.expandThree = _cursor.getString(_cursorIndexOfExpandThree);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFour)) {
          _item.expandFour = null;
        } else {
          _item.expandFour = _cursor.getString(_cursorIndexOfExpandFour);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFive)) {
          _item.expandFive = null;
        } else {
          _item.expandFive = _cursor.getString(_cursorIndexOfExpandFive);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFinal)) {
          _item.expandFinal = null;
        } else {
          _item.expandFinal = _cursor.getString(_cursorIndexOfExpandFinal);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row whose user_id equals id, or null when none matches. A null id is bound as
  // NULL, and in SQL user_id = NULL is never true, so that call also returns null.
  @Override
  public AccountEntity obtainTaskRecordById(String id) {
    final String _sql = "SELECT * from goat_accounts WHERE user_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfExpandOne = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_one");
      final int _cursorIndexOfExpandTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_two");
      final int _cursorIndexOfExpandThree = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_three");
      final int _cursorIndexOfExpandFour = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_four");
      final int _cursorIndexOfExpandFive = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_five");
      final int _cursorIndexOfExpandFinal = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_final");
      final AccountEntity _result;
      // Reads only the first row; user_id is the primary key, so at most one row can match.
      if(_cursor.moveToFirst()) {
        _result = new AccountEntity();
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _result.token = null;
        } else {
          _result.token = _cursor.getString(_cursorIndexOfToken);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _result.updatedAt = null;
        } else {
          _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _result.avatar = null;
        } else {
          _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _result.nickname = null;
        } else {
          _result.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        if (_cursor.isNull(_cursorIndexOfExpandOne)) {
          _result.expandOne = null;
        } else {
          _result.expandOne = _cursor.getString(_cursorIndexOfExpandOne);
        }
        if (_cursor.isNull(_cursorIndexOfExpandTwo)) {
          _result.expandTwo = null;
        } else {
          _result.expandTwo = _cursor.getString(_cursorIndexOfExpandTwo);
        }
        if (_cursor.isNull(_cursorIndexOfExpandThree)) {
          _result.expandThree = null;
        } else {
          _result.expandThree = _cursor.getString(_cursorIndexOfExpandThree);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFour)) {
          _result.expandFour = null;
        } else {
          _result.expandFour = _cursor.getString(_cursorIndexOfExpandFour);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFive)) {
          _result.expandFive = null;
        } else {
          _result.expandFive = _cursor.getString(_cursorIndexOfExpandFive);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFinal)) {
          _result.expandFinal = null;
        } else {
          _result.expandFinal = _cursor.getString(_cursorIndexOfExpandFinal);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the type converters this DAO needs. There are none, since every column maps directly to
  // a String or Long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
