/*
 * Defines the app's Room database at schema version 10 with its eight entities and DAOs, built
 * once on the first read of instance and kept for the process. The migrations take an existing
 * file step by step from version 1 to 10. Room applies them in order when the database opens, and
 * it cannot open a file whose version no chain of them reaches.
 */
package cn.wandersnail.bleutility.data.local

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.converter.Converters
import cn.wandersnail.bleutility.data.local.dao.FastSendCmd2Dao
import cn.wandersnail.bleutility.data.local.dao.FastSendCmdDao
import cn.wandersnail.bleutility.data.local.dao.FavorDao
import cn.wandersnail.bleutility.data.local.dao.LastNotifyDao
import cn.wandersnail.bleutility.data.local.dao.LastWriteCharacteristicDao
import cn.wandersnail.bleutility.data.local.dao.LogsDao
import cn.wandersnail.bleutility.data.local.dao.WriteHistory2Dao
import cn.wandersnail.bleutility.data.local.dao.WriteHistoryDao
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.entity.WriteHistory
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.commons.util.DbUtils

/**
 * The version must equal the end of the last migration, here 10; raising it needs a new Migration
 * added to addMigrations.
 */
@Database(
    entities = [FavorDevice::class, Logs::class, WriteHistory::class, FastSendCmd::class,
        LastWriteCharacteristic::class, LastNotifyCharacteristic::class,
        WriteHistory2::class, FastSendCmd2::class],
    version = 10,
    exportSchema = false
)
/**
 * Converters supplies the conversions Room uses for entity fields whose types SQLite can't store
 * directly.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun favorDeviceDao(): FavorDao
    abstract fun logsDao(): LogsDao
    abstract fun writeHistoryDao(): WriteHistoryDao
    abstract fun fastSendCmdDao(): FastSendCmdDao
    abstract fun lastWriteCharacteristicDao(): LastWriteCharacteristicDao
    abstract fun lastNotifyCharacteristicDao(): LastNotifyDao
    abstract fun writeHistory2Dao(): WriteHistory2Dao
    abstract fun fastSendCmd2Dao(): FastSendCmd2Dao

    /**
     * A Kotlin object is initialised on first use under the JVM's class-initialisation lock, so
     * the database is built once and only when instance is first read.
     */
    private object DatabaseHolder {
        val database: AppDatabase = buildDatabase()

        private fun buildDatabase(): AppDatabase {
            // The file is bleutility.db, opened with MyApplication.instance as Context; each
            // listed Migration covers one step, so a file at version 4 runs 4→5 through 9→10 in
            // that order.
            return Room.databaseBuilder(
                MyApplication.instance, AppDatabase::class.java, "bleutility.db"
            ).addMigrations(
                MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5,
                MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10
            ).build()
        }
    }

    companion object {
        val instance: AppDatabase
            get() = DatabaseHolder.database

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates FavorDevice keyed by addr after DbUtils.deleteTable has handled the old
                // FavorAddr table; its fourth column, promptScaned, is the one MIGRATION_9_10
                // swaps out.
                DbUtils.deleteTable(database, "FavorAddr")
                database.execSQL("create table if not exists FavorDevice (" +
                        "addr text primary key not null, " +
                        "name text not null, " +
                        "alias text not null, " +
                        "promptScaned integer not null)")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "create table if not exists FastSendCmd (" +
                            "_id integer not null primary key autoincrement, " +
                            "name text not null, " +
                            "hex integer not null, " +
                            "cmd text not null)"
                )
                // The new Logs table is created without copying any old rows, so logs from before
                // version 3 do not carry over; createDate is a text column kept beside the numeric
                // createTime.
                DbUtils.deleteTable(database, "Logs")
                database.execSQL(
                    "create table Logs (" +
                            "_id integer not null primary key autoincrement," +
                            "createTime integer not null," +
                            "color integer not null," +
                            "content text not null," +
                            "createDate text not null)"
                )
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both tables are keyed by address, so at this version each device holds one write
                // characteristic and one notify characteristic.
                database.execSQL("create table LastSelectedCharacteristic (address text primary key not null," +
                        "service text not null,characteristic text not null)")
                database.execSQL("create table LastNotifyCharacteristic (address text primary key not null," +
                        "service text not null,characteristic text not null)")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table LastSelectedCharacteristic rename to LastWriteCharacteristic")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rebuilds LastNotifyCharacteristic with an autoincrement _id as its key, so one
                // address can hold several notify rows; SQLite can't change a primary key in
                // place, hence the copy, drop and rename.
                database.execSQL("create table LastNotifyCharacteristic1 (_id integer primary key autoincrement not null, " +
                        "address text not null, service text not null, characteristic text not null)")
                database.execSQL("insert into LastNotifyCharacteristic1(address, service, characteristic) " +
                        "select address, service, characteristic from LastNotifyCharacteristic")
                database.execSQL("drop table LastNotifyCharacteristic")
                DbUtils.renameTable(database, "LastNotifyCharacteristic1", "LastNotifyCharacteristic")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column name index is quoted because it is an SQL keyword; the default of 0
                // lets existing rows satisfy not null.
                database.execSQL("alter table FastSendCmd add column `index` integer not null default 0")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Keeps one row for each address, service and characteristic, the one with the
                // highest rowid; rows with rowids 3, 7 and 12 for one such triple leave only 12.
                database.execSQL("delete from LastNotifyCharacteristic where rowid not in " +
                        "(select MAX(rowid) from LastNotifyCharacteristic group by address,service,characteristic)")
            }
        }

        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds the FastSendCmd2 and WriteHistory2 tables beside the old ones without
                // copying any data; WriteHistory2 is keyed by encoding and value together, so a
                // value can appear once per encoding.
                database.execSQL("CREATE TABLE IF NOT EXISTS `FastSendCmd2` " +
                        "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, " +
                        "`encoding` TEXT NOT NULL, `cmd` TEXT NOT NULL, `index` integer NOT NULL DEFAULT 0)")
                database.execSQL("CREATE TABLE IF NOT EXISTS `WriteHistory2` " +
                        "(`encoding` TEXT NOT NULL, `value` TEXT NOT NULL, " +
                        "`updateTime` INTEGER NOT NULL, PRIMARY KEY(`encoding`, `value`))")
            }
        }

        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table if not exists FavorDevice1 (" +
                        "addr text primary key not null, " +
                        "name text not null, " +
                        "alias text not null, " +
                        "autoConnect integer not null)")
                // The select * copies by position, so both tables need the same four columns in
                // the same order, and each row's promptScaned value lands in autoConnect.
                database.execSQL("insert into FavorDevice1 select * from FavorDevice")
                database.execSQL("drop table FavorDevice")
                database.execSQL("alter table FavorDevice1 rename to FavorDevice")
            }
        }
    }
}
