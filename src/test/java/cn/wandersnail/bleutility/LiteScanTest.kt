/*
 * Robolectric tests of the lite edition's scan screen: the device list filled by EasyBLE scans,
 * the filter panel, favourites, the advertising-data dialog and the left settings menu. Each test
 * opens ScanActivity through open() and reads the ListView's adapter directly (item, addresses,
 * row) instead of its laid-out children, building rows on demand with rowView. Settings pass
 * through MMKV's default instance: tests write keys before opening a screen so it starts with
 * them, and read keys afterwards to check that a choice was saved. Timing rests on waitUntil for
 * conditions and runFor for fixed spans.
 */
package cn.wandersnail.bleutility

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.ui.lite.ScanActivity
import cn.wandersnail.bleutility.ui.lite.ScanDeviceAdapter
import com.tencent.mmkv.MMKV
import navovo.blehelper.R
import android.bluetooth.BluetoothDevice
import android.widget.SeekBar
import cn.wandersnail.bleutility.data.remote.entity.RecommendApp
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.ui.common.activity.AboutActivity
import cn.wandersnail.bleutility.ui.common.activity.LogsManageActivity
import cn.wandersnail.bleutility.ui.common.activity.MoreSettingsActivity
import cn.wandersnail.bleutility.ui.common.activity.MyFavorActivity
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.BleDevices.ADDRESS_A
import standin.BleDevices.ADDRESS_B
import standin.BleDevices.NAME_A

class LiteScanTest : LiteTest() {
    /**
     * setup() takes the activity through create, start and resume, so the screen is showing and
     * its scan has started when this returns.
     */
    private fun open(): ScanActivity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()

    private fun list(activity: ScanActivity) = activity.findViewById<ListView>(R.id.lv)!!

    /**
     * The cast holds for this adapter; getItem on any other adapter would throw
     * ClassCastException.
     */
    private fun item(lv: ListView, i: Int) = lv.adapter.getItem(i) as ScanDeviceAdapter.DeviceItem

    /**
     * A set, so the check ignores the order the adapter holds devices in and collapses a device
     * listed twice.
     */
    private fun addresses(lv: ListView) = (0 until lv.adapter.count).map { item(lv, it).device.address }.toSet()

    /**
     * first throws NoSuchElementException when no row has the address, so callers wait for the
     * address to be present before asking.
     */
    private fun row(lv: ListView, address: String) = rowView(lv, (0 until lv.adapter.count).first { item(lv, it).device.address == address })

    /**
     * The menu item reads as the stop label only while a scan runs; a missing item gives null and
     * so counts as not scanning.
     */
    private fun scanning(activity: ScanActivity) =
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.menuScan)?.title == activity.getString(R.string.stop)

    @Test
    fun scanListShowsTheDevicesForTheScanPeriodAndScansAgainWhenCyclic() {
        // Both keys are written before open() so the screen reads them when it starts; the period
        // is in seconds, so 3 becomes 3000 ms in EasyBLE's configuration.
        MMKV.defaultMMKV().encode("scan_period", 3)
        MMKV.defaultMMKV().encode("cyclic_scan", true)
        val activity = open()
        val lv = list(activity)
        waitUntil { addresses(lv) == setOf(ADDRESS_A, ADDRESS_B) }
        assertEquals(3000, EasyBLE.getInstance().scanConfiguration.scanPeriodMillis)
        val row = row(lv, ADDRESS_A)
        assertTrue(hasText(row, NAME_A) && hasText(row, ADDRESS_A) && hasText(row, activity.getString(R.string.connectable)))
        // The signal varies between scans, so any of -47, -48 or -49 dBm is accepted.
        assertTrue(row.findViewById<TextView>(R.id.tvRssi)!!.text.matches(Regex("-4[789] dBm")))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvLe)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvEmpty)!!.visibility)
        // the period ends the scan, the cyclic setting starts the next one
        waitUntil { scanning(activity) }
        // The three waits in turn prove a running scan, its end after the period, and a new one
        // without any tap.
        waitUntil { !scanning(activity) }
        waitUntil { scanning(activity) }
    }

    @Test
    fun theFilterPanelFiltersTheListAndIsSaved() {
        val activity = open()
        val lv = list(activity)
        // The filter is changed only once both devices have arrived, so a shrunken list can come
        // only from the filter.
        waitUntil { addresses(lv).size == 2 }
        val panel = activity.findViewById<View>(R.id.filterView)!!
        fun edit(change: () -> Unit) {
            shadowOf(activity).clickMenuItem(R.id.menuFilter)
            change()
            // hiding the panel applies the filter
            shadowOf(activity).clickMenuItem(R.id.menuFilter)
        }
        // name or address, and the weakest signal: only A (-48 dBm) is stronger than -60
        edit {
            panel.findViewById<EditText>(R.id.etNameOrAddr)!!.setText("sensor")
            panel.findViewById<SeekBar>(R.id.sbRssi)!!.progress = 40
        }
        waitUntil { addresses(lv) == setOf(ADDRESS_A) }
        // The filter is stored as one string; this checks that the slider's value was saved as an
        // rssi of -60.
        assertTrue(MMKV.defaultMMKV().decodeString("scan_filter")!!.contains("\"rssi\":-60"))
        // a service no device offers empties the list; removing it brings the device back
        // typed as a keyboard does, the non-hex letter is dropped
        edit { panel.findViewById<EditText>(R.id.etUuid)!!.text.append("fgff9") }
        // Typed as f, g, f, f, 9, the field keeps fff9.
        assertEquals("fff9", panel.findViewById<EditText>(R.id.etUuid)!!.text.toString())
        // A fixed wait, not a wait for the condition, so that an empty list means no device got
        // through during 2.5 s of scanning instead of a list that is only empty for a moment.
        runFor(2500)
        assertEquals(0, lv.adapter.count)
        edit { panel.findViewById<EditText>(R.id.etUuid)!!.setText("") }
        waitUntil { addresses(lv) == setOf(ADDRESS_A) }
        // only favourites: none is
        edit { panel.findViewById<CheckBox>(R.id.chkOnlyFavorites)!!.isChecked = true }
        runFor(2500)
        assertEquals(0, lv.adapter.count)
        // the next screen starts with the saved filter
        val again = open().findViewById<View>(R.id.filterView)!!
        assertEquals("sensor", again.findViewById<EditText>(R.id.etNameOrAddr)!!.text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.chkOnlyFavorites)!!.isChecked)
    }

    @Test
    fun aRecycledRowShowsOnlyTheSignalOfItsNewDevice() {
        val lv = list(open())
        waitUntil { addresses(lv).size == 2 }
        // scrolling hands the first device's row to the second one
        val row = lv.adapter.getView(1, rowView(lv, 0), lv)
        // until the first device's signal changes, the row keeps the second one's
        val first = item(lv, 0).device.rssi
        // The check runs on every pass, and the loop ends only once the first device's signal has
        // changed. An update meant for the first device that reached the recycled row would
        // therefore fail the assertion.
        waitUntil {
            assertEquals("${item(lv, 1).device.rssi} dBm", row.findViewById<TextView>(R.id.tvRssi)!!.text.toString())
            item(lv, 0).device.rssi != first
        }
    }

    @Test
    fun theAdvertisingDataOfADeviceOpensFromItsRow() {
        val activity = open()
        val lv = list(activity)
        waitUntil { addresses(lv).contains(ADDRESS_A) }
        // The click is repeated inside the wait, because the dialog may not open on the first tap.
        waitUntil {
            row(lv, ADDRESS_A).findViewById<View>(R.id.layoutInfo)!!.performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        val name = NAME_A.toByteArray()
        // The expected bytes are built from the name's bytes; the length byte before it is the
        // name's size plus one, so a five-byte name gets 6.
        val expected = byteArrayOf(2, 1, 6, (name.size + 1).toByte(), 9) + name + byteArrayOf(3, 3, 0xF0.toByte(), 0xFF.toByte())
        // The shown text is uppercased and its prefix turned back to 0x, so the case of the hex
        // digits does not matter while the 0x prefix must be there.
        assertEquals("0x" + expected.joinToString("") { "%02X".format(it) }, dialog().findViewById<TextView>(R.id.tvRawData)!!.text.toString().uppercase().replace("0X", "0x"))
        assertEquals(3, dialog().findViewById<ListView>(R.id.lv)!!.adapter.count)
    }

    @Test
    fun aDeviceIsAddedToTheFavouritesWithAnAliasAndRemoved() {
        val activity = open()
        val lv = list(activity)
        waitUntil { addresses(lv).contains(ADDRESS_A) }
        row(lv, ADDRESS_A).findViewById<View>(R.id.layoutIcon)!!.performClick()
        dialog().findViewById<EditText>(R.id.etAlias)!!.setText("Kitchen")
        clickText(dialog(), activity.getString(R.string.ok))
        waitUntil { hasText(row(lv, ADDRESS_A), "Kitchen") }
        assertEquals(View.VISIBLE, row(lv, ADDRESS_A).findViewById<View>(R.id.tvFavor)!!.visibility)
        row(lv, ADDRESS_A).findViewById<View>(R.id.layoutIcon)!!.performClick()
        clickText(dialog(), activity.getString(R.string.ok))
        // Once removed, the row shows the advertised name again in place of the alias.
        waitUntil { hasText(row(lv, ADDRESS_A), NAME_A) }
        assertEquals(View.GONE, row(lv, ADDRESS_A).findViewById<View>(R.id.tvFavor)!!.visibility)
    }

    private fun menu(activity: ScanActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.leftMenu)!!.requireView().findViewById<ListView>(R.id.lv)!!

    /**
     * Returns the adapter position of the first entry whose text matches, and throws when none
     * does.
     */
    private fun menuRow(lv: ListView, text: String) = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as SettingItem).content == text }

    private fun tapMenu(lv: ListView, text: String) {
        // the menu ignores a tap within a second of the last one
        runFor(1100)
        clickRow(lv, menuRow(lv, text))
    }

    @Test
    fun leftMenuSettingsAreSavedAndTakeEffect() {
        val activity = open()
        val lv = menu(activity)
        waitUntil { lv.childCount > 0 }
        // the switch of the row as the menu shows it
        lv.getChildAt(menuRow(lv, activity.getString(R.string.cyclic_scan)) - lv.firstVisiblePosition).findViewById<View>(R.id.sbtn)!!.performClick()
        assertTrue(MMKV.defaultMMKV().decodeBool("cyclic_scan"))
        // scan period 5 s (3 s is the first choice): the scan starts again with it
        tapMenu(lv, activity.getString(R.string.scan_period))
        // The third choice is 5 s; the saved 5 becomes 5000 ms in EasyBLE.
        choose(2)
        assertEquals(5, MMKV.defaultMMKV().decodeInt("scan_period"))
        assertEquals(5000, EasyBLE.getInstance().scanConfiguration.scanPeriodMillis)
        runFor(500)
        assertTrue(hasText(rowView(lv, menuRow(lv, activity.getString(R.string.scan_period))), "5s"))
        // Changing the period leaves the cyclic setting switched on earlier in place.
        assertTrue(MMKV.defaultMMKV().decodeBool("cyclic_scan"))
        tapMenu(lv, activity.getString(R.string.transport))
        choose(1)
        assertEquals(BluetoothDevice.TRANSPORT_LE, BleConnConfigMgr.transport)
        runFor(500)
        assertTrue(hasText(rowView(lv, menuRow(lv, activity.getString(R.string.transport))), activity.getString(R.string.trans_le)))
        // scanner type: the screen is built again, and so is EasyBLE with the legacy scanner
        val ble = EasyBLE.getInstance()
        tapMenu(lv, activity.getString(R.string.ble_scanner))
        choose(1)
        assertEquals(1, MMKV.defaultMMKV().decodeInt("scanner_type"))
        // Identity, not equality: the check passes only once getInstance() hands out a new object.
        waitUntil { EasyBLE.getInstance() !== ble }
    }

    @Test
    fun leftMenuRowsOpenTheirScreensAndTheRecommendedApp() {
        // Waits for the network config to arrive, so the entry added next is not overwritten by
        // it.
        waitUntil { app.netInfo.recommendApps != null }
        // an app that the config describes in Chinese alone
        app.netInfo.recommendApps = app.netInfo.recommendApps!! + RecommendApp().apply {
            descriptionCn = "串口助手"; packageName = "com.example.cn"; detailUrl = "https://www.example.com/cn"
        }
        val activity = open()
        val lv = menu(activity)
        for ((text, screen) in listOf(R.string.view_log to LogsManageActivity::class.java, R.string.my_favor to MyFavorActivity::class.java,
                R.string.about to AboutActivity::class.java, R.string.more_settings to MoreSettingsActivity::class.java)) {
            tapMenu(lv, activity.getString(text))
            // nextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own tap started.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // the recommended app of the config
        tapMenu(lv, "Serial port tool")
        assertEquals("https://www.example.com/serialtool", shadowOf(activity).nextStartedActivity.dataString)
        tapMenu(lv, "串口助手")
        assertEquals("https://www.example.com/cn", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun switchingToStandardOpensItAndIsRemembered() {
        MMKV.defaultMMKV().encode("is_current_lite", true)
        val activity = open()
        tapMenu(menu(activity), activity.getString(R.string.switch_to_standard_edition))
        // The default passed to decodeBool is true, so false here means the tap wrote false.
        assertFalse(MMKV.defaultMMKV().decodeBool("is_current_lite", true))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
