/*
 * Gives access to saved favourite devices, keyed by address. The full list is one LiveData read
 * when the source is built. find, update and insert run the DAO's Single or Completable through
 * BaseViewModel2's scheduler helpers and keep each subscription via addDisposable. The private
 * Action and Consumer classes only forward success, a value or an error to the caller's callback,
 * and delete runs untracked on the io scheduler.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.callback.CompletionCallback
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.provider.BaseViewModel2
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FavorDeviceLocalSource : BaseViewModel2(), FavorDeviceSource {
    private val favorDeviceDao = AppDatabase.instance.favorDeviceDao()
    /**
     * Shared by all getAll calls, so no new query is made per call.
     */
    private val allDevices: LiveData<List<FavorDevice>> = favorDeviceDao.all

    override fun getAll(): LiveData<List<FavorDevice>> {
        return allDevices
    }

    override fun find(addr: String, callback: ValueCallback<FavorDevice>) {
        // A failed lookup, whatever the cause, calls onComplete with no value, the same as finding
        // nothing.
        addDisposable(applySingleSchedulers(favorDeviceDao.load(addr)).subscribe(
            FavorDeviceQueryOnNext(callback), FavorDeviceQueryOnError(callback)
        ))
    }

    override fun update(favorDevice: FavorDevice, callback: CompletionCallback?) {
        // A null callback is allowed; the update still runs, but its success or error is not
        // reported anywhere.
        addDisposable(applyCompletableSchedulers(favorDeviceDao.update(favorDevice)).subscribe(
            FavorDeviceUpdateOnSuccess(callback), FavorDeviceUpdateOnError(callback)
        ))
    }

    override fun insert(favorDevice: FavorDevice, callback: CompletionCallback?) {
        addDisposable(applyCompletableSchedulers(favorDeviceDao.insert(favorDevice)).subscribe(
            FavorDeviceInsertOnSuccess(callback), FavorDeviceInsertOnError(callback)
        ))
    }

    override fun delete(addr: String) {
        // No callback and no disposable: the delete is scheduled and forgotten, so a find issued
        // right after may still see the device.
        Schedulers.io().scheduleDirect { favorDeviceDao.deleteByAddr(addr) }
    }

    private class FavorDeviceInsertOnSuccess(private val callback: CompletionCallback?) : Action {
        override fun run() {
            callback?.onSuccess()
        }
    }

    private class FavorDeviceInsertOnError(private val callback: CompletionCallback?) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            callback?.onError(throwable)
        }
    }

    private class FavorDeviceUpdateOnSuccess(private val callback: CompletionCallback?) : Action {
        override fun run() {
            callback?.onSuccess()
        }
    }

    private class FavorDeviceUpdateOnError(private val callback: CompletionCallback?) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            callback?.onError(throwable)
        }
    }

    private class FavorDeviceQueryOnNext(private val callback: ValueCallback<FavorDevice>) : Consumer<FavorDevice> {
        override fun accept(device: FavorDevice) {
            callback.onValue(device)
        }
    }

    private class FavorDeviceQueryOnError(private val callback: ValueCallback<FavorDevice>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            callback.onComplete()
        }
    }
}
