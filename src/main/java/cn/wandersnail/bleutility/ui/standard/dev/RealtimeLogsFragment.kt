/*
 * Shows a live log list for a device page, with counters and a collapsible settings panel. A timer
 * runs while the fragment is started; on each tick it copies page.logCell's logs into the adapter,
 * unless paused, and refreshes the counter texts. The settings controls write straight into
 * page.logCell. onStop stops the timer and saves the view state twice: into app-wide settings and
 * back into logCell. Long-pressing a row opens a dialog that shows the nearby lines as selectable
 * text.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.bleutility.ui.common.dialog.BottomChoiceDialog
import cn.wandersnail.bleutility.ui.common.dialog.TextSelectDialog
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import cn.wandersnail.commons.base.entity.AbstractTimer
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.realtime_logs_fragment.*
import navovo.blehelper.R
import java.text.SimpleDateFormat
import java.util.Locale

class RealtimeLogsFragment: BaseFragment() {
    /**
     * Must be assigned before onActivityCreated, because setup, onTick and saveViewSettings all
     * read page.logCell without a check.
     */
    lateinit var page: DevPage
    private var refreshTimer: AbstractTimer? = null
    private var logAdapter: LogListAdapter? = null
    /**
     * The natural height of layoutSetting. It becomes layoutCount's top margin when the panel is
     * open, so the count bar slides down by exactly the panel's height.
     */
    private var settingsHeight = 0
    private var layoutCountParams: ConstraintLayout.LayoutParams? = null
    private lateinit var selectableTextDialog: TextSelectDialog

    /**
     * Any positive margin counts as expanded, including partway through an animation. This throws
     * if read before layoutCountParams is set in onActivityCreated.
     */
    private val isSettingsExpanded get() = layoutCountParams!!.topMargin > 0

    private inner class LogRefreshTimer(running: Boolean) : AbstractTimer(running) {
        override fun onTick() {
            // A tick that arrives after the timer was cleared or stopped does nothing.
            if (refreshTimer == null || isStopped || refreshTimer?.isRunning != true) {
                return
            }
            val logCell = page.logCell
            // The list is rebuilt only while logCell.isPaused is false. The menu shows "resume"
            // when it is true, so true means updates are held.
            if (!logCell.isPaused) {
                // The size before the rebuild is kept so the list scrolls only when the number of
                // logs changed. For example, with 20 rows shown and 23 logs, it selects index 22.
                val count = logAdapter!!.count
                logAdapter!!.clearItems(false)
                logAdapter!!.addItems(logCell.logs)
                if (chkAutoScroll.isChecked && count != logCell.logs.size) {
                    lv.setSelection(logAdapter!!.count - 1)
                }
            }
            // The counters update even while paused. The ?. calls skip any view whose lookup gives
            // null.
            tvSuccessCount?.text =
                getString(R.string.success_count_pattern, logCell.writeCount, logCell.writeBytes)
            tvFailCount?.text = getString(
                R.string.failed_count_pattern, logCell.failCount, logCell.failBytes
            )
            tvReceiveData?.text = getString(
                R.string.receive_data_pattern, logCell.notifyCount, logCell.notifyBytes
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.realtime_logs_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        logAdapter = LogListAdapter(requireContext())
        // Scheduling starts in onStart and is stopped in onStop and onDestroy.
        refreshTimer = LogRefreshTimer(true)
        lv.adapter = logAdapter
        lv.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                showSelectDialog(position)
                return true
            }
        }
        tvShowEncoding.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An unsupported label falls back to "hex". It is stored in logCell before the
                // dialog opens, so the dialog starts from hex.
                var encoding = tvShowEncoding.getText().toString()
                if (!AppHelper.isSupportedCharset(encoding)) {
                    encoding = "hex"
                    page.logCell.charset = encoding
                }
                AppHelper.showEncodingDialog(requireActivity(), encoding) { enc ->
                    page.logCell.charset = enc
                    tvShowEncoding.setText(enc)
                }
            }
        })
        layoutCountParams = layoutCount.layoutParams as ConstraintLayout.LayoutParams
        // Measuring with UNSPECIFIED gives the panel's full wanted height, even before layout or
        // while it is collapsed.
        layoutSetting.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        settingsHeight = layoutSetting.measuredHeight
        layoutCount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppHelper.ensureNetworkOrWarn(requireActivity())
                toggleReceiveSettingsView()
            }
        })
        etFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit, including the setText during restore below, writes the whole filter
                // text into logCell.
                page.logCell.filter = etFilter!!.text.toString()
            }
        })
        ivMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppHelper.ensureNetworkOrWarn(requireActivity())
                val list = ArrayList<String>()
                // The first entry's label follows the pause state. Positions 0 to 2 match the
                // branches of the when below.
                list.add(getString(if (page.logCell.isPaused) R.string.resume else R.string.pause))
                list.add(getString(R.string.clear_screen))
                list.add(getString(R.string.clear_count))
                BottomChoiceDialog(requireActivity(), list, object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                        when (pos) {
                            0 -> page.logCell.isPaused = !page.logCell.isPaused
                            1 -> {
                                // Clearing the adapter as well empties the list at once, instead
                                // of waiting for the next tick.
                                page.logCell.clearLogs()
                                logAdapter?.clearItems(true)
                            }

                            2 -> page.logCell.resetCounters()
                        }
                    }
                }).show()
            }
        })
        ivFullScreen.setColorFilter(AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary))
        ivFullScreen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The full-screen screen opens only when the check returns true. It needs
                // page.device to be non-null, or the !! throws.
                if (!AppHelper.ensureNetworkOrWarn(requireActivity())) return
                val intent = Intent(requireContext(), LogsFullScreenActivity::class.java)
                intent.putExtra("address", page.device!!.address)
                AppHelper.startActivityIfNotRunning(requireContext(), intent)
            }
        })
        chkShowWrite.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                page.logCell.logWrites = isChecked
                AppHelper.ensureNetworkOrWarn(requireActivity())
            }
        })
        chkHideSourceAndTarget.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                page.logCell.plainLog = isChecked
                AppHelper.ensureNetworkOrWarn(requireActivity())
            }
        })
        chkAutoScroll.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                page.logCell.autoScroll = isChecked
                AppHelper.ensureNetworkOrWarn(requireActivity())
            }
        })
        // Restores the controls from logCell. A checkbox set to a different value fires its
        // listener above, which writes the same value back and calls ensureNetworkOrWarn.
        tvShowEncoding.setText(page.logCell.charset)
        chkAutoScroll.isChecked = page.logCell.autoScroll
        chkShowWrite.isChecked = page.logCell.logWrites
        etFilter.setText(page.logCell.filter)
        // Places the cursor at the end of the restored filter.
        etFilter.setSelection(page.logCell.filter.length)
        chkHideSourceAndTarget.isChecked = page.logCell.plainLog
        // The panel opens or closes, animated, to match settingsExpanded, which saveViewSettings records
        // from the expanded state.
        if (isSettingsExpanded != page.logCell.settingsExpanded) {
            toggleReceiveSettingsView()
        }
        val mmkv = MMKV.defaultMMKV()
        // The flag is stored as soon as the tip is shown, so the tip appears at most once, even if
        // it is never dismissed.
        if (!mmkv.decodeBool("to_enter_log_selection_tip_shown")) {
            layoutToEnterLogSelectTip.visibility = View.VISIBLE
            mmkv.encode("to_enter_log_selection_tip_shown", true)
        }
        tvGotIt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                layoutToEnterLogSelectTip.visibility = View.GONE
            }
        })
    }

    private fun toggleReceiveSettingsView() {
        // The direction comes from the current margin: 0 opens the panel, anything else closes it.
        // With settingsHeight 240, opening animates 0 to 240. A toggle during an animation starts
        // from the partial margin and closes.
        var start = layoutCountParams?.topMargin ?: 0
        var end = if (start == 0) settingsHeight else 0
        // Each animated value is written back through layoutParams so the layout is redone for
        // every frame.
        AppHelper.animateInt(start, end) { value ->
            layoutCountParams?.topMargin = value
            layoutCount?.layoutParams = layoutCountParams
            // The indicator turns only at the final value of a full open or close, to 180 when
            // open and 0 when closed.
            if (start != 0 && value == 0) {
                ivReceiveIndicator?.rotation = 0f
            } else if (start == 0 && value == settingsHeight) {
                ivReceiveIndicator?.rotation = 180f
            }
        }
    }

    private fun showSelectDialog(position: Int) {
        // Works on a copy so the indexes stay stable if logCell changes meanwhile. The window is 3
        // rows on each side, clamped to the list. For example, position 1 of 10 logs gives rows 0
        // to 4, and position 8 of 10 gives rows 5 to 9.
        val logs = ArrayList(page.logCell.logs)
        var start = position - 3
        if (start < 0) {
            start = 0
        }
        var end = position + 3
        if (end >= logs.size) {
            end = logs.size - 1
        }
        val sb = StringBuilder()
        for (i in start..end) {
            val item = logs[i]
            sb.append(
                SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.timeValue) + "> " + item.contentText + "\n"
            )
        }
        logs.clear()
        // The dialog is created on the first long press and reused afterwards.
        if (!::selectableTextDialog.isInitialized) {
            selectableTextDialog = TextSelectDialog(requireActivity())
        }
        selectableTextDialog.showText(sb.toString())
    }

    override fun onStart() {
        super.onStart()
        refreshTimer?.start(100L, 300L)
    }

    override fun onStop() {
        super.onStop()
        refreshTimer?.stop()
        // Runs on every stop, after the timer has stopped, so no tick runs while the settings are
        // read.
        saveViewSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Stopping here as well covers a destroy that arrives without a matching onStop.
        refreshTimer?.stop()
        super.onDestroy()
    }

    private fun saveViewSettings() {
        // The encoding, checkbox and expanded states are persisted app-wide through
        // saveDevPageSettings. The filter is kept only in this page's logCell.
        val settings = MyApplication.instance.devPageSettings
        settings.autoScroll = chkAutoScroll.isChecked
        settings.encoding = tvShowEncoding.text.toString()
        settings.showWrite = chkShowWrite.isChecked
        settings.hideSourceAndTarget = chkHideSourceAndTarget.isChecked
        settings.settingsExpanded = isSettingsExpanded
        MyApplication.instance.saveDevPageSettings(settings)
        val logCell = page.logCell
        logCell.autoScroll = chkAutoScroll.isChecked
        logCell.charset = tvShowEncoding.text.toString()
        logCell.logWrites = chkShowWrite.isChecked
        logCell.plainLog = chkHideSourceAndTarget.isChecked
        logCell.filter = etFilter.text?.toString() ?: ""
        logCell.settingsExpanded = isSettingsExpanded
    }
}
