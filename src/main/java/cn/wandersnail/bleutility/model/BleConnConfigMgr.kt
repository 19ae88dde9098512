/*
 * Builds the BLE connection settings from two stored preferences and turns transport codes into
 * display labels. getConnectionConfig reads isAutoReconnect and transport again on every call, so
 * any change made through their setters shows up in the next configuration built. The transport
 * code is only used on API 23 and above; older devices get no transport setting and an empty
 * label.
 */
package cn.wandersnail.bleutility.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Build

import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.bleutility.MyApplication

import com.tencent.mmkv.MMKV

import navovo.blehelper.R

class BleConnConfigMgr {
    companion object {
        fun getConnectionConfig(): ConnectionConfiguration {
            // A new ConnectionConfiguration is made on each call, so callers never share one
            // mutable instance.
            val config = ConnectionConfiguration()
                .setAutoReconnect(isAutoReconnect)
                .setDiscoverServicesDelayMillis(500)
            // BluetoothDevice.TRANSPORT_* constants and setTransport are only used from API 23, so
            // older devices keep the library's default transport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                config.setTransport(transport)
            }
            return config
        }

        /**
         * The transport value is kept in MyApplication.instance.transport, so reading and writing
         * it shares that field. Below API 23 the getter always reports TRANSPORT_LE,
         * whatever was stored.
         */
        var transport: Int
            get() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return MyApplication.instance.transport
                }
                return BluetoothDevice.TRANSPORT_LE
            }
            set(value) {
                MyApplication.instance.transport = value
            }

        fun getTransportString(context: Context, transport: Int): String {
            // The transport parameter hides the property of the same name. Any value other than
            // the three known codes gets the auto label; for example, 7 gives trans_auto.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getString(
                    when (transport) {
                        BluetoothDevice.TRANSPORT_AUTO -> R.string.trans_auto
                        BluetoothDevice.TRANSPORT_BREDR -> R.string.trans_bredr
                        BluetoothDevice.TRANSPORT_LE -> R.string.trans_le
                        else -> R.string.trans_auto
                    }
                )
            } else {
                ""
            }
        }

        /**
         * Stored in the default MMKV instance under "auto_reconnect" and read back each time, so
         * it defaults to true until the first write.
         */
        var isAutoReconnect: Boolean
            get() = MMKV.defaultMMKV().decodeBool("auto_reconnect", true)
            set(value) {
                MMKV.defaultMMKV().encode("auto_reconnect", value)
            }
    }
}
