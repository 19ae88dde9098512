/*
 * Extends the library Device with a DFU-mode flag, an alias and a favourite flag, and makes it
 * Parcelable. writeToParcel lets the superclass write first and then appends the three fields. The
 * Parcel constructor and CREATOR read them back in that same order.
 */
package cn.wandersnail.bleutility.entity

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import cn.wandersnail.ble.Device

class BleDevice : Device, Parcelable {
    /**
     * 是否是dfu模式
     */
    var isDfuMode = false
    var alias: String? = null
    /**
     * 是否已收藏
     */
    var isFavor = false

    constructor(originDevice: BluetoothDevice) : super(originDevice)
    
    /**
     * Needs a non-null BluetoothDevice first in the parcel, or the !! throws. The reads after it
     * must mirror the order of writeToParcel, or later fields are read wrongly.
     */
    constructor(source: Parcel) : super(source.readParcelable<BluetoothDevice>(BluetoothDevice::class.java.classLoader)!!) {
        readFromParcel(source)
        isDfuMode = source.readInt() == 1
        alias = source.readString()
        isFavor = source.readInt() == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (isDfuMode) 1 else 0)
        dest.writeString(alias)
        dest.writeInt(if (isFavor) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BleDevice> = object : Parcelable.Creator<BleDevice> {
            override fun createFromParcel(source: Parcel): BleDevice {
                return BleDevice(source)
            }

            override fun newArray(size: Int): Array<BleDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
