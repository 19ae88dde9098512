/*
 * Robolectric tests of the standard edition's peripheral mode: InitializeActivity collects and
 * saves the advertising parameters, and PeripheralModeActivity advertises, runs a GATT server,
 * logs traffic and notifies subscribers. openScreen follows the real path, confirming
 * InitializeActivity and starting the screen with the intent that produced. Every controller built
 * is kept in screens so closeScreens can destroy any that a test left alive. server() has to be
 * called before the traffic whose notifications a test checks: it marks the server registered and
 * swaps its Bluetooth service for a proxy that records sendNotification calls into notified.
 * Centrals are played through the shadow server's callback, and answers are read back from the
 * responses the shadow recorded.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.IBluetoothGatt
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.ParcelUuid
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.bleutility.ui.standard.peripheral.InitializeActivity
import cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeActivity
import cn.wandersnail.bleutility.widget.RippleLayout
import navovo.blehelper.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class PeripheralModeTest : AppTest() {
    /** A notification the screen's GATT server sent: to whom, what and when. */
    class Notification(val address: String, val value: ByteArray, val millis: Long)

    /**
     * A getter, so each use asks for the default adapter afresh.
     */
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private val screens = ArrayList<ActivityController<*>>()
    /**
     * Copy-on-write, so the proxy's adds never break the test's iteration over the list (all,
     * zipWithNext, map).
     */
    private val notified = CopyOnWriteArrayList<Notification>()
    /**
     * The characteristic value reads expect: a read at offset 4 returns its last two bytes, 5 and
     * 6.
     */
    private val value = byteArrayOf(1, 2, 3, 4, 5, 6)
    /**
     * The payload every notification is expected to carry; the log shows it as 06 05 04 03 02 01.
     */
    private val notifyValue = byteArrayOf(6, 5, 4, 3, 2, 1)

    @Before
    fun bluetoothOn() {
        shadowOf(adapter).setEnabled(true)
        /**
         * A known name lets tests check that the screen renames the adapter while it runs and
         * restores this one when it leaves.
         */
        adapter.name = "Bench Phone"
    }

    @After
    fun closeScreens() {
        // Tests destroy some controllers themselves; only those not yet destroyed are taken down
        // here.
        screens.filter { !(it.get() as Activity).isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    private fun <A : Activity> build(cls: Class<A>, intent: Intent? = null) =
        Robolectric.buildActivity(cls, intent).setup().also { screens += it }

    /** The screen as InitializeActivity's confirm starts it, with the saved parameters. */
    private fun openScreen(): ActivityController<PeripheralModeActivity> {
        val init = build(InitializeActivity::class.java).get()
        init.binding.confirmButton.performClick()
        // The intent InitializeActivity started carries its parameters as extras, so the screen
        // starts as it would after a real confirm; with Bluetooth off no such intent would be
        // started.
        return build(PeripheralModeActivity::class.java, shadowOf(init).nextStartedActivity)
    }

    /**
     * The screen's GATT server; the notifications it sends land in [notified] (the shadow has no
     * hook for them: they go to the Bluetooth service once the server counts as registered).
     */
    private fun server(screen: PeripheralModeActivity): BluetoothGattServer {
        // The private field of the screen's view model holding its server.
        val server = ReflectionHelpers.getField<BluetoothGattServer>(screen.viewModel, "gattServer")
        ReflectionHelpers.setField(server, "mServerIf", 1)
        ReflectionHelpers.setField(server, "mService", Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IBluetoothGatt::class.java)) { _, method, args ->
            if (method.name == "sendNotification") notified += Notification(args[1] as String, args[4] as ByteArray, System.currentTimeMillis())
            // Methods with an int result get 0, because a null could not be unboxed into one; all
            // others get null.
            if (method.returnType == Int::class.javaPrimitiveType) 0 else null
        })
        return server
    }

    /**
     * single() throws unless the server has exactly one service with exactly one characteristic.
     */
    private fun characteristic(server: BluetoothGattServer): BluetoothGattCharacteristic = server.services.single().characteristics.single()

    private fun cccd(server: BluetoothGattServer): BluetoothGattDescriptor = characteristic(server).descriptors.single()

    /**
     * The digit is appended after a 0, so n must be 0 to 9 for a valid address: central(1) gives
     * 11:22:33:44:55:01.
     */
    private fun central(n: Int): BluetoothDevice = adapter.getRemoteDevice("11:22:33:44:55:0$n")

    /**
     * A request that needs a response, so the answer to the subscription shows up in responses()
     * as well.
     */
    private fun subscribe(server: BluetoothGattServer, central: BluetoothDevice) = shadowOf(server).gattServerCallback
        .onDescriptorWriteRequest(central, 90, cccd(server), false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)

    private fun write(server: BluetoothGattServer, central: BluetoothDevice, bytes: ByteArray, response: Boolean = true) =
        shadowOf(server).notifyOnCharacteristicWriteRequest(central, 91, characteristic(server), false, response, 0, bytes)

    /**
     * Arrays become lists so assertEquals compares contents; a response sent without a value stays
     * null.
     */
    private fun responses(server: BluetoothGattServer) = shadowOf(server).responses.map { it?.toList() }

    /** The lines the screen's log list shows. */
    private fun logLines(screen: PeripheralModeActivity): List<String> {
        val lv = screen.binding.lv
        return (0 until lv.count).map { (lv.adapter.getItem(it) as LogListAdapter.LogItem).contentText }
    }

    private fun <V : View> views(root: View, cls: Class<V>): List<V> = when {
        // A matching view is returned without looking inside it; otherwise the search goes depth
        // first, so indices follow layout order, which the edits[n] look-ups rely on.
        cls.isInstance(root) -> listOf(cls.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), cls) }
        else -> emptyList()
    }

    /** Opens the settings dialog from the menu. */
    private fun openSettings(screen: PeripheralModeActivity): Dialog {
        shadowOf(screen).clickMenuItem(R.id.menuSettings)
        // Lets the dialog open before it is taken as the latest one.
        runFor(50)
        return ShadowDialog.getLatestDialog()
    }

    /** Picks a delay in the settings dialog's picker. */
    private fun pickDelay(settings: Dialog, millis: Int) {
        settings.requireViewById<View>(R.id.delaySelectLayout).performClick()
        // The tap opens a picker, which is now the latest dialog; it must hold exactly one
        // ListView.
        val list = views(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java).single()
        // Entries are matched by their text, so 200 matches the entry reading "200"; first throws
        // if the picker lacks that value.
        val index = (0 until list.count).first { ((list.adapter.getItem(it) as CheckableItem<*>).data as IText).text == "$millis" }
        list.performItemClick(null, index, index.toLong())
    }

    @Test
    fun initializeKeepsTheParametersAndChecksTheUuids() {
        val first = build(InitializeActivity::class.java)
        val edits = views(first.get().binding.root, EditText::class.java)
        edits[0].setText("Bench Peripheral")
        edits[2].setText("not-a-uuid")
        first.get().binding.confirmButton.performClick()
        assertEquals(app.getString(R.string.invalid_uuid), ShadowToast.getTextOfLatestToast())
        // A rejected UUID starts nothing.
        assertNull(shadowOf(first.get()).nextStartedActivity)

        edits[2].setText("0000aa00-0000-1000-8000-00805f9b34fb")
        // typed as a keyboard does, the values keep hex digits and spaces
        edits[4].text.run { clear(); append("01 02 G03 04 05 06") }
        edits[5].text.run { clear(); append("0605040302G01") }
        first.get().binding.confirmButton.performClick()
        val extras = shadowOf(first.get()).nextStartedActivity.extras!!
        assertEquals("Bench Peripheral", extras.getString(InitializeActivity.DEVICE_NAME))
        assertEquals("0000aa00-0000-1000-8000-00805f9b34fb", extras.getString(InitializeActivity.SERVICE_UUID))
        assertEquals("01 02 03 04 05 06", extras.getString(InitializeActivity.CHARACTERISTIC_VALUE))
        // In both values the G is dropped and the rest kept as typed, spaces included.
        assertEquals("060504030201", extras.getString(InitializeActivity.NOTIFY_VALUE))
        // The first screen is destroyed before a new one is built, so the new one can only have
        // its values from what was saved.
        first.pause().stop().destroy()

        val next = build(InitializeActivity::class.java).get()
        val kept = views(next.binding.root, EditText::class.java).map { it.text.toString() }
        // Only the name and the service UUID are compared between the two screens.
        assertEquals(listOf("Bench Peripheral", "0000aa00-0000-1000-8000-00805f9b34fb"), listOf(kept[0], kept[2]))
        // With Bluetooth off the tap only asks to turn it on.
        shadowOf(adapter).setEnabled(false)
        next.binding.confirmButton.performClick()
        // With Bluetooth off the screen asks for it to be enabled instead of starting peripheral
        // mode.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(next).nextStartedActivity.action)
    }

    @Test
    fun advertisesAndAnswersReadsWithTheValue() {
        val screen = openScreen().get()
        // the waiting ripple runs, as does one made in code
        assertTrue(screen.binding.rippleLayout.isRunning)
        assertTrue(RippleLayout(screen).apply { start() }.isRunning)
        val data = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData
        assertTrue(data.includeDeviceName)
        assertEquals(listOf(ParcelUuid.fromString("0000ff11-0000-1000-8000-00805f9b34fb")), data.serviceUuids)
        // The screen gives the adapter its own advertised name in place of the one set in
        // bluetoothOn.
        assertEquals("My Device", adapter.name)
        val server = server(screen)
        assertEquals(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"), server.services.single().uuid)
        assertEquals(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), characteristic(server).uuid)

        val central = central(1)
        val callback = shadowOf(server).gattServerCallback
        callback.onCharacteristicReadRequest(central, 1, 0, characteristic(server))
        // A long read goes on from its offset.
        callback.onCharacteristicReadRequest(central, 2, 4, characteristic(server))
        // The read at offset 0 returns all six bytes; the one at offset 4 returns the bytes from
        // index 4 onwards, 5 and 6.
        assertEquals(listOf(value.toList(), listOf<Byte>(5, 6)), responses(server))
        waitUntil { logLines(screen).contains("[${central.address}] ${app.getString(R.string.read_characteristic_value)}") }

        // A read of the subscription descriptor is answered once, with the subscription state.
        shadowOf(server).clearResponses()
        callback.onDescriptorReadRequest(central, 3, 0, cccd(server))
        subscribe(server, central)
        callback.onDescriptorReadRequest(central, 4, 0, cccd(server))
        // The write to the descriptor is answered without a value, hence the null between the two
        // reads.
        assertEquals(listOf(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE.toList(), null,
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.toList()), responses(server))
    }

    @Test
    fun writesAreLoggedAndAnsweredAndASubscriberGetsOneReplyPerWrite() {
        val screen = openScreen().get()
        val server = server(screen)
        val (subscriber, other) = central(1) to central(2)
        shadowOf(server).notifyConnection(subscriber)
        shadowOf(server).notifyConnection(other)
        waitUntil { screen.binding.rippleLayout.visibility == View.GONE }
        waitUntil { logLines(screen).contains("[${other.address}] ${app.getString(R.string.connected)}") }
        subscribe(server, subscriber)
        write(server, subscriber, byteArrayOf(0x41, 0x42))
        write(server, other, byteArrayOf(0x43), response = false)

        val received = app.getString(R.string.receive)
        // A write is logged with its bytes as spaced hex: 0x41, 0x42 becomes 41 42.
        waitUntil { logLines(screen).containsAll(listOf("$received[${subscriber.address}]: 41 42", "$received[${other.address}]: 43")) }
        // drop(1) skips the answer to the subscription; the other central wrote without asking for
        // a response, so only the subscriber's write is answered.
        assertEquals(listOf(listOf<Byte>(0x41, 0x42)), responses(server).drop(1))
        // Leaves time for the reply notification before counting.
        runFor(300)
        // The central that wrote without subscribing gets nothing, and the subscriber gets exactly
        // one notification for its one write.
        assertEquals(listOf(subscriber.address), notified.map { it.address })
        assertArrayEquals(notifyValue, notified.single().value)
        assertTrue(logLines(screen).contains("${app.getString(R.string.notify)}[${subscriber.address}]: 06 05 04 03 02 01"))

        shadowOf(server).notifyDisconnection(subscriber)
        shadowOf(server).notifyDisconnection(other)
        waitUntil { screen.binding.rippleLayout.visibility == View.VISIBLE }
    }

    @Test
    fun inLoopModeSubscribersAreNotifiedAtTheChosenInterval() {
        val screen = openScreen().get()
        val server = server(screen)
        val settings = openSettings(screen)
        settings.requireViewById<View>(R.id.rbLoop).performClick()
        pickDelay(settings, 200)
        assertEquals("200", settings.requireViewById<TextView>(R.id.tvNotifyDelay).text.toString())
        settings.dismiss()
        subscribe(server, central(1))
        // Four notifications give three gaps to measure.
        waitUntil { notified.size >= 4 }

        assertTrue(notified.all { it.address == central(1).address && it.value.contentEquals(notifyValue) })
        val gaps = notified.zipWithNext { a, b -> b.millis - a.millis }
        // At a 200 ms delay sends at 0, 200, 400 and 600 ms give gaps of 200; 150 leaves room for
        // timing slack. The message prints the gaps when the check fails.
        assertTrue("gaps $gaps", gaps.all { it >= 150 })
    }

    @Test
    fun settingsAreSavedWhenTheDialogClosesAndReadByTheNextScreen() {
        val first = openScreen()
        val settings = openSettings(first.get())
        settings.requireViewById<View>(R.id.tvAscii).performClick()
        settings.requireViewById<View>(R.id.rbLoop).performClick()
        pickDelay(settings, 70)
        settings.requireViewById<View>(R.id.chkNotifyEnable).performClick()
        settings.requireViewById<View>(R.id.btnSend).performClick()
        // The choices are saved as the dialog closes, so dismissing it comes before the screen is
        // destroyed.
        settings.dismiss()
        first.pause().stop().destroy()

        val screen = openScreen().get()
        val again = openSettings(screen)
        assertTrue(again.requireViewById<View>(R.id.tvAscii).isSelected)
        assertFalse(again.requireViewById<View>(R.id.tvHex).isSelected)
        assertTrue(again.requireViewById<CompoundButton>(R.id.rbLoop).isChecked)
        assertEquals("70", again.requireViewById<TextView>(R.id.tvNotifyDelay).text.toString())
        assertFalse(again.requireViewById<CompoundButton>(R.id.chkNotifyEnable).isChecked)
        // The send button was tapped once while sending, so the next screen starts paused and
        // offers to resume.
        assertEquals(app.getString(R.string.resume), again.requireViewById<TextView>(R.id.btnSend).text.toString())
        // Notifications switched off: a subscriber gets none, in loop mode as on a write.
        val server = server(screen)
        subscribe(server, central(1))
        write(server, central(1), byteArrayOf(1))
        runFor(300)
        // Both ways of notifying, loop and reply to a write, are covered by this one empty list.
        assertTrue(notified.isEmpty())
    }

    /** A folder picked with the system's folder picker (a document tree) backed by a directory. */
    class Folder : ContentProvider() {
        override fun onCreate() = true

        /**
         * Every query gets one row: the MIME type makes the tree's root, logs, a folder and any
         * other document a text file, the flags allow creating and writing, and any other column
         * holds the document id.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val id = DocumentsContract.getDocumentId(uri)
            return MatrixCursor(projection).apply {
                addRow(projection!!.map {
                    when (it) {
                        Document.COLUMN_MIME_TYPE -> if (id == "logs") Document.MIME_TYPE_DIR else "text/plain"
                        Document.COLUMN_FLAGS -> Document.FLAG_DIR_SUPPORTS_CREATE or Document.FLAG_SUPPORTS_WRITE
                        else -> id
                    }
                })
            }
        }

        /**
         * Every call is answered alike with a document URI under TREE whose id is the display name
         * asked for, so a created file is named as the screen asked.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
            putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(TREE, extras!!.getString(Document.COLUMN_DISPLAY_NAME)))
        }

        /**
         * A document's id is its file name inside dir, so what the screen writes lands in
         * Folder.dir.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
            File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            val TREE: Uri = DocumentsContract.buildTreeDocumentUri("bleutility.test.folder", "logs")
            lateinit var dir: File
        }
    }

    @Test
    fun theLogIsSharedAndExported() {
        val screen = openScreen().get()
        shadowOf(screen).clickMenuItem(R.id.menuShare)
        // Sharing before anything is logged only shows a toast.
        assertEquals(app.getString(R.string.no_log), ShadowToast.getTextOfLatestToast())
        val server = server(screen)
        shadowOf(server).notifyConnection(central(1))
        write(server, central(1), byteArrayOf(0x41))
        val lines = listOf("[${central(1).address}] ${app.getString(R.string.connected)}", "${app.getString(R.string.receive)}[${central(1).address}]: 41")

        shadowOf(screen).clickMenuItem(R.id.menuShare)
        var share: Intent? = null
        // Sharing runs in the background, so the test waits for the started intent and keeps it,
        // since nextStartedActivity takes it off the queue.
        waitUntil { shadowOf(screen).nextStartedActivity?.also { share = it } != null }
        // The intent started is a chooser; the file travels inside the intent it wraps.
        val stream = share!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val shared = app.contentResolver.openInputStream(stream)!!.bufferedReader().readLines()
        // Whatever comes before the first "> " on each line is dropped, so only the logged text is
        // compared.
        assertEquals(lines, shared.map { it.substringAfter("> ") })

        Folder.dir = File(app.cacheDir, "picked").apply { mkdirs() }
        Robolectric.setupContentProvider(Folder::class.java, "bleutility.test.folder")
        shadowOf(screen).clickMenuItem(R.id.menuExport)
        val pick = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.action)
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Folder.TREE))
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(app.getString(R.string.export_success)) == true }
        // single() also proves that the export wrote exactly one file.
        val exported = Folder.dir.listFiles()!!.single()
        assertTrue(exported.name.endsWith(".txt") && exported.name.contains("_peripheral_mode_log_"))
        assertEquals(lines, exported.readLines().map { it.substringAfter("> ") })

        // A share file that cannot be written: the failure is told and the loading dialog goes.
        val cache = app.cacheDir.apply { deleteRecursively(); writeText("") }
        shadowOf(screen).clickMenuItem(R.id.menuShare)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.sharing_failed) }
        // The file is removed so later use of the cache directory is not blocked.
        cache.delete()
    }

    @Test
    fun leavingTheScreenReleasesEverything() {
        val stops = ArrayList<Any?>()
        val screen = openScreen()
        val first = screen.get()
        // The shadow keeps no advertisers, so stopAdvertising's look-up of the callback is counted.
        ReflectionHelpers.setField(adapter.bluetoothLeAdvertiser, "mLegacyAdvertisers", object : HashMap<Any?, Any?>() {
            override fun get(key: Any?): Any? = null.also { stops += key }
        })
        val server = server(first)
        first.viewModel.isRunning = true
        shadowOf(server).notifyConnection(central(1))
        subscribe(server, central(1))
        waitUntil { notified.isNotEmpty() }

        first.onBackPressed()
        // Leaving goes through a confirm dialog, and the positive button is what releases
        // everything.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.tvPositive).performClick()
        assertTrue(first.isFinishing)
        assertTrue(shadowOf(server).isClosed)
        assertTrue(shadowOf(server).isConnectionCancelled(central(1)))
        assertEquals("Bench Phone", adapter.name)
        // Leaving through the dialog stops advertising exactly once.
        assertEquals(1, stops.size)
        val sent = notified.size
        runFor(200)
        assertEquals(sent, notified.size)
        // Destroying the already finished screen must not add notifications or undo what was
        // released.
        screen.pause().stop().destroy()

        // Left another way than its exit dialog (e.g. every screen closed at once).
        val second = openScreen()
        val server2 = server(second.get())
        second.pause().stop().destroy()
        assertTrue(shadowOf(server2).isClosed)
        assertEquals("Bench Phone", adapter.name)
        // distinct collapses repeated look-ups of the same callback, so 2 means the second screen
        // stopped its own advertising, which uses a callback different from the first one's.
        assertEquals(2, stops.distinct().size)
    }
}
