/*
 * Stores and reads which service and characteristic pairs were last used for notifications on each
 * device address, in the LastNotifyCharacteristic table of a Room database. Each public method
 * wraps its SQL work in a Callable and passes it to CoroutinesRoom.execute, so callers suspend
 * while it runs. Writes and getAll ask for the transaction executor and open their own
 * transaction; the keyed reads do not. UUIDs cross the database boundary as strings through one
 * shared Converters instance, used both when binding parameters and when rebuilding rows. The
 * insertion adapter and the two shared delete statements are built once in the constructor and
 * reused across calls.
 */
package cn.wandersnail.bleutility.data.local.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.wandersnail.bleutility.data.local.converter.Converters;
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class LastNotifyCharacteristicDaoImpl implements LastNotifyDao {
  private final RoomDatabase database;

  /**
   * Upsert adapter: because its SQL says INSERT OR REPLACE, a row that clashes with an existing
   * unique value replaces the old row instead of failing.
   */
  private final EntityInsertionAdapter<LastNotifyCharacteristic> __insertionAdapterOfLastNotifyCharacteristic;

  /**
   * One converter serves both directions, turning UUIDs into strings for binding and back into
   * UUIDs when reading, so stored values and query parameters go through the same mapping.
   */
  private final Converters converter = new Converters();

  /**
   * Compiled once and reused; each caller must acquire it and release it afterwards, as
   * deleteByAddress does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAddress;

  /**
   * Same acquire and release contract as the address delete; deleteByServiceCharacteristic is its
   * only user here.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public LastNotifyCharacteristicDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfLastNotifyCharacteristic = new EntityInsertionAdapter<LastNotifyCharacteristic>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an entity whose id is still 0 with a NULL id instead of 0. Any
        // nonzero id is written as is, and with OR REPLACE a row clashing on that id is replaced.
        // For example, id 0 is sent as NULL, while id 7 targets the row holding 7.
        return "INSERT OR REPLACE INTO `LastNotifyCharacteristic` (`_id`,`service`,`characteristic`,`address`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastNotifyCharacteristic value) {
        // Positions 1 to 4 follow the column list in createQuery; reordering one side without the
        // other would store values in the wrong columns.
        stmt.bindLong(1, value.getId());
        // A null UUID, or any value the converter maps to null, is bound as SQL NULL rather than
        // as a string.
        final String _tmp = converter.fromUuid(value.getService());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = converter.fromUuid(value.getCharacteristic());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddress());
        }
      }
    };
    this.__preparedStmtOfDeleteByAddress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from LastNotifyCharacteristic where address = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Narrower than the address delete: only rows matching all three of address, service and
        // characteristic are removed.
        final String _query = "delete from LastNotifyCharacteristic where address = ? and service = ? and characteristic = ?";
        return _query;
      }
    };
  }

  /**
   * Returns every stored notify pair for one address as a list that may be empty. Parameters are
   * bound on the calling thread before suspending. The pooled query is released in the Callable's
   * finally, so the Callable can run only once. A null address binds NULL, and because = NULL is
   * never true in SQL, the list comes back empty.
   */
  @Override
  public Object getByAddress(final String address,
      Continuation<? super List<LastNotifyCharacteristic>> $completion) {
    final String _sql = "select * from LastNotifyCharacteristic where address = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    final Callable<List<LastNotifyCharacteristic>> _callable = new Callable<List<LastNotifyCharacteristic>>() {
      @Override
      public List<LastNotifyCharacteristic> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name once per query, so the column order of select * does not
          // matter; a missing column throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
          final int _cursorIndexOfCharacteristic = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristic");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          // Sized to the row count up front, so the list does not grow while it is filled.
          final List<LastNotifyCharacteristic> _result = new ArrayList<LastNotifyCharacteristic>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            // Address is the constructor argument; id, service and characteristic are set
            // afterwards from the same row.
            final LastNotifyCharacteristic _item = new LastNotifyCharacteristic(_tmpAddress);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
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
          return _result;
        } finally {
          // The cursor is closed and the query is returned to Room's pool even when a column
          // lookup or conversion throws.
          _cursor.close();
          _statement.release();
        }
      }
    };
    // The false argument keeps this read off the transaction executor, and no transaction is
    // opened here.
    return CoroutinesRoom.execute(database, false, _callable, $completion);
  }

  /**
   * Reads the whole table inside an explicit transaction, dispatched with inTransaction true, so
   * all rows come from one consistent read. An empty table gives an empty list.
   */
  @Override
  public Object getAll(Continuation<? super List<LastNotifyCharacteristic>> $completion) {
    final String _sql = "select * from LastNotifyCharacteristic";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Callable<List<LastNotifyCharacteristic>> _callable = new Callable<List<LastNotifyCharacteristic>>() {
      @Override
      public List<LastNotifyCharacteristic> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
            final int _cursorIndexOfCharacteristic = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristic");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final List<LastNotifyCharacteristic> _result = new ArrayList<LastNotifyCharacteristic>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final String _tmpAddress;
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
              final LastNotifyCharacteristic _item = new LastNotifyCharacteristic(_tmpAddress);
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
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
            // The transaction is marked successful only after every row has been mapped; if
            // mapping throws, endTransaction ends it without committing.
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          // The outer finally ends the transaction after the inner finally has closed the cursor,
          // so the cursor never outlives the transaction.
          database.endTransaction();
        }
      }
    };
    return CoroutinesRoom.execute(database, true, _callable, $completion);
  }

  /**
   * Upserts one entity in its own transaction and yields Unit once it commits. On failure
   * endTransaction rolls back and the exception reaches the suspended caller.
   */
  @Override
  public Object insert(final LastNotifyCharacteristic characteristic,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          __insertionAdapterOfLastNotifyCharacteristic.insert(characteristic);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the rows matching address, service and characteristic. Parameters are bound inside the
   * Callable, before the transaction starts. A null in any of the three binds NULL, which matches
   * no rows.
   */
  @Override
  public Object deleteByServiceCharacteristic(final String address, final UUID service,
      final UUID characteristic, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
        int _argIndex = 1;
        if (address == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, address);
        }
        _argIndex = 2;
        final String _tmp = converter.fromUuid(service);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 3;
        final String _tmp_1 = converter.fromUuid(characteristic);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // Released only after endTransaction, so the statement stays held for the whole delete;
          // skipping this would stop later calls from reusing the cached statement.
          __preparedStmtOfDeleteByKey.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Drops every notify row for one address in a single transaction; no matching rows is not an
   * error.
   */
  @Override
  public Object deleteByAddress(final String address, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAddress.acquire();
        int _argIndex = 1;
        if (address == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, address);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          __preparedStmtOfDeleteByAddress.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Looks up rows for one exact address, service and characteristic. The result is a list, empty
   * when nothing matches, because the query does not limit it to one row. Like getByAddress, it
   * reads without a transaction.
   */
  @Override
  public Object getByServiceCharacteristic(final String address, final UUID service,
      final UUID characteristic,
      Continuation<? super List<LastNotifyCharacteristic>> $completion) {
    final String _sql = "select * from LastNotifyCharacteristic where address = ? and service = ? and characteristic = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    // UUIDs are converted with the same converter used at insert time, so the string comparison in
    // SQL matches what was stored.
    final String _tmp = converter.fromUuid(service);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    final String _tmp_1 = converter.fromUuid(characteristic);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    final Callable<List<LastNotifyCharacteristic>> _callable = new Callable<List<LastNotifyCharacteristic>>() {
      @Override
      public List<LastNotifyCharacteristic> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
          final int _cursorIndexOfCharacteristic = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristic");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final List<LastNotifyCharacteristic> _result = new ArrayList<LastNotifyCharacteristic>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final LastNotifyCharacteristic _item = new LastNotifyCharacteristic(_tmpAddress);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final UUID _tmpService;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfService);
            _tmpService = converter.toUuid(_tmp_2);
            _item.setService(_tmpService);
            final UUID _tmpCharacteristic;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfCharacteristic);
            _tmpCharacteristic = converter.toUuid(_tmp_3);
            _item.setCharacteristic(_tmpCharacteristic);
            _result.add(_item);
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
}
