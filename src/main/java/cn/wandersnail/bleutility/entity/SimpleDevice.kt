/*
 * Holds a device's name and address in plain fields, and converts to and from BleDevice by
 * rebuilding the device from its address through a BluetoothAdapter.
 */
package cn.wandersnail.bleutility.entity

import android.bluetooth.BluetoothAdapter

class SimpleDevice {
    var name = ""
    var address = ""

    fun toBleDevice(adapter: BluetoothAdapter): BleDevice? {
        return try {
            val device = adapter.getRemoteDevice(address)
            val bleDevice = BleDevice(device)
            bleDevice.name = name
            bleDevice
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        fun valueOf(device: BleDevice): SimpleDevice {
            val simpleDevice = SimpleDevice()
            simpleDevice.name = device.name
            simpleDevice.address = device.address
            return simpleDevice
        }
    }
}
