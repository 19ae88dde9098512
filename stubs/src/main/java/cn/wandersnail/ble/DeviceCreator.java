/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: makes the
 * Device object for every scanned device (result is null for legacy and classic scans and for
 * devices connected by the system); a null return drops the device.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public interface DeviceCreator {
    Device create(BluetoothDevice device, ScanResult result);
}
