/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: collects the
 * parts of one GATT request (made by RequestBuilderFactory).
 */
package cn.wandersnail.ble;

import cn.wandersnail.ble.callback.ReadCharacteristicCallback;

import java.util.UUID;

public class RequestBuilder {
    final RequestType type;
    final UUID service;
    final UUID characteristic;
    byte[] value;
    boolean enable;
    int mtu;
    String tag;
    WriteOptions writeOptions;
    ReadCharacteristicCallback callback;

    RequestBuilder(RequestType type, UUID service, UUID characteristic) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
    }

    /** Handed back unchanged by request.getTag() in every result of the request. */
    public RequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setWriteOptions(WriteOptions writeOptions) {
        this.writeOptions = writeOptions;
        return this;
    }

    /** The request's result goes to this callback instead of the observers. */
    public RequestBuilder setCallback(ReadCharacteristicCallback callback) {
        this.callback = callback;
        return this;
    }

    public Request build() {
        return new Request(this);
    }
}
