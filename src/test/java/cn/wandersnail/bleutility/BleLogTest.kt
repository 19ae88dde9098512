/*
 * Checks that BLE log output reaches the database. A scan is started until a device is found, and
 * then the logs table for today's date is polled. The test passes once that table holds a line
 * that starts with the found-device message naming the first device.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.helper.AppHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import standin.BleDevices
import java.text.SimpleDateFormat
import java.util.Locale
import io.reactivex.schedulers.Schedulers

class BleLogTest : AppTest() {
    @Test
    fun everyBleLogLineGoesIntoTheLogsTable() {
        BleDevices.start()
        AppHelper.initBle(Robolectric.buildActivity(Activity::class.java).setup().get())
        var found = false
        EasyBLE.getInstance().addScanListener(object : ScanListener {
            override fun onScanStart() {}
            override fun onScanStop() {}
            override fun onScanResult(device: Device, isConnectedBySys: Boolean) {
                found = true
            }

            override fun onScanError(errorCode: Int, errorMsg: String) {}
        })
        EasyBLE.getInstance().startScan()
        waitUntil { found }
        // Today's key is formatted as yyyy-MM-dd with the ENGLISH locale, so the digits stay
        // ASCII.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis())
        waitUntil {
            // The query runs on an io thread and blockingGet waits for it. waitUntil repeats it
            // because the line may be written after the scan result arrives.
            AppDatabase.instance.logsDao().load(today).subscribeOn(Schedulers.io()).blockingGet()
                .any { it.content.startsWith("found device! [name: ${BleDevices.NAME_A}") }
        }
        EasyBLE.getInstance().stopScan()
        BleDevices.stop()
    }
}
