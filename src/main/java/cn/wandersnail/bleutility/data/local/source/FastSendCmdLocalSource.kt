/*
 * Wraps the fast-send command DAO as a data source. The full command list is a single LiveData
 * read when the source is built. Adds, updates and lookups run the DAO's Completable or Single
 * through BaseViewModel2's scheduler helpers and keep each subscription via addDisposable. The
 * outcome reaches the caller only through the small private Action and Consumer classes, which
 * forward it to the callback. Deletes are scheduled on the io scheduler with no result reported.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.callback.CompletionCallback
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd
import cn.wandersnail.bleutility.provider.BaseViewModel2
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

@Deprecated("弃用")
class FastSendCmdLocalSource : BaseViewModel2(), FastSendCmdSource {
    /**
     * The DAO comes from the AppDatabase singleton, so every instance of this source works on the
     * same database.
     */
    private val fastSendCmdDao = AppDatabase.instance.fastSendCmdDao()
    /**
     * Fetched once when the source is built, so getAll returns this same LiveData object on every
     * call instead of issuing a new query.
     */
    private val allCommands: LiveData<List<FastSendCmd>> = fastSendCmdDao.all

    override fun getAll(): LiveData<List<FastSendCmd>> {
        return allCommands
    }

    override fun add(fastSendCmd: FastSendCmd, callback: CompletionCallback?) {
        // The Completable goes through applyCompletableSchedulers before subscribing, and the
        // subscription is kept with addDisposable; when callback is null the result is dropped.
        addDisposable(applyCompletableSchedulers(fastSendCmdDao.insert(fastSendCmd)).subscribe(
            FastSendCmdInsertOnSuccess(callback), FastSendCmdInsertOnError(callback)
        ))
    }

    override fun update(fastSendCmd: FastSendCmd, callback: CompletionCallback?) {
        addDisposable(applyCompletableSchedulers(fastSendCmdDao.update(fastSendCmd)).subscribe(
            FastSendCmdUpdateOnSuccess(callback), FastSendCmdUpdateOnError(callback)
        ))
    }

    override fun deleteById(id: Long) {
        // Runs directly on the io scheduler with no callback, and the returned Disposable is
        // discarded, so the caller gets no completion or error signal.
        Schedulers.io().scheduleDirect { fastSendCmdDao.deleteById(id) }
    }

    override fun deleteAll() {
        Schedulers.io().scheduleDirect { fastSendCmdDao.deleteAll() }
    }

    /**
     * Any error from the query, whatever its cause, ends in callback.onComplete without a value,
     * so a caller cannot tell a missing command from a failure.
     */
    override fun find(hex: Boolean, cmd: String, callback: ValueCallback<FastSendCmd>) {
        addDisposable(applySingleSchedulers(fastSendCmdDao.getSingleByHexAndCmd(hex, cmd)).subscribe(
            FastSendCmdQueryOnNext(callback), FastSendCmdQueryOnError(callback)
        ))
    }

    override fun exists(hex: Boolean, cmd: String, callback: ValueCallback<Boolean>) {
        // Reports true through onValue when a row matches; a miss or a failure only calls
        // onComplete, so false is never delivered and callers must read onComplete as not found.
        addDisposable(applySingleSchedulers(fastSendCmdDao.getSingleByHexAndCmd(hex, cmd)).subscribe(
            FastSendCmdExistsOnNext(callback), FastSendCmdExistsOnError(callback)
        ))
    }

    private class FastSendCmdInsertOnSuccess(private val callback: CompletionCallback?) : Action {
        override fun run() {
            callback?.onSuccess()
        }
    }

    private class FastSendCmdInsertOnError(private val callback: CompletionCallback?) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            callback?.onError(throwable)
        }
    }

    private class FastSendCmdUpdateOnSuccess(private val callback: CompletionCallback?) : Action {
        override fun run() {
            callback?.onSuccess()
        }
    }

    private class FastSendCmdUpdateOnError(private val callback: CompletionCallback?) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            callback?.onError(throwable)
        }
    }

    private class FastSendCmdExistsOnNext(private val callback: ValueCallback<Boolean>) : Consumer<FastSendCmd> {
        override fun accept(t: FastSendCmd) {
            callback.onValue(true)
        }
    }

    private class FastSendCmdExistsOnError(private val callback: ValueCallback<Boolean>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            callback.onComplete()
        }
    }

    private class FastSendCmdQueryOnNext(private val callback: ValueCallback<FastSendCmd>) : Consumer<FastSendCmd> {
        override fun accept(t: FastSendCmd) {
            callback.onValue(t)
        }
    }

    private class FastSendCmdQueryOnError(private val callback: ValueCallback<FastSendCmd>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            callback.onComplete()
        }
    }
}
