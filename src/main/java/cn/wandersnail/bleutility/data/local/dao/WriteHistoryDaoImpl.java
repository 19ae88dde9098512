/*
 * Implements the WriteHistory DAO on a Room database. Writes go through one insertion adapter, one
 * deletion adapter and one shared delete-all statement, all built once in the constructor and
 * reused on every call, while reads build a pooled query on each call. Each write runs inside a
 * transaction that is marked successful only after the statement completes, so an exception leaves
 * it rolled back. The two observe methods hand their query to Room's invalidation tracker, which
 * reruns it whenever the WriteHistory table changes, whereas getAll reads once on the calling
 * thread. Rows map back to WriteHistory by reading hex as an int, value as a nullable string and
 * updateTime as a long.
 */
package cn.wandersnail.bleutility.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.wandersnail.bleutility.data.local.converter.Converters;
import cn.wandersnail.bleutility.data.local.entity.WriteHistory;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WriteHistoryDaoImpl implements WriteHistoryDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<WriteHistory> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<WriteHistory> deletionOrUpdateAdapter;

  // Turns the hex flag into the long bound for inserts, deletes and the hex filter; reads do not
  // use it and instead treat any nonzero stored value as true.
  private final Converters converter = new Converters();

  private final SharedSQLiteStatement deleteAllStatement;

  public WriteHistoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<WriteHistory>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts on a table constraint overwrite the existing one
        // instead of raising an error.
        return "INSERT OR REPLACE INTO `WriteHistory` (`hex`,`value`,`updateTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WriteHistory value) {
        stmt.bindLong(1, converter.fromBoolean(value.getHex()));
        // Null is bound explicitly as SQL NULL, so bindString is only ever given non-null text.
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        stmt.bindLong(3, value.getUpdateTime());
      }
    };
    this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<WriteHistory>(database) {
      @Override
      public String createQuery() {
        // Rows match on hex and value together, not on updateTime; because SQL `= NULL` is never
        // true, an entry whose value is null deletes no row.
        return "DELETE FROM `WriteHistory` WHERE `hex` = ? AND `value` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WriteHistory value) {
        stmt.bindLong(1, converter.fromBoolean(value.getHex()));
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row, since there is no WHERE clause; the statement is compiled once and
        // handed out through acquire and release.
        final String _query = "delete from WriteHistory";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final WriteHistory history) {
    // Nothing touches the database until the Completable is subscribed; each subscription runs its
    // own transaction, and an exception from the insert skips setTransactionSuccessful and reaches
    // the subscriber as an error.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(history);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public void delete(final WriteHistory history) {
    // Runs synchronously on the caller's thread, and Room's check throws if this is called inside
    // a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle binds the entity and executes the DELETE; an exception skips
      // setTransactionSuccessful, so endTransaction rolls the delete back.
      deletionOrUpdateAdapter.handle(history);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<WriteHistory>> observeRecent(int size) {
    // Example: size 20 yields the 20 rows with the largest updateTime, newest first; size 0 yields
    // an empty list, and in SQLite a negative LIMIT means no limit.
    final String _sql = "select * from WriteHistory order by updateTime desc limit ?";
    // The query is bound once here and reused by every rerun of the callable below, so its
    // arguments stay fixed for the life of the returned LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, size);
    // The true flag runs each query in a transaction, and the tracker reruns the callable whenever
    // a write invalidates the WriteHistory table.
    return database.getInvalidationTracker().createLiveData(new String[]{"WriteHistory"}, true, new Callable<List<WriteHistory>>() {
      @Override
      public List<WriteHistory> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfHex = CursorUtil.getColumnIndexOrThrow(_cursor, "hex");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            // getCount only presizes the list; an empty table yields an empty list, not null.
            final List<WriteHistory> _result = new ArrayList<WriteHistory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final WriteHistory _item;
              final boolean _tmpHex;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfHex);
              // Any nonzero stored flag reads as true; getString gives null for a NULL value
              // column.
              _tmpHex = _tmp != 0;
              final String _tmpValue;
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
              final long _tmpUpdateTime;
              _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
              _item = new WriteHistory(_tmpHex,_tmpValue,_tmpUpdateTime);
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is finalized, because every rerun
        // of the LiveData needs it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<WriteHistory>> observeByHex(boolean hex, int size) {
    final String _sql = "select * from WriteHistory where hex = ? order by updateTime desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Binding order must match the placeholders: argument 1 is the hex filter and argument 2 is
    // the row limit.
    _statement.bindLong(_argIndex, converter.fromBoolean(hex));
    _argIndex = 2;
    _statement.bindLong(_argIndex, size);
    return database.getInvalidationTracker().createLiveData(new String[]{"WriteHistory"}, true, new Callable<List<WriteHistory>>() {
      @Override
      public List<WriteHistory> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfHex = CursorUtil.getColumnIndexOrThrow(_cursor, "hex");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final List<WriteHistory> _result = new ArrayList<WriteHistory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final WriteHistory _item;
              final boolean _tmpHex;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfHex);
              _tmpHex = _tmp != 0;
              final String _tmpValue;
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
              final long _tmpUpdateTime;
              _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
              _item = new WriteHistory(_tmpHex,_tmpValue,_tmpUpdateTime);
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<WriteHistory> getAll() {
    // There is no ORDER BY, so rows come in whatever order SQLite returns them, unlike in the two
    // observe methods.
    final String _sql = "select * from WriteHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reads once, synchronously and outside any transaction; the returned list does not change on
    // later writes.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfHex = CursorUtil.getColumnIndexOrThrow(_cursor, "hex");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<WriteHistory> _result = new ArrayList<WriteHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WriteHistory _item;
        final boolean _tmpHex;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHex);
        _tmpHex = _tmp != 0;
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item = new WriteHistory(_tmpHex,_tmpValue,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled query is released, and both steps run even if a
      // column lookup throws.
      _statement.release();
    }
  }
}
