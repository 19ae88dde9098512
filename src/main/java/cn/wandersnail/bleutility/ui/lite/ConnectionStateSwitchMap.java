/*
 * Holds one table that turns a connection state into a case number from 1 to 6 by indexing with
 * the state's ordinal. Any state not listed reads 0.
 */
package cn.wandersnail.bleutility.ui.lite;

import cn.wandersnail.ble.ConnectionState;

public final class ConnectionStateSwitchMap {
    public static final int[] $SwitchMap$cn$wandersnail$ble$ConnectionState = new int[ConnectionState.values().length];

    static {
        // Numbers follow this listing order, not the enum's ordinal order; e.g. CONNECTED reads 1
        // whatever its ordinal.
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.CONNECTED.ordinal()] = 1;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.CONNECTING.ordinal()] = 2;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.DISCONNECTED.ordinal()] = 3;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SCANNING_FOR_RECONNECTION.ordinal()] = 4;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SERVICE_DISCOVERING.ordinal()] = 5;
        $SwitchMap$cn$wandersnail$ble$ConnectionState[ConnectionState.SERVICE_DISCOVERED.ordinal()] = 6;
    }
}
