/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: the scan
 * settings held by EasyBLE (getScanConfiguration()), read at every startScan.
 */
package cn.wandersnail.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

public class ScanConfiguration {
    private volatile List<ScanFilter> filters;
    private volatile boolean acceptSysConnectedDevice;
    private volatile int scanPeriodMillis = 10000;
    private volatile ScanSettings scanSettings;

    /** Filters for the LE scanner (null: none). */
    public void setFilters(List<ScanFilter> filters) {
        this.filters = filters;
    }

    public List<ScanFilter> getFilters() {
        return filters;
    }

    /** Also report devices the system has connected, through onScanResult(device, true). */
    public void setAcceptSysConnectedDevice(boolean acceptSysConnectedDevice) {
        this.acceptSysConnectedDevice = acceptSysConnectedDevice;
    }

    public boolean getAcceptSysConnectedDevice() {
        return acceptSysConnectedDevice;
    }

    /** The scan stops by itself (with onScanStop) after this time; 0 or less: never. */
    public void setScanPeriodMillis(int scanPeriodMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
    }

    public int getScanPeriodMillis() {
        return scanPeriodMillis;
    }

    /** Settings for the LE scanner (null: low latency). */
    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }
}
