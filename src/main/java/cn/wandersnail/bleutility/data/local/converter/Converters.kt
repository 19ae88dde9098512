package cn.wandersnail.bleutility.data.local.converter

import androidx.room.TypeConverter
import java.util.Date
import java.util.UUID

class Converters {
    @TypeConverter
    fun toBoolean(integer: Int?): Boolean {
        // Only 1 maps to true; null and any other integer, such as 2 or -1, read as false.
        return integer != null && integer == 1
    }

    @TypeConverter
    fun toDate(l: Long?): Date? {
        return if (l == null) null else Date(l)
    }

    @TypeConverter
    fun fromBoolean(z: Boolean): Int {
        return if (z) 1 else 0
    }

    @TypeConverter
    fun fromUuid(uuid: UUID): String = uuid.toString()

    @TypeConverter
    fun fromDate(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun toUuid(s: String): UUID = UUID.fromString(s)
}
