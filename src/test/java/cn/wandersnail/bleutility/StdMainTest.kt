/*
 * Robolectric tests drive the standard edition's MainActivity against the simulated BLE devices A
 * and B, checking what appears on screen and what activity each action starts. The abstract base
 * builds the activity and clears any favourite stored for A. Its helpers find list rows by
 * rendered text, dialogs by their shown text, and plus-menu entries by position. The concrete
 * class covers scanning, filtering, favourites, connections, QR codes, Bluetooth and permission
 * prompts, startup prompts and the back key. Some state outlives a single test and can leak
 * between tests: the Room favourites, the saved filter and EasyBLE connections.
 */
package cn.wandersnail.bleutility

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.ui.common.activity.ScanQrCodeActivity
import cn.wandersnail.bleutility.ui.standard.dev.DeviceActivity
import cn.wandersnail.bleutility.ui.standard.main.ActiveConnectionFragment
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.bleutility.ui.standard.main.ScanFragment
import cn.wandersnail.bleutility.ui.standard.main.ScanListAdapter
import cn.wandersnail.bleutility.ui.standard.peripheral.InitializeActivity
import navovo.blehelper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BleDevices
import standin.BleDevices.ADDRESS_A
import standin.BleDevices.ADDRESS_B

/** MainActivity of the standard edition against the stand-in devices, with helpers to drive it. */
abstract class StdMainScreen : BleDevicesTest() {

    /**
     * setup() runs the activity through create, start and resume, so scanning on resume has begun
     * by the time this returns.
     */
    protected fun open(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // favourites live in the shared Room database: start from none for A
        activity.viewModel.deleteFavorDevice(ADDRESS_A)
        // The deletion is checked through waitUntil, so no test reads a favourite for A left over
        // from an earlier test.
        waitUntil { activity.viewModel.findFavorDevice(ADDRESS_A) == null }
        return activity
    }

    /**
     * Takes the first fragment that is a ScanFragment and reads its R.id.lv list; this throws if
     * no such fragment or view exists.
     */
    protected fun scanList(activity: MainActivity): ListView =
        activity.supportFragmentManager.fragments.first { it is ScanFragment }.requireView().findViewById(R.id.lv)!!

    /** The row of the list showing this address, once there is one. */
    protected fun rowOf(list: ListView, address: String): View {
        // The row is kept outside the lambda so the last successful pass can be returned after
        // waitUntil ends.
        var row: View? = null
        waitUntil {
            // Each pass builds every row fresh, with a null convertView, so rows for devices found
            // since the last pass are included.
            row = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.firstOrNull {
                // Data binding holds back view updates until the next frame, so the pending
                // bindings are run first; otherwise hasText could see an empty or stale row.
                DataBindingUtil.getBinding<ViewDataBinding>(it)?.executePendingBindings()
                hasText(it, address)
            }
            row != null
        }
        return row!!
    }

    /**
     * Gives the addresses in adapter order, read from tvAddr on freshly built rows, so tests can
     * compare both the order and the contents of the list.
     */
    protected fun addresses(list: ListView) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvAddr)!!.text.toString()
    }

    /** The last shown dialog that shows this text. */
    protected fun dialog(text: String): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && hasText(it.window!!.decorView, text) }

    /**
     * Resolves the string resource and then matches the last showing dialog that contains that
     * text.
     */
    protected fun dialog(textId: Int) = dialog(app.getString(textId))

    /**
     * Matches only a TextView whose whole text equals the given text, searching from the given
     * view downward.
     */
    protected fun find(view: View, text: String): View? = find(view) { it is TextView && it.text.toString() == text }

    /**
     * Throws if no view in the dialog shows the resource's exact text.
     */
    protected fun click(dialog: Dialog, textId: Int) {
        find(dialog.window!!.decorView, app.getString(textId))!!.performClick()
    }

    protected fun plusMenu(activity: MainActivity, position: Int) {
        runFor(700) // the menu takes no click within 600 ms of the last one
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuPlus))
        // The menu is taken to be the last dialog still showing; its first ListView holds the
        // entries.
        val menu = ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView.let { findList(it)!! }
        // In these tests, position 0 opens the filter, 1 the QR code scanner and 2 peripheral
        // mode.
        menu.performItemClick(menu.adapter.getView(position, null, menu), position, 0)
    }

    protected fun findList(view: View): ListView? = find(view) { it is ListView } as ListView?

    protected fun startedDevice(activity: Activity): BleDevice {
        // nextStartedActivity removes the intent from Robolectric's queue, so each call checks a
        // different start.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DeviceActivity::class.java.name, intent.component!!.className)
        // DeviceActivity receives the chosen device as the parcelable "device" extra.
        return intent.getParcelableExtra("device")!!
    }

    /**
     * Connects through EasyBLE with a default ConnectionConfiguration and no observer. It returns
     * only once the view model lists the address as connected.
     */
    protected fun connect(activity: MainActivity, address: String) {
        EasyBLE.getInstance().connect(device(address), ConnectionConfiguration(), null)
        waitUntil { activity.viewModel.activeDevices.value!!.any { it.address == address && it.isConnected } }
    }

    protected fun device(address: String) = BleDevice(EasyBLE.getInstance().bluetoothAdapter!!.getRemoteDevice(address))

    /**
     * Returns null once the connection has been released, which the release tests rely on.
     */
    protected fun connection(address: String) = EasyBLE.getInstance().getConnection(device(address))
}

/** The standard edition's main screen: scan list, favourites, connections tab, plus menu, prompts. */
class StdMainTest : StdMainScreen() {
    @Test
    fun scanOnResumeShowsRowsAndPullToRefreshScansAgain() {
        val activity = open()
        // the batches of found devices, kept by an observer for later use
        val batches = ArrayList<List<BleDevice>>()
        // Every emission is kept, so the assertion after the scan stops still sees devices the
        // adapter may have dropped.
        activity.viewModel.scanResults.observeForever { batches += it.value }
        val list = scanList(activity)
        val row = rowOf(list, ADDRESS_A)
        assertTrue(hasText(row, BleDevices.NAME_A) && hasText(row, "${BleDevices.RSSI_A} dBm"))
        rowOf(list, ADDRESS_B)
        assertTrue(activity.viewModel.scanning.value!!)
        // the scan stops, as when the screen pauses: the kept batches still hold the devices
        activity.viewModel.stopScanSafely()
        runFor(100)
        // Comparing sets ignores the order and number of batches and any repeats of a device.
        assertEquals(setOf(ADDRESS_A, ADDRESS_B), batches.flatten().map { it.address }.toSet())
        // pull to refresh: the list is emptied and filled by a new scan
        val refresh = activity.supportFragmentManager.fragments.first { it is ScanFragment }.requireView()
            .findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!
        // setRefreshing does not call the listener, so the private mListener is read by reflection
        // and called as a user's pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        runFor(100)
        // Checked right after the refresh, before the new scan can add rows again.
        assertEquals(0, list.adapter.count)
        rowOf(list, ADDRESS_A)
    }

    @Test
    fun aRecycledRowShowsTheSignalOfItsNewDeviceOnly() {
        val list = scanList(open())
        rowOf(list, ADDRESS_A)
        rowOf(list, ADDRESS_B)
        val order = addresses(list)
        // scrolling hands A's row to B; A's signal changes after that
        val row = list.adapter.getView(order.indexOf(ADDRESS_A), null, list)
        list.adapter.getView(order.indexOf(ADDRESS_B), row, list)
        val a = (list.adapter as ScanListAdapter).items.first { it.device.address == ADDRESS_A }.device
        val rssiA = a.rssi
        // If the recycled row still followed A, its text would change with A's new signal.
        waitUntil { a.rssi != rssiA }
        val rssi = row.findViewById<TextView>(R.id.tvRssi)!!.text.toString()
        // B's own reading may drift, so any value within one dBm of RSSI_B is accepted.
        assertTrue(rssi, rssi.removeSuffix(" dBm").toInt() in BleDevices.RSSI_B - 1..BleDevices.RSSI_B + 1)
    }

    private fun filterDialog(activity: MainActivity): Dialog {
        plusMenu(activity, 0)
        runFor(100)
        // The filter dialog is picked out by its etNameOrAddr field, not just by being the last
        // dialog shown.
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.etNameOrAddr) != null }
    }

    @Test
    fun theFilterDialogFiltersTheListAndIsSaved() {
        val activity = open()
        val list = scanList(activity)
        rowOf(list, ADDRESS_A)
        val dialog = filterDialog(activity)
        dialog.findViewById<EditText>(R.id.etNameOrAddr)!!.setText("sensor b")
        // typed as a keyboard does, the UUID keeps its hex digits only
        val uuid = dialog.findViewById<EditText>(R.id.etUuid)!!
        // append goes through the field's input filter as typed keys do, whereas a plain set might
        // skip it. Here the input "FG12" keeps F, 1 and 2 and drops G.
        uuid.text.append("FG12")
        assertEquals("F12", uuid.text.toString())
        // Cleared so that no UUID condition narrows the list; only the name-or-address text is
        // left.
        uuid.text.clear()
        dialog.dismiss()
        rowOf(list, ADDRESS_B)
        // Gives the scan time to report A again, so A's absence reflects the filter rather than a
        // list not yet filled.
        runFor(2000)
        assertEquals(listOf(ADDRESS_B), addresses(list))
        // the next launch reads the saved filter
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("sensor b", filterDialog(next).findViewById<EditText>(R.id.etNameOrAddr)!!.text.toString())
    }

    @Test
    fun aRowShowsItsAdvertisingDataAndCopiesTheRawHex() {
        val activity = open()
        // The expected raw advertisement of A as 0x-prefixed hex, exactly as the dialog shows it
        // and the clipboard should receive it.
        val hex = "0x02010612095374616E642D696E2053656E736F7220410303F0FF"
        // the advertisement is parsed in the background; till then a tap does nothing
        waitUntil {
            // Tapping is repeated on each pass because taps made before parsing finishes open
            // nothing.
            rowOf(scanList(activity), ADDRESS_A).findViewById<View>(R.id.layoutInfo)!!.performClick()
            ShadowDialog.getShownDialogs().any { it.isShowing && hasText(it.window!!.decorView, hex) }
        }
        val dialog = dialog(hex)
        find(dialog.window!!.decorView, "Copy")!!.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds the same 0x-prefixed text the dialog shows.
        assertEquals(hex, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /** Adds A as a favourite through its row's icon and the dialog. */
    private fun addFavourite(activity: MainActivity, alias: String, autoConnect: Boolean) {
        // For a device that is not yet a favourite, the icon opens the add dialog.
        rowOf(scanList(activity), ADDRESS_A).findViewById<View>(R.id.layoutIcon)!!.performClick()
        val add = dialog(R.string.add_device_to_favor)
        add.findViewById<EditText>(R.id.etAlias)!!.setText(alias)
        // The box is clicked only when autoConnect is wanted, which assumes it starts unchecked.
        if (autoConnect) add.findViewById<View>(R.id.chkAutoConnect)!!.performClick()
        click(add, R.string.ok)
        // Waits until the stored favourite matches both the alias and the auto-connect choice, not
        // just until it exists.
        waitUntil { activity.viewModel.findFavorDevice(ADDRESS_A)?.run { this.alias == alias && this.autoConnect == autoConnect } == true }
    }

    @Test
    fun favouritesAreAddedWithAliasAndRemovedFromTheList() {
        val activity = open()
        val list = scanList(activity)
        addFavourite(activity, "Kitchen", false)
        val row = rowOf(list, ADDRESS_A)
        assertTrue(hasText(row, "Kitchen"))
        // The ivFavor marker shows only on favourite rows.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivFavor)!!.visibility)
        // For a favourite, the same icon opens a delete confirmation instead of the add dialog.
        row.findViewById<View>(R.id.layoutIcon)!!.performClick()
        click(dialog(R.string.confirm_delete_favor_msg), R.string.ok)
        waitUntil { activity.viewModel.findFavorDevice(ADDRESS_A) == null }
    }

    @Test
    fun anAutoConnectFavouriteConnectsInTheBackgroundWhileScanning() {
        val activity = open()
        addFavourite(activity, "Desk", true)
        activity.viewModel.startScan(true)
        // Auto-connect is confirmed once EasyBLE reports services discovered.
        waitUntil { connection(ADDRESS_A)?.connectionState == ConnectionState.SERVICE_DISCOVERED }
        // A background connection must not open DeviceActivity.
        assertNull(shadowOf(activity).nextStartedActivity)
        waitUntil { activity.viewModel.activeDevices.value!!.any { it.address == ADDRESS_A } }
        // Removed here because favourites persist in the shared database and would make later
        // tests auto-connect.
        activity.viewModel.deleteFavorDevice(ADDRESS_A)
        waitUntil { activity.viewModel.findFavorDevice(ADDRESS_A) == null }
    }

    @Test
    fun theConnectionsTabOpensOrReleasesAConnection() {
        val activity = open()
        connect(activity, ADDRESS_A)
        val tab = activity.supportFragmentManager.fragments.first { it is ActiveConnectionFragment }.requireView()
        val list = tab.findViewById<ListView>(R.id.lv)!!
        val row = rowOf(list, ADDRESS_A)
        // Tapping the row body opens DeviceActivity for that connection.
        row.findViewById<View>(R.id.itemView)!!.performClick()
        assertEquals(ADDRESS_A, startedDevice(activity).address)
        // btnDestroy releases the connection instead of opening it; afterwards the tab shows its
        // empty-state image.
        row.findViewById<View>(R.id.btnDestroy)!!.performClick()
        waitUntil { list.adapter.count == 0 }
        assertNull(connection(ADDRESS_A))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.ivNoRecord)!!.visibility)
    }

    @Test
    fun theLastDeviceIsReconnectedFromTheToolbar() {
        val activity = open()
        connect(activity, ADDRESS_B)
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
        // Gives the toolbar menu time to refresh after the connection before its visibility is
        // read.
        runFor(100)
        assertTrue(toolbar.menu.findItem(R.id.menuQuick).isVisible)
        // menuQuick reopens the most recently connected device, here B.
        activity.onOptionsItemSelected(toolbar.menu.findItem(R.id.menuQuick))
        assertEquals(ADDRESS_B, startedDevice(activity).address)
    }

    @Test
    fun aQrCodeWithAnAddressOpensTheDevice() {
        val activity = open()
        plusMenu(activity, 1)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanQrCodeActivity::class.java.name, request.intent.component!!.className)
        // A result carrying B's address in a mac= field opens DeviceActivity for B.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("result", "mac=5a:00:00:00:00:0b"))
        assertEquals(ADDRESS_B, startedDevice(activity).address)
        // Text without an address shows the invalid-code toast and starts nothing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("result", "hello"))
        assertEquals(app.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun peripheralModeReleasesTheConnectionsFirst() {
        val activity = open()
        // With no connections, peripheral mode opens InitializeActivity at once.
        plusMenu(activity, 2)
        assertEquals(InitializeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        connect(activity, ADDRESS_A)
        // With a connection open, a warning must be confirmed first; confirming both starts
        // InitializeActivity and releases the connection.
        plusMenu(activity, 2)
        click(dialog(R.string.open_peripheral_mode_destroy_all_connections_warn), R.string.ok)
        assertEquals(InitializeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        waitUntil { connection(ADDRESS_A) == null }
    }

    private fun adapter() = shadowOf(BluetoothAdapter.getDefaultAdapter())

    @Test
    fun bluetoothOffIsAskedForOnceAndARefusalIsRemembered() {
        // Disabled before launch, so the first resume finds Bluetooth off.
        adapter().setEnabled(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // After a refusal, resuming again must not ask a second time.
        controller.pause().resume()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // pull to refresh asks again
        activity.viewModel.startScan(true)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun aScanWithoutPermissionAsksForItAndScansOnceGranted() {
        val permissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
        // Both the scan and location permissions are denied, so the scan cannot begin on resume.
        shadowOf(app).denyPermissions(*permissions)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Leaves time for the delayed scan attempt to show the permission explanation.
        runFor(300)
        click(dialog(R.string.req_location_permission_msg), R.string.allow)
        // The explanation's allow button requests fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(*permissions)
        // Robolectric does not answer permission requests itself, so the grant is delivered to the
        // activity by hand, using the recorded request code.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        rowOf(scanList(activity), ADDRESS_B)
    }

    @Test
    fun aScanThatCannotStartOffersToRestartBluetooth() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        adapter().setEnabled(false) // goes off before the scan starts, 200 ms after resuming
        runFor(300)
        click(dialog(R.string.unable_to_start_scan_prompt), R.string.restart)
        // Waits long enough for the restart to ask again for Bluetooth to be enabled.
        runFor(1100)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun notificationsOffAreSentToTheirSettings() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The message includes the app's name, so it is formatted the same way before matching.
        click(dialog(app.getString(R.string.open_notification_alert_msg, app.getString(R.string.app_name))), R.string.go_open)
        // go_open leads to the app's notification settings page.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun startupPromptsHelpThenTheNoticeThenAnInterstitial() {
        // Launching before the ad provider is ready and the remote notice has arrived would skip
        // the later prompts.
        waitUntil { app.adProvider!!.isInitialized() && app.netInfo.notice != null }
        // first run: the help video
        Robolectric.buildActivity(MainActivity::class.java).setup()
        dialog(R.string.check_help_prompt)
        // next launch: the remote notice, 2 s later
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The notice appears two seconds after launch, so 2100 ms covers it.
        runFor(2100)
        dialog(app.netInfo.notice!!.msg!!)
        // the notice was seen: an interstitial ad
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runFor(500)
        // The interstitial is found by its text, "AD".
        dialog("AD")
    }

    @Test
    fun backOffersTheRatingPromptWeeklyElseExitsOnADoublePress() {
        // A market app must be installed for the rating prompt to have an app to open.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.market" })
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressed()
        // Choosing to rate opens that market app's package and finishes the activity.
        click(dialog(R.string.favourable_comment_msg), R.string.go_score)
        assertEquals("com.xiaomi.market", shadowOf(activity).nextStartedActivity.`package`)
        assertTrue(activity.isFinishing)
        // within the week: no prompt, a second press within 800 ms exits
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressed()
        assertEquals(app.getString(R.string.press_again_to_exit_the_app), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A second press within 800 ms finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
