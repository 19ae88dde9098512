/*
 * Stores and queries log entries by date. Queries and deletes go straight to the DAO, but inserts
 * are queued. insert adds to pendingLogs and, if no drain is active, submits this object as a
 * Runnable to its executor. The run loop then writes the queued entries one at a time until the
 * queue is empty. The draining flag, together with locking on this instance, keeps to one draining
 * task at a time, so entries are written in queue order.
 */
package cn.wandersnail.bleutility.data.local.source

import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.provider.BaseViewModel2
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LogsLocalSource : BaseViewModel2(), LogsSource, Runnable {
    private val logsDao = AppDatabase.instance.logsDao()
    /**
     * Runs the drain loop; because draining blocks a second submission, at most one drain task
     * reads the queue at a time.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * A concurrent queue lets run poll outside the lock while insert adds under it.
     */
    private val pendingLogs = ConcurrentLinkedQueue<Logs>()
    /**
     * Written under the lock but also cleared after a failed insert outside it, so it is volatile
     * for visibility.
     */
    @Volatile
    private var draining = false

    override fun getByDate(date: String, callback: ValueCallback<List<Logs>>) {
        addDisposable(applySingleSchedulers(logsDao.load(date)).subscribe(
            LogsLoadOnNext(callback), LogsLoadOnError(callback)
        ))
    }

    override fun getDates(callback: ValueCallback<List<String>>) {
        addDisposable(applySingleSchedulers(logsDao.dates).subscribe(
            LogsAllDatesOnNext(callback), LogsAllDatesOnError(callback)
        ))
    }

    override fun search(date: String, keyword: String, callback: ValueCallback<List<Logs>>) {
        addDisposable(applySingleSchedulers(logsDao.searchByDateAndContent(date, keyword)).subscribe(
            LogsSearchOnNext(callback), LogsSearchOnError(callback)
        ))
    }

    override fun deleteByDate(date: String) {
        // Fire-and-forget on the io scheduler; the caller is not told when the delete has finished
        // or whether it failed.
        Schedulers.io().scheduleDirect { logsDao.deleteByDate(date) }
    }

    override fun deleteAll() {
        Schedulers.io().scheduleDirect { logsDao.deleteAll() }
    }

    override fun insert(logs: Logs) {
        // Adding and checking the flag under the same lock that run takes before clearing it means
        // either the running drain picks this entry up or a new drain is started. For example, if
        // run's first poll returns null just before this add, its locked re-poll then finds the
        // entry.
        synchronized(this) {
            pendingLogs.add(logs)
            if (!draining) {
                draining = true
                executor.execute(this)
            }
        }
    }

    // Drains the queue into the database; the second poll under the lock keeps logs queued while stopping from being missed
    override fun run() {
        try {
            while (true) {
                var log = pendingLogs.poll()
                if (log == null) {
                    synchronized(this) {
                        log = pendingLogs.poll()
                        if (log == null) {
                            draining = false
                            return
                        }
                    }
                }
                // One DAO insert per entry; if it throws, this entry is lost and the catch ends
                // the drain, leaving later entries queued until the next insert starts a new
                // drain.
                logsDao.insert(log!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Cleared here and not in a finally: after the return above another drain may already
            // run, and its flag must stay set.
            draining = false
        }
    }

    private class LogsLoadOnNext(private val callback: ValueCallback<List<Logs>>) : Consumer<List<Logs>> {
        override fun accept(t: List<Logs>) {
            // An empty result is reported the same way as an error, through onComplete with no
            // value, so onValue only ever receives at least one log.
            if (t.isEmpty()) {
                callback.onComplete()
            } else {
                callback.onValue(t)
            }
        }
    }

    private class LogsLoadOnError(private val callback: ValueCallback<List<Logs>>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            callback.onComplete()
        }
    }

    private class LogsAllDatesOnNext(private val callback: ValueCallback<List<String>>) : Consumer<List<String>> {
        override fun accept(t: List<String>) {
            // An empty date list also ends in onComplete, so callers only get onValue with at
            // least one date.
            if (t.isEmpty()) {
                callback.onComplete()
            } else {
                callback.onValue(t)
            }
        }
    }

    private class LogsAllDatesOnError(private val callback: ValueCallback<List<String>>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            callback.onComplete()
        }
    }

    private class LogsSearchOnNext(private val callback: ValueCallback<List<Logs>>) : Consumer<List<Logs>> {
        override fun accept(t: List<Logs>) {
            // A search with no hits calls onComplete, the same path the error consumer takes.
            if (t.isEmpty()) {
                callback.onComplete()
            } else {
                callback.onValue(t)
            }
        }
    }

    private class LogsSearchOnError(private val callback: ValueCallback<List<Logs>>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            callback.onComplete()
        }
    }
}
