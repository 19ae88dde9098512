package cn.wandersnail.bleutility.helper

import java.util.UUID

/**
 * Service UUIDs that a device in DFU (bootloader) mode advertises: Nordic's legacy and secure DFU
 * services.
 */
object DfuUuids {
    private val LEGACY_DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123")
    private val SECURE_DFU_SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb")

    fun isDfu(uuid: UUID): Boolean = uuid == LEGACY_DFU_SERVICE || uuid == SECURE_DFU_SERVICE
}
