/*
 * Wraps the write-history DAO. The observe methods return the DAO's LiveData directly, without
 * switching dispatcher. The suspend writes run on ioDispatcher. No exceptions are caught here, so
 * DAO failures propagate to the caller.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.data.local.dao.WriteHistory2Dao
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WriteHistory2DataSource(
    private val dao: WriteHistory2Dao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * The count is handed straight to the DAO query, with no check here for zero or negative
     * values.
     */
    fun observeHistories(count: Int): LiveData<List<WriteHistory2>> = dao.observeRecent(count)
    
    fun observeByEncoding(encoding: String, count: Int): LiveData<List<WriteHistory2>> = dao.observeByEncoding(encoding, count)

    suspend fun insertAll(histories: List<WriteHistory2>): Unit = withContext(ioDispatcher) { dao.insertAll(histories) }

    suspend fun insert(history: WriteHistory2): Unit = withContext(ioDispatcher) { dao.insert(history) }

    suspend fun delete(history: WriteHistory2): Unit = withContext(ioDispatcher) { dao.delete(history) }

    suspend fun deleteAll(): Unit = withContext(ioDispatcher) { dao.deleteAll() }
}
