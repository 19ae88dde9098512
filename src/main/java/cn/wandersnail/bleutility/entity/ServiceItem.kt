/*
 * Represents one row of a GATT service tree as a Node. The isService flag tells a service row,
 * which holds service, from a characteristic row, which holds characteristic. Each row also
 * carries a notification flag, the last value and the property flags.
 */
package cn.wandersnail.bleutility.entity

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import cn.wandersnail.adapter.tree.Node

class ServiceItem(
    id: Int,
    pId: Int,
    level: Int,
    isExpand: Boolean,
    /**
     * 是否是服务
     */
    private var isService: Boolean,
    /**
     * 服务
     */
    var service: BluetoothGattService?,
    /**
     * 特征值
     */
    var characteristic: BluetoothGattCharacteristic?
) : Node<ServiceItem>(id, pId, level, isExpand) {
    var notification = false
    var value: ByteArray? = null
    var hasWriteProperty = false
    var hasReadProperty = false
    var hasNotifyProperty = false
    var hasIndicateProperty = false
    /**
     * Exposes the private constructor flag.
     */
    fun isService(): Boolean {
        return isService
    }

    fun setService(service: Boolean) {
        isService = service
    }

}
