/*
 * Wraps a LastNotifyDao so that every query, insert and delete of last-notify characteristic
 * records runs on ioDispatcher. The two load methods turn any DAO exception into Result.Error,
 * while the delete and insert methods let exceptions reach the caller.
 */
package cn.wandersnail.bleutility.data.local.source

import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.dao.LastNotifyDao
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Passing a different ioDispatcher moves all DAO work onto that dispatcher instead of
 * Dispatchers.IO.
 */
class LastNotifyCharacteristicDataSource(
    private val dao: LastNotifyDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun deleteByAddress(address: String) {
        withContext(ioDispatcher) {
            dao.deleteByAddress(address)
        }
    }
    
    suspend fun deleteCharacteristic(address: String, service: UUID, characteristic: UUID) {
        withContext(ioDispatcher) {
            dao.deleteByServiceCharacteristic(address, service, characteristic)
        }
    }

    suspend fun insert(characteristic: LastNotifyCharacteristic) {
        withContext(ioDispatcher) {
            // Inserts only when the address's stored list lacks an equal record, by the entity's
            // equals, so the same record passed twice is stored once.
            if (!dao.getByAddress(characteristic.address).contains(characteristic)) {
                dao.insert(characteristic)
            }
        }
    }

    suspend fun loadByAddress(address: String): Result<List<LastNotifyCharacteristic>> {
        return withContext(ioDispatcher) {
            try {
                Result.Success(dao.getByAddress(address))
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }
    
    suspend fun loadAll(): Result<List<LastNotifyCharacteristic>> {
        return withContext(ioDispatcher) {
            try {
                Result.Success(dao.getAll())
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }
}
