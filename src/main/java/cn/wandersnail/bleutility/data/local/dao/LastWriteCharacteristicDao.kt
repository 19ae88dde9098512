/*
 * Room DAO for the characteristic last written on each device, looked up by address. getByAddress
 * returns null when the device has no row.
 */
package cn.wandersnail.bleutility.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic

@Dao
interface LastWriteCharacteristicDao {
  @Query("select * from LastWriteCharacteristic where address = :address")
  suspend fun getByAddress(address: String): LastWriteCharacteristic?

  @Transaction
  @Query("select * from LastWriteCharacteristic")
  suspend fun getAll(): List<LastWriteCharacteristic>

  // REPLACE: inserting an existing key overwrites that row instead of failing.
  @Insert(
      onConflict = OnConflictStrategy.REPLACE
  )
  suspend fun insert(characteristic: LastWriteCharacteristic)

  /**
   * Changes only a row that already exists, matched by primary key. A device with no row needs
   * insert.
   */
  @Update
  suspend fun update(characteristic: LastWriteCharacteristic)
}
