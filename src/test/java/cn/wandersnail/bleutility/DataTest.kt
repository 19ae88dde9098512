/*
 * Tests the app's local storage: favourites and logs through the callback-based sources, and write
 * history and quick-send commands through LiveData and suspend calls. It also covers
 * characteristics remembered per device and one Room schema migration. Two helpers turn the
 * asynchronous styles into plain values: await observes a LiveData until a condition holds, and
 * callbackValue waits until a ValueCallback answers. Both rely on waitUntil, and await removes its
 * observer in a finally block, so a failed wait leaves none attached.
 */
package cn.wandersnail.bleutility

import androidx.lifecycle.LiveData
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.data.local.source.FavorDeviceSource
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.model.FastSendCmdModel
import cn.wandersnail.bleutility.provider.DataSourceProvider as SourceFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

class DataTest : AppTest() {
    private fun <T> LiveData<T>.await(condition: (T) -> Boolean): T {
        var last: T? = null
        val observer = androidx.lifecycle.Observer<T> { last = it }
        observeForever(observer)
        try {
            // Values that fail the condition are simply replaced by later emissions until one
            // passes.
            waitUntil { last != null && condition(last!!) }
            return last!!
        } finally {
            removeObserver(observer)
        }
    }

    private fun <T> callbackValue(call: (ValueCallback<T>) -> Unit): T? {
        var value: T? = null
        // Either callback sets done, so a source that completes without a value makes the helper
        // return null rather than wait forever.
        var done = false
        call(object : ValueCallback<T> {
            override fun onValue(v: T) {
                value = v
                done = true
            }

            override fun onComplete() {
                done = true
            }
        })
        waitUntil { done }
        return value
    }

    @Test
    fun favouritesAreAddedFoundUpdatedAndDeleted() {
        val source = SourceFactory().getDataSource(FavorDeviceSource::class.java)
        source.insert(FavorDevice("5A:00:00:00:00:0A", "Sensor", "", false))
        // The lookup is retried until it finds the inserted row.
        waitUntil { callbackValue<FavorDevice> { source.find("5A:00:00:00:00:0A", it) }?.name == "Sensor" }
        source.update(FavorDevice("5A:00:00:00:00:0A", "Sensor", "kitchen", true))
        val all = source.getAll().await { list -> list.any { it.alias == "kitchen" } }
        assertTrue(all.first { it.addr == "5A:00:00:00:00:0A" }.autoConnect)
        source.delete("5A:00:00:00:00:0A")
        source.getAll().await { list -> list.none { it.addr == "5A:00:00:00:00:0A" } }
    }

    @Test
    fun logsAreListedByDaySearchedAndDeletedByDay() {
        val logs = SourceFactory().getDataSource(LogsSource::class.java)
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // Each timestamp is one hour past its day's midnight. The first day gets two entries and
        // the second day gets one.
        val t1 = day.parse("2026-03-01")!!.time + 3600_000
        val t2 = day.parse("2026-03-02")!!.time + 3600_000
        logs.insert(Logs(t1, 0, "connected to sensor"))
        logs.insert(Logs(t1, 0, "write 01 02"))
        logs.insert(Logs(t2, 0, "write 03"))
        waitUntil { callbackValue<List<Logs>> { logs.getByDate("2026-03-02", it) } != null }
        // a load still pending when the source is cleared reports nothing
        var late = false
        logs.getByDate("2026-03-02", object : ValueCallback<List<Logs>> {
            override fun onValue(v: List<Logs>) { late = true }
            override fun onComplete() { late = true }
        })
        // clear leaves the stored rows in place, since the first day still has both entries below.
        // The callback of the load still pending must not fire within the next 300 ms.
        logs.clear()
        runFor(300)
        assertFalse(late)
        val dates = callbackValue<List<String>> { logs.getDates(it) }!!
        // Dates come newest first.
        assertTrue(dates.indexOf("2026-03-02") < dates.indexOf("2026-03-01"))
        assertEquals(2, callbackValue<List<Logs>> { logs.getByDate("2026-03-01", it) }!!.size)
        // The search is limited to the given day, and "write" matches one of its two entries.
        assertEquals(listOf("write 01 02"), callbackValue<List<Logs>> { logs.search("2026-03-01", "write", it) }!!.map { it.content })
        logs.deleteByDate("2026-03-01")
        waitUntil { callbackValue<List<String>> { logs.getDates(it) }?.contains("2026-03-01") == false }
        assertEquals(1, callbackValue<List<Logs>> { logs.getByDate("2026-03-02", it) }!!.size)
    }

    @Test
    fun writeHistoryKeepsTheLatest200AndDeletes() {
        val source = DataSourceProvider.writeHistory2DataSource
        runBlocking {
            source.deleteAll()
            // 201 rows whose values run from 0001 to 00C9 ("%04X" of 201) in hex, with times 1 to
            // 201.
            source.insertAll((1..201).map { WriteHistory2("hex", "%04X".format(it), it.toLong()) })
            // the same data again only refreshes its time
            source.insert(WriteHistory2("hex", "0001", 1000))
        }
        // Re-inserting 0001 with time 1000 moves it to the front instead of adding a row. The 200
        // newest are then 0001 followed by 00C9, the row with time 201.
        val recent = source.observeHistories(200).await { it.size == 200 && it[0].value == "0001" }
        assertEquals("00C9", recent[1].value)
        runBlocking { source.delete(recent[0]) }
        // Deleting the front row leaves 00C9 first.
        source.observeHistories(200).await { it[0].value == "00C9" }
        runBlocking { source.deleteAll() }
        source.observeHistories(200).await { it.isEmpty() }
    }

    @Test
    fun fastSendCommandsAreOrderedAddedEditedReorderedAndDeleted() {
        val model = FastSendCmdModel()
        // The LiveData is taken before the table is cleared, and await observes it later, so it
        // reports the table as it is at that point.
        val all = DataSourceProvider.fastSendCmd2DataSource.selectAll()
        runBlocking { DataSourceProvider.fastSendCmd2DataSource.deleteAll() }
        // Inserted out of order, the commands come back sorted by index: first (0), then second
        // (1).
        model.insertCommand(FastSendCmd2("second", "hex", "02", 1))
        model.insertCommand(FastSendCmd2("first", "utf-8", "hello", 0))
        var cmds = all.await { it.size == 2 }
        assertEquals(listOf("first", "second"), cmds.map { it.name })
        // a saved command is found by its encoding and text
        assertEquals("second", (runBlocking { DataSourceProvider.fastSendCmd2DataSource.selectOneByCmd("hex", "02") } as Result.Success).data?.name)
        val first = cmds[0]
        first.cmd = "hi"
        model.updateCommand(first)
        cmds = all.await { list -> list.any { it.cmd == "hi" } }
        // reorder: the new positions are written back
        cmds[0].index = 1
        cmds[1].index = 0
        cmds.forEach { model.insertCommand(it) }
        cmds = all.await { it.map { c -> c.name } == listOf("second", "first") }
        // cmds[0] is now second, so only first remains.
        model.deleteCommand(cmds[0].id)
        assertEquals(listOf("first"), all.await { it.size == 1 }.map { it.name })
    }

    @Test
    fun writeAndNotifyCharacteristicsAreRememberedPerDevice() = runBlocking {
        val service = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val write = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        val notify = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")
        val lastWrite = DataSourceProvider.lastWriteCharacteristicDataSource
        // Records a service and characteristic for one address. An unknown address loads as
        // Success with null data.
        lastWrite.insert(LastWriteCharacteristic("5A:00:00:00:00:0B").apply { this.service = service; characteristic = write })
        assertEquals(write, (lastWrite.load("5A:00:00:00:00:0B") as Result.Success).data!!.characteristic)
        assertNull((lastWrite.load("5A:00:00:00:00:0C") as Result.Success).data)
        val lastNotify = DataSourceProvider.lastNotifyCharacteristicDataSource
        // Cleared first so the list below holds only what this test inserts. Inserting the same
        // entry twice must still yield one row.
        lastNotify.deleteByAddress("5A:00:00:00:00:0B")
        val chara = LastNotifyCharacteristic("5A:00:00:00:00:0B").apply { this.service = service; characteristic = notify }
        lastNotify.insert(chara)
        lastNotify.insert(chara)
        assertEquals(listOf(chara), (lastNotify.loadByAddress("5A:00:00:00:00:0B") as Result.Success).data)
        // Deleting by address, service and characteristic empties that device's list.
        lastNotify.deleteCharacteristic("5A:00:00:00:00:0B", service, notify)
        assertTrue((lastNotify.loadByAddress("5A:00:00:00:00:0B") as Result.Success).data.isEmpty())
    }

    @Test
    fun migration9To10KeepsFavouritesAndTurnsTheFourthColumnIntoAutoConnect() {
        // Builds a version-9 database by hand with the old FavorDevice table, whose fourth column
        // promptScaned holds 1. onUpgrade has nothing to do because the version never changes.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name("migration-test.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(9) {
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                        db.execSQL("create table FavorDevice (addr text primary key not null, name text not null, " +
                                "alias text not null, promptScaned integer not null)")
                        db.execSQL("insert into FavorDevice values ('5A:00:00:00:00:0A', 'Sensor', 'kitchen', 1)")
                    }

                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        val db = helper.writableDatabase
        // MIGRATION_9_10 is read by reflection as a static field and run directly on that
        // database.
        val field = AppDatabase::class.java.getDeclaredField("MIGRATION_9_10").apply { isAccessible = true }
        (field.get(null) as Migration).migrate(db)
        // The alias survives, and autoConnect carries the 1 that promptScaned held.
        db.query("select addr, alias, autoConnect from FavorDevice").use {
            assertTrue(it.moveToFirst())
            assertEquals("kitchen", it.getString(1))
            assertEquals(1, it.getInt(2))
        }
        helper.close()
    }
}
