/*
 * Maps four RequestType ordinals to case numbers 1 to 4 for switch dispatch; every other request
 * type reads as 0, the array's default.
 */
package cn.wandersnail.bleutility.ui.standard.dev;

import cn.wandersnail.ble.RequestType;

public final class RequestTypeOrdinals {
    public static final int[] $SwitchMap$cn$wandersnail$ble$RequestType = new int[RequestType.values().length];

    static {
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.SET_NOTIFICATION.ordinal()] = 1;
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.SET_INDICATION.ordinal()] = 2;
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.READ_CHARACTERISTIC.ordinal()] = 3;
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.READ_DESCRIPTOR.ordinal()] = 4;
    }
}
