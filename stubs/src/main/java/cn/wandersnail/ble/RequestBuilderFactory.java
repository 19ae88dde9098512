/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: makes the
 * builders of GATT requests.
 */
package cn.wandersnail.ble;

import java.util.UUID;

public class RequestBuilderFactory {
    public RequestBuilder getChangeMtuBuilder(int mtu) {
        RequestBuilder builder = new RequestBuilder(RequestType.CHANGE_MTU, null, null);
        builder.mtu = mtu;
        return builder;
    }

    public RequestBuilder getReadCharacteristicBuilder(UUID service, UUID characteristic) {
        return new RequestBuilder(RequestType.READ_CHARACTERISTIC, service, characteristic);
    }

    public RequestBuilder getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        RequestBuilder builder = new RequestBuilder(RequestType.SET_NOTIFICATION, service, characteristic);
        builder.enable = enable;
        return builder;
    }

    public RequestBuilder getSetIndicationBuilder(UUID service, UUID characteristic, boolean enable) {
        RequestBuilder builder = new RequestBuilder(RequestType.SET_INDICATION, service, characteristic);
        builder.enable = enable;
        return builder;
    }

    public RequestBuilder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        RequestBuilder builder = new RequestBuilder(RequestType.WRITE_CHARACTERISTIC, service, characteristic);
        builder.value = value;
        return builder;
    }
}
