/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: which platform
 * scanner EasyBLE uses.
 */
package cn.wandersnail.ble;

public enum ScannerType {
    /** BluetoothAdapter.startLeScan. */
    LEGACY,
    /** BluetoothLeScanner, with the scan configuration's filters and settings. */
    LE,
    /** Classic discovery (BluetoothAdapter.startDiscovery and ACTION_FOUND broadcasts). */
    CLASSIC
}
