/*
 * Wraps the last-write-characteristic DAO so that every call runs on ioDispatcher, which defaults
 * to Dispatchers.IO but can be swapped through the constructor. The reads wrap their outcome in
 * Result and turn any Exception into Result.Error. The writes, insert and update, catch nothing,
 * so a DAO failure reaches the caller.
 */
package cn.wandersnail.bleutility.data.local.source

import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.dao.LastWriteCharacteristicDao
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LastWriteCharacteristicDataSource(
    private val dao: LastWriteCharacteristicDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun insert(characteristic: LastWriteCharacteristic): Unit = withContext(ioDispatcher) { dao.insert(characteristic) }

    /**
     * Success can carry null because the DAO result type is nullable, so callers must check both
     * the Result variant and the value.
     */
    suspend fun load(address: String): Result<LastWriteCharacteristic?> = withContext(ioDispatcher) {
        try {
            Result.Success(dao.getByAddress(address))
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    suspend fun loadAll(): Result<List<LastWriteCharacteristic>> = withContext(ioDispatcher) {
        try {
            Result.Success(dao.getAll())
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    suspend fun update(characteristic: LastWriteCharacteristic): Unit = withContext(ioDispatcher) { dao.update(characteristic) }
}
