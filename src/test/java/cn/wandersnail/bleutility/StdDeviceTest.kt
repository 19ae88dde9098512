/*
 * Robolectric tests drive the standard device screen for BleDevices' device ADDRESS_A through its
 * menu, services tab, log tab and write panel. StdDeviceScreen registers a document
 * ContentProvider under the authority "standin.documents" that backs the share, export and
 * folder-picker flows, and it adds lookup helpers for views, fragments, list rows and the latest
 * dialog. Each test opens the screen with open() or openReady(), acts through views and menu
 * items, and polls with waitUntil until connection, discovery and writes have settled. Before each
 * test the provider folder, the "line_break" setting and the stored notify subscriptions for
 * ADDRESS_A are reset, and after each test the device page is removed.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.bleutility.ui.standard.dev.DeviceActivity
import cn.wandersnail.bleutility.ui.standard.dev.LogsFullScreenActivity
import cn.wandersnail.bleutility.ui.standard.dev.RealtimeLogsFragment
import cn.wandersnail.bleutility.ui.standard.dev.ServicesFragment
import cn.wandersnail.bleutility.ui.standard.dev.WriteFragment
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import navovo.blehelper.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ContentProviderController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BleDevices
import standin.BleDevices.ADDRESS_A
import standin.BleDevices.INDICATE
import standin.BleDevices.NOTIFY
import standin.BleDevices.READ
import standin.BleDevices.WRITE
import java.io.File
import java.util.UUID

/** The standard device screen on stand-in device A, with the helpers its tests share. */
abstract class StdDeviceScreen : BleDevicesTest() {
    /** The system's document storage, whose documents the folder and file pickers hand back. */
    class Documents : ContentProvider() {
        /**
         * Each read creates the folder if it is absent, so the folder exists before any file is
         * written into it or listed.
         */
        val dir: File get() = File(context!!.filesDir, "documents").apply { mkdirs() }
        /**
         * The document id "root" maps to the folder itself and any other id maps to a file of that
         * name inside it, so a tree URI on "root" resolves to the folder and a URI from document()
         * resolves to its file.
         */
        private fun file(uri: Uri) = DocumentsContract.getDocumentId(uri).let { if (it == "root") dir else File(dir, it) }
        override fun onCreate() = true
        /**
         * Answers with one row that holds only the requested columns, looked up in the map below;
         * a null projection fails at the !! on the last line.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val f = file(uri)
            val values = mapOf(Document.COLUMN_DISPLAY_NAME to f.name, Document.COLUMN_SIZE to f.length(),
                Document.COLUMN_MIME_TYPE to if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream",
                Document.COLUMN_FLAGS to (Document.FLAG_DIR_SUPPORTS_CREATE or Document.FLAG_SUPPORTS_WRITE))
            // A column the map lacks gets a null cell.
            return MatrixCursor(projection).apply { addRow(projection!!.map { values[it] }) }
        }
        /** createDocument: a new file in the folder. */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            val name = extras!!.getString(Document.COLUMN_DISPLAY_NAME)!!
            File(dir, name).createNewFile()
            val parent = extras.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
            return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, name)) }
        }
        /**
         * The mode string, such as "w" or "r", is parsed into descriptor flags, so export writes
         * and share reads go straight to the file on disk.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Set in initBle before each test; the tests read documents.dir to check what export wrote.
     */
    lateinit var documents: Documents

    @Before
    fun initBle() {
        // BLE is initialised with a throwaway activity that has been through its full setup,
        // before any screen is opened.
        AppHelper.initBle(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The authority must match the one that document() and the export test build URIs with.
        documents = ContentProviderController.of(Documents()).create("standin.documents").get()
        // Emptying the folder lets the export test expect exactly one file with single().
        documents.dir.listFiles()!!.forEach { it.delete() }
        // With 0, writes carry no line ending, so the log tab expects 2 bytes per 2-byte write;
        // the write-panel test sets 1 itself.
        MMKV.defaultMMKV().encode("line_break", 0)
        // Stored subscriptions are cleared so that the restore test starts from none and can
        // expect exactly 2 after subscribing.
        runBlocking { DataSourceProvider.lastNotifyCharacteristicDataSource.deleteByAddress(ADDRESS_A) }
    }

    @After
    fun removePage() {
        // The page kept for ADDRESS_A is dropped, so the next test's screen starts without it.
        app.removeDevPage(ADDRESS_A)
    }

    /** A document the file picker hands back. */
    fun document(name: String, bytes: ByteArray): Uri {
        // The document id is the file name, so the provider's file() resolves the returned URI
        // back to this file.
        File(documents.dir, name).writeBytes(bytes)
        return DocumentsContract.buildDocumentUri("standin.documents", name)
    }

    /** The screen as the main screen opens it; the device is its own instance (an intent extra arrives as a copy). */
    fun open(dfu: Boolean = false): ActivityController<DeviceActivity> {
        // The flag marks the device for DFU mode when asked; the extra is parcelled, so the screen
        // works on its own copy.
        val device = BleDevice(EasyBLE.getInstance().bluetoothAdapter!!.getRemoteDevice(ADDRESS_A)).apply { isDfuMode = dfu }
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(DeviceActivity::class.java, Intent(app, DeviceActivity::class.java).putExtra("device", device)).setup()
    }

    /**
     * Both checks are needed: the connection state alone does not mean the services list already
     * has rows to look up.
     */
    fun discovered(a: DeviceActivity) = a.page.device!!.connectionState == ConnectionState.SERVICE_DISCOVERED &&
            frag<ServicesFragment>(a).v<ListView>(R.id.lv).adapter.count > 0

    /**
     * The !! makes a missing toolbar or menu item fail the test at once.
     */
    fun menuItem(a: Activity, id: Int) = a.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(id)!!

    fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Only the most recently shown dialog is searched, so helpers act on whatever dialog opened
     * last.
     */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    fun dialogClick(text: String) {
        // Matches the first TextView whose whole text equals the argument; the following
        // runFor(50) lets work posted by the click run.
        find(dialog()) { it is TextView && it.text.toString() == text }!!.performClick()
        runFor(50)
    }

    fun dialogEdit(text: String) = (find(dialog()) { it is EditText } as EditText).setText(text)

    fun dialogList() = find(dialog()) { it is ListView } as ListView

    /** Picks a row of the list in the latest dialog. */
    fun choose(position: Int) {
        // Passes no view; the item-click listener gets only the position.
        dialogList().performItemClick(null, position, 0)
        runFor(50)
    }

    /**
     * The row index comes from AppHelper.getCharsets(), so the dialog is expected to list charsets
     * in that order; an unknown name gives -1.
     */
    fun chooseEncoding(encoding: String) = choose(AppHelper.getCharsets().indexOf(encoding))

    /**
     * Takes the first attached fragment of type T; requireView throws if its view is not created
     * yet.
     */
    inline fun <reified T : Fragment> frag(a: DeviceActivity): View = a.supportFragmentManager.fragments.first { it is T }.requireView()

    /** The characteristic's row as the services list shows it now. */
    fun row(a: DeviceActivity, uuid: UUID): View {
        val lv = frag<ServicesFragment>(a).v<ListView>(R.id.lv)
        // Service rows have no characteristic, so only a characteristic row can match; if no row
        // matches, first() throws.
        val pos = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as ServiceItem).characteristic?.uuid == uuid }
        // A fresh view is built from the adapter's current state on every call, so waits must call
        // row() again to see a change.
        return lv.adapter.getView(pos, null, lv)
    }

    /** Opens every closed service of the list, from the last row up. */
    fun expandServices(a: DeviceActivity) {
        // The rows to open are collected before any click and clicked bottom-up: opening a service
        // inserts its characteristic rows below it, which would shift the positions of any later
        // service still to be opened.
        val lv = frag<ServicesFragment>(a).v<ListView>(R.id.lv)
        (lv.adapter.count - 1 downTo 0).filter { (lv.adapter.getItem(it) as ServiceItem).run { isService() && !isExpand } }
            .forEach { lv.performItemClick(null, it, 0) }
    }

    /** Opens the screen, chooses WRITE for writing and subscribes to NOTIFY, from the services tab. */
    fun openReady(): ActivityController<DeviceActivity> {
        val screen = open()
        val a = screen.get()
        // Row lookups need discovered services; expanding then makes the characteristic rows
        // exist.
        waitUntil { discovered(a) }
        expandServices(a)
        row(a, WRITE).v<View>(R.id.tvWrite).performClick()
        row(a, NOTIFY).v<View>(R.id.tvNotify).performClick()
        // Ready means the NOTIFY subscription is confirmed and the write button is enabled by the
        // chosen WRITE characteristic.
        waitUntil { row(a, NOTIFY).v<View>(R.id.tvNotify).isSelected && frag<WriteFragment>(a).v<View>(R.id.btnWrite).isEnabled }
        return screen
    }

    /** Writes hex from the write panel. */
    fun write(a: DeviceActivity, hex: String) {
        // Waiting both before and after the click keeps writes from overlapping, so each call ends
        // with its write done.
        waitUntil { a.page.writeCell.canWrite() }
        frag<WriteFragment>(a).v<EditText>(R.id.etHexValue).setText(hex)
        frag<WriteFragment>(a).v<View>(R.id.btnWrite).performClick()
        waitUntil { a.page.writeCell.canWrite() }
    }

    /**
     * Each log row's text is read from the adapter, not from views, so rows off screen count too.
     */
    fun logs(lv: ListView) = (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as LogListAdapter.LogItem).contentText }
}

class StdDeviceTest : StdDeviceScreen() {
    @Test
    fun theScreenConnectsDisconnectsRequestsMtuSharesAndExportsItsLogAndLeavesThroughItsExitDialog() {
        // The exit dialog checked below shows an ad, so the ad provider must be ready first.
        waitUntil { app.adProvider!!.isInitialized() }
        // opened without a device, the screen closes at once (a finished screen goes on to destroy)
        assertTrue(Robolectric.buildActivity(DeviceActivity::class.java, Intent(app, DeviceActivity::class.java)).create().destroy().get().isFinishing)
        val screen = open()
        val a = screen.get()
        // Connected and discovered means the menu offers disconnect and hides connect.
        waitUntil { discovered(a) && menuItem(a, R.id.menuDisconnect).isVisible && !menuItem(a, R.id.menuConnect).isVisible }
        shadowOf(a).clickMenuItem(R.id.menuReqMtu)
        dialogEdit("100")
        dialogClick("OK")
        // The menu title carries the negotiated MTU, so a title of 100 confirms the request went
        // through.
        waitUntil { menuItem(a, R.id.menuReqMtu).title == app.getString(R.string.request_mtu_pattern, 100) }
        // share: a text file handed to the share sheet
        shadowOf(a).clickMenuItem(R.id.menuShare)
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        // The started activity is a chooser; the real share intent rides in its EXTRA_INTENT.
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = app.contentResolver.openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.reader().readText() }
        assertTrue(text.contains("> MTU changed to 100\n"))
        // export: a file in the folder the user picks
        shadowOf(a).clickMenuItem(R.id.menuExport)
        // Export first asks for a folder; the result handed back is a tree URI on "root", which
        // the provider maps to its folder.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(DocumentsContract.buildTreeDocumentUri("standin.documents", "root")))
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(app.getString(R.string.export_success)) == true }
        // Its creation goes through the provider's call(), so the folder holds exactly this one
        // exported file.
        assertTrue(documents.dir.listFiles()!!.single().readText().contains("MTU changed to 100"))
        // back shows the exit dialog with its ad; "exit" leaves the connection up
        a.onBackPressed()
        waitUntil { hasText(dialog(), "AD") && dialog().findViewById<View>(R.id.tvNegative)!!.visibility == View.VISIBLE }
        dialogClick(app.getString(R.string.exit))
        assertTrue(a.isFinishing)
        // The remaining lifecycle is run by hand; afterwards the device must still be connected
        // because "exit" keeps the connection.
        screen.pause().stop().destroy()
        assertTrue(a.page.device!!.isConnected)
        // opened again on the live connection, the menu follows disconnect and connect
        val b = open().get()
        // No wait is needed here: the reopened screen finds the connection still discovered.
        assertTrue(discovered(b) && menuItem(b, R.id.menuDisconnect).isVisible && !menuItem(b, R.id.menuConnect).isVisible)
        shadowOf(b).clickMenuItem(R.id.menuDisconnect)
        waitUntil { b.page.device!!.isDisconnected && menuItem(b, R.id.menuConnect).isVisible }
        shadowOf(b).clickMenuItem(R.id.menuConnect)
        waitUntil { discovered(b) && menuItem(b, R.id.menuDisconnect).isVisible && !menuItem(b, R.id.menuConnect).isVisible }
        b.onBackPressed()
        // Gives the exit dialog time to show before its button is looked up.
        runFor(100)
        dialogClick(app.getString(R.string.disconnect_and_exit))
        waitUntil { b.page.device!!.connectionState == ConnectionState.RELEASED }
        assertTrue(b.isFinishing)
    }

    @Test
    fun theServicesTabReadsChoosesTheWriteCharacteristicAndSubscribesAndTheChoicesComeBack() {
        runBlocking {
            // A stored write choice naming READ is seeded; since the next visit restores WRITE,
            // the choice made below must replace it.
            DataSourceProvider.lastWriteCharacteristicDataSource.insert(LastWriteCharacteristic(ADDRESS_A).apply { service = BleDevices.SERVICE; characteristic = READ })
        }
        val a = open().get()
        waitUntil { discovered(a) }
        expandServices(a)
        row(a, READ).v<View>(R.id.tvRead).performClick()
        // The value cell shows the read bytes as hex.
        waitUntil { row(a, READ).v<TextView>(R.id.tvValue).text == cn.wandersnail.commons.util.StringUtils.toHex(BleDevices.readValue(ADDRESS_A)) }
        row(a, WRITE).v<View>(R.id.tvWrite).performClick()
        row(a, NOTIFY).v<View>(R.id.tvNotify).performClick()
        row(a, INDICATE).v<View>(R.id.tvNotify).performClick()
        waitUntil { row(a, NOTIFY).v<View>(R.id.tvNotify).isSelected && row(a, INDICATE).v<View>(R.id.tvNotify).isSelected }
        assertTrue(row(a, WRITE).v<View>(R.id.tvWrite).isSelected)
        // Both subscriptions, NOTIFY and INDICATE, must be stored for the address before leaving.
        waitUntil { runBlocking { (DataSourceProvider.lastNotifyCharacteristicDataSource.loadByAddress(ADDRESS_A) as Result.Success).data.size == 2 } }
        a.onBackPressed()
        runFor(100)
        dialogClick(app.getString(R.string.disconnect_and_exit))
        waitUntil { a.page.device!!.connectionState == ConnectionState.RELEASED }
        // Without this the reopened screen would reuse the page rather than restore from storage.
        app.removeDevPage(ADDRESS_A) // as the main screen does once a connection is released
        // the next visit restores the write characteristic and both subscriptions
        val b = open().get()
        waitUntil {
            discovered(b) && row(b, WRITE).v<View>(R.id.tvWrite).isSelected &&
                    row(b, NOTIFY).v<View>(R.id.tvNotify).isSelected && row(b, INDICATE).v<View>(R.id.tvNotify).isSelected
        }
        // The restored indication is live, so BleDevices.notify succeeds for INDICATE; after it is
        // switched off below, the same call fails.
        assertTrue(BleDevices.notify(ADDRESS_A, INDICATE, byteArrayOf(1)))
        assertEquals(WRITE, b.page.writeCell.characteristicUuid)
        // a reconnect on the same screen opens the indication again as an indication
        val log = frag<RealtimeLogsFragment>(b).v<ListView>(R.id.lv)
        // Only log entries added after this point are checked, so earlier enable lines do not
        // count.
        val before = logs(log).size
        shadowOf(b).clickMenuItem(R.id.menuDisconnect)
        waitUntil { b.page.device!!.isDisconnected }
        shadowOf(b).clickMenuItem(R.id.menuConnect)
        waitUntil { logs(log).drop(before).any { it.startsWith("[0000fff4]") } }
        // Exactly one [0000fff4] entry follows the reconnect, and it names an indication, not a
        // notification.
        assertEquals(listOf("[0000fff4] Indication enabled"), logs(log).drop(before).filter { it.startsWith("[0000fff4]") })
        row(b, INDICATE).v<View>(R.id.tvNotify).performClick()
        waitUntil { !row(b, INDICATE).v<View>(R.id.tvNotify).isSelected }
        assertFalse(BleDevices.notify(ADDRESS_A, INDICATE, byteArrayOf(1)))
    }

    @Test
    fun theLogTabCountsPausesClearsFiltersDecodesAndShowsTextToSelectAlsoFullScreen() {
        val a = openReady().get()
        val tab = frag<RealtimeLogsFragment>(a)
        val lv = tab.v<ListView>(R.id.lv)
        write(a, "6869")
        // One notification of 2 bytes makes the receive counter 1 packet and 2 bytes.
        waitUntil { tab.v<TextView>(R.id.tvReceiveData).text == app.getString(R.string.receive_data_pattern, 1, 2) }
        assertEquals(app.getString(R.string.success_count_pattern, 1, 2), tab.v<TextView>(R.id.tvSuccessCount).text)
        assertTrue(logs(lv).containsAll(listOf("[0000fff2] Written: \"68 69\"", "[0000fff3] Notify: \"68 69\"")))
        // decoded as text, without source and target, without writes
        tab.v<View>(R.id.tvShowEncoding).performClick()
        chooseEncoding("utf-8")
        // Source and target prefixes are hidden and written data is not logged, so the decoded
        // notification shows as bare text.
        tab.v<CheckBox>(R.id.chkHideSourceAndTarget).isChecked = true
        tab.v<CheckBox>(R.id.chkShowWrite).isChecked = false
        write(a, "6F6B")
        waitUntil { logs(lv).last() == "ok" }
        assertFalse(logs(lv).contains("[0000fff2] Written: \"ok\""))
        // the filter hides what it does not match; the counters go on
        tab.v<EditText>(R.id.etFilter).setText("o")
        write(a, "6E6F")
        write(a, "7965")
        // Four 2-byte notifications give 4 and 8; the last write does not match the filter, so the
        // list still ends with the two that do.
        waitUntil { tab.v<TextView>(R.id.tvReceiveData).text == app.getString(R.string.receive_data_pattern, 4, 8) }
        assertEquals(listOf("ok", "no"), logs(lv).takeLast(2))
        // pause holds the list, resume shows what came meanwhile
        tab.v<View>(R.id.ivMenu).performClick()
        // Row 0 is pause; once paused, the same row reads resume, as asserted below.
        choose(0)
        write(a, "6F6F")
        // 700 ms gives the paused list time to show a new row; it still ends with "no".
        runFor(700)
        assertEquals("no", logs(lv).last())
        tab.v<View>(R.id.ivMenu).performClick()
        assertEquals(app.getString(R.string.resume), dialogList().adapter.getItem(0))
        choose(0)
        waitUntil { logs(lv).last() == "oo" }
        // a long press shows the lines around the row as selectable text
        lv.onItemLongClickListener.onItemLongClick(lv, null, lv.adapter.count - 1, 0)
        assertTrue(find(dialog()) { it is TextView && it.text.contains("> oo\n") } != null && hasText(dialog(), app.getString(R.string.long_press_to_select_text)))
        // full screen: the same log, with its own pause, clear screen and reset counters
        tab.v<View>(R.id.ivFullScreen).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ADDRESS_A, intent.getStringExtra("address"))
        // The full-screen log is built from the intent the tab started, keyed by the address.
        val full = Robolectric.buildActivity(LogsFullScreenActivity::class.java, intent).setup().get()
        val fullList = full.v<ListView>(R.id.lv)
        // Five 2-byte notifications so far give 5 and 10, and the full-screen list mirrors the
        // tab's rows.
        waitUntil { logs(fullList) == logs(lv) && full.v<TextView>(R.id.tvReceiveData).text == app.getString(R.string.receive_data_pattern, 5, 10) }
        full.v<View>(R.id.btnPauseOrResume).performClick()
        assertEquals(app.getString(R.string.resume), full.v<TextView>(R.id.btnPauseOrResume).text)
        full.v<View>(R.id.btnPauseOrResume).performClick()
        full.v<View>(R.id.btnClearCount).performClick()
        full.v<View>(R.id.btnClearScreen).performClick()
        waitUntil { fullList.adapter.count == 0 && full.v<TextView>(R.id.tvReceiveData).text == app.getString(R.string.receive_data_pattern, 0, 0) }
        // the tab's own menu clears the screen and the counters too
        write(a, "6F")
        waitUntil { logs(lv) == listOf("o") }
        tab.v<View>(R.id.ivMenu).performClick()
        // Menu rows 1 and 2 clear the screen and reset the counters, so afterwards the list is
        // empty and the success count reads 0 and 0.
        choose(1)
        tab.v<View>(R.id.ivMenu).performClick()
        choose(2)
        waitUntil { lv.adapter.count == 0 && tab.v<TextView>(R.id.tvSuccessCount).text == app.getString(R.string.success_count_pattern, 0, 0) }
    }

    @Test
    fun theWritePanelWritesInItsEncodingAndWriteTypeWithTheLineBreakLoopsWithItsDelayAndKeepsHistory() {
        val screen = openReady()
        val a = screen.get()
        val panel = frag<WriteFragment>(a)
        // Set after openReady, so this write and later ones end with CR LF.
        MMKV.defaultMMKV().encode("line_break", 1)
        write(a, "0A B")
        waitUntil { BleDevices.received(ADDRESS_A).size == 1 }
        // The assertion expects "0A B" to be sent as 00 AB, followed by 0D 0A from line break 1.
        assertArrayEquals(byteArrayOf(0, 0xAB.toByte(), 0x0D, 0x0A), BleDevices.received(ADDRESS_A)[0])
        // The hex field is rewritten in the form that was sent.
        assertEquals("00AB", panel.v<EditText>(R.id.etHexValue).text.toString())
        // switching the encoding converts the input
        panel.v<EditText>(R.id.etHexValue).setText("4142")
        panel.v<View>(R.id.tvWriteEncoding).performClick()
        chooseEncoding("utf-8")
        // Switching the encoding to utf-8 converts the hex input into the text field, where the
        // assertion expects "AB".
        assertEquals("AB", panel.v<EditText>(R.id.etAsciiValue).text.toString())
        panel.v<View>(R.id.tvDefault).performClick()
        assertEquals(android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, a.page.writeCell.writeType)
        panel.v<View>(R.id.tvSigned).performClick()
        // Signed and default exclude each other as selections.
        assertTrue(panel.v<View>(R.id.tvSigned).isSelected && !panel.v<View>(R.id.tvDefault).isSelected)
        panel.v<View>(R.id.tvNoResponse).performClick()
        assertEquals(android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, a.page.writeCell.writeType)
        panel.v<View>(R.id.btnWrite).performClick()
        waitUntil { BleDevices.received(ADDRESS_A).size == 2 }
        // The utf-8 text plus CR LF is sent with the no-response write type.
        assertArrayEquals("AB\r\n".toByteArray(), BleDevices.received(ADDRESS_A)[1])
        // a loop needs a delay of 5 ms at least; with one it repeats until unticked
        panel.v<EditText>(R.id.etDelay).setText("")
        panel.v<CheckBox>(R.id.chkLoop).isChecked = true
        panel.v<View>(R.id.btnWrite).performClick()
        assertTrue(hasText(dialog(), app.getString(R.string.loop_at_least_delay_pattern, 5)))
        panel.v<EditText>(R.id.etDelay).setText("50")
        panel.v<View>(R.id.btnWrite).performClick()
        // Two earlier writes plus at least three loop writes at a 50 ms delay.
        waitUntil { BleDevices.received(ADDRESS_A).size >= 5 }
        panel.v<CheckBox>(R.id.chkLoop).isChecked = false
        // After unticking, 300 ms lets any write in flight finish; the count must then stay the
        // same for 500 ms.
        runFor(300)
        val count = BleDevices.received(ADDRESS_A).size
        runFor(500)
        assertEquals(count, BleDevices.received(ADDRESS_A).size)
        // what was written is in the history, and the encoding stays after the screen stops
        var history: List<String> = emptyList()
        // observeForever needs no lifecycle owner; each entry is kept as "encoding:value".
        DataSourceProvider.writeHistory2DataSource.observeHistories(200).observeForever { l -> history = l.map { "${it.encoding}:${it.value}" } }
        waitUntil { history.containsAll(listOf("hex:00 AB", "utf-8:AB")) }
        // After a stop and restart the panel and the write cell still use utf-8.
        screen.pause().stop().start().resume()
        assertEquals("utf-8", panel.v<TextView>(R.id.tvWriteEncoding).text.toString())
        assertEquals("utf-8", a.page.writeCell.encoding)
    }
}
