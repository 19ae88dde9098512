/*
 * Builds a BleDevice for each scanned Bluetooth device and sets its DFU flag when any service UUID
 * in the scan record is recognized by DfuUuids.
 */
package cn.wandersnail.bleutility.model

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.DeviceCreator
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.helper.DfuUuids

class BleDeviceCreator : DeviceCreator {
    override fun create(device: BluetoothDevice, result: ScanResult?): Device? {
        val bleDevice = BleDevice(device)
        // A null scan result, record or UUID list leaves the DFU flag unchanged.
        result?.scanRecord?.serviceUuids?.forEach {
            if (DfuUuids.isDfu(it.uuid)) {
                bleDevice.isDfuMode = true
                // Returns at the first DFU match, so later UUIDs are not checked.
                return bleDevice
            }
        }
        return bleDevice
    }
}
