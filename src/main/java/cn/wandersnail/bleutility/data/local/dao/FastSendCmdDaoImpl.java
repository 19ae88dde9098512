/*
 * Reads and writes FastSendCmd rows through Room, mapping the entity fields to the columns _id,
 * name, hex, cmd and index by position. The constructor builds the insert and update adapters and
 * two reusable delete statements once, all tied to one RoomDatabase, and each method borrows them
 * per call. insert and update return Completables that touch the database only when subscribed.
 * deleteById, deleteAll and getAllList run synchronously on the caller's thread. getAll returns
 * LiveData that requeries whenever the table changes, and getSingleByHexAndCmd emits the first
 * match or fails when there is none.
 */
package cn.wandersnail.bleutility.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.wandersnail.bleutility.data.local.converter.Converters;
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FastSendCmdDaoImpl implements FastSendCmdDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<FastSendCmd> insertAdapter;

  /**
   * Used by both adapters and by the hex lookup to turn the boolean hex flag into the integer
   * stored in the hex column; reads decode that column themselves, treating any non-zero value as
   * true.
   */
  private final Converters converter = new Converters();

  private final EntityDeletionOrUpdateAdapter<FastSendCmd> updateAdapter;

  /**
   * A SharedSQLiteStatement is compiled on demand and handed out through acquire/release, so
   * repeated deleteById calls can reuse one prepared statement instead of recompiling the SQL.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public FastSendCmdDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<FastSendCmd>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing _id overwrite that row, while nullif(?, 0)
        // turns an id of 0 into NULL so the database assigns the key; for example, id 0 yields a
        // new row and id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `FastSendCmd` (`_id`,`name`,`hex`,`cmd`,`index`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FastSendCmd value) {
        stmt.bindLong(1, value.getId());
        // Nullable text fields are bound as SQL NULL rather than passed to bindString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final int _tmp = converter.fromBoolean(value.getHex());
        stmt.bindLong(3, _tmp);
        if (value.getCmd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCmd());
        }
        stmt.bindLong(5, value.getIndex());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<FastSendCmd>(database) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 5 set every column and placeholder 6 picks the row by its current _id;
        // OR ABORT makes a constraint failure abort this statement and surface as an exception.
        return "UPDATE OR ABORT `FastSendCmd` SET `_id` = ?,`name` = ?,`hex` = ?,`cmd` = ?,`index` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FastSendCmd value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final int _tmp = converter.fromBoolean(value.getHex());
        stmt.bindLong(3, _tmp);
        if (value.getCmd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCmd());
        }
        stmt.bindLong(5, value.getIndex());
        // The same id fills the WHERE clause, so an update cannot move a row to a new _id, and an
        // entity whose id matches no row changes nothing without raising an error.
        stmt.bindLong(6, value.getId());
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from FastSendCmd where _id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from FastSendCmd";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final FastSendCmd cmd) {
    // fromCallable defers the work: nothing is written until the Completable is subscribed, and
    // each subscription runs the insert again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(cmd);
          // Marking success before endTransaction is what commits; if insert throws, this step is
          // skipped, endTransaction rolls back, and the exception becomes the Completable's error.
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteById(long it) {
    // Room's guard against calling this blocking method inside a suspending transaction; the
    // delete itself runs on the caller's thread.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, it);
    database.beginTransaction();
    try {
      // An id with no matching row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released in finally so the shared statement goes back for reuse even when the delete
      // throws.
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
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
  public LiveData<List<FastSendCmd>> getAll() {
    // `index` is backquoted because INDEX is an SQL keyword; rows come out in ascending index
    // order.
    final String _sql = "select * from FastSendCmd order by `index`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable reruns each time a write invalidates the FastSendCmd table, so observers get a
    // fresh list after every change; true makes Room run it on its transaction executor.
    return database.getInvalidationTracker().createLiveData(new String[]{"FastSendCmd"}, true, new Callable<List<FastSendCmd>>() {
      @Override
      public List<FastSendCmd> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHex = CursorUtil.getColumnIndexOrThrow(_cursor, "hex");
            final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            // Presized to the row count; an empty table yields an empty list, not null.
            final List<FastSendCmd> _result = new ArrayList<FastSendCmd>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final FastSendCmd _item;
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final boolean _tmpHex;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfHex);
              _tmpHex = _tmp != 0;
              final String _tmpCmd;
              _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
              final int _tmpIndex;
              _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
              // The id is not a constructor argument, so it is set after construction.
              _item = new FastSendCmd(_tmpName,_tmpHex,_tmpCmd,_tmpIndex);
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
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
        // The query goes back to Room's pool only when this callable is garbage-collected, because
        // the LiveData may rerun it any number of times before then.
        _statement.release();
      }
    });
  }

  @Override
  public Single<FastSendCmd> getSingleByHexAndCmd(boolean hex, String cmd) {
    // With several matching rows only the first row the cursor returns is used, and the query
    // gives no order.
    final String _sql = "select * from FastSendCmd where hex = ? and cmd = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Arguments are bound now, when the Single is built, but the query runs only on subscription.
    final int _tmp = converter.fromBoolean(hex);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // cmd = NULL is never true in SQL, so a null cmd always ends in EmptyResultSetException.
    if (cmd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cmd);
    }
    return RxRoom.createSingle(new Callable<FastSendCmd>() {
      @Override
      public FastSendCmd call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHex = CursorUtil.getColumnIndexOrThrow(_cursor, "hex");
          final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final FastSendCmd _result;
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpHex;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHex);
            _tmpHex = _tmp_1 != 0;
            final String _tmpCmd;
            _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _result = new FastSendCmd(_tmpName,_tmpHex,_tmpCmd,_tmpIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result is delivered as an
          // EmptyResultSetException error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " +_statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<FastSendCmd> getAllList() {
    // Unlike getAll there is no ORDER BY, so the row order is whatever SQLite returns.
    final String _sql = "select * from FastSendCmd";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously and returns a one-time snapshot that does not follow later changes.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHex = CursorUtil.getColumnIndexOrThrow(_cursor, "hex");
      final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final List<FastSendCmd> _result = new ArrayList<FastSendCmd>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FastSendCmd _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpHex;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHex);
        _tmpHex = _tmp != 0;
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item = new FastSendCmd(_tmpName,_tmpHex,_tmpCmd,_tmpIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released at once because this query runs only once, unlike the LiveData and Single
      // versions, which keep it until finalize.
      _statement.release();
    }
  }

  @Override
  public Completable update(final FastSendCmd cmd) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // handle runs the UPDATE for this entity and its count of changed rows is discarded, so
          // updating an id that no longer exists still completes normally.
          updateAdapter.handle(cmd);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }
}
