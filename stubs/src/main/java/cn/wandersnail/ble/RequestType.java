/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: the kinds of
 * GATT request a connection runs.
 */
package cn.wandersnail.ble;

public enum RequestType {
    CHANGE_MTU,
    READ_CHARACTERISTIC,
    READ_DESCRIPTOR,
    SET_NOTIFICATION,
    SET_INDICATION,
    WRITE_CHARACTERISTIC
}
