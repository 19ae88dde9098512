/*
 * Wraps a FastSendCmd2Dao so that each suspending write and lookup runs on the given dispatcher
 * (IO by default) through withContext, while selectAll returns the DAO's LiveData directly without
 * switching threads. The two single-row lookups catch any Exception and return it as Result.Error,
 * while the write methods let exceptions reach the caller.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.dao.FastSendCmd2Dao
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 快速发送指令表访问类
 */
class FastSendCmd2DataSource constructor(
    private val dao: FastSendCmd2Dao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun delete(id: Long): Unit = withContext(ioDispatcher) {
        dao.deleteById(id)
    }

    suspend fun deleteAll(): Unit = withContext(ioDispatcher) {
        dao.deleteAll()
    }

    suspend fun insert(cmd: FastSendCmd2): Unit = withContext(ioDispatcher) {
        dao.insert(cmd)
    }

    suspend fun insertAll(cmds: List<FastSendCmd2>): Unit = withContext(ioDispatcher) {
        dao.insertAll(cmds)
    }

    /**
     * Not suspending and not moved to ioDispatcher, so the returned LiveData alone decides when
     * and on which thread the query runs.
     */
    fun selectAll(): LiveData<List<FastSendCmd2>> = dao.getAll()

    suspend fun selectOneById(id: Long): Result<FastSendCmd2?> = withContext(ioDispatcher) {
        try {
            // Success may hold a null from the DAO, so callers must check both the Result type and
            // the value.
            return@withContext Result.Success(dao.getById(id))
        } catch (e: Exception) {
            return@withContext Result.Error(e)
        }
    }

    /**
     * Both keys go to the DAO as one pair, so a row matches only on both encoding and cmd.
     */
    suspend fun selectOneByCmd(encoding: String, cmd: String): Result<FastSendCmd2?> = withContext(ioDispatcher) {
        try {
            return@withContext Result.Success(dao.getByEncodingAndCmd(encoding, cmd))
        } catch (e: Exception) {
            return@withContext Result.Error(e)
        }
    }

    suspend fun update(cmd: FastSendCmd2): Unit = withContext(ioDispatcher) {
        dao.update(cmd)
    }

    suspend fun updateAll(cmds: List<FastSendCmd2>): Unit = withContext(ioDispatcher) {
        dao.updateAll(cmds)
    }
}
