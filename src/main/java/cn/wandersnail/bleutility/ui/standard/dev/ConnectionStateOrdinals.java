/*
 * Maps each ConnectionState ordinal to a case number from 1 to 7 so a switch can branch on the
 * array entry; the numbering differs from DeviceStateOrdinals.
 */
package cn.wandersnail.bleutility.ui.standard.dev;

import cn.wandersnail.ble.ConnectionState;

public final class ConnectionStateOrdinals {
    /**
     * Sized from values() so any constant's ordinal is a valid index; a constant not set below
     * reads as 0.
     */
    public static final int[] $SwitchMap$cn$wandersnail$ble$ConnectionState = new int[ConnectionState.values().length];

    static {
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.DISCONNECTED.ordinal()] = 1;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.CONNECTING.ordinal()] = 2;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SCANNING_FOR_RECONNECTION.ordinal()] = 3;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.CONNECTED.ordinal()] = 4;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SERVICE_DISCOVERING.ordinal()] = 5;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SERVICE_DISCOVERED.ordinal()] = 6;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.RELEASED.ordinal()] = 7;
    }
}
