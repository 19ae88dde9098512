/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: scan events,
 * all delivered on the main thread. Error codes: 0 = a needed permission is missing, 1 = location
 * services are off, 2 = the scan could not start or failed.
 */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Device;

public interface ScanListener {
    void onScanStart();

    void onScanStop();

    void onScanResult(Device device, boolean isConnectedBySys);

    /** Old form of onScanResult; never called by the library. */
    @Deprecated
    default void onScanResult(Device device) {
    }

    void onScanError(int errorCode, String errorMsg);
}
