/*
 * Room entity for a favorite device keyed by its address, holding a name, an alias and an
 * auto-connect flag.
 */
package cn.wandersnail.bleutility.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * desc: 收藏的设备
 */
@Entity(tableName = "FavorDevice")
class FavorDevice(
        @PrimaryKey
        val addr: String,
        val name: String = "",
        var alias: String = "",
        var autoConnect: Boolean = false
) {
    /**
     * Equality and hash use only addr, matching the primary key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavorDevice) return false

        if (addr != other.addr) return false

        return true
    }

    override fun hashCode(): Int {
        return addr.hashCode()
    }
}
