/*
 * Implements WriteHistory2Dao with Room's helper classes. Each write runs through
 * CoroutinesRoom.execute with inTransaction set to true, and its callable opens and ends its own
 * transaction. Inserts use INSERT OR REPLACE, so a row that conflicts on the table's key replaces
 * the stored row instead of failing. The two observe queries share the private observe helper,
 * which builds invalidation-tracked LiveData that reruns the query whenever WriteHistory2 changes.
 */
package cn.wandersnail.bleutility.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.wandersnail.bleutility.data.local.entity.WriteHistory2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Binds WriteHistory2 fields to SQL and maps cursor columns back. It must stay in step with the
 * queries in WriteHistory2Dao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WriteHistory2DaoImpl implements WriteHistory2Dao {
  // The database used by every adapter, statement and query in this class.
  private final RoomDatabase database;

  // Compiled once and reused by both insert and insertAll.
  private final EntityInsertionAdapter<WriteHistory2> insertionAdapter;

  // Used only by delete. It identifies a row by encoding and value.
  private final EntityDeletionOrUpdateAdapter<WriteHistory2> deletionOrUpdateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public WriteHistory2DaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<WriteHistory2>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `WriteHistory2` (`encoding`,`value`,`updateTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WriteHistory2 value) {
        // Arguments are bound in the column order of the INSERT: encoding, value, updateTime.
        stmt.bindString(1, value.getEncoding());
        stmt.bindString(2, value.getValue());
        stmt.bindLong(3, value.getUpdateTime());
      }
    };
    // Deletes by encoding and value only and ignores updateTime. For example, deleting an entry
    // whose updateTime is out of date still removes the matching row.
    this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<WriteHistory2>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WriteHistory2` WHERE `encoding` = ? AND `value` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WriteHistory2 value) {
        stmt.bindString(1, value.getEncoding());
        stmt.bindString(2, value.getValue());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from WriteHistory2";
      }
    };
  }

  @Override
  public Object insert(final WriteHistory2 history, Continuation<? super Unit> continuation) {
    // Suspends the caller while the callable runs inside a transaction, then resumes it with Unit.
    // An exception from the insert rolls the transaction back and is thrown to the caller.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(history);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<WriteHistory2> histories, Continuation<? super Unit> continuation) {
    // The whole list is written in one transaction. If any row throws, setTransactionSuccessful is
    // never reached, so none of the rows are kept.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(histories);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final WriteHistory2 history, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // A row with no matching encoding and value removes nothing and raises no error.
          deletionOrUpdateAdapter.handle(history);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction. It is released in the finally after
        // endTransaction, so it returns to the shared statement even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAllStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<WriteHistory2>> observeRecent(int count) {
    // The count is bound as the LIMIT. For example, 10 gives at most the ten rows with the latest
    // updateTime. A negative count removes the limit in SQLite.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from WriteHistory2 order by updateTime desc limit ?", 1);
    _statement.bindLong(1, count);
    return observe(_statement);
  }

  @Override
  public LiveData<List<WriteHistory2>> observeByEncoding(String encoding, int count) {
    // Arguments are bound in placeholder order: the encoding first, then the count as the LIMIT.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from WriteHistory2 where encoding = ? order by updateTime desc limit ?", 2);
    _statement.bindString(1, encoding);
    _statement.bindLong(2, count);
    return observe(_statement);
  }

  // The query is rerun whenever WriteHistory2 changes; the statement lives as long as the LiveData.
  private LiveData<List<WriteHistory2>> observe(final RoomSQLiteQuery _statement) {
    // Only changes to the WriteHistory2 table trigger a rerun. The true argument asks for the
    // query to run in a transaction, and the callable also opens one of its own.
    return database.getInvalidationTracker().createLiveData(new String[]{"WriteHistory2"}, true, new Callable<List<WriteHistory2>>() {
      @Override
      public List<WriteHistory2> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfEncoding = CursorUtil.getColumnIndexOrThrow(_cursor, "encoding");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final List<WriteHistory2> _result = new ArrayList<WriteHistory2>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              // Every row is rebuilt through the three-argument constructor. Its argument order is
              // encoding, value, updateTime.
              _result.add(new WriteHistory2(_cursor.getString(_cursorIndexOfEncoding),
                  _cursor.getString(_cursorIndexOfValue), _cursor.getLong(_cursorIndexOfUpdateTime)));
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

      // The bound statement stays in use until the callable is collected, so every rerun of the
      // LiveData reuses the same arguments.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
