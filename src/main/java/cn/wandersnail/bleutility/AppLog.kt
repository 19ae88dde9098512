/*
 * Implements the BLE library's Logger by storing each accepted message in the logs data source
 * with its time and a display color, and echoing it to Logcat under one tag. One eagerly created
 * instance holds the enabled flag, which starts false, so nothing is recorded until
 * setEnabled(true). The last stored message and its time are kept to drop rapid repeats of
 * device-found lines.
 */
package cn.wandersnail.bleutility

import android.util.Log
import cn.wandersnail.ble.util.Logger
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.provider.DataSourceProvider

class AppLog private constructor(): Logger {
    companion object {
        private const val TAG = "BleUtility"
        private val instance = AppLog()

        fun getInstance(): AppLog {
            return instance
        }
    }

    private var enabled = false
    private val logDao: LogsSource = DataSourceProvider().getDataSource(LogsSource::class.java)

    private var lastMsg = ""
    private var lastLogTime = 0L
    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun log(priority: Int, type: Int, msg: String) {
        if (!enabled) {
            return
        }
        // Example: the same "found device! [name:" line at t=0 and t=150 ms drops the second; at
        // t=250 ms it is kept. Other messages are never dropped.
        if (lastMsg == msg && System.currentTimeMillis() - lastLogTime < 200 && msg.startsWith("found device! [name:")) {
            return
        }
        // type为1时按VERBOSE级别着色
        logDao.insert(Logs(System.currentTimeMillis(), colorOf(if (type == 1) Log.VERBOSE else priority), msg))
        lastLogTime = System.currentTimeMillis()
        lastMsg = msg
        Log.println(priority, TAG, msg)
    }

    override fun log(priority: Int, type: Int, msg: String?, tr: Throwable) {
        // The stack trace follows the message after a newline, or stands alone when msg is null.
        val message: String = if (msg != null) "$msg\n${Log.getStackTraceString(tr)}" else Log.getStackTraceString(tr)
        log(priority, type, message)
    }

    override fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    // 日志级别对应的显示颜色
    private fun colorOf(priority: Int): Int = when (priority) {
        // The literals are outside Int range, so they are typed Long, and toInt keeps their low 32
        // bits. VERBOSE and any unmapped priority use the last value.
        Log.DEBUG -> 0xff2d78e7
        Log.INFO -> 0xff0bbf43
        Log.WARN -> 0xffac682f
        Log.ERROR -> 0xffff1945
        else -> 0xff000000
    }.toInt()
}
