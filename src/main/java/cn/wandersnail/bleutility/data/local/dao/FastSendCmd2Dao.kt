/*
 * Room DAO for the stored quick-send commands. Its suspend methods do single reads and writes.
 * getAll returns LiveData, which Room queries again whenever the table changes, sorted by the
 * index column. Inserts overwrite a row whose key already exists.
 */
package cn.wandersnail.bleutility.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2

@Dao
interface FastSendCmd2Dao {
    @Query("select * from FastSendCmd2 where _id = :id")
    suspend fun getById(id: Long): FastSendCmd2?

    @Query("select * from FastSendCmd2 where encoding = :encoding and cmd = :cmd")
    suspend fun getByEncodingAndCmd(encoding: String, cmd: String): FastSendCmd2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(fastSendCmd: FastSendCmd2)

    /**
     * Inserts the whole list in one transaction, so no part of it is written if any insert fails.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(fastSendCmdList: List<FastSendCmd2>)

    /**
     * Matches rows by primary key. A command whose key is not in the table is neither changed nor
     * added.
     */
    @Update
    suspend fun update(fastSendCmd: FastSendCmd2)

    @Transaction
    @Update
    suspend fun updateAll(fastSendCmdList: List<FastSendCmd2>)

    /**
     * index is in backquotes because INDEX is an SQL keyword.
     */
    @Query("select * from FastSendCmd2 order by `index`")
    fun getAll(): LiveData<List<FastSendCmd2>>

    @Query("delete from FastSendCmd2 where _id = :id")
    suspend fun deleteById(id: Long)

    @Query("delete from FastSendCmd2")
    suspend fun deleteAll()
}
