/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: one GATT
 * request, run by the request queue of the connection it is executed on.
 */
package cn.wandersnail.ble;

import cn.wandersnail.ble.callback.ReadCharacteristicCallback;

import java.util.UUID;

public class Request {
    private final RequestType type;
    private final UUID service;
    private final UUID characteristic;
    private final String tag;
    final byte[] value;
    final boolean enable;
    final int mtu;
    final WriteOptions writeOptions;
    final ReadCharacteristicCallback callback;
    volatile Device device;

    Request(RequestBuilder builder) {
        type = builder.type;
        service = builder.service;
        characteristic = builder.characteristic;
        tag = builder.tag;
        value = builder.value;
        enable = builder.enable;
        mtu = builder.mtu;
        writeOptions = builder.writeOptions;
        callback = builder.callback;
    }

    /** The device of the connection the request was executed on. */
    public Device getDevice() {
        return device;
    }

    public RequestType getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    /** Null for MTU requests. */
    public UUID getService() {
        return service;
    }

    /** Null for MTU requests. */
    public UUID getCharacteristic() {
        return characteristic;
    }

    /** Same as connection.execute(this). */
    public void execute(Connection connection) {
        connection.execute(this);
    }
}
