/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: settings of one
 * connection. The connection reads them when it needs them, so a change to the configuration of a
 * live connection (getConnectionConfiguration()) takes effect.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;

public class ConnectionConfiguration {
    volatile boolean autoReconnect = true;
    volatile int discoverServicesDelayMillis = 500;
    volatile int transport = BluetoothDevice.TRANSPORT_LE;

    /** Whether a lost link is scanned for and connected again. */
    public ConnectionConfiguration setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    /** Delay between CONNECTED and the start of service discovery. */
    public ConnectionConfiguration setDiscoverServicesDelayMillis(int millis) {
        this.discoverServicesDelayMillis = millis;
        return this;
    }

    /** BluetoothDevice.TRANSPORT_AUTO / LE / BREDR, passed to connectGatt (API 23 and up). */
    public ConnectionConfiguration setTransport(int transport) {
        this.transport = transport;
        return this;
    }
}
