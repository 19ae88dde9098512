/*
 * Room entity for written data, keyed by encoding and value together; toString returns the value
 * alone.
 */
package cn.wandersnail.bleutility.data.local.entity

import androidx.room.Entity

/**
 * desc: 写入数据记录
 */
@Entity(tableName = "WriteHistory2", primaryKeys = ["encoding", "value"])
class WriteHistory2(val encoding: String, val value: String, val updateTime: Long) {
    override fun toString(): String {
        return value
    }
}
