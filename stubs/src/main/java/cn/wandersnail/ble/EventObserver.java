/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: connection and
 * request events. Each method is called on the thread that the implementing method names with
 * @RunOn (cn.wandersnail.commons.poster), the main thread when it has none.
 */
package cn.wandersnail.ble;

import java.util.UUID;

public interface EventObserver {
    /** state is a BluetoothAdapter.STATE_* value. */
    default void onBluetoothAdapterStateChanged(int state) {
    }

    /** device.getConnectionState() holds the new state. */
    default void onConnectionStateChanged(Device device) {
    }

    /** failType is the GATT status of the failed connection attempt. */
    default void onConnectFailed(Device device, int failType) {
    }

    /** type: 0 = device not found while reconnecting, 1 = cannot connect, 2 = service discovery timed out. */
    default void onConnectTimeout(Device device, int type) {
    }

    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }

    default void onCharacteristicRead(Request request, byte[] value) {
    }

    /** value is the whole value of the request, written in one or more packets. */
    default void onCharacteristicWrite(Request request, byte[] value) {
    }

    default void onDescriptorRead(Request request, byte[] value) {
    }

    default void onMtuChanged(Request request, int mtu) {
    }

    default void onNotificationChanged(Request request, boolean isEnabled) {
    }

    default void onPhyChange(Request request, int txPhy, int rxPhy) {
    }

    default void onRssiRead(Request request, int rssi) {
    }

    /**
     * failType: the GATT status the device answered, or -1 the platform refused to start it,
     * -2 no answer in time, -3 not connected, -4 service, characteristic or CCCD not found.
     * value: the request's whole byte[] for writes, else null.
     */
    default void onRequestFailed(Request request, int failType, Object value) {
    }

    default void onChanged(Object event) {
    }
}
