/*
 * Stores and reads FastSendCmd2 rows through Room. The constructor builds one insert adapter, one
 * update adapter and two reusable delete statements over the given database. Each suspend method
 * runs one of these helpers through CoroutinesRoom.execute, and every write opens its own
 * transaction. Reads map the five columns _id, name, encoding, cmd and index back into entities,
 * building each from name, encoding, cmd and index and then setting the id. getAll returns
 * LiveData that reruns its query whenever the FastSendCmd2 table is invalidated.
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

import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FastSendCmd2DaoImpl implements FastSendCmd2Dao {
  // Every adapter, shared statement and query in this class runs against this database, and each
  // write begins and ends its own transaction on it.
  private final RoomDatabase database;

  // Serves both insert and insertAll, so both follow the same upsert rules.
  private final EntityInsertionAdapter<FastSendCmd2> insertionAdapter;

  // Although the name suggests deletion too, this adapter is built with an UPDATE query, so handle
  // and handleMultiple on it only update rows; update and updateAll use it.
  private final EntityDeletionOrUpdateAdapter<FastSendCmd2> deletionOrUpdateAdapter;

  // A SharedSQLiteStatement compiles its query once and hands out the same statement on acquire,
  // so every acquire must be paired with a release, which deleteById does in a finally block.
  private final SharedSQLiteStatement deleteByIdStatement;

  // Acquired and released by deleteAll on the same pattern as deleteByIdStatement.
  private final SharedSQLiteStatement deleteAllStatement;

  public FastSendCmd2DaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<FastSendCmd2>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row whose _id already exists instead of failing on the
        // conflict. nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 is not stored
        // under key 0; the database picks the key instead.
        return "INSERT OR REPLACE INTO `FastSendCmd2` (`_id`,`name`,`encoding`,`cmd`,`index`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FastSendCmd2 value) {
        // Parameters follow the column list: _id, name, encoding, cmd, index. The three text
        // columns take bindNull for null fields because bindString does not accept null.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEncoding() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEncoding());
        }
        if (value.getCmd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCmd());
        }
        stmt.bindLong(5, value.getIndex());
      }
    };
    this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<FastSendCmd2>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint failure throw from the statement. An entity whose _id
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `FastSendCmd2` SET `_id` = ?,`name` = ?,`encoding` = ?,`cmd` = ?,`index` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FastSendCmd2 value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEncoding() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEncoding());
        }
        if (value.getCmd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCmd());
        }
        stmt.bindLong(5, value.getIndex());
        // The sixth parameter feeds the WHERE clause, so the row is found by the entity's own id;
        // parameter 1 rewrites _id to that same value.
        stmt.bindLong(6, value.getId());
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from FastSendCmd2 where _id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from FastSendCmd2";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<FastSendCmd2> fastSendCmdList,
      Continuation<? super Unit> continuation) {
    // The whole list is inserted inside one transaction, so if one row throws, none of the list is
    // committed.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(fastSendCmdList);
          // Marking success before endTransaction commits the work; if the insert throws, this
          // line is skipped and endTransaction in the finally block rolls back.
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
        // The shared statement is acquired before the transaction and released only after
        // endTransaction in the finally block, so it is returned even when the delete throws.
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
  public Object insert(final FastSendCmd2 fastSendCmd,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Inserts one entity with the same upsert rules as insertAll: an existing _id is
          // replaced and an id of 0 lets the database assign the key.
          insertionAdapter.insert(fastSendCmd);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getById(final long id, Continuation<? super FastSendCmd2> continuation) {
    final String _sql = "select * from FastSendCmd2 where _id = ?";
    // Reserves one argument slot, which is bound here on the caller's thread. The finally block
    // below releases the statement after a single run, so the returned call is meant to execute
    // once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(database, false, new Callable<FastSendCmd2>() {
      @Override
      public FastSendCmd2 call() throws Exception {
        // The cursor is not copied, so it stays tied to the database until the finally block
        // closes it.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once before reading, and the lookup throws if
          // the result lacks a column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEncoding = CursorUtil.getColumnIndexOrThrow(_cursor, "encoding");
          final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final FastSendCmd2 _result;
          // Only the first row is read, and an empty result returns null. For example, if no row
          // has _id 7, getById(7) gives null.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpEncoding;
            if (_cursor.isNull(_cursorIndexOfEncoding)) {
              _tmpEncoding = null;
            } else {
              _tmpEncoding = _cursor.getString(_cursorIndexOfEncoding);
            }
            final String _tmpCmd;
            if (_cursor.isNull(_cursorIndexOfCmd)) {
              _tmpCmd = null;
            } else {
              _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
            }
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            // The entity is constructed from the four data columns, and the id is set afterwards.
            // A row (3, "a", "UTF-8", "AT", 0) becomes FastSendCmd2("a", "UTF-8", "AT", 0) with
            // setId(3).
            _result = new FastSendCmd2(_tmpName,_tmpEncoding,_tmpCmd,_tmpIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<FastSendCmd2>> getAll() {
    // `index` is quoted because it is an SQL keyword; rows come back in ascending index order.
    final String _sql = "select * from FastSendCmd2 order by `index`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the FastSendCmd2 table and, while it is observed, reruns this callable
    // after each write that invalidates the table. The false flag runs the read outside a
    // transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"FastSendCmd2"}, false, new Callable<List<FastSendCmd2>>() {
      @Override
      public List<FastSendCmd2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEncoding = CursorUtil.getColumnIndexOrThrow(_cursor, "encoding");
          final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          // The list is sized to the row count up front, and the loop then reads every row in
          // query order.
          final List<FastSendCmd2> _result = new ArrayList<FastSendCmd2>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FastSendCmd2 _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpEncoding;
            if (_cursor.isNull(_cursorIndexOfEncoding)) {
              _tmpEncoding = null;
            } else {
              _tmpEncoding = _cursor.getString(_cursorIndexOfEncoding);
            }
            final String _tmpCmd;
            if (_cursor.isNull(_cursorIndexOfCmd)) {
              _tmpCmd = null;
            } else {
              _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
            }
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _item = new FastSendCmd2(_tmpName,_tmpEncoding,_tmpCmd,_tmpIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query takes no arguments, so the same statement is reused on every rerun. It is
      // released only when this callable is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object updateAll(final List<FastSendCmd2> fastSendCmdList,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handleMultiple runs the UPDATE once per list element inside this single transaction.
          // Elements whose id matches no row are passed over silently.
          deletionOrUpdateAdapter.handleMultiple(fastSendCmdList);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getByEncodingAndCmd(final String encoding, final String cmd,
      Continuation<? super FastSendCmd2> continuation) {
    // With a null cmd the query becomes cmd = NULL, which SQL never treats as true. A null cmd
    // therefore always yields a null result.
    final String _sql = "select * from FastSendCmd2 where encoding = ? and cmd = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The encoding is bound as the same text that insert stores.
    _statement.bindString(_argIndex, encoding);
    _argIndex = 2;
    if (cmd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cmd);
    }
    return CoroutinesRoom.execute(database, false, new Callable<FastSendCmd2>() {
      @Override
      public FastSendCmd2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEncoding = CursorUtil.getColumnIndexOrThrow(_cursor, "encoding");
          final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final FastSendCmd2 _result;
          // Only the first matching row is returned. The query has no ORDER BY, so if several rows
          // share the encoding and cmd, it does not fix which one comes back.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpEncoding;
            if (_cursor.isNull(_cursorIndexOfEncoding)) {
              _tmpEncoding = null;
            } else {
              _tmpEncoding = _cursor.getString(_cursorIndexOfEncoding);
            }
            final String _tmpCmd;
            if (_cursor.isNull(_cursorIndexOfCmd)) {
              _tmpCmd = null;
            } else {
              _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
            }
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _result = new FastSendCmd2(_tmpName,_tmpEncoding,_tmpCmd,_tmpIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteById(final long id, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is rebound with this call's id before the transaction starts.
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
          // The count of deleted rows is discarded, so deleting an id that does not exist
          // completes without error.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteByIdStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final FastSendCmd2 fastSendCmd,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Updates the single row whose _id equals the entity's id, inside its own transaction.
          deletionOrUpdateAdapter.handle(fastSendCmd);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }
}
