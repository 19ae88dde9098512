package cn.wandersnail.bleutility.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 快捷发送的指令
 */
@Entity(tableName = "FastSendCmd2")
class FastSendCmd2(
        var name: String = "",
        var encoding: String,
        var cmd: String,
        var index: Int = 0
) {
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Equality uses only encoding and cmd, so two rows with different ids, names or indexes count
     * as the same command.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FastSendCmd2) return false
        if (encoding != other.encoding) return false
        if (cmd != other.cmd) return false
        return true
    }

    override fun hashCode(): Int {
        var result = encoding.hashCode()
        result = 31 * result + cmd.hashCode()
        return result
    }
}
