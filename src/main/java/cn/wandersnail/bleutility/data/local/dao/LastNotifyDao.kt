/*
 * Room DAO for the characteristics whose notifications were enabled on a device, keyed by device
 * address plus service and characteristic UUIDs. Inserts overwrite a row whose key already exists.
 * Reads and deletes select rows either by address alone or by the full address, service and
 * characteristic triple.
 */
package cn.wandersnail.bleutility.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import java.util.UUID

/**
 * 上次已启用通知的特征的DAO
 */
@Dao
interface LastNotifyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(characteristic: LastNotifyCharacteristic)

    @Transaction
    @Query("select * from LastNotifyCharacteristic")
    suspend fun getAll(): List<LastNotifyCharacteristic>

    @Query("select * from LastNotifyCharacteristic where address = :address")
    suspend fun getByAddress(address: String): List<LastNotifyCharacteristic>

    /**
     * An empty list, not null, means the characteristic is not stored for this device.
     */
    @Query("select * from LastNotifyCharacteristic where address = :address and service = :service and characteristic = :characteristic")
    suspend fun getByServiceCharacteristic(address: String, service: UUID, characteristic: UUID): List<LastNotifyCharacteristic>

    /**
     * Removes only the rows for this one characteristic of the device. Other characteristics of
     * the same address stay.
     */
    @Query("delete from LastNotifyCharacteristic where address = :address and service = :service and characteristic = :characteristic")
    suspend fun deleteByServiceCharacteristic(address: String, service: UUID, characteristic: UUID)

    /**
     * Removes every stored characteristic of the device, whatever its service.
     */
    @Query("delete from LastNotifyCharacteristic where address = :address")
    suspend fun deleteByAddress(address: String)
}
