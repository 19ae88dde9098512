package cn.wandersnail.bleutility.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.ReplaceWith

/**
 * 快捷发送的指令
 */
@Deprecated("弃用", ReplaceWith("使用FastSendCmd2"))
@Entity(tableName = "FastSendCmd")
class FastSendCmd(
        var name: String = "",
        var hex: Boolean,
        var cmd: String,
        var index: Int = 0
) {
    /**
     * Zero lets Room assign the id on insert.
     */
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
