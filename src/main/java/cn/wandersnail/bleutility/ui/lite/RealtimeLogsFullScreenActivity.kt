/*
 * Shows a full-screen, live copy of the realtime log list owned by an open DeviceActivity's
 * realtimeLogsFragment. A repeating timer copies the fragment's logs and receive counters into
 * this screen's list and text view. The pause, clear-count and clear-screen buttons act directly
 * on that shared fragment, so their effects also show on the originating screen. The timer is
 * stopped on close and in onDestroy.
 */
package cn.wandersnail.bleutility.ui.lite

import android.os.Bundle
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.wandersnail.bleutility.ui.common.activity.BaseActivity
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.widget.textview.RoundButton

import navovo.blehelper.R

class RealtimeLogsFullScreenActivity : BaseActivity() {
    /**
     * Created in onCreate only after the fragment is found, so it stays null if the activity
     * finishes early.
     */
    private var timer: AbstractTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_realtime_logs_full_screen)
        // The fragment is borrowed from another live activity. If that activity is not held or has
        // no fragment, there is nothing to mirror.
        val fragment = (AppHolder.getInstance().getActivity(DeviceActivity::class.java.name) as? DeviceActivity)?.realtimeLogsFragment
        if (fragment == null) {
            finish()
            return
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            timer?.stop()
            finish()
        }
        val adapter = LogListAdapter(this)
        // Each tick runs only while the timer reports running. It rebuilds the adapter from
        // fragment.logs unless the fragment is paused. The receive count and bytes text is
        // refreshed even while paused.
        timer = object : AbstractTimer(true) {
            override fun onTick() {
                if (timer?.isRunning == true) {
                    if (!fragment.paused) {
                        // The count is taken before the rebuild, to detect new entries. For
                        // example, 10 items before and 12 logs now differ, so the list jumps to
                        // the last row at index 11.
                        val count = adapter.count
                        // Passes false here, while the clear-screen listener passes true, so the
                        // two calls may differ in whether the view is refreshed immediately.
                        adapter.clearItems(false)
                        adapter.addItems(fragment.logs)
                        if (findViewById<CheckBox>(R.id.chkAutoScroll).isChecked && count != fragment.logs.size) {
                            findViewById<ListView>(R.id.lv).setSelection(adapter.count - 1)
                        }
                    }
                    // Looks up the view as nullable, so a layout without this text view is skipped
                    // instead of crashing.
                    findViewById<TextView?>(R.id.tvReceiveData)?.text = getString(R.string.receive_data_pattern, fragment.receiveCount, fragment.receiveBytes)
                }
            }
        }
        findViewById<ListView>(R.id.lv).adapter = adapter
        timer!!.start(100L, 300L)
        // The initial label reflects the fragment's current pause state, which may already be
        // paused from the other screen.
        findViewById<RoundButton>(R.id.btnPauseOrResume).setText(if (fragment.paused) R.string.resume else R.string.pause)
        findViewById<RoundButton>(R.id.btnPauseOrResume).setOnClickListener {
            // Toggles the shared flag. Both this screen's timer and the fragment read it.
            fragment.paused = !fragment.paused
            findViewById<RoundButton>(R.id.btnPauseOrResume).setText(if (fragment.paused) R.string.resume else R.string.pause)
        }
        findViewById<RoundButton>(R.id.btnClearCount).setOnClickListener(ClearCountListener(fragment))
        findViewById<RoundButton>(R.id.btnClearScreen).setOnClickListener(ClearScreenListener(fragment, adapter))
    }

    override fun onDestroy() {
        timer?.stop()
        super.onDestroy()
    }
}
