/*
 * Shows one device's log in full screen, picked by the "address" intent extra, with buttons to
 * close, reset counters, clear the log and pause. onCreate gets the DevPage from MyApplication,
 * binds a LogListAdapter to the list and starts a timer. On each tick the timer copies logCell's
 * logs into the adapter unless paused, scrolls to the end when the count changed, and refreshes
 * the received-data text. Both the close button and onDestroy stop the timer.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.ui.common.activity.BaseActivity
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.widget.textview.RoundButton

import java.lang.ref.WeakReference

import navovo.blehelper.R

class LogsFullScreenActivity : BaseActivity() {
    private lateinit var page: DevPage
    private lateinit var adapter: LogListAdapter
    /**
     * Created with the activity rather than in onCreate, so the close handler and onDestroy always
     * have an instance to stop.
     */
    private val timer: AbstractTimer = ActivityTickTimer(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_realtime_logs_full_screen)
        val address = intent.getStringExtra("address")
        // A null or empty address ends the screen before page and adapter are assigned, and before
        // the timer starts, since ticks read those lateinit fields.
        if (TextUtils.isEmpty(address)) {
            finish()
            return
        }
        // The non-null assertion holds because the check above returns on null.
        page = MyApplication.instance.getDevPage(address!!)
        adapter = LogListAdapter(this)
        val lv = findViewById<ListView>(R.id.lv)
        lv.adapter = adapter
        //退出
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            timer.stop()
            finish()
        }
        //清除计数
        findViewById<RoundButton>(R.id.btnClearCount).setOnClickListener {
            // Only the six counters are zeroed; the log list is left as it is.
            page.logCell.resetCounters()
        }
        //清屏
        findViewById<RoundButton>(R.id.btnClearScreen).setOnClickListener {
            // Clearing the adapter as well empties the list at once instead of waiting for the
            // next tick.
            page.logCell.clearLogs()
            adapter.clearItems(true)
        }
        // Started only after page and adapter are assigned, because onTick reads both.
        timer.start(100, 300)
        //暂停/继续
        val btn = findViewById<Button>(R.id.btnPauseOrResume)
        // The pause state lives in logCell, so the label reflects it when the screen opens.
        btn.setText(if (page.logCell.isPaused) R.string.resume else R.string.pause)
        findViewById<RoundButton>(R.id.btnPauseOrResume).setOnClickListener {
            page.logCell.isPaused = !page.logCell.isPaused
            findViewById<RoundButton>(R.id.btnPauseOrResume).setText(if (page.logCell.isPaused) R.string.resume else R.string.pause)
        }
    }

    /**
     * Covers leaving by the back key, where the close handler never runs.
     */
    override fun onDestroy() {
        timer.stop()
        super.onDestroy()
    }

    /**
     * Keeps the activity through a WeakReference so a pending tick does not hold a destroyed
     * activity; once it is cleared, onTick does nothing.
     */
    private class ActivityTickTimer : AbstractTimer {
        private val activityRef: WeakReference<LogsFullScreenActivity>

        constructor(activity: LogsFullScreenActivity) : super(true) {
            activityRef = WeakReference(activity)
        }

        override fun onTick() {
            activityRef.get()?.run {
                if (!page.logCell.isPaused) {
                    // Example: the adapter held 20 rows and logs now hold 23, so the list jumps to
                    // row 22. If logs still number 20, nothing scrolls.
                    val preCount = adapter.count
                    // The whole list is rebuilt from getLogs on every tick rather than appended
                    // to.
                    adapter.clearItems(false)
                    adapter.addItems(page.logCell.logs)
                    val chkAutoScroll = findViewById<CheckBox>(R.id.chkAutoScroll)
                    if (chkAutoScroll.isChecked && preCount != page.logCell.logs.size) {
                        val lv = findViewById<ListView>(R.id.lv)
                        lv.setSelection(adapter.count - 1)
                    }
                }
                // Runs outside the pause check, so the received totals keep updating while the
                // list is frozen.
                findViewById<TextView>(R.id.tvReceiveData)?.let {
                    it.text = getString(
                        R.string.receive_data_pattern,
                        page.logCell.notifyCount,
                        page.logCell.notifyBytes
                    )
                }

            }
        }
    }
}
