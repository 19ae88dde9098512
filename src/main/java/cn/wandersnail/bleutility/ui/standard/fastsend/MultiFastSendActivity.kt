/*
 * Sends a chosen set of saved commands to one BLE device and shows a live view of its log. The
 * view model gets the device, service, characteristic and command ids from the intent extras, and
 * the log data comes from the shared DevPage for the device's address. A TickTimer copies that
 * page's log into the list adapter on each tick unless logging is paused. When the view model
 * reports that looping has ended, the page's write cell is stopped.
 */
package cn.wandersnail.bleutility.ui.standard.fastsend

import android.os.Bundle
import android.os.ParcelUuid
import androidx.lifecycle.Observer
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.MultiFastSendActivityBinding
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.ui.standard.dev.DevPage
import cn.wandersnail.commons.base.entity.AbstractTimer
import navovo.blehelper.R
import java.lang.ref.WeakReference

class MultiFastSendActivity : BaseBindingActivity<MultiFastSendViewModel, MultiFastSendActivityBinding>() {
    companion object {
        const val EXTRA_IDS = "ids"
    }

    override fun getViewModelClass(): Class<MultiFastSendViewModel> {
        return MultiFastSendViewModel::class.java
    }

    /**
     * Both are set only when all extras are present, which is the only case where the timer is
     * started and reads them.
     */
    private lateinit var page: DevPage
    private lateinit var adapter: LogListAdapter
    private val refreshTimer: AbstractTimer = TickTimer(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        val device = intent.getParcelableExtra<BleDevice>("device")
        val writeService = intent.getParcelableExtra<ParcelUuid>("writeService")
        val writeCharacteristic = intent.getParcelableExtra<ParcelUuid>("writeCharacteristic")
        if (device != null && writeService != null && writeCharacteristic != null) {
            binding.viewModel = viewModel
            viewModel.device = device
            viewModel.service = writeService.uuid
            viewModel.characteristics = writeCharacteristic.uuid
            // The ids array comes from FastSendCmdActivity, which only opens this screen when at
            // least one row is checked.
            viewModel.loadCmds(intent.getLongArrayExtra(EXTRA_IDS))
            page = MyApplication.instance.getDevPage(device.address)
            adapter = LogListAdapter(this)
            binding.listView.adapter = adapter
            refreshTimer.start(100, 300)
            binding.btnPauseOrResume.setText(if (page.logCell.isPaused) R.string.resume else R.string.pause)
            binding.btnPauseOrResume.setOnClickListener {
                page.logCell.isPaused = !page.logCell.isPaused
                binding.btnPauseOrResume.setText(if (page.logCell.isPaused) R.string.resume else R.string.pause)
            }
            // This button clears both the page's stored log and the list view.
            binding.btnClearScreen.setOnClickListener {
                page.logCell.clearLogs()
                adapter.clearItems(true)
            }
            viewModel.loopingLiveData.observe(this, Observer {
                if (!it) {
                    page.writeCell.cancelWrite()
                }
            })
        } else {
            finish()
        }
    }

    /**
     * Holds the activity through a WeakReference so that the timer does not keep a destroyed
     * activity in memory, and it skips the tick once the activity is gone.
     */
    private class TickTimer(activity: MultiFastSendActivity) : AbstractTimer(true) {
        private val activityRef = WeakReference(activity)

        /**
         * Rebuilds the whole list from the page log on every tick. It scrolls to the last row only
         * if auto-scroll is checked and the count changed; for example, 10 rows before and 12 log
         * entries now selects row 11.
         */
        override fun onTick() {
            val activity = activityRef.get()
            if (activity != null && !activity.page.logCell.isPaused) {
                val size = activity.adapter.count
                activity.adapter.clearItems(false)
                activity.adapter.addItems(activity.page.logCell.logs)
                if (activity.binding.chkAutoScroll.isChecked && size != activity.page.logCell.logs.size) {
                    activity.binding.listView.setSelection(activity.adapter.count - 1)
                }
            }
        }
    }

    override fun onDestroy() {
        // The timer is stopped before teardown so that no tick touches the views after
        // destruction.
        refreshTimer.stop()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.multi_fast_send_activity
    }
}
