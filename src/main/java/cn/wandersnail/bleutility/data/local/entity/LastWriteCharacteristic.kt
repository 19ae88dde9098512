/*
 * Room entity remembering the service and characteristic UUIDs last chosen for writing, with
 * address as primary key so each address keeps one row.
 */
package cn.wandersnail.bleutility.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * desc: 上次设置写入的uuid
 */
@Entity(tableName = "LastWriteCharacteristic")
class LastWriteCharacteristic(@PrimaryKey val address: String) {
    /**
     * Both start at the same fixed UUID until assigned.
     */
    var service: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")
    var characteristic: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

    /**
     * Equality also compares the UUIDs, unlike the key, which is address alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LastWriteCharacteristic) return false
        if (address != other.address) return false
        if (service != other.service) return false
        if (characteristic != other.characteristic) return false
        return true
    }

    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + service.hashCode()
        result = 31 * result + characteristic.hashCode()
        return result
    }
}
