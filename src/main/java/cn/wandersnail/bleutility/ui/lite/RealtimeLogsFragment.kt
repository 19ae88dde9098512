/*
 * Shows a live, colored log of BLE events for one device, with counters for sent, failed and
 * received data. The DeviceActivity.DeviceCallback methods turn each event into text, using the
 * chosen encoding and an optional filter. They append it to logs through appendLog and update the
 * counters, but never touch the ListView. RefreshTimer, started in onStart and stopped in onStop,
 * rebuilds the adapter from logs and redraws the counters on each tick. Display settings are
 * loaded from the activity's log print settings in onViewCreated and written back in onStop, so
 * the view must exist at both points.
 */
package cn.wandersnail.bleutility.ui.lite

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestType
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter.LogItem
import cn.wandersnail.bleutility.ui.common.dialog.BottomChoiceDialog
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.textview.ClearEditText
import cn.wandersnail.widget.textview.RoundTextView
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.UUID
import navovo.blehelper.R

/**
 * Event callbacks only add to logs and counters, so any change becomes visible on the next
 * RefreshTimer tick rather than at once.
 */
class RealtimeLogsFragment : BaseFragment(), DeviceActivity.DeviceCallback {
    /**
     * Returns the same ArrayList instance as logs, typed read-only; callers see its live contents,
     * not a snapshot.
     */
    val logList: List<LogItem>
        get() = logs
    var device: Device? = null
    /**
     * The topMargin of the count bar doubles as the settings-panel state: 0 means closed,
     * settingHeight means open.
     */
    private var countLayoutParams: RelativeLayout.LayoutParams? = null
    /**
     * Natural height of layoutSetting, measured once in onViewCreated; it is the target margin
     * when opening the panel.
     */
    private var settingHeight = 0
    /**
     * While true, RefreshTimer stops rebuilding the list, but callbacks keep appending to logs and
     * counters keep updating on screen.
     */
    var paused = false
    private var adapter: LogListAdapter? = null
    private var timer: AbstractTimer? = null
    /**
     * Success and byte counts come from onCharacteristicWrite, failures from onRequestFailed,
     * receives from onCharacteristicChanged; menu item 2 zeroes all six.
     */
    var successCount = 0
    var failCount = 0
    var successBytes = 0
    var failBytes = 0
    var receiveCount = 0
    var receiveBytes = 0
    /**
     * Case-insensitive substring filter applied when an event arrives, only to writes and
     * notifications; rejected entries are never stored, so clearing the filter does not bring them
     * back.
     */
    private var filterText = ""
    val logs: ArrayList<LogItem> = ArrayList()
    private fun shortUuid(uuid: UUID?): String {
        // Keeps the first 8 characters of the canonical form, e.g.
        // "12345678-aaaa-bbbb-cccc-dddddddddddd" becomes "12345678"; a null UUID prints as "null".
        return uuid?.toString()?.substring(0, 8) ?: "null"
    }

    /**
     * Opens or closes the settings panel by animating the count bar's top margin, e.g. from 0 to a
     * settingHeight of 240 pushes the bar down 240 px; any nonzero start closes it.
     */
    private fun toggleReceiveSettingsView() {
        val from = countLayoutParams?.topMargin ?: 0
        val to = if (from == 0) {
            settingHeight
        } else {
            0
        }
        // Reassigning layoutParams on each frame makes the view lay out again, which the bare
        // margin change alone would not do.
        AppHelper.animateInt(from, to) { value ->
            countLayoutParams?.topMargin = value
            view?.findViewById<RelativeLayout>(R.id.layoutCount)
                ?.layoutParams = countLayoutParams
            view?.apply {
                // The arrow is only flipped when the animation reaches its end value, so it points
                // up when open and down when closed.
                if (from != 0 && value == 0) {
                    findViewById<ImageView>(R.id.ivReceiveIndicator)?.rotation = 0f
                } else if (from == 0 && value == settingHeight) {
                    findViewById<ImageView>(R.id.ivReceiveIndicator)?.rotation = 180f
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 日志数据由logs管理，不使用BaseListAdapter#getItems()
        adapter = LogListAdapter(requireContext())
        timer = RefreshTimer(this, true)
        requireView().findViewById<ListView>(R.id.lv).adapter = adapter

        // The dialog preselects the current text, or "hex" when that text is not a supported
        // charset; the choice is written back into this button, which the read and notify handlers
        // read on every event.
        requireView().findViewById<RoundTextView>(R.id.tvShowEncoding).setOnClickListener {
            val encoding = requireView().findViewById<RoundTextView>(R.id.tvShowEncoding)
                .text.toString()
            AppHelper.showEncodingDialog(
                requireActivity(),
                if (!AppHelper.isSupportedCharset(encoding)) "hex" else encoding
            ) {
                requireView().findViewById<RoundTextView>(R.id.tvShowEncoding).text = it
            }
        }
        countLayoutParams =
            requireView().findViewById<RelativeLayout>(R.id.layoutCount).layoutParams as RelativeLayout.LayoutParams?
        requireView().findViewById<RelativeLayout>(R.id.layoutSetting).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        settingHeight =
            requireView().findViewById<RelativeLayout>(R.id.layoutSetting).measuredHeight
        requireView().findViewById<RelativeLayout>(R.id.layoutCount).setOnClickListener {
            toggleReceiveSettingsView()
        }

        requireView().findViewById<ClearEditText>(R.id.etFilter).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Only later events are affected; entries already in logs are not filtered again.
                override fun afterTextChanged(s: Editable?) {
                    filterText =
                        requireView().findViewById<ClearEditText>(R.id.etFilter).text.toString()
                }

            }
        )

        requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
            BottomChoiceDialog(
                requireActivity(), mutableListOf(
                    getString(if (paused) R.string.resume else R.string.pause),
                    getString(R.string.clear_screen),
                    getString(R.string.clear_count)
                ), AdapterView.OnItemClickListener { parent, view, position, id ->
                    when (position) {
                        0 -> paused = !paused
                        1 -> {
                            // Both the backing list and the adapter are cleared, so a paused
                            // screen empties at once as well.
                            logs.clear()
                            adapter?.clearItems(true)
                        }
                        2 -> {
                            successCount = 0
                            failCount = 0
                            successBytes = 0
                            failBytes = 0
                            receiveCount = 0
                            receiveBytes = 0
                        }
                    }
                }
            ).show()
        }

        requireView().findViewById<ImageView>(R.id.ivFullScreen)
            .setColorFilter(AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary))
        requireView().findViewById<ImageView>(R.id.ivFullScreen).setOnClickListener {
            AppHelper.startActivityIfNotRunning(
                requireActivity(),
                Intent(
                    requireActivity(),
                    RealtimeLogsFullScreenActivity::class.java
                )
            )
        }

        (activity as DeviceActivity).getLogPrintSettings().apply {
            // Restores the saved encoding and checkbox states before any event is formatted with
            // them.
            requireView().findViewById<RoundTextView>(R.id.tvShowEncoding).text = receiveEncoding
            requireView().findViewById<CheckBox>(R.id.chkAutoScroll).isChecked = isAutoScroll
            requireView().findViewById<CheckBox>(R.id.chkShowWrite).isChecked = showSent
            requireView().findViewById<CheckBox>(R.id.chkHideSourceAndTarget).isChecked =
                isHideSourceAndTarget
            // The panel starts in its layout position; if the saved state differs, the toggle
            // animates it to match.
            if (isSettingsShown() != this.isSettingsShown) {
                toggleReceiveSettingsView()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_realtime_log, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Started here and stopped in onStop, so the list and counters refresh only while the
        // fragment is visible.
        timer?.start(100, 300)
    }

    override fun onStop() {
        super.onStop()
        timer?.stop()
        (activity as DeviceActivity).getLogPrintSettings().apply {
            val shownEncoding = requireView().findViewById<RoundTextView>(R.id.tvShowEncoding)
                .text.toString()
            // An encoding text that is not a supported charset is saved as "hex", matching the
            // fallback used when opening the dialog.
            receiveEncoding = if (!AppHelper.isSupportedCharset(shownEncoding)) "hex" else shownEncoding
            showSent = requireView().findViewById<CheckBox>(R.id.chkShowWrite).isChecked
            isHideSourceAndTarget =
                requireView().findViewById<CheckBox>(R.id.chkHideSourceAndTarget).isChecked
            isAutoScroll = requireView().findViewById<CheckBox>(R.id.chkAutoScroll).isChecked
            // Reads the current margin, so a panel caught mid-animation with any positive margin
            // is saved as shown.
            isSettingsShown = isSettingsShown()
        }
    }

    private fun isSettingsShown(): Boolean {
        // Relies on countLayoutParams set in onViewCreated.
        return countLayoutParams!!.topMargin > 0
    }

    override fun onConnectionStateChanged(device: Device) {
        // Every state has a black message; any state not listed falls back to the
        // connection-released text.
        appendLog(getString(
            when (device.connectionState) {
                ConnectionState.CONNECTING -> R.string.connecting
                ConnectionState.CONNECTED -> R.string.connected_not_discover
                ConnectionState.SERVICE_DISCOVERING -> R.string.connected_discovering
                ConnectionState.SERVICE_DISCOVERED -> R.string.connected_discovered
                ConnectionState.DISCONNECTED -> R.string.disconnected
                ConnectionState.SCANNING_FOR_RECONNECTION -> R.string.scanning
                else -> R.string.connection_released
            }
        ), Color.BLACK)
    }

    override fun onConnectTimeout(device: Device, type: Int) {
        appendLog(
            getString(
                when (type) {
                    // Timeout type codes 0, 1 and 2 map to device-not-found, cannot-connect and
                    // service-discovery messages; any other code gets the generic one.
                    0 -> R.string.connect_timeout_cannot_discover_device
                    1 -> R.string.connect_timeout_cannot_connect
                    2 -> R.string.connect_timeout_discover_services
                    else -> R.string.connect_timeout_unknown_error
                }
            ), ContextCompat.getColor(requireContext(), R.color.errorColor)
        )
    }

    /**
     * Connection failures are not logged in this view.
     */
    override fun onConnectFailed(device: Device, errorCode: Int) {

    }

    /**
     * Read results are decoded with the current display encoding but are neither filtered nor
     * counted.
     */
    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        val encoding = requireView().findViewById<RoundTextView>(R.id.tvShowEncoding)
            .text.toString()
        val text = if (encoding == "hex") {
            StringUtils.toHex(value)
        } else {
            String(value, Charset.forName(encoding))
        }
        if (requireView().findViewById<CheckBox>(R.id.chkHideSourceAndTarget).isChecked) {
            appendLog(text, 0xFF00D644.toInt())
        } else {
            appendLog(
                "[${shortUuid(request.characteristic)}] ${getString(R.string.read_success)}: \"$text\"",
                0xFF00D644.toInt()
            )
        }
    }

    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        // Counted even when sent data is hidden or filtered out, so the counters reflect all
        // successful writes.
        successCount++
        successBytes += value.size
        if (requireView().findViewById<CheckBox>(R.id.chkShowWrite).isChecked) {
            // For writes, request.tag carries the encoding the data was sent with, either "hex" or
            // a charset name; it must not be null here.
            val text =
                if (request.tag == "hex") StringUtils.toHex(value) else String(value, Charset.forName(request.tag!!))
            // E.g. a filter of "ok" keeps "Ok 1" but drops "fail", using the ignore-case contains.
            if (filterText.isNotEmpty() && !text.contains(filterText, true)) {
                return
            }
            if (requireView().findViewById<CheckBox>(R.id.chkHideSourceAndTarget).isChecked) {
                appendLog(text, 0xFF2D78E7.toInt())
            } else {
                appendLog(
                    "[${shortUuid(request.characteristic)}] ${getString(R.string.success_write)}: \"$text\"",
                    0xFF2D78E7.toInt()
                )
            }
        }
    }

    override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
        // Failed writes are counted; a value that is not a ByteArray adds 0 bytes and, through the
        // elvis return, is not logged.
        if (request.type == RequestType.WRITE_CHARACTERISTIC) {
            failCount++
            failBytes += (value as? ByteArray)?.size ?: 0
            val text = (value as? ByteArray)?.let {
                if (request.tag == "hex") StringUtils.toHex(it) else String(it, Charset.forName(request.tag!!))
            } ?: return
            appendLog(
                "[${shortUuid(request.characteristic)}] ${getString(R.string.write_failed)}: \"$text\"",
                ContextCompat.getColor(requireContext(), R.color.errorColor)
            )
        } else if (request.tag == "REQUEST_MTU" && request.type == RequestType.CHANGE_MTU) {
            ToastUtils.showShort(R.string.mtu_request_failed)
            appendLog(
                getString(R.string.mtu_request_failed),
                ContextCompat.getColor(requireContext(), R.color.errorColor)
            )
        } else if (request.type == RequestType.READ_CHARACTERISTIC) {
            appendLog(
                getString(R.string.characteristic_read_failed),
                ContextCompat.getColor(requireContext(), R.color.errorColor)
            )
        } else if (request.type == RequestType.SET_NOTIFICATION) {
            appendLog(
                getString(R.string.notification_oper_failed),
                ContextCompat.getColor(requireContext(), R.color.errorColor)
            )
        } else if (request.type == RequestType.SET_INDICATION) {
            appendLog(
                getString(R.string.indication_oper_failed),
                ContextCompat.getColor(requireContext(), R.color.errorColor)
            )
        }
    }

    /**
     * Each notification is counted before filtering, so receiveCount includes entries the filter
     * hides.
     */
    override fun onCharacteristicChanged(
        device: Device,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {
        receiveCount++
        receiveBytes += value.size
        val encoding = requireView().findViewById<RoundTextView>(R.id.tvShowEncoding)
            .text.toString()
        val text = if (encoding == "hex") {
            StringUtils.toHex(value)
        } else {
            String(value, Charset.forName(encoding))
        }
        if (filterText.isNotEmpty() && !text.contains(filterText, true)) {
            return
        }
        if (requireView().findViewById<CheckBox>(R.id.chkHideSourceAndTarget).isChecked) {
            appendLog(text, 0xFF088C32.toInt())
        } else {
            appendLog(
                "[${shortUuid(characteristicUuid)}] Notify: \"$text\"",
                0xFF088C32.toInt()
            )
        }
    }

    override fun onNotificationChanged(request: Request, isEnabled: Boolean) {
        val text = getString(
            if (request.type == RequestType.SET_NOTIFICATION) {
                if (isEnabled) R.string.notification_enable else R.string.notification_disable
            } else {
                if (isEnabled) R.string.indication_enabled else R.string.indication_disabled
            }
        )
        if (requireView().findViewById<CheckBox>(R.id.chkHideSourceAndTarget).isChecked) {
            appendLog(text, 0xFFFF7D10.toInt())
        } else {
            appendLog(
                "[${shortUuid(request.characteristic)}] $text",
                0xFFFF7D10.toInt()
            )
        }
    }

    override fun onMtuChanged(request: Request, mtu: Int) {
        // MTU changes whose requests carry another tag are not logged.
        if (request.tag == "REQUEST_MTU") {
            appendLog(getString(R.string.mtu_change_success_pattern, mtu), 0xFFFF7D10.toInt())
        }
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Caps logs at 100000 entries. The excess is computed before the add, so the list settles at
     * 100001: at that size each call removes index 0, the oldest entry, and then appends the new
     * one.
     */
    private fun appendLog(log: String, color: Int) {
        synchronized(this) {
            val maxLogSize = 100000
            // 超过上限时移除最早的日志
            val toRemove = logs.size - maxLogSize
            if (toRemove > 0) {
                for (i in 0 until toRemove) {
                    logs.removeAt(i)
                }
            }
            logs.add(LogItem(System.currentTimeMillis(), log, color))
        }
    }

    /**
     * Holds the fragment only weakly, so the timer does not keep it reachable; once it is
     * collected, ticks do nothing.
     */
    private class RefreshTimer(frag: RealtimeLogsFragment, startImmediately: Boolean) :
        AbstractTimer(startImmediately) {
        private val fragmentRef = WeakReference(frag)
        override fun onTick() {
            fragmentRef.get()?.let { frag ->
                if (frag.timer?.isRunning == true) {
                    if (!frag.paused) {
                        // The count before rebuilding decides auto-scroll: e.g. 50 shown and 53 in
                        // logs scrolls to row 52, while an unchanged size leaves the scroll
                        // position alone.
                        val shownCount = frag.adapter!!.count
                        frag.adapter!!.apply {
                            // The adapter is emptied and refilled from the whole logs list on
                            // every tick, which keeps it in step after trims and clears.
                            clearItems(false)
                            addItems(frag.logs)
                        }
                        if (frag.requireView().findViewById<CheckBox>(R.id.chkAutoScroll).isChecked
                            && shownCount != frag.logs.size) {
                            frag.requireView()
                                .findViewById<ListView>(R.id.lv)
                                .setSelection(frag.adapter!!.count - 1)
                        }
                    }
                    // Counters are redrawn even while paused.
                    frag.view?.findViewById<TextView>(R.id.tvSuccessCount)?.text =
                        frag.getString(
                            R.string.success_count_pattern,
                            frag.successCount,
                            frag.successBytes
                        )
                    frag.view?.findViewById<TextView>(R.id.tvFailCount)?.text =
                        frag.getString(R.string.failed_count_pattern, frag.failCount, frag.failBytes)
                    frag.view?.findViewById<TextView>(R.id.tvReceiveData)?.text =
                        frag.getString(
                            R.string.receive_data_pattern,
                            frag.receiveCount,
                            frag.receiveBytes
                        )
                }
            }
        }
    }
}
