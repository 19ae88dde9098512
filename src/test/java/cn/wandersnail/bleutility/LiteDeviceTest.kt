/*
 * Exercises the lite edition's DeviceActivity with the devices in BleDevices. Each screen is
 * opened with the intent the scan list builds, and the tests work through its services page and
 * its realtime log page. Rows on the services page are found through their ServiceItem, and a
 * service row is clicked open when the characteristic is not yet listed. Log lines are read from
 * the log page's adapter as LogItem. Subscriptions stored in DataSourceProvider outlive a screen,
 * so they are cleared for both addresses before and after each test. The checks cover connection,
 * titles, read, write and subscription choices and their restore, log colours, counters, the
 * filter, the log menu, full screen, encodings, MTU, and exporting the log through a document tree
 * provider.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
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
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.entity.StringValue
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter.LogItem
import cn.wandersnail.bleutility.ui.lite.DeviceActivity
import cn.wandersnail.bleutility.ui.lite.RealtimeLogsFragment
import cn.wandersnail.bleutility.ui.lite.RealtimeLogsFullScreenActivity
import cn.wandersnail.bleutility.ui.lite.ScanActivity
import cn.wandersnail.bleutility.ui.lite.ScanDeviceAdapter
import cn.wandersnail.bleutility.ui.lite.ServiceFragment
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.StringUtils
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.UUID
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
import org.robolectric.shadows.ShadowToast
import standin.BleDevices
import standin.BleDevices.ADDRESS_A
import standin.BleDevices.ADDRESS_B
import standin.BleDevices.INDICATE
import standin.BleDevices.NAME_A
import standin.BleDevices.NOTIFY
import standin.BleDevices.READ
import standin.BleDevices.WRITE

class LiteDeviceTest : LiteTest() {
    /**
     * Set by open, so a test can pause, stop and destroy the last screen before opening another.
     */
    private lateinit var controller: ActivityController<DeviceActivity>

    @Before
    fun initBle() {
        AppHelper.initBle(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Clearing before each test as well as after means rows left by an earlier run cannot
        // restore subscriptions.
        forgetSubscriptions()
    }

    @After
    fun forgetSubscriptions() = runBlocking {
        listOf(ADDRESS_A, ADDRESS_B).forEach { DataSourceProvider.lastNotifyCharacteristicDataSource.deleteByAddress(it) }
    }

    private fun device(address: String) = BleDevice(EasyBLE.getInstance().bluetoothAdapter!!.getRemoteDevice(address))

    /** The intent the scan list's Connect button builds. */
    private fun intent(device: BleDevice, alias: String? = null) =
        Intent(app, DeviceActivity::class.java).putExtra("device", device).putExtra("alias", alias)

    private fun open(intent: Intent): DeviceActivity {
        controller = Robolectric.buildActivity(DeviceActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * Waits until the services page lists at least one row, which the tests take as services being
     * discovered.
     */
    private fun connected(address: String): DeviceActivity = open(intent(device(address))).also { a -> waitUntil { services(a).adapter.count > 0 } }

    /**
     * Returns the view of the first fragment of type F. That fragment must already have its view,
     * or requireView throws.
     */
    private inline fun <reified F : Fragment> page(activity: DeviceActivity): View =
        activity.supportFragmentManager.fragments.first { it is F }.requireView()

    private fun services(activity: DeviceActivity) = page<ServiceFragment>(activity).findViewById<ListView>(R.id.lv)!!

    /**
     * Reads every adapter position, so the list holds all lines in the adapter's order, not only
     * those on screen.
     */
    private fun lines(activity: DeviceActivity): List<LogItem> =
        page<RealtimeLogsFragment>(activity).findViewById<ListView>(R.id.lv)!!.adapter.let { a -> (0 until a.count).map { a.getItem(it) as LogItem } }

    private fun logText(activity: DeviceActivity, id: Int) = page<RealtimeLogsFragment>(activity).findViewById<TextView>(id)!!.text.toString()

    /** The row of a characteristic on the services page, its service opened first. */
    private fun characteristic(activity: DeviceActivity, uuid: UUID): View {
        val lv = services(activity)
        // Returns the position of the first row that passes the test, or null.
        fun find(test: (ServiceItem) -> Boolean) = (0 until lv.adapter.count).firstOrNull { test(lv.adapter.getItem(it) as ServiceItem) }
        // When the characteristic is not listed, the row of the service that holds it is clicked
        // open and the search runs again. Either !! fails the test if the service or the
        // characteristic is missing.
        val position = find { it.characteristic?.uuid == uuid }
            ?: clickRow(lv, find { it.isService() && it.service!!.getCharacteristic(uuid) != null }!!).let { find { it.characteristic?.uuid == uuid }!! }
        return rowView(lv, position)
    }

    private fun tap(activity: DeviceActivity, uuid: UUID, id: Int) = characteristic(activity, uuid).findViewById<View>(id)!!.performClick()

    /**
     * A view in the selected state is how the page marks the chosen write characteristic or an
     * enabled notification.
     */
    private fun selected(activity: DeviceActivity, uuid: UUID, id: Int) = characteristic(activity, uuid).findViewById<View>(id)!!.isSelected

    private fun writeAndNotify(activity: DeviceActivity) {
        // Makes WRITE the write target and turns on NOTIFY, then waits until the notify button
        // shows as selected.
        tap(activity, WRITE, R.id.tvWrite)
        tap(activity, NOTIFY, R.id.tvNotify)
        waitUntil { selected(activity, NOTIFY, R.id.tvNotify) }
    }

    private fun write(activity: DeviceActivity, text: String) {
        activity.findViewById<EditText>(R.id.etValue)!!.setText(text)
        activity.findViewById<View>(R.id.btnWrite)!!.performClick()
    }

    @Test
    fun connectOnTheScanListOpensTheDeviceScreenWhichConnectsAndDisconnects() {
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val lv = scan.findViewById<ListView>(R.id.lv)!!
        fun rowA() = (0 until lv.adapter.count).firstOrNull { (lv.adapter.getItem(it) as ScanDeviceAdapter.DeviceItem).device.address == ADDRESS_A }
        waitUntil { rowA() != null }
        // The button only starts DeviceActivity. The started intent is taken here and built into a
        // screen, because Robolectric does not launch it.
        rowView(lv, rowA()!!).findViewById<View>(R.id.btnConnect)!!.performClick()
        val activity = open(shadowOf(scan).nextStartedActivity)
        waitUntil { services(activity).adapter.count > 0 }
        assertEquals(NAME_A, activity.title)
        assertEquals(ADDRESS_A, activity.findViewById<Toolbar>(R.id.toolbar)!!.subtitle)
        // the last connected device is remembered
        assertTrue(MMKV.defaultMMKV().decodeString("last_connected_dev")!!.contains(ADDRESS_A))
        val disconnected = page<ServiceFragment>(activity).findViewById<View>(R.id.ivDisconnected)!!
        // Disconnecting from the menu shows ivDisconnected. Clicking it reconnects, after which
        // the connecting layout is hidden again.
        shadowOf(activity).clickMenuItem(R.id.menuDisconnect)
        waitUntil { disconnected.visibility == View.VISIBLE }
        disconnected.performClick()
        waitUntil { page<ServiceFragment>(activity).findViewById<View>(R.id.layoutConnecting)!!.visibility == View.INVISIBLE }
    }

    @Test
    fun theTitleIsTheAliasOrTheNameReadFromTheDevice() {
        // The alias is shown at once, before any connection.
        assertEquals("Desk", open(intent(device(ADDRESS_B), "Desk")).title)
        controller.pause().stop().destroy()
        // With an empty name, the title must come from the name read after connecting.
        val nameless = open(intent(device(ADDRESS_A).apply { name = "" }))
        waitUntil { nameless.title == NAME_A }
    }

    @Test
    fun servicesAreReadChosenForWritingAndSubscribedRememberedAndRestored() {
        var activity = connected(ADDRESS_B)
        tap(activity, READ, R.id.tvRead)
        // The read value is expected on the row as hex text.
        waitUntil { hasText(characteristic(activity, READ), StringUtils.toHex(BleDevices.readValue(ADDRESS_B))) }
        writeAndNotify(activity)
        assertTrue(selected(activity, WRITE, R.id.tvWrite))
        tap(activity, INDICATE, R.id.tvNotify)
        waitUntil { selected(activity, INDICATE, R.id.tvNotify) }
        // reconnected: subscribed again
        shadowOf(activity).clickMenuItem(R.id.menuDisconnect)
        waitUntil { !activity.realtimeLogsFragment.device!!.isConnected }
        shadowOf(activity).clickMenuItem(R.id.menuConnect)
        waitUntil { selected(activity, NOTIFY, R.id.tvNotify) && selected(activity, INDICATE, R.id.tvNotify) }
        // The indication line for fff4 appears twice: once for the tap and once when the
        // subscription is restored on reconnection.
        waitUntil { lines(activity).count { it.contentText == "[0000fff4] " + activity.getString(R.string.indication_enabled) } == 2 }
        // After the restore, both characteristics are expected to accept a notification from the
        // device.
        assertTrue(BleDevices.notify(ADDRESS_B, NOTIFY, byteArrayOf(1)) && BleDevices.notify(ADDRESS_B, INDICATE, byteArrayOf(1)))
        // a new screen for the device: the choice of write and the subscriptions come back
        controller.pause().stop().destroy()
        activity = connected(ADDRESS_B)
        // Nothing has been tapped on this new screen, so all three selections must come from the
        // stored choices.
        waitUntil { selected(activity, WRITE, R.id.tvWrite) && selected(activity, NOTIFY, R.id.tvNotify) && selected(activity, INDICATE, R.id.tvNotify) }
        tap(activity, NOTIFY, R.id.tvNotify)
        tap(activity, INDICATE, R.id.tvNotify)
        // Turning both subscriptions off is expected to empty the stored list for the address.
        waitUntil { runBlocking { (DataSourceProvider.lastNotifyCharacteristicDataSource.loadByAddress(ADDRESS_B) as Result.Success).data.isEmpty() } }
        assertFalse(selected(activity, NOTIFY, R.id.tvNotify))
    }

    @Test
    fun hidCharacteristicsWarnOfTheMissingPermission() {
        val hidReport = UUID.fromString("00002a4d-0000-1000-8000-00805f9b34fb")
        // this device also offers an HID report, found by the discovery that follows the connection
        val hid = object : EventObserver {
            override fun onConnectionStateChanged(device: Device) {
                if (device.connectionState == ConnectionState.CONNECTED) {
                    shadowOf(EasyBLE.getInstance().getConnection(device)!!.gatt).addDiscoverableService(
                        BluetoothGattService(UUID.fromString("00001812-0000-1000-8000-00805f9b34fb"), 0).apply {
                            addCharacteristic(BluetoothGattCharacteristic(hidReport, BluetoothGattCharacteristic.PROPERTY_READ, 0))
                        })
                }
            }
        }
        EasyBLE.getInstance().registerObserver(hid)
        val activity = connected(ADDRESS_A)
        // Unregistered right after connecting, so later connections get no extra service.
        EasyBLE.getInstance().unregisterObserver(hid)
        tap(activity, hidReport, R.id.tvRead)
        // Reading this characteristic is expected to open the warning dialog.
        assertTrue(hasText(dialog(), activity.getString(R.string.no_bluetooth_privileged_perm_warn)))
    }

    @Test
    fun theRealtimeLogShowsColouredLinesCountsAndFiltersWhatIsShown() {
        val activity = connected(ADDRESS_A)
        writeAndNotify(activity)
        val log = page<RealtimeLogsFragment>(activity)
        // writes are counted, and shown only with "show writes"
        log.findViewById<CheckBox>(R.id.chkShowWrite)!!.isChecked = false
        write(activity, "0102")
        // With show writes off, the write itself adds no line, but its notification line still
        // appears, with the colour value given.
        waitUntil { lines(activity).any { it.contentText == "[0000fff3] Notify: \"01 02\"" && it.color == 0xFF088C32.toInt() } }
        assertFalse(lines(activity).any { it.contentText.contains(activity.getString(R.string.success_write)) })
        log.findViewById<CheckBox>(R.id.chkShowWrite)!!.isChecked = true
        write(activity, "0304")
        // Write lines, the connection line and the notification-enabled line are each checked
        // against their own colour value.
        waitUntil { lines(activity).any { it.contentText == "[0000fff2] ${activity.getString(R.string.success_write)}: \"03 04\"" && it.color == 0xFF2D78E7.toInt() } }
        assertTrue(lines(activity).any { it.contentText == activity.getString(R.string.connected_discovered) && it.color == Color.BLACK })
        assertTrue(lines(activity).any { it.contentText.endsWith(activity.getString(R.string.notification_enable)) && it.color == 0xFFFF7D10.toInt() })
        // Two writes of two bytes each give counts of 2 packets and 4 bytes, both received and
        // written successfully.
        waitUntil { logText(activity, R.id.tvReceiveData) == activity.getString(R.string.receive_data_pattern, 2, 4) }
        assertEquals(activity.getString(R.string.success_count_pattern, 2, 4), logText(activity, R.id.tvSuccessCount))
        // a refused write: a red line and the failure count
        BleDevices.refuseWrites(ADDRESS_A, true)
        write(activity, "05")
        // One refused one-byte write gives failure counts of 1 and 1, and its line carries
        // errorColor.
        waitUntil { logText(activity, R.id.tvFailCount) == activity.getString(R.string.failed_count_pattern, 1, 1) }
        assertTrue(lines(activity).any { it.contentText.contains(activity.getString(R.string.write_failed)) && it.color == app.getColor(R.color.errorColor) })
        BleDevices.refuseWrites(ADDRESS_A, false)
        // the filter lets through only lines holding its text; counting goes on
        log.findViewById<EditText>(R.id.etFilter)!!.setText("ff")
        // Lines already in the list stay. Only the lines added after this point are checked.
        val shown = lines(activity).size
        write(activity, "0102")
        write(activity, "00FF")
        waitUntil { logText(activity, R.id.tvReceiveData) == activity.getString(R.string.receive_data_pattern, 4, 8) }
        // All four new packets are counted (4 packets and 8 bytes in all), yet only the two lines
        // for 00FF are expected. substringAfter drops the uuid prefix before comparing.
        assertEquals(listOf("Written: \"00 FF\"", "Notify: \"00 FF\""), lines(activity).drop(shown).map { it.contentText.substringAfter("] ") })
    }

    @Test
    fun theLogMenuPausesAndClearsAndTheFullScreenViewFollowsTheLog() {
        val activity = connected(ADDRESS_A)
        writeAndNotify(activity)
        val log = page<RealtimeLogsFragment>(activity)
        // Opens the log menu and picks an entry by position. As the checks below show, entry 0
        // toggles pause, entry 1 clears the lines and entry 2 clears the counts.
        fun menu(choice: Int) {
            log.findViewById<View>(R.id.ivMenu)!!.performClick()
            choose(choice)
        }
        menu(0)
        val shown = lines(activity).size
        // While paused, the counts still go up but no line is added.
        write(activity, "01")
        waitUntil { logText(activity, R.id.tvReceiveData) == activity.getString(R.string.receive_data_pattern, 1, 1) }
        assertEquals(shown, lines(activity).size)
        menu(0)
        // Resuming adds the two lines held back during the pause: the write and its notification.
        waitUntil { lines(activity).size == shown + 2 }
        menu(2)
        waitUntil { logText(activity, R.id.tvReceiveData) == activity.getString(R.string.receive_data_pattern, 0, 0) }
        assertEquals(activity.getString(R.string.success_count_pattern, 0, 0), logText(activity, R.id.tvSuccessCount))
        menu(1)
        waitUntil { lines(activity).isEmpty() }
        // full screen: the same lines, pause and clear
        log.findViewById<View>(R.id.ivFullScreen)!!.performClick()
        // The full-screen log is built from the intent the log page started.
        val full = Robolectric.buildActivity(RealtimeLogsFullScreenActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val fullList = full.findViewById<ListView>(R.id.lv)!!
        write(activity, "02")
        // It shows the same lines as the log page: the write of 02 and its notification.
        waitUntil { fullList.adapter.count == 2 && (fullList.adapter.getItem(0) as LogItem).contentText.endsWith("\"02\"") }
        assertTrue(hasText(full.window.decorView, activity.getString(R.string.receive_data_pattern, 1, 1)))
        clickText(full.window.decorView, activity.getString(R.string.pause))
        // Pausing in full screen pauses the log fragment of the device screen.
        assertTrue(activity.realtimeLogsFragment.paused)
        clickText(full.window.decorView, activity.getString(R.string.resume))
        full.findViewById<View>(R.id.btnClearCount)!!.performClick()
        waitUntil { hasText(full.window.decorView, activity.getString(R.string.receive_data_pattern, 0, 0)) }
        full.findViewById<View>(R.id.btnClearScreen)!!.performClick()
        // Clearing in full screen empties both lists.
        waitUntil { fullList.adapter.count == 0 && lines(activity).isEmpty() }
    }

    @Test
    fun theDisplayEncodingAndTheLogSettingsAreKeptForTheNextScreen() {
        var activity = connected(ADDRESS_A)
        writeAndNotify(activity)
        var log = page<RealtimeLogsFragment>(activity)
        log.findViewById<View>(R.id.tvShowEncoding)!!.performClick()
        // The display encoding is picked by its index in AppHelper.getCharsets.
        choose(AppHelper.getCharsets().indexOf("utf-8"))
        // The bytes of Hi are then shown as text instead of hex.
        BleDevices.notify(ADDRESS_A, NOTIFY, "Hi".toByteArray())
        waitUntil { lines(activity).any { it.contentText == "[0000fff3] Notify: \"Hi\"" } }
        // the chooser opens on the encoding shown
        log.findViewById<View>(R.id.tvShowEncoding)!!.performClick()
        val choices = dialog().findViewById<ListView>(R.id.lv)!!.adapter
        assertEquals("utf-8", (0 until choices.count).map { choices.getItem(it) as CheckableItem<*> }.single { it.isChecked }.data.let { (it as StringValue).value })
        log.findViewById<CheckBox>(R.id.chkShowWrite)!!.isChecked = true
        // The screen is destroyed and a new one opened for the same device. Both settings must
        // carry over into it.
        controller.pause().stop().destroy()
        activity = open(intent(device(ADDRESS_A)))
        log = page<RealtimeLogsFragment>(activity)
        assertEquals("utf-8", log.findViewById<TextView>(R.id.tvShowEncoding)!!.text.toString())
        assertTrue(log.findViewById<CheckBox>(R.id.chkShowWrite)!!.isChecked)
    }

    @Test
    fun theWritePanelWritesHexOrTextAndConvertsTheInputOnAnEncodingChange() {
        val activity = connected(ADDRESS_B)
        tap(activity, WRITE, R.id.tvWrite)
        // The hex input drops the space and pads the odd length, so "A1 B" is sent as the bytes 0A
        // 1B.
        write(activity, "A1 B")
        waitUntil { BleDevices.received(ADDRESS_B).size == 1 }
        assertArrayEquals(byteArrayOf(0x0A, 0x1B), BleDevices.received(ADDRESS_B)[0])
        val input = activity.findViewById<EditText>(R.id.etValue)!!
        val encoding = activity.findViewById<TextView>(R.id.tvWriteEncoding)!!
        // Switching the write encoding to utf-8 is expected to turn the typed hex 4869 into the
        // text Hi, which is then sent as those bytes.
        input.setText("4869")
        encoding.performClick()
        choose(AppHelper.getCharsets().indexOf("utf-8"))
        assertEquals("utf-8", encoding.text.toString())
        assertEquals("Hi", input.text.toString())
        activity.findViewById<View>(R.id.btnWrite)!!.performClick()
        waitUntil { BleDevices.received(ADDRESS_B).size == 2 }
        assertEquals("Hi", String(BleDevices.received(ADDRESS_B)[1]))
        encoding.performClick()
        // Entry 0 turns the text back into the hex 4869.
        choose(0)
        assertEquals("4869", input.text.toString())
    }

    /** A folder picked in the system's document tree picker, kept in the app's cache directory. */
    class Folder : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row. The MIME type column says directory, and every other
         * requested column gets the create-support flag, so the picked tree reads as a folder
         * where documents can be created.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply {
                addRow(projection!!.map { if (it == Document.COLUMN_MIME_TYPE) Document.MIME_TYPE_DIR else Document.FLAG_DIR_SUPPORTS_CREATE })
            }
        /**
         * Whatever the method, answers with a document uri under the tree whose id is the given
         * display name. DocumentsContract.createDocument reads the new document's uri from the
         * "uri" key.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle = Bundle().apply {
            putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(extras!!.getParcelable("uri"), extras.getString(Document.COLUMN_DISPLAY_NAME)))
        }
        /**
         * Opens the file in the app's cache directory named by the document id, which is where the
         * test later finds the exported log.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun mtuIsRequestedAndTheLogIsExportedToAFolder() {
        val activity = connected(ADDRESS_A)
        // The MTU is requested in a dialog: its first EditText takes 185, and OK confirms.
        shadowOf(activity).clickMenuItem(R.id.menuReqMtu)
        (find(dialog()) { it is EditText } as EditText).setText("185")
        clickText(dialog(), activity.getString(R.string.ok))
        waitUntil { lines(activity).any { it.contentText == activity.getString(R.string.mtu_change_success_pattern, 185) } }
        // The menu item's title then shows the new MTU.
        waitUntil { activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.menuReqMtu)?.title == activity.getString(R.string.request_mtu_pattern, 185) }
        // Registers Folder under the authority used in the tree uri below.
        Robolectric.buildContentProvider(Folder::class.java).create("lite.test.folder")
        shadowOf(activity).clickMenuItem(R.id.menuExport)
        // Export asks for a document tree. The result is handed back by hand, with a tree uri on
        // the Folder provider.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(DocumentsContract.buildTreeDocumentUri("lite.test.folder", "root")))
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(activity.getString(R.string.export_success)) == true }
        // The exported file's name holds _realtime_log_. single fails if there is no such file or
        // more than one.
        val file = app.cacheDir.listFiles()!!.single { it.name.contains("_realtime_log_") }
        // Each exported line starts with a time made of two two-digit fields and a three-digit
        // fraction, then "> " and the log text.
        assertTrue(file.readLines().any { it.matches(Regex("\\d\\d:\\d\\d\\.\\d{3}> " + activity.getString(R.string.mtu_change_success_pattern, 185))) })
    }
}
