/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: settings of a
 * new EasyBLE instance; build() installs it as the one getInstance() returns.
 */
package cn.wandersnail.ble;

import cn.wandersnail.ble.util.Logger;

public class EasyBLEBuilder {
    Logger logger;
    DeviceCreator deviceCreator;
    ScannerType scannerType;

    EasyBLEBuilder() {
    }

    public EasyBLEBuilder setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    /** Makes the Device of every scanned device (default: a plain Device). */
    public EasyBLEBuilder setDeviceCreator(DeviceCreator deviceCreator) {
        this.deviceCreator = deviceCreator;
        return this;
    }

    /** Default: LE. */
    public EasyBLEBuilder setScannerType(ScannerType scannerType) {
        this.scannerType = scannerType;
        return this;
    }

    /** Destroys the current instance and installs a new one (to be initialized). */
    public EasyBLE build() {
        return EasyBLE.install(this);
    }
}
