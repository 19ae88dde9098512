/*
 * Base for view models that collect RxJava Disposables, so that one clear() call disposes every
 * subscription still registered. It also offers helpers that apply SchedulerUtils' general
 * scheduler transformers to each Rx type. Subclasses register subscriptions through addDisposable.
 * Both clear and addDisposable lock on the instance, so registering and clearing never interleave.
 */
package cn.wandersnail.bleutility.provider

import cn.wandersnail.http.util.SchedulerUtils
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.LinkedList

open class BaseViewModel2 : Clearable {
    private val disposables = LinkedList<Disposable>()   //disposables集合

    /**
     * Disposes the subscriptions still held, then drops the references.
     */
    @Synchronized
    override fun clear() {
        disposables.forEach { it.dispose() }
        disposables.clear()
    }

    @Synchronized
    protected fun addDisposable(disposable: Disposable) {
        //达到100个时，清除已经dispose的RxJava对象
        if (disposables.size >= 100) {
            // Pruning runs only once there are 100 or more entries. If none of them are disposed
            // yet, the list grows past 100 and pruning repeats on every later add.
            val ite = disposables.iterator()
            while (ite.hasNext()) {
                val dis = ite.next()
                if (dis.isDisposed) {
                    ite.remove()
                }
            }
        }
        disposables.add(disposable)
    }

    /**
     * Completable统一设置Schedulers
     */
    protected fun applyCompletableSchedulers(completable: Completable): Completable {
        // Each apply helper only composes the matching transformer and does not subscribe. The
        // caller still subscribes and passes the resulting Disposable to addDisposable.
        return completable.compose(SchedulerUtils.applyGeneralCompletableSchedulers())
    }

    /**
     * Flowable统一设置Schedulers
     */
    protected fun <T : Any> applyFlowableSchedulers(flowable: Flowable<T>): Flowable<T> {
        return flowable.compose(SchedulerUtils.applyGeneralFlowableSchedulers())
    }

    /**
     * Observable统一设置Schedulers
     */
    protected fun <T : Any> applyObservableSchedulers(observable: Observable<T>): Observable<T> {
        return observable.compose(SchedulerUtils.applyGeneralObservableSchedulers())
    }

    /**
     * Single统一设置Schedulers
     */
    protected fun <T : Any> applySingleSchedulers(single: Single<T>): Single<T> {
        return single.compose(SchedulerUtils.applyGeneralSingleSchedulers())
    }
}
