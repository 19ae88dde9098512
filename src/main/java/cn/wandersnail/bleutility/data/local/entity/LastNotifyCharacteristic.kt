package cn.wandersnail.bleutility.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * desc: 上次设置订阅的uuid
 */
@Entity(tableName = "LastNotifyCharacteristic")
class LastNotifyCharacteristic(
        val address: String
) {
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Both UUIDs start at the same fixed value until set, and Converters stores them as strings.
     */
    var service: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")
    var characteristic: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

    /**
     * Equality compares address and both UUIDs but not id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LastNotifyCharacteristic) return false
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
