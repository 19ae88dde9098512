/*
 * Deprecated Room entity for written data, keyed by the hex flag plus value; toString shows only
 * the value.
 */
package cn.wandersnail.bleutility.data.local.entity

import androidx.room.Entity
import kotlin.ReplaceWith

/**
 * desc: 写入数据记录
 */
@Deprecated("弃用", ReplaceWith("使用WriteHistory2"))
@Entity(tableName = "WriteHistory", primaryKeys = ["hex", "value"])
class WriteHistory(val hex: Boolean, val value: String, val updateTime: Long) {
    override fun toString(): String {
        return value
    }
}
