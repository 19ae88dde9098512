/*
 * Holds scan filter options, defaulting to rssi -100 and BLE-only devices.
 */
package cn.wandersnail.bleutility.entity

class ScanFilter {
    var nameOrAddr = ""
    var uuid = ""
    var rssi = -100
    var onlyBle = true
    var onlyNameNonnull = false
    var onlyFavor = false
}
