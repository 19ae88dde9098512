/*
 * Reads and writes FavorDevice rows through Room, with the addr column as the row's identity in
 * updates, deletes and lookups. The constructor builds the insert and update adapters plus one
 * reusable delete statement on the given RoomDatabase. insert and update write only when their
 * Completable is subscribed, and deleteByAddr runs synchronously on the caller's thread. getAll
 * returns LiveData that requeries after every change to the table, and load emits the device for
 * one address or fails when there is none.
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
import cn.wandersnail.bleutility.data.local.entity.FavorDevice;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FavorDeviceDaoImpl implements FavorDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<FavorDevice> insertAdapter;

  /**
   * Encodes autoConnect for both adapters; reads decode that column themselves, treating any
   * non-zero value as true.
   */
  private final Converters converter = new Converters();

  private final EntityDeletionOrUpdateAdapter<FavorDevice> updateAdapter;

  /**
   * Prepared once and reused across deleteByAddr calls through acquire/release.
   */
  private final SharedSQLiteStatement deleteByAddrStatement;

  public FavorDeviceDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<FavorDevice>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a conflicting insert overwrite the existing row; unlike FastSendCmd
        // there is no nullif, so addr is stored exactly as given, and a null addr is bound as
        // NULL.
        return "INSERT OR REPLACE INTO `FavorDevice` (`addr`,`name`,`alias`,`autoConnect`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavorDevice value) {
        if (value.getAddr() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddr());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlias());
        }
        final int _tmp = converter.fromBoolean(value.getAutoConnect());
        stmt.bindLong(4, _tmp);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<FavorDevice>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FavorDevice` SET `addr` = ?,`name` = ?,`alias` = ?,`autoConnect` = ? WHERE `addr` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavorDevice value) {
        if (value.getAddr() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddr());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlias());
        }
        final int _tmp = converter.fromBoolean(value.getAutoConnect());
        stmt.bindLong(4, _tmp);
        // addr fills both SET and WHERE, so an update rewrites name, alias and autoConnect of the
        // row with that address but cannot change the address; no matching row means no change and
        // no error.
        if (value.getAddr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddr());
        }
      }
    };
    this.deleteByAddrStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from FavorDevice where addr = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final FavorDevice favorite) {
    // Deferred: the insert runs only on subscription, and again on each new subscription.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(favorite);
          // Without this step endTransaction rolls back; an exception from insert skips it and
          // becomes the Completable's error.
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteByAddr(String addr) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByAddrStatement.acquire();
    int _argIndex = 1;
    // A null addr binds NULL, which addr = ? never matches, so nothing is deleted.
    if (addr == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, addr);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Returned for reuse in finally, even when the delete throws.
      deleteByAddrStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<FavorDevice>> getAll() {
    final String _sql = "select * from FavorDevice";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns the query whenever a write invalidates the FavorDevice table, inside the transaction
    // opened by the callable.
    return database.getInvalidationTracker().createLiveData(new String[]{"FavorDevice"}, true, new Callable<List<FavorDevice>>() {
      @Override
      public List<FavorDevice> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "addr");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
            final int _cursorIndexOfAutoConnect = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConnect");
            final List<FavorDevice> _result = new ArrayList<FavorDevice>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final FavorDevice _item;
              final String _tmpAddr;
              _tmpAddr = _cursor.getString(_cursorIndexOfAddr);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpAlias;
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
              final boolean _tmpAutoConnect;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfAutoConnect);
              _tmpAutoConnect = _tmp != 0;
              // Every column goes through the constructor, because this entity has no separate id
              // to set.
              _item = new FavorDevice(_tmpAddr,_tmpName,_tmpAlias,_tmpAutoConnect);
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
        // Releasing only at garbage collection keeps the query usable for each LiveData rerun.
        _statement.release();
      }
    });
  }

  @Override
  public Completable update(final FavorDevice favorite) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // The number of updated rows is ignored, so an unknown addr still completes normally.
          updateAdapter.handle(favorite);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<FavorDevice> load(String addr) {
    final String _sql = "select * from FavorDevice where addr = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound at call time; a null addr can never match, so that Single always fails.
    if (addr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addr);
    }
    return RxRoom.createSingle(new Callable<FavorDevice>() {
      @Override
      public FavorDevice call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "addr");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfAutoConnect = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConnect");
          final FavorDevice _result;
          // Only the first row is read if several rows share the address.
          if(_cursor.moveToFirst()) {
            final String _tmpAddr;
            _tmpAddr = _cursor.getString(_cursorIndexOfAddr);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAlias;
            _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            final boolean _tmpAutoConnect;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoConnect);
            _tmpAutoConnect = _tmp != 0;
            _result = new FavorDevice(_tmpAddr,_tmpName,_tmpAlias,_tmpAutoConnect);
          } else {
            _result = null;
          }
          // No row is reported as an EmptyResultSetException error, since a Single cannot emit
          // null.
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
}
