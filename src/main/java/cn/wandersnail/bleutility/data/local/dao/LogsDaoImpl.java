/*
 * Implements the Logs DAO with Room's helper classes. Inserts go through an INSERT OR ABORT
 * adapter, the two deletes share the private execute helper with reusable compiled statements, and
 * reads return RxJava Singles that run their query only when subscribed. Each write first checks
 * that no suspending transaction is open and then runs inside its own transaction. Each query's
 * statement is acquired when the Single is built and released only when the callable is finalized.
 * The order of bound arguments must match the placeholder order in each SQL string.
 */
package cn.wandersnail.bleutility.data.local.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.wandersnail.bleutility.data.local.entity.Logs;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Binds Logs fields to SQL and maps cursor columns back. It must stay in step with the queries in
 * LogsDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LogsDaoImpl implements LogsDao {
  // The database that every statement, cursor and transaction in this class runs against.
  private final RoomDatabase database;

  // Compiles the insert statement once and reuses it for every insert.
  private final EntityInsertionAdapter<Logs> insertionAdapter;

  // Compiled once and handed out through acquire and release in execute. Its SQL has no
  // placeholder, so nothing may be bound to it.
  private final SharedSQLiteStatement deleteAllStatement;

  // Takes exactly one argument, the createDate to delete.
  private final SharedSQLiteStatement deleteByDateStatement;

  public LogsDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR ABORT means a row whose _id already exists makes the insert fail with an
    // exception; it does not replace the stored row.
    this.insertionAdapter = new EntityInsertionAdapter<Logs>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new _id.
        return "INSERT OR ABORT INTO `Logs` (`_id`,`createDate`,`createTime`,`color`,`content`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Logs value) {
        // Arguments are bound in the column order of the INSERT: _id, createDate, createTime,
        // color, content. An id of 0 becomes NULL through nullif.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getCreateDate());
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getColor());
        stmt.bindString(5, value.getContent());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from Logs";
      }
    };
    this.deleteByDateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from Logs where createDate = ?";
      }
    };
  }

  @Override
  public void insert(final Logs logs) {
    // Throws when called inside a suspending transaction. The transaction then commits the single
    // insert, or rolls it back if insert throws before setTransactionSuccessful.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(logs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Single<List<String>> getDates() {
    // group by collapses repeated dates into one entry. The order is a descending text comparison
    // of createDate.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select createDate from Logs group by createDate order by createDate desc", 0);
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // The read runs inside a transaction. The cursor is closed in the inner finally, and the
        // transaction is ended in the outer finally even when reading throws.
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              // Column 0 is the only selected column, createDate.
              _result.add(_cursor.getString(0));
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

      // The pooled statement, with its bound argument, is kept until the callable is
      // garbage-collected. Subscribing again to the same Single therefore reruns the same query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Logs>> load(String date) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from Logs where createDate = ?", 1);
    // The date is bound now, but the query runs only when the returned Single is subscribed.
    _statement.bindString(1, date);
    return query(_statement);
  }

  @Override
  public void deleteAll() {
    // Passing null tells execute to bind nothing, which the placeholder-free "delete from Logs"
    // requires.
    execute(deleteAllStatement, null);
  }

  @Override
  public void deleteByDate(String date) {
    execute(deleteByDateStatement, date);
  }

  @Override
  public Single<List<Logs>> searchByDateAndContent(String date, String like) {
    // Matches content that contains the text anywhere. For example, like = "err" matches "write
    // error". Any % or _ inside the argument still acts as a LIKE wildcard.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from Logs where createDate = ? and content like '%' || ? || '%'", 2);
    _statement.bindString(1, date);
    _statement.bindString(2, like);
    return query(_statement);
  }

  // Runs a delete statement; the date, when given, is its only argument.
  private void execute(SharedSQLiteStatement statement, String date) {
    // The statement is acquired before the transaction starts. It is released in the finally after
    // endTransaction, so it returns for reuse even when the delete throws.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    // Only deleteByDate passes a date. Binding to the placeholder-free delete-all statement would
    // fail.
    if (date != null) {
      _stmt.bindString(1, date);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      statement.release(_stmt);
    }
  }

  // Shared by load and searchByDateAndContent. Each row is rebuilt from columns looked up by name,
  // and getColumnIndexOrThrow throws if a column is missing from the result.
  private Single<List<Logs>> query(final RoomSQLiteQuery _statement) {
    return RxRoom.createSingle(new Callable<List<Logs>>() {
      @Override
      public List<Logs> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final List<Logs> _result = new ArrayList<Logs>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // The constructor takes createTime, color and content. The id and createDate are set
            // afterwards through setters.
            final Logs _item = new Logs(_cursor.getLong(_cursorIndexOfCreateTime),
                _cursor.getInt(_cursorIndexOfColor), _cursor.getString(_cursorIndexOfContent));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setCreateDate(_cursor.getString(_cursorIndexOfCreateDate));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement only once the callable is collected, as in getDates.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
