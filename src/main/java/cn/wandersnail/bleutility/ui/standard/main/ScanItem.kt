/*
 * One scan result row holding whether it is an LE device, parsed advertisement entries and raw
 * advertisement text; sorting rows defers entirely to the wrapped device's ordering.
 */
package cn.wandersnail.bleutility.ui.standard.main

import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice

/**
 * 扫描的条目
 */
class ScanItem(
    var isLe: Boolean,
    val device: BleDevice,
    var advertiseItems: ArrayList<AdvertiseItem> = ArrayList(),
    var rawHex: String = ""
) : Comparable<ScanItem> {
    /**
     * Starts as null and is assigned after construction.
     */
    var favorDevice: FavorDevice? = null

    override fun compareTo(other: ScanItem): Int {
        return device.compareTo(other.device)
    }
}
