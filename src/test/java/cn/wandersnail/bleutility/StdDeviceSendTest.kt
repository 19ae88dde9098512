/*
 * Exercises the write-history, fast-send and multi-send screens that the device screen's write
 * panel starts, and checks the UI against the stored records and against the bytes BleDevices
 * received. Both tables are emptied before each test, and the stored commands are watched through
 * LiveData so that waits can compare them. List gestures are driven by calling the ItemTouchHelper
 * callback directly, and each started screen is built from the intent the panel or the list screen
 * produced.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.ui.standard.dev.DeviceActivity
import cn.wandersnail.bleutility.ui.standard.dev.WriteFragment
import cn.wandersnail.bleutility.ui.standard.fastsend.FastSendCmdActivity
import cn.wandersnail.bleutility.ui.standard.fastsend.MultiFastSendActivity
import cn.wandersnail.bleutility.ui.standard.his.HistoryActivity
import kotlinx.coroutines.runBlocking
import navovo.blehelper.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.BleDevices
import standin.BleDevices.ADDRESS_A

/** Write history, fast send and multi send, opened from the device screen's write panel. */
class StdDeviceSendTest : StdDeviceScreen() {
    /**
     * The latest command list from the fast-send table; waits compare it with the expected names,
     * values and order.
     */
    private var commands: List<FastSendCmd2> = emptyList()

    @Before
    fun clearRecords() {
        // The deletes are run inside runBlocking, so both tables are empty before any screen is
        // opened.
        runBlocking {
            DataSourceProvider.writeHistory2DataSource.deleteAll()
            DataSourceProvider.fastSendCmd2DataSource.deleteAll()
        }
        DataSourceProvider.fastSendCmd2DataSource.selectAll().observeForever { commands = it }
    }

    /** The screen the panel's button starts, built from the intent the panel made. */
    private inline fun <reified T : Activity> started(a: DeviceActivity, button: Int): ActivityController<T> {
        frag<WriteFragment>(a).v<View>(button).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        // Returns the controller and not the activity, so a test can drive the rest of the
        // lifecycle itself.
        return Robolectric.buildActivity(T::class.java, intent).setup()
    }

    private fun RecyclerView.row(position: Int): View {
        // Waits until the row at that position is bound, because the adapter fills the list
        // asynchronously.
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The callback behind the list's ItemTouchHelper, to which a swipe or drag gesture comes. */
    private fun RecyclerView.touchCallback(): ItemTouchHelper.Callback {
        // ItemTouchHelper.attachToRecyclerView adds the helper as an item decoration; this line
        // expects it to be the list's first decoration.
        val helper = getItemDecorationAt(0) as ItemTouchHelper
        // Reads the private mCallback field, so a test can call onSwiped, onMove and clearView
        // without simulating touch events.
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    }

    @Test
    fun theHistoryListsWritesDeletesOneBySwipeFillsTheWriteBoxOnTapAndClearsAll() {
        val a = openReady().get()
        val panel = frag<WriteFragment>(a)
        // Two hex writes and one utf-8 write give three history entries, listed newest first:
        // "hi", "C2", "C1".
        write(a, "C1")
        write(a, "C2")
        panel.v<View>(R.id.tvWriteEncoding).performClick()
        chooseEncoding("utf-8")
        panel.v<EditText>(R.id.etAsciiValue).setText("hi")
        panel.v<View>(R.id.btnWrite).performClick()
        val historyScreen = started<HistoryActivity>(a, R.id.ivHistory)
        val history = historyScreen.get()
        val list = history.v<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 3 }
        // newest first: swipe "C2" away
        list.touchCallback().onSwiped(list.findContainingViewHolder(list.row(1))!!, ItemTouchHelper.LEFT)
        var values: List<String> = emptyList()
        // Reads the table directly, so the delete is checked in storage and not only in the
        // adapter.
        DataSourceProvider.writeHistory2DataSource.observeHistories(200).observeForever { l -> values = l.map { it.value } }
        waitUntil { values == listOf("hi", "C1") && list.adapter!!.itemCount == 2 }
        // a tap on "C1" puts it into the write box as hex
        list.row(1).performClick()
        assertTrue(history.isFinishing)
        // Robolectric does not run the rest of the lifecycle for a finished activity on its own,
        // so the controller does it before the panel is checked.
        historyScreen.pause().stop().destroy()
        // The tapped entry brings back its own encoding as well as its value.
        assertEquals("hex", panel.v<TextView>(R.id.tvWriteEncoding).text.toString())
        assertEquals("C1", panel.v<EditText>(R.id.etHexValue).text.toString())
        val again = started<HistoryActivity>(a, R.id.ivHistory).get()
        // The menu action clears the whole history, but only after OK is pressed in the
        // confirmation dialog.
        shadowOf(again).clickMenuItem(R.id.menuAction)
        dialogClick(app.getString(R.string.ok))
        waitUntil { values.isEmpty() && again.v<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 0 }
    }

    private fun add(screen: FastSendCmdActivity, name: String, hex: String) {
        shadowOf(screen).clickMenuItem(R.id.menuAdd)
        dialog().v<EditText>(R.id.etName).setText(name)
        dialog().v<EditText>(R.id.etHexValue).setText(hex)
        dialog().v<View>(R.id.btnSave).performClick()
        // Gives the save 50 ms to finish before the next add or check.
        runFor(50)
    }

    @Test
    fun fastSendAddsEditsSendsFillsSortsAndDeletesItsCommands() {
        val a = openReady().get()
        val screen = started<FastSendCmdActivity>(a, R.id.ivFastSend).get()
        val list = screen.v<RecyclerView>(R.id.recyclerView)
        waitUntil { screen.v<View>(R.id.ivNoRecord).visibility == View.VISIBLE }
        add(screen, "one", "A1 B")
        add(screen, "two", "02")
        // "A1 B" is stored as "0A 1B", so hex input is kept in its normalized form.
        waitUntil { commands.map { it.name to it.cmd } == listOf("one" to "0A 1B", "two" to "02") && list.adapter!!.itemCount == 2 }
        // the same data again is refused
        add(screen, "again", "0a1b")
        assertEquals(app.getString(R.string.exist_same_data), ShadowToast.getTextOfLatestToast())
        // a tap edits
        list.row(1).performClick()
        assertEquals("two", dialog().v<EditText>(R.id.etName).text.toString())
        dialog().v<EditText>(R.id.etName).setText("TWO")
        dialog().v<View>(R.id.btnSave).performClick()
        waitUntil { commands.map { it.name } == listOf("one", "TWO") && list.row(1).v<TextView>(R.id.tvName).text == "TWO" }
        // "send" writes the command
        list.row(0).v<View>(R.id.tvSend).performClick()
        waitUntil { BleDevices.received(ADDRESS_A).size == 1 && ShadowToast.getTextOfLatestToast() == app.getString(R.string.send_success) }
        assertArrayEquals(byteArrayOf(0x0A, 0x1B), BleDevices.received(ADDRESS_A)[0])
        // a long press fills the write box
        list.row(0).performLongClick()
        assertEquals("0A 1B", frag<WriteFragment>(a).v<EditText>(R.id.etHexValue).text.toString())
        assertTrue(hasText(dialog(), app.getString(R.string.data_fill_over_warn_msg)))
        // sort: a drag of TWO to the top is stored when it ends
        shadowOf(screen).clickMenuItem(R.id.menuSort)
        waitUntil { list.row(1).v<View>(R.id.ivSort).visibility == View.VISIBLE }
        val moved = list.findContainingViewHolder(list.row(1))!!
        // onMove only reorders the rows; per the comment above, the new order is stored when
        // clearView ends the drag.
        list.touchCallback().onMove(list, moved, list.findContainingViewHolder(list.row(0))!!)
        list.touchCallback().clearView(list, moved)
        waitUntil { commands.map { it.name } == listOf("TWO", "one") }
        // Leaves sort mode, which brings back the per-row send buttons.
        shadowOf(screen).clickMenuItem(R.id.menuFinish)
        // select one, then all, and delete them after confirming
        waitUntil { list.row(0).v<View>(R.id.tvSend).visibility == View.VISIBLE }
        list.row(0).v<CheckBox>(R.id.chk).isChecked = true
        // Checking one row switches the list to selection mode, which hides the send button on the
        // other rows.
        waitUntil { list.row(1).v<View>(R.id.tvSend).visibility == View.GONE }
        screen.v<View>(R.id.ivSelectAll).performClick()
        assertTrue(list.row(1).v<CheckBox>(R.id.chk).isChecked)
        screen.v<View>(R.id.ivDelete).performClick()
        dialogClick(app.getString(R.string.ok))
        waitUntil { commands.isEmpty() && list.adapter!!.itemCount == 0 && screen.v<View>(R.id.ivNoRecord).visibility == View.VISIBLE }
    }

    @Test
    fun theSelectedCommandsAreSentInTurnWithTheIntervalAndLoopWithTheirLogPausedAndCleared() {
        val a = openReady().get()
        val screen = started<FastSendCmdActivity>(a, R.id.ivFastSend).get()
        val list = screen.v<RecyclerView>(R.id.recyclerView)
        add(screen, "one", "01")
        add(screen, "two", "02")
        add(screen, "three", "03")
        waitUntil { list.adapter!!.itemCount == 3 }
        // Rows 0 and 2 are commands 01 and 03, so only those two are sent, in that order.
        list.row(0).v<CheckBox>(R.id.chk).isChecked = true
        list.row(2).v<CheckBox>(R.id.chk).isChecked = true
        screen.v<View>(R.id.ivSend).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        val multi = Robolectric.buildActivity(MultiFastSendActivity::class.java, intent).setup().get()
        val log = multi.v<ListView>(R.id.lv)
        multi.v<EditText>(R.id.interval).setText("100")
        multi.v<CheckBox>(R.id.loop).isChecked = true
        runFor(100)
        val start = System.currentTimeMillis()
        multi.v<View>(R.id.send).performClick()
        waitUntil { BleDevices.received(ADDRESS_A).size >= 6 }
        // Six writes have five gaps of at least 100 ms between them, so at least 500 ms must have
        // passed.
        assertTrue(System.currentTimeMillis() - start >= 500) // 100 ms after each command
        multi.v<CheckBox>(R.id.loop).isChecked = false
        // Turning off the loop lets the current round end; after 500 ms no round is left half
        // sent.
        runFor(500)
        val sent = BleDevices.received(ADDRESS_A).map { it[0].toInt() }
        // Whole rounds of 1 then 3 are expected; for example, 8 writes must read [1, 3, 1, 3, 1,
        // 3, 1, 3].
        assertEquals(List(sent.size / 2) { listOf(1, 3) }.flatten(), sent)
        // One "Written" line for 01 per round; fff2 and fff3 are matched as the log prints them.
        waitUntil { logs(log).count { it == "[0000fff2] Written: \"01\"" } == sent.size / 2 }
        // pause holds the log, clear empties it
        multi.v<View>(R.id.btnPauseOrResume).performClick()
        assertEquals(app.getString(R.string.resume), multi.v<TextView>(R.id.btnPauseOrResume).text)
        // With the loop now off, this send is a single round, which adds exactly two writes.
        multi.v<View>(R.id.send).performClick()
        waitUntil { BleDevices.received(ADDRESS_A).size == sent.size + 2 }
        runFor(700)
        // The count stays at twice the writes made before the pause (for example, 12 for 6), so
        // the two writes made while paused add no lines.
        assertEquals(sent.size * 2, logs(log).count { it.startsWith("[0000fff2] Written") || it.startsWith("[0000fff3] Notify") })
        multi.v<View>(R.id.btnPauseOrResume).performClick()
        // The log is resumed first and then cleared; the adapter must end up empty.
        multi.v<View>(R.id.btnClearScreen).performClick()
        waitUntil { log.adapter.count == 0 }
    }
}
