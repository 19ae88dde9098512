/*
 * Room entity for one log entry with its creation time in milliseconds, a color int and text;
 * createDate is formatted as yyyy-MM-dd from createTime.
 */
package cn.wandersnail.bleutility.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * desc: 日志
 */
@Entity(tableName = "Logs")
class Logs(
        val createTime: Long,
        val color: Int,
        val content: String
) {
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    //按创建时间生成日期
    var createDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(createTime)
}
