/*
 * Implements AppDatabase on Room: it defines eight tables, builds the SQLite open helper, checks
 * the on-disk schema, clears data and hands out one DAO per table kind. Room calls
 * createOpenHelper, whose RoomOpenHelper callback runs createAllTables for a new file,
 * dropAllTables on destructive fallback and onValidateSchema to compare the live tables with the
 * expected structure. createInvalidationTracker lists the same tables so that DAO writes can
 * notify observers. Each DAO getter builds its implementation once, passing this database, and
 * caches it in a volatile field shared by all threads.
 */
package cn.wandersnail.bleutility.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.wandersnail.bleutility.data.local.dao.FastSendCmd2DaoImpl;
import cn.wandersnail.bleutility.data.local.dao.FastSendCmd2Dao;
import cn.wandersnail.bleutility.data.local.dao.FastSendCmdDao;
import cn.wandersnail.bleutility.data.local.dao.FastSendCmdDaoImpl;
import cn.wandersnail.bleutility.data.local.dao.FavorDao;
import cn.wandersnail.bleutility.data.local.dao.FavorDeviceDaoImpl;
import cn.wandersnail.bleutility.data.local.dao.LastNotifyDao;
import cn.wandersnail.bleutility.data.local.dao.LastNotifyCharacteristicDaoImpl;
import cn.wandersnail.bleutility.data.local.dao.LastWriteCharacteristicDao;
import cn.wandersnail.bleutility.data.local.dao.LastWriteCharacteristicDaoImpl;
import cn.wandersnail.bleutility.data.local.dao.LogsDao;
import cn.wandersnail.bleutility.data.local.dao.LogsDaoImpl;
import cn.wandersnail.bleutility.data.local.dao.WriteHistory2Dao;
import cn.wandersnail.bleutility.data.local.dao.WriteHistory2DaoImpl;
import cn.wandersnail.bleutility.data.local.dao.WriteHistoryDao;
import cn.wandersnail.bleutility.data.local.dao.WriteHistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The table list appears in five places: clearAllTables, createInvalidationTracker,
 * createAllTables, dropAllTables and onValidateSchema. All five must change together whenever a
 * table is added, renamed or removed.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is written at most once, under the lock on this database. It is volatile so
   * that a thread reading it without the lock sees a fully built instance, never a stale null or a
   * partly constructed object.
   */
  private volatile FavorDao favorDeviceDao;

  private volatile LogsDao logsDao;

  private volatile WriteHistoryDao writeHistoryDao;

  private volatile FastSendCmdDao fastSendCmdDao;

  private volatile LastWriteCharacteristicDao lastWriteCharacteristicDao;

  private volatile LastNotifyDao lastNotifyCharacteristicDao;

  private volatile FastSendCmd2Dao fastSendCmd2Dao;

  private volatile WriteHistory2Dao writeHistory2Dao;

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, unless main-thread queries were allowed when the
    // database was built, because deleting every row can block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every table back, so no table is left half cleared. No
      // table declares foreign keys, so the order of the deletes does not matter.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FavorDevice`");
      _db.execSQL("DELETE FROM `Logs`");
      _db.execSQL("DELETE FROM `WriteHistory`");
      _db.execSQL("DELETE FROM `FastSendCmd`");
      _db.execSQL("DELETE FROM `LastWriteCharacteristic`");
      _db.execSQL("DELETE FROM `LastNotifyCharacteristic`");
      _db.execSQL("DELETE FROM `WriteHistory2`");
      _db.execSQL("DELETE FROM `FastSendCmd2`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the logged deletions into the main database file before
      // VACUUM rebuilds it. The returned cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, endTransaction above only closed the nested level, so this check skips VACUUM
      // rather than failing. Because the checkpoint and VACUUM sit in finally, they also run after
      // a failed delete.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. The name list
    // must include every table so that a write to any of them reaches the observers the tracker
    // notifies.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavorDevice","Logs","WriteHistory","FastSendCmd","LastWriteCharacteristic","LastNotifyCharacteristic","WriteHistory2","FastSendCmd2");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(10) sets the schema version. RoomOpenHelper compares it with the version stored in
    // the file. When they differ, it runs the migrations held in configuration or, under
    // destructive fallback, dropAllTables followed by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // addr is the primary key, so each device address has at most one FavorDevice row. IF NOT
        // EXISTS makes the statement do nothing when the table already exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavorDevice` (`addr` TEXT NOT NULL, `name` TEXT NOT NULL, `alias` TEXT NOT NULL, `autoConnect` INTEGER NOT NULL, PRIMARY KEY(`addr`))");
        // AUTOINCREMENT keeps _id values increasing and never reuses the id of a deleted row, so
        // _id order follows insertion order.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Logs` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createDate` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `color` INTEGER NOT NULL, `content` TEXT NOT NULL)");
        // The composite key (hex, value) allows one row per pair, so the same text can be stored
        // once for each distinct hex value but never twice under the same one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WriteHistory` (`hex` INTEGER NOT NULL, `value` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`hex`, `value`))");
        // index is wrapped in backquotes because INDEX is an SQL keyword. Without the quotes, this
        // statement and any query naming the column would fail to parse.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FastSendCmd` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `hex` INTEGER NOT NULL, `cmd` TEXT NOT NULL, `index` INTEGER NOT NULL)");
        // address alone is the key, so each address keeps a single service and characteristic
        // pair. LastNotifyCharacteristic below uses an autoincrement _id instead and can hold
        // several rows for one address.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LastWriteCharacteristic` (`service` TEXT NOT NULL, `characteristic` TEXT NOT NULL, `address` TEXT NOT NULL, PRIMARY KEY(`address`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LastNotifyCharacteristic` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service` TEXT NOT NULL, `characteristic` TEXT NOT NULL, `address` TEXT NOT NULL)");
        // This table has the same layout as WriteHistory, except that a TEXT encoding name
        // replaces the integer hex column as the first part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WriteHistory2` (`encoding` TEXT NOT NULL, `value` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`encoding`, `value`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FastSendCmd2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `encoding` TEXT NOT NULL, `cmd` TEXT NOT NULL, `index` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the first string passed to RoomOpenHelper after the
        // delegate. On open, Room compares the two and rejects a file whose hash differs, so a
        // schema change must update both copies together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d07f337459417303d4e15535b8e0a1d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping every table lets createAllTables rebuild the schema from nothing, and every
        // stored row is lost.
        _db.execSQL("DROP TABLE IF EXISTS `FavorDevice`");
        _db.execSQL("DROP TABLE IF EXISTS `Logs`");
        _db.execSQL("DROP TABLE IF EXISTS `WriteHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `FastSendCmd`");
        _db.execSQL("DROP TABLE IF EXISTS `LastWriteCharacteristic`");
        _db.execSQL("DROP TABLE IF EXISTS `LastNotifyCharacteristic`");
        _db.execSQL("DROP TABLE IF EXISTS `WriteHistory2`");
        _db.execSQL("DROP TABLE IF EXISTS `FastSendCmd2`");
        // mCallbacks may be null when no callbacks were registered. Otherwise each callback is
        // told about the destructive migration after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs once a new file has its tables, so registered callbacks act on the fresh,
        // empty tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised before any user callback runs,
        // so a callback that writes through a DAO already has change tracking in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Called before migrations run, this drops any full-text-search sync triggers so migration
        // statements do not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes a name, an SQL type, a not-null flag, a primary key position and a
        // default value. The position is 0 for a column outside the key and otherwise its 1-based
        // place in the key. Here only addr has position 1, matching PRIMARY KEY(`addr`).
        final HashMap<String, TableInfo.Column> _columnsFavorDevice = new HashMap<String, TableInfo.Column>(4);
        _columnsFavorDevice.put("addr", new TableInfo.Column("addr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorDevice.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorDevice.put("alias", new TableInfo.Column("alias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorDevice.put("autoConnect", new TableInfo.Column("autoConnect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorDevice = new TableInfo("FavorDevice", _columnsFavorDevice, _foreignKeysFavorDevice, _indicesFavorDevice);
        final TableInfo _existingFavorDevice = TableInfo.read(_db, "FavorDevice");
        if (! _infoFavorDevice.equals(_existingFavorDevice)) {
          // The method returns at the first table that does not match, so later tables are not
          // examined. The message names the entity class and prints the expected and found
          // structures, which is the text shown when Room rejects the database.
          return new RoomOpenHelper.ValidationResult(false, "FavorDevice(cn.wandersnail.bleutility.data.local.entity.FavorDevice).\n"
                  + " Expected:\n" + _infoFavorDevice + "\n"
                  + " Found:\n" + _existingFavorDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsLogs = new HashMap<String, TableInfo.Column>(5);
        _columnsLogs.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("createDate", new TableInfo.Column("createDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogs = new TableInfo("Logs", _columnsLogs, _foreignKeysLogs, _indicesLogs);
        final TableInfo _existingLogs = TableInfo.read(_db, "Logs");
        if (! _infoLogs.equals(_existingLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "Logs(cn.wandersnail.bleutility.data.local.entity.Logs).\n"
                  + " Expected:\n" + _infoLogs + "\n"
                  + " Found:\n" + _existingLogs);
        }
        final HashMap<String, TableInfo.Column> _columnsWriteHistory = new HashMap<String, TableInfo.Column>(3);
        // Positions 1 and 2 record the key order: hex first, value second, as in PRIMARY
        // KEY(`hex`, `value`). Swapping them would no longer match a table created by
        // createAllTables.
        _columnsWriteHistory.put("hex", new TableInfo.Column("hex", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriteHistory.put("value", new TableInfo.Column("value", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriteHistory.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWriteHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWriteHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWriteHistory = new TableInfo("WriteHistory", _columnsWriteHistory, _foreignKeysWriteHistory, _indicesWriteHistory);
        final TableInfo _existingWriteHistory = TableInfo.read(_db, "WriteHistory");
        if (! _infoWriteHistory.equals(_existingWriteHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "WriteHistory(cn.wandersnail.bleutility.data.local.entity.WriteHistory).\n"
                  + " Expected:\n" + _infoWriteHistory + "\n"
                  + " Found:\n" + _existingWriteHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsFastSendCmd = new HashMap<String, TableInfo.Column>(5);
        _columnsFastSendCmd.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFastSendCmd.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFastSendCmd.put("hex", new TableInfo.Column("hex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFastSendCmd.put("cmd", new TableInfo.Column("cmd", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The column name is given here without quotes; the backquotes are only needed inside SQL
        // text.
        _columnsFastSendCmd.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFastSendCmd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFastSendCmd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFastSendCmd = new TableInfo("FastSendCmd", _columnsFastSendCmd, _foreignKeysFastSendCmd, _indicesFastSendCmd);
        final TableInfo _existingFastSendCmd = TableInfo.read(_db, "FastSendCmd");
        if (! _infoFastSendCmd.equals(_existingFastSendCmd)) {
          return new RoomOpenHelper.ValidationResult(false, "FastSendCmd(cn.wandersnail.bleutility.data.local.entity.FastSendCmd).\n"
                  + " Expected:\n" + _infoFastSendCmd + "\n"
                  + " Found:\n" + _existingFastSendCmd);
        }
        final HashMap<String, TableInfo.Column> _columnsLastWriteCharacteristic = new HashMap<String, TableInfo.Column>(3);
        _columnsLastWriteCharacteristic.put("service", new TableInfo.Column("service", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastWriteCharacteristic.put("characteristic", new TableInfo.Column("characteristic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // address has position 1 even though it is declared last in CREATE TABLE, because key
        // position does not depend on column order.
        _columnsLastWriteCharacteristic.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastWriteCharacteristic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastWriteCharacteristic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastWriteCharacteristic = new TableInfo("LastWriteCharacteristic", _columnsLastWriteCharacteristic, _foreignKeysLastWriteCharacteristic, _indicesLastWriteCharacteristic);
        final TableInfo _existingLastWriteCharacteristic = TableInfo.read(_db, "LastWriteCharacteristic");
        if (! _infoLastWriteCharacteristic.equals(_existingLastWriteCharacteristic)) {
          return new RoomOpenHelper.ValidationResult(false, "LastWriteCharacteristic(cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic).\n"
                  + " Expected:\n" + _infoLastWriteCharacteristic + "\n"
                  + " Found:\n" + _existingLastWriteCharacteristic);
        }
        final HashMap<String, TableInfo.Column> _columnsLastNotifyCharacteristic = new HashMap<String, TableInfo.Column>(4);
        _columnsLastNotifyCharacteristic.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastNotifyCharacteristic.put("service", new TableInfo.Column("service", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastNotifyCharacteristic.put("characteristic", new TableInfo.Column("characteristic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here address has position 0, matching the table where _id alone is the key.
        _columnsLastNotifyCharacteristic.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastNotifyCharacteristic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastNotifyCharacteristic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastNotifyCharacteristic = new TableInfo("LastNotifyCharacteristic", _columnsLastNotifyCharacteristic, _foreignKeysLastNotifyCharacteristic, _indicesLastNotifyCharacteristic);
        final TableInfo _existingLastNotifyCharacteristic = TableInfo.read(_db, "LastNotifyCharacteristic");
        if (! _infoLastNotifyCharacteristic.equals(_existingLastNotifyCharacteristic)) {
          return new RoomOpenHelper.ValidationResult(false, "LastNotifyCharacteristic(cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic).\n"
                  + " Expected:\n" + _infoLastNotifyCharacteristic + "\n"
                  + " Found:\n" + _existingLastNotifyCharacteristic);
        }
        final HashMap<String, TableInfo.Column> _columnsWriteHistory2 = new HashMap<String, TableInfo.Column>(3);
        // encoding and value form the key in that order, mirroring the positions used for
        // WriteHistory.
        _columnsWriteHistory2.put("encoding", new TableInfo.Column("encoding", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriteHistory2.put("value", new TableInfo.Column("value", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriteHistory2.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWriteHistory2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWriteHistory2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWriteHistory2 = new TableInfo("WriteHistory2", _columnsWriteHistory2, _foreignKeysWriteHistory2, _indicesWriteHistory2);
        final TableInfo _existingWriteHistory2 = TableInfo.read(_db, "WriteHistory2");
        if (! _infoWriteHistory2.equals(_existingWriteHistory2)) {
          return new RoomOpenHelper.ValidationResult(false, "WriteHistory2(cn.wandersnail.bleutility.data.local.entity.WriteHistory2).\n"
                  + " Expected:\n" + _infoWriteHistory2 + "\n"
                  + " Found:\n" + _existingWriteHistory2);
        }
        final HashMap<String, TableInfo.Column> _columnsFastSendCmd2 = new HashMap<String, TableInfo.Column>(5);
        _columnsFastSendCmd2.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFastSendCmd2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFastSendCmd2.put("encoding", new TableInfo.Column("encoding", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFastSendCmd2.put("cmd", new TableInfo.Column("cmd", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFastSendCmd2.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFastSendCmd2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFastSendCmd2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFastSendCmd2 = new TableInfo("FastSendCmd2", _columnsFastSendCmd2, _foreignKeysFastSendCmd2, _indicesFastSendCmd2);
        final TableInfo _existingFastSendCmd2 = TableInfo.read(_db, "FastSendCmd2");
        if (! _infoFastSendCmd2.equals(_existingFastSendCmd2)) {
          return new RoomOpenHelper.ValidationResult(false, "FastSendCmd2(cn.wandersnail.bleutility.data.local.entity.FastSendCmd2).\n"
                  + " Expected:\n" + _infoFastSendCmd2 + "\n"
                  + " Found:\n" + _existingFastSendCmd2);
        }
        // This is reached only when all eight tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8d07f337459417303d4e15535b8e0a1d", "667921f7e395f72d86e2d22edb4d8502");
    // configuration.name becomes the database file name. Room passes null for an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from configuration decides which SQLite helper is used. The file is not
    // opened here but on first access, which is when the callback above runs.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * This is double-checked lazy creation. The unlocked read serves every call after the first, and
   * the second check inside synchronized stops two threads that both saw null from building two
   * instances.
   */
  @Override
  public FastSendCmd2Dao fastSendCmd2Dao() {
    if (fastSendCmd2Dao != null) {
      return fastSendCmd2Dao;
    } else {
      synchronized(this) {
        if(fastSendCmd2Dao == null) {
          fastSendCmd2Dao = new FastSendCmd2DaoImpl(this);
        }
        return fastSendCmd2Dao;
      }
    }
  }

  /**
   * The DAO receives this database, so its queries go through the same open helper and
   * invalidation tracker as every other DAO.
   */
  @Override
  public FastSendCmdDao fastSendCmdDao() {
    if (fastSendCmdDao != null) {
      return fastSendCmdDao;
    } else {
      synchronized(this) {
        if(fastSendCmdDao == null) {
          fastSendCmdDao = new FastSendCmdDaoImpl(this);
        }
        return fastSendCmdDao;
      }
    }
  }

  /**
   * Returns a FavorDeviceDaoImpl typed as FavorDao. The instance lives as long as this database
   * object.
   */
  @Override
  public FavorDao favorDeviceDao() {
    if (favorDeviceDao != null) {
      return favorDeviceDao;
    } else {
      synchronized(this) {
        if(favorDeviceDao == null) {
          favorDeviceDao = new FavorDeviceDaoImpl(this);
        }
        return favorDeviceDao;
      }
    }
  }

  /**
   * This locks on this, the same monitor every other getter uses, so building one DAO briefly
   * blocks the first-time creation of any other.
   */
  @Override
  public LastNotifyDao lastNotifyCharacteristicDao() {
    if (lastNotifyCharacteristicDao != null) {
      return lastNotifyCharacteristicDao;
    } else {
      synchronized(this) {
        if(lastNotifyCharacteristicDao == null) {
          lastNotifyCharacteristicDao = new LastNotifyCharacteristicDaoImpl(this);
        }
        return lastNotifyCharacteristicDao;
      }
    }
  }

  /**
   * Every call after the first returns the cached instance.
   */
  @Override
  public LastWriteCharacteristicDao lastWriteCharacteristicDao() {
    if (lastWriteCharacteristicDao != null) {
      return lastWriteCharacteristicDao;
    } else {
      synchronized(this) {
        if(lastWriteCharacteristicDao == null) {
          lastWriteCharacteristicDao = new LastWriteCharacteristicDaoImpl(this);
        }
        return lastWriteCharacteristicDao;
      }
    }
  }

  /**
   * The return sits inside the lock, so the value handed back is the one just checked or assigned.
   */
  @Override
  public LogsDao logsDao() {
    if (logsDao != null) {
      return logsDao;
    } else {
      synchronized(this) {
        if(logsDao == null) {
          logsDao = new LogsDaoImpl(this);
        }
        return logsDao;
      }
    }
  }

  /**
   * A new DAO needs its own volatile field and this same structure to keep it to a single
   * instance.
   */
  @Override
  public WriteHistory2Dao writeHistory2Dao() {
    if (writeHistory2Dao != null) {
      return writeHistory2Dao;
    } else {
      synchronized(this) {
        if(writeHistory2Dao == null) {
          writeHistory2Dao = new WriteHistory2DaoImpl(this);
        }
        return writeHistory2Dao;
      }
    }
  }

  @Override
  public WriteHistoryDao writeHistoryDao() {
    if (writeHistoryDao != null) {
      return writeHistoryDao;
    } else {
      synchronized(this) {
        if(writeHistoryDao == null) {
          writeHistoryDao = new WriteHistoryDaoImpl(this);
        }
        return writeHistoryDao;
      }
    }
  }
}
