/*
 * Holds the display and send options for the log view and carries them across Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, because a Parcel is read back positionally. Booleans are stored as ints, and a null
 * string read back becomes "hex".
 */
package cn.wandersnail.bleutility.ui.lite

import android.os.Parcel
import android.os.Parcelable

/**
 * 日志打印时的设置
 */
class LogPrintSettings() : Parcelable{
    var receiveEncoding = "hex"
    var showReceived = true
    var showSent = true
    var showHex = false
    var sendEncoding = "hex"
    var timeout = 0L
    var showNewline = true
    var showTimestamp = true
    var isAutoScroll = true
    var isHideSourceAndTarget = false
    var isSettingsShown = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(receiveEncoding)
        // A true flag is written as 1 and a false flag as Int.MIN_VALUE + 1. The reader only tests
        // for that second value.
        dest.writeInt(if (showReceived) 1 else Int.MIN_VALUE + 1)
        dest.writeInt(if (showSent) 1 else Int.MIN_VALUE + 1)
        dest.writeInt(if (showHex) 1 else Int.MIN_VALUE + 1)
        dest.writeString(sendEncoding)
        dest.writeLong(timeout)
        dest.writeInt(if (showNewline) 1 else Int.MIN_VALUE + 1)
        dest.writeInt(if (showTimestamp) 1 else Int.MIN_VALUE + 1)
        dest.writeInt(if (isAutoScroll) 1 else Int.MIN_VALUE + 1)
        dest.writeInt(if (isHideSourceAndTarget) 1 else Int.MIN_VALUE + 1)
        dest.writeInt(if (isSettingsShown) 1 else Int.MIN_VALUE + 1)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LogPrintSettings> {
            override fun createFromParcel(parcel: Parcel): LogPrintSettings {
                return LogPrintSettings().readFrom(parcel)
            }

            override fun newArray(size: Int): Array<LogPrintSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads back in writeToParcel's order. Any int other than Int.MIN_VALUE + 1 reads as true, so
     * a stray 0 would become true. A function, not a second constructor: fastjson cannot build a
     * Kotlin class that has one, and the saved settings would not load.
     */
    private fun readFrom(parcel: Parcel) = apply {
        receiveEncoding = parcel.readString()?:"hex"
        showReceived = parcel.readInt() != Int.MIN_VALUE + 1
        showSent = parcel.readInt() != Int.MIN_VALUE + 1
        showHex = parcel.readInt() != Int.MIN_VALUE + 1
        sendEncoding = parcel.readString()?:"hex"
        timeout = parcel.readLong()
        showNewline = parcel.readInt() != Int.MIN_VALUE + 1
        showTimestamp = parcel.readInt() != Int.MIN_VALUE + 1
        isAutoScroll = parcel.readInt() != Int.MIN_VALUE + 1
        isHideSourceAndTarget = parcel.readInt() != Int.MIN_VALUE + 1
        isSettingsShown = parcel.readInt() != Int.MIN_VALUE + 1
    }
}
