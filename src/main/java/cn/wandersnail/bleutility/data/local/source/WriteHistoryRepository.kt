/*
 * Serves write-history records through the database's WriteHistoryDao. The observe methods hand
 * back the DAO's LiveData directly, and the two deletions are scheduled on the RxJava io
 * scheduler. Insert runs the DAO's Completable through the inherited applyCompletableSchedulers
 * helper and registers the subscription with addDisposable, so the base class keeps track of it.
 * Its outcome goes to an optional CompletionCallback.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.callback.CompletionCallback
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.dao.WriteHistoryDao
import cn.wandersnail.bleutility.data.local.entity.WriteHistory
import cn.wandersnail.bleutility.provider.BaseViewModel2
import io.reactivex.schedulers.Schedulers

/**
 * 写入历史
 */
@Deprecated("弃用")
class WriteHistoryRepository : BaseViewModel2(), WriteHistorySource {
    private val historyDao: WriteHistoryDao = AppDatabase.instance.writeHistoryDao()

    override fun observeByHex(hex: Boolean, count: Int): LiveData<List<WriteHistory>> {
        return historyDao.observeByHex(hex, count)
    }

    override fun deleteAll() {
        // scheduleDirect runs the delete away from the calling thread, so this method returns
        // before the rows are gone.
        Schedulers.io().scheduleDirect { historyDao.deleteAll() }
    }

    override fun delete(history: WriteHistory) {
        // Fire-and-forget like deleteAll; a failure inside the DAO call is not reported to any
        // callback.
        Schedulers.io().scheduleDirect { historyDao.delete(history) }
    }

    override fun observeRecent(count: Int): LiveData<List<WriteHistory>> {
        return historyDao.observeRecent(count)
    }

    override fun insert(history: WriteHistory, callback: CompletionCallback?) {
        // Success goes to WriteSuccessAction and failure to WriteErrorConsumer; each calls the
        // callback only when it is non-null.
        addDisposable(applyCompletableSchedulers(historyDao.insert(history))
            .subscribe(WriteSuccessAction(callback), WriteErrorConsumer<Throwable>(callback)))
    }
}
