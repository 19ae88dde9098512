/*
 * Declares the Room operations on WriteHistory2. Two LiveData queries give the newest rows first,
 * capped at a count, either across all encodings or for one encoding. The suspend calls insert
 * rows, insert a list in one transaction, delete one row or empty the table.
 */
package cn.wandersnail.bleutility.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2

/**
 * 写入历史的DAO. REPLACE keeps one row per encoding and value, so writing the same data again only
 * refreshes its updateTime.
 */
@Dao
interface WriteHistory2Dao {
    /**
     * Returns at most count rows. Observers receive a new list after each change to the table.
     */
    @Transaction
    @Query("select * from WriteHistory2 order by updateTime desc limit :count")
    fun observeRecent(count: Int): LiveData<List<WriteHistory2>>

    @Transaction
    @Query("select * from WriteHistory2 where encoding = :encoding order by updateTime desc limit :count")
    fun observeByEncoding(encoding: String, count: Int): LiveData<List<WriteHistory2>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(history: WriteHistory2)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(histories: List<WriteHistory2>)

    /**
     * The matching implementation deletes by encoding and value, so a stale updateTime does not
     * prevent the delete.
     */
    @Delete
    suspend fun delete(history: WriteHistory2)

    @Query("delete from WriteHistory2")
    suspend fun deleteAll()
}
