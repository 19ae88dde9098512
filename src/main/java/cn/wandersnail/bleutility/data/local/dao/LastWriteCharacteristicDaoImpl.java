/*
 * Keeps the last written service and characteristic for each device address in the
 * LastWriteCharacteristic table, exposing suspending reads, an upsert and an update through
 * CoroutinesRoom.execute. UUIDs are stored as strings through a shared Converters instance on both
 * the write path and the read path. No _id column is read or written, and getByAddress returns one
 * entity or null instead of a list. Writes and getAll run in their own transaction on Room's
 * transaction executor, while getByAddress reads without one.
 */
package cn.wandersnail.bleutility.data.local.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.wandersnail.bleutility.data.local.converter.Converters;
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class LastWriteCharacteristicDaoImpl implements LastWriteCharacteristicDao {
  private final RoomDatabase database;

  /**
   * INSERT OR REPLACE makes insert double as an overwrite: a row clashing on a unique column is
   * replaced rather than rejected.
   */
  private final EntityInsertionAdapter<LastWriteCharacteristic> __insertionAdapterOfLastWriteCharacteristic;

  private final Converters converter = new Converters();

  /**
   * Update adapter keyed on address: its WHERE clause finds the row by the entity's own address.
   */
  private final EntityDeletionOrUpdateAdapter<LastWriteCharacteristic> __updateAdapterOfLastWriteCharacteristic;

  public LastWriteCharacteristicDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfLastWriteCharacteristic = new EntityInsertionAdapter<LastWriteCharacteristic>(__db) {
      @Override
      public String createQuery() {
        // Three parameters, in the order service, characteristic, address; bind must keep that
        // same order.
        return "INSERT OR REPLACE INTO `LastWriteCharacteristic` (`service`,`characteristic`,`address`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastWriteCharacteristic value) {
        final String _tmp = converter.fromUuid(value.getService());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1 = converter.fromUuid(value.getCharacteristic());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
      }
    };
    this.__updateAdapterOfLastWriteCharacteristic = new EntityDeletionOrUpdateAdapter<LastWriteCharacteristic>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT throws on a constraint failure instead of skipping it. Address is both
        // the SET value and the WHERE key, so an update never moves a row to another address, and
        // an entity whose address has no row changes nothing.
        return "UPDATE OR ABORT `LastWriteCharacteristic` SET `service` = ?,`characteristic` = ?,`address` = ? WHERE `address` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastWriteCharacteristic value) {
        final String _tmp = converter.fromUuid(value.getService());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1 = converter.fromUuid(value.getCharacteristic());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        // Position 4 is the WHERE key. It is bound from the same address as position 3, so setting
        // address leaves its value unchanged.
        if (value.getAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddress());
        }
      }
    };
  }

  /**
   * Returns the first row for the address, or null when none exists; any further rows are ignored.
   * A null address binds NULL, matches nothing and so also yields null.
   */
  @Override
  public Object getByAddress(final String address,
      Continuation<? super LastWriteCharacteristic> $completion) {
    final String _sql = "select * from LastWriteCharacteristic where address = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    final Callable<LastWriteCharacteristic> _callable = new Callable<LastWriteCharacteristic>() {
      @Override
      public LastWriteCharacteristic call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
          final int _cursorIndexOfCharacteristic = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristic");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final LastWriteCharacteristic _result;
          // When moveToFirst returns false the result is empty, and the method returns null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _result = new LastWriteCharacteristic(_tmpAddress);
            final UUID _tmpService;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfService);
            _tmpService = converter.toUuid(_tmp);
            _result.setService(_tmpService);
            final UUID _tmpCharacteristic;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCharacteristic);
            _tmpCharacteristic = converter.toUuid(_tmp_1);
            _result.setCharacteristic(_tmpCharacteristic);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    };
    return CoroutinesRoom.execute(database, false, _callable, $completion);
  }

  /**
   * Reads the whole table inside a transaction on the transaction executor, committing only after
   * every row has been mapped; an empty table gives an empty list.
   */
  @Override
  public Object getAll(Continuation<? super List<LastWriteCharacteristic>> $completion) {
    final String _sql = "select * from LastWriteCharacteristic";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Callable<List<LastWriteCharacteristic>> _callable = new Callable<List<LastWriteCharacteristic>>() {
      @Override
      public List<LastWriteCharacteristic> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
            final int _cursorIndexOfCharacteristic = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristic");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final List<LastWriteCharacteristic> _result = new ArrayList<LastWriteCharacteristic>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final String _tmpAddress;
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
              final LastWriteCharacteristic _item = new LastWriteCharacteristic(_tmpAddress);
              final UUID _tmpService;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfService);
              _tmpService = converter.toUuid(_tmp);
              _item.setService(_tmpService);
              final UUID _tmpCharacteristic;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfCharacteristic);
              _tmpCharacteristic = converter.toUuid(_tmp_1);
              _item.setCharacteristic(_tmpCharacteristic);
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
      }
    };
    return CoroutinesRoom.execute(database, true, _callable, $completion);
  }

  /**
   * Upserts one entity in its own transaction; an exception rolls the transaction back and reaches
   * the suspended caller.
   */
  @Override
  public Object insert(final LastWriteCharacteristic characteristic,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          __insertionAdapterOfLastWriteCharacteristic.insert(characteristic);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * handle runs the UPDATE for this entity and returns the number of rows changed, which is
   * discarded here, so updating zero rows goes unreported.
   */
  @Override
  public Object update(final LastWriteCharacteristic characteristic,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          __updateAdapterOfLastWriteCharacteristic.handle(characteristic);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }
}
