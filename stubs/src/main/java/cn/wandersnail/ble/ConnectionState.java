/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: the states a
 * connection goes through.
 */
package cn.wandersnail.ble;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    SCANNING_FOR_RECONNECTION,
    CONNECTED,
    SERVICE_DISCOVERING,
    SERVICE_DISCOVERED,
    RELEASED
}
