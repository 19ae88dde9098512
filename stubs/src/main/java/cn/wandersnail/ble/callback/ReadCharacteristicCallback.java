/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: the result of a
 * read request built with setCallback goes here (on the main thread) instead of to the observers.
 */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface ReadCharacteristicCallback {
    void onCharacteristicRead(Request request, byte[] value);

    void onRequestFailed(Request request, int failType, Object value);
}
