/*
 * Checks three paths of the BLE layer on a Robolectric FragmentActivity whose BLE setup runs
 * before each test: the scan presenter with its saved period, cyclic flag and filter; how a scan
 * result becomes a BleDevice with its DFU flag; and a fast-send command written to a connected
 * device's characteristic. Settings are put into the default MMKV store before the presenter is
 * made, and each test blocks on waitUntil until the asynchronous BLE callbacks have reached the
 * recording views. The views implement their contracts with empty bodies, except for the few
 * methods whose calls the assertions read.
 */
package cn.wandersnail.bleutility

import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import androidx.fragment.app.FragmentActivity
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.contract.ScanContract
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ScanFilter
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.model.BleDeviceCreator
import cn.wandersnail.bleutility.model.FastSendCmdModel
import cn.wandersnail.bleutility.model.ScanModel
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.presenter.FastSendCmdPresenter
import cn.wandersnail.bleutility.presenter.ScanPresenter
import cn.wandersnail.commons.base.entity.CheckableItem
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import standin.BleDevices

class ScanAndSendTest : BleDevicesTest() {
    private lateinit var activity: FragmentActivity

    @Before
    fun initBle() {
        // setup() drives the activity through create, start and resume, so AppHelper.initBle gets
        // an activity in its resumed state.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppHelper.initBle(activity)
    }

    /**
     * Records what the scan presenter reports; only addDevices and updateScanState keep anything.
     */
    private class ScanView : ScanContract.ScanView {
        val batches = ArrayList<List<BleDevice>>()
        var scanStates = 0
        override fun addDevices(devices: List<BleDevice>) {
            // Each batch is copied, so the recorded batch does not change if the caller reuses its
            // list, and empty batches are dropped so that flatten sees only real results.
            if (devices.isNotEmpty()) batches.add(ArrayList(devices))
        }
        override fun updateScanState() {
            scanStates++
        }
        override fun showScanFailed() {}
        override fun onScanStop() {}
        override fun confirmAddFavorite(device: BleDevice) {}
        override fun setEmptyHintVisible(visible: Boolean) {}
        override fun confirmRemoveFavorite(address: String) {}
        override fun showLocationServiceOff() {}
        override fun showScorePrompt() {}
        override fun showBluetoothDisabled() {}
        override fun clearFilter() {}
        override fun hideScanLoading() {}
        override fun hideLoading2() {}
        override fun showLackLocationPermission() {}
        override fun clearDevices() {}
        override fun setLoading(loading: Boolean) {}
        override fun showLoading() {}
        override fun hideLoading() {}
    }

    @Test
    fun scansInBatchesForTheScanPeriodAndAgainWhenCyclic() {
        // Stored before the presenter is built: a period of 2 shows up as 2000 ms in the scan
        // configuration below.
        MMKV.defaultMMKV().encode("scan_period", 2)
        MMKV.defaultMMKV().encode("cyclic_scan", true)
        val view = ScanView()
        val presenter = ScanPresenter(view, ScanModel())
        presenter.attachLifecycle(activity.lifecycle, IPresenter.AttachPolicy.ONCREATE_ONDESTROY)
        presenter.bindLifecycle(activity)
        presenter.setFilter(ScanFilter().apply { nameOrAddr = "Sensor"; rssi = -60 })
        // The scan starts asynchronously once a filter is set, so the configuration is read only
        // after isScanning turns true.
        waitUntil { presenter.isScanning() }
        assertEquals(2000, EasyBLE.getInstance().scanConfiguration.scanPeriodMillis)
        // Compared as a set, so it makes no difference which batch brought which address or
        // whether an address came more than once.
        waitUntil { view.batches.flatten().map { it.address }.toSet() == setOf(BleDevices.ADDRESS_A, BleDevices.ADDRESS_B) }
        // the period ends the scan, the cyclic setting starts the next one
        waitUntil { !presenter.isScanning() }
        waitUntil { presenter.isScanning() }
        // the filter is saved and read back by a new presenter
        val loaded = ScanPresenter(ScanView(), ScanModel()).also { it.bindLifecycle(activity) }.getFilter()
        assertEquals("Sensor", loaded.nameOrAddr)
        assertEquals(-60, loaded.rssi)
        // a service UUID in the filter becomes a scan filter on its base UUID
        presenter.setFilter(ScanFilter().apply { uuid = "fff0" })
        assertEquals(ParcelUuid(BleDevices.SERVICE), EasyBLE.getInstance().scanConfiguration.filters!![0].serviceUuid)
    }

    @Test
    fun aDeviceAdvertisingADfuServiceIsFlagged() {
        val device = EasyBLE.getInstance().bluetoothAdapter!!.getRemoteDevice(BleDevices.ADDRESS_B)
        // Builds a scan result whose record holds one advertising structure of length 3 with the
        // 16-bit UUID written low byte first (uuid16, then uuid16 shr 8); only the UUID changes
        // between the two cases.
        fun result(uuid16: Int) = ScanResult(device, 0x11, 1, 1, 0, ScanResult.TX_POWER_NOT_PRESENT, -50,
            ScanResult.PERIODIC_INTERVAL_NOT_PRESENT,
            ScanRecord.parseFromBytes(byteArrayOf(3, 0x03, uuid16.toByte(), (uuid16 shr 8).toByte())), 0L)
        // The test expects 0xFE59 to set isDfuMode and 0xFFF0 to leave it false.
        assertTrue((BleDeviceCreator().create(device, result(0xFE59)) as BleDevice).isDfuMode)
        assertFalse((BleDeviceCreator().create(device, result(0xFFF0)) as BleDevice).isDfuMode)
    }

    private class SendView : FastSendCmdContract.FastSendCmdView {
        /**
         * Each write outcome is appended in order, so a wait can compare the whole sequence, such
         * as [true, false].
         */
        val results = ArrayList<Boolean>()
        override fun showWriteResult(success: Boolean) {
            results.add(success)
        }
        override fun showCommands(cmds: List<FastSendCmd2>) {}
        override fun showEditor(cmd: FastSendCmd2) {}
        override fun hideEditor() {}
        override fun showDuplicateWarning() {}
        override fun setEditable(editable: Boolean) {}
        override fun setSelectAllOffered(offered: Boolean) {}
        override fun showNoRecord() {}
        override fun confirmDeleteSelected() {}
        override fun getData(): List<CheckableItem<FastSendCmd2>> = emptyList()
        override fun fillWriteBox(cmd: FastSendCmd2) {}
        override fun showFormatError() {}
        override fun showLoading() {}
        override fun hideLoading() {}
    }

    @Test
    fun aFastSendCommandIsSentToTheChosenCharacteristicWithTheLineBreak() {
        val device = BleDevice(EasyBLE.getInstance().bluetoothAdapter!!.getRemoteDevice(BleDevices.ADDRESS_B))
        EasyBLE.getInstance().connect(device, BleConnConfigMgr.getConnectionConfig(), null)
        // The write target is set only once the connection has reached SERVICE_DISCOVERED.
        waitUntil { device.connectionState == ConnectionState.SERVICE_DISCOVERED }
        // The expected bytes below show what setting 2 does: 0x0A is appended after the command's
        // data.
        MMKV.defaultMMKV().encode("line_break", 2)
        val view = SendView()
        val presenter = FastSendCmdPresenter(view, FastSendCmdModel())
        presenter.attachLifecycle(activity.lifecycle, IPresenter.AttachPolicy.ONCREATE_ONDESTROY)
        presenter.setWriteTarget(device, BleDevices.SERVICE, BleDevices.WRITE)
        presenter.sendCommand(FastSendCmd2("on", "hex", "A1 B", 0))
        waitUntil { view.results == listOf(true) }
        // The hex text "A1 B" arrives as 0A 1B, then the 0A line break, so the three bytes are 0A
        // 1B 0A.
        assertArrayEquals(byteArrayOf(0x0A, 0x1B, 0x0A), BleDevices.received(BleDevices.ADDRESS_B)[0])
        // With writes refused, the second command's outcome is false, which the wait on [true,
        // false] checks.
        BleDevices.refuseWrites(BleDevices.ADDRESS_B, true)
        presenter.sendCommand(FastSendCmd2("text", "utf-8", "hi", 1))
        waitUntil { view.results == listOf(true, false) }
    }
}
