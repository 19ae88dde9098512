/*
 * Room type converters that store Boolean as an Int, Date as epoch milliseconds and UUID as its
 * string form, in paired to/from methods.
 */
package cn.wandersnail.bleutility.data.local.converter

import androidx.room.TypeConverter
import java.util.Date
import java.util.UUID

class Converters {
    @TypeConverter
    fun toBoolean(integer: Int?): Boolean {
        // Null and any value other than 1 read back as false.
        return integer != null && integer == 1
    }

    @TypeConverter
    fun toDate(time: Long?): Date? {
        return if (time == null) null else Date(time)
    }

    @TypeConverter
    fun fromBoolean(value: Boolean): Int {
        return if (value) 1 else 0
    }

    @TypeConverter
    fun fromUuid(uuid: UUID): String = uuid.toString()

    @TypeConverter
    fun fromDate(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun toUuid(uuid: String): UUID = UUID.fromString(uuid)
}
