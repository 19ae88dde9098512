/*
 * Holds lookup tables that turn a connection state or a request type into a small case number,
 * indexed by the enum constant's ordinal. Each array is sized to its enum's full constant count,
 * so any constant not listed reads 0. Four states and four request types get the numbers 1 to 4.
 */
package cn.wandersnail.bleutility.ui.lite;

import cn.wandersnail.ble.ConnectionState;
import cn.wandersnail.ble.RequestType;

public final class ConnectionAndRequestSwitchMaps {
    public static final int[] $SwitchMap$cn$wandersnail$ble$ConnectionState = new int[ConnectionState.values().length];
    public static final int[] $SwitchMap$cn$wandersnail$ble$RequestType;

    static {
        // E.g. CONNECTING reads 2, while a state not listed here, such as CONNECTED, reads 0.
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SCANNING_FOR_RECONNECTION.ordinal()] = 1;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.CONNECTING.ordinal()] = 2;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.DISCONNECTED.ordinal()] = 3;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SERVICE_DISCOVERED.ordinal()] = 4;
        // Sized here, not at its declaration, because the field is assigned in this static block.
        $SwitchMap$cn$wandersnail$ble$RequestType = new int[RequestType.values().length];
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.SET_NOTIFICATION.ordinal()] = 1;
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.SET_INDICATION.ordinal()] = 2;
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.READ_CHARACTERISTIC.ordinal()] = 3;
        $SwitchMap$cn$wandersnail$ble$RequestType[RequestType.READ_DESCRIPTOR.ordinal()] = 4;
    }
}
