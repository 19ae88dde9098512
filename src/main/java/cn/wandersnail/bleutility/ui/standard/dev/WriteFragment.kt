/*
 * Drives the write panel of a device page by binding the write-type tabs, value boxes, delay field
 * and loop checkbox to the shared page.writeCell, which holds the write type, encoding, delay,
 * repeat flag and last input, and performs the writes. onActivityCreated wires every control,
 * restores the views from writeCell and then installs a listener through which writeCell pushes
 * its changes back into the views. An EventBus subscription lets other screens fill the write box.
 * onStop copies the view state into writeCell and the persisted dev page settings, and onDestroy
 * detaches the listener and unregisters from the bus.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.entity.ActionEvent
import cn.wandersnail.bleutility.exception.FormatException
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import cn.wandersnail.bleutility.ui.standard.fastsend.FastSendCmdActivity
import cn.wandersnail.bleutility.ui.standard.his.HistoryActivity
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.textview.ClearEditText
import cn.wandersnail.widget.textview.RoundButton
import cn.wandersnail.widget.textview.RoundTextView
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.nio.charset.Charset

class WriteFragment : BaseFragment() {
    /**
     * Natural height of the settings layout, measured once in initSettings; animateSettings slides
     * the layout's bottom margin between 0 and the negative of this value.
     */
    private var settingsHeight = 0
    /**
     * Must be assigned before onActivityCreated runs, because nearly every handler and the initial
     * UI restore read writeCell from it.
     */
    lateinit var page: DevPage

    /**
     * Resolves views through requireView(), so a call before onCreateView returns or after the
     * view is destroyed throws IllegalStateException.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    /**
     * Each tab stores its write type in writeCell and then reselects the tabs; the result of
     * ensureNetworkOrWarn is ignored here, so the write type changes whatever it returns.
     */
    private fun initWriteModeButtons() {
        findViewById<RoundTextView>(R.id.tvDefault).setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            updateModeTabs(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            AppHelper.ensureNetworkOrWarn(requireActivity())
        }
        findViewById<RoundTextView>(R.id.tvNoResponse).setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            updateModeTabs(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            AppHelper.ensureNetworkOrWarn(requireActivity())
        }
        findViewById<RoundTextView>(R.id.tvSigned).setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
            updateModeTabs(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED)
            AppHelper.ensureNetworkOrWarn(requireActivity())
        }
    }

    private fun initHistoryButton() {
        findViewById<ImageView>(R.id.ivHistory).setOnClickListener {
            // History opens only when ensureNetworkOrWarn returns true.
            if (AppHelper.ensureNetworkOrWarn(requireActivity())) {
                AppHelper.startActivityIfNotRunning(
                    requireContext(),
                    Intent(requireContext(), HistoryActivity::class.java)
                )
            }
        }
        // Both icons are tinted with the theme's colorPrimary at setup; setChildrenEnabled later
        // clears or restores this same tint as writing is disabled or enabled.
        val vHistory = findViewById<ImageView>(R.id.ivHistory)
        vHistory.setColorFilter(AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary))
        val vFastSend = findViewById<ImageView>(R.id.ivFastSend)
        vFastSend.setColorFilter(AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary))
    }

    private fun initFastSend() {
        findViewById<ImageView>(R.id.ivFastSend).setOnClickListener {
            if (AppHelper.ensureNetworkOrWarn(requireActivity())) {
                val intent = Intent(requireActivity(), FastSendCmdActivity::class.java)
                // The device plus the write service and characteristic UUIDs are passed so the
                // fast-send screen targets the same characteristic; the UUIDs are wrapped in
                // ParcelUuid so they can travel as Parcelable extras.
                intent.putExtra("device", page.device)
                intent.putExtra("writeService", ParcelUuid(page.writeCell.serviceUuid))
                intent.putExtra("writeCharacteristic", ParcelUuid(page.writeCell.characteristicUuid))
                AppHelper.startActivityIfNotRunning(requireActivity(), intent)
            }
        }
    }

    private fun initSettings() {
        val vWriteIndicator = findViewById<ImageView>(R.id.ivWriteIndicator)
        vWriteIndicator.setColorFilter(AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary))
        findViewById<ImageView>(R.id.ivWriteIndicator).setOnClickListener {
            AppHelper.ensureNetworkOrWarn(requireActivity())
            animateSettings()
        }
        // Measuring with UNSPECIFIED specs gives the layout's unconstrained height before any
        // layout pass; that height becomes the sliding distance used by animateSettings.
        findViewById<RelativeLayout>(R.id.layoutSettings).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val vSettings = findViewById<RelativeLayout>(R.id.layoutSettings)
        settingsHeight = vSettings.measuredHeight
    }

    /**
     * The result depends only on the bottom margin being exactly 0, so any margin partway through
     * an animation counts as not collapsed.
     */
    private fun isSettingsCollapsed(): Boolean {
        val vSettings = findViewById<RelativeLayout>(R.id.layoutSettings)
        val params = vSettings.layoutParams as RelativeLayout.LayoutParams
        return params.bottomMargin == 0
    }

    private fun initWriteSection() {
        findViewById<RoundButton>(R.id.btnWrite).setOnClickListener {
            if (AppHelper.ensureNetworkOrWarn(requireActivity())) {
                // Writes the text of whichever box matches the encoding label; parsing happens
                // inside writeCell, and a format error comes back through the listener's onError.
                page.writeCell.write(getActiveValueEdit().text.toString())
            }
        }
        findViewById<EditText>(R.id.etDelay).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val vDelay = findViewById<EditText>(R.id.etDelay)
                val delayText = vDelay.text.toString()
                // An empty field means no delay; for example, "250" sets delayMs to 250.
                val delay = if (delayText.isNotEmpty()) delayText.toLong() else 0L
                page.writeCell.delayMs = delay
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<CheckBox>(R.id.chkLoop).setOnCheckedChangeListener { _, isChecked ->
            page.writeCell.repeat = isChecked
            // Unchecking stops a running loop immediately; checking it only sets the flag for the
            // next write.
            if (!isChecked) {
                page.writeCell.cancelWrite() //取消勾选时停止循环写入
            }
        }
    }

    private fun fillWriteBox(encoding: String, value: String) {
        // An event missing either part is ignored; onActionEvent passes "" for any key that is
        // absent from the Bundle.
        if (encoding.isNotEmpty() && value.isNotEmpty()) {
            page.writeCell.encoding = encoding
            findViewById<ClearEditText>(R.id.etAsciiValue).visibility =
                if (encoding == "hex") View.GONE else View.VISIBLE
            findViewById<ClearEditText>(R.id.etHexValue).visibility =
                if (encoding == "hex") View.VISIBLE else View.GONE
            findViewById<RoundTextView>(R.id.tvWriteEncoding).text = encoding
            (if (encoding == "hex") findViewById<ClearEditText>(R.id.etHexValue) else findViewById<ClearEditText>(
                R.id.etAsciiValue
            )).apply {
                setText(value)
                setSelection(value.length)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus rejects a second registration of the same subscriber, so the check guards
        // against onActivityCreated running again on the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        findViewById<RoundTextView>(R.id.tvWriteEncoding).setOnClickListener {
            // A stored encoding that is not supported is reset to hex before the dialog opens, so
            // the dialog starts from a valid choice and convertInputEncoding gets a name that
            // Charset.forName accepts.
            var current = "hex"
            if (AppHelper.isSupportedCharset(page.writeCell.encoding)) {
                current = page.writeCell.encoding
            } else {
                page.writeCell.encoding = "hex"
            }
            AppHelper.showEncodingDialog(requireActivity(), current) { encoding ->
                page.writeCell.encoding = encoding
                findViewById<RoundTextView>(R.id.tvWriteEncoding).text = encoding
                // Converts the box contents from the previous encoding to the chosen one after the
                // label has been updated.
                convertInputEncoding(current, encoding)
            }
        }
        initWriteModeButtons()
        initHistoryButton()
        initFastSend()
        initSettings()
        initWriteSection()

        //初始化UI
        convertInputEncoding("hex", page.writeCell.encoding)
        findViewById<RoundTextView>(R.id.tvWriteEncoding).text = page.writeCell.encoding

        // getActiveValueEdit picks the box from the label set just above, so the label must be set
        // before this restore.
        getActiveValueEdit().apply {
            setText(page.writeCell.lastInput)
            setSelection(length())
        }
        findViewById<EditText>(R.id.etDelay).apply {
            setText(page.writeCell.delayMs.toString())
            setSelection(length())
        }
        findViewById<CheckBox>(R.id.chkLoop).isChecked = page.writeCell.repeat
        updateWriteEnabled(page.writeCell.canWrite())
        // The write-type tabs are highlighted only once services have been discovered.
        if (page.connection?.connectionState == ConnectionState.SERVICE_DISCOVERED) {
            updateModeTabs(page.writeCell.writeType)
        }

        // Toggles the settings panel once if its current margin state differs from the one
        // remembered in writeCell.
        if (isSettingsCollapsed() != page.writeCell.isSettingsCollapsed) {
            animateSettings()
        }
        // Every callback returns early when writeCell.listener is null, which onDestroy sets, so
        // late callbacks do not touch the views.
        page.writeCell.listener = object : DevPage.WriteCell.WriteListener {
            override fun onReset() {
                if (page.writeCell.listener == null) {
                    return
                }
                // Unchecking fires the checkbox listener, which sets repeat to false and calls
                // cancelWrite.
                findViewById<CheckBox>(R.id.chkLoop).isChecked = false
            }

            override fun onCharacteristicSelected() {
                if (page.writeCell.listener == null) {
                    return
                }
                val enabled: Boolean = page.writeCell.canWrite()
                updateWriteEnabled(enabled)
                if (enabled) updateModeTabs(page.writeCell.writeType)
                // Lets the host activity rebuild its options menu for the newly selected
                // characteristic.
                activity?.invalidateOptionsMenu()
            }

            override fun onWritingChanged(enabled: Boolean) {
                if (page.writeCell.listener == null) {
                    return
                }
                updateWriteEnabled(enabled)
            }

            override fun onInputChanged(value: String) {
                if (page.writeCell.listener == null) {
                    return
                }
                getActiveValueEdit().apply {
                    setText(value)
                    setSelection(value.length)
                }
            }

            override fun onWriteTypeChanged(mode: Int) {
                if (page.writeCell.listener == null) {
                    return
                }
                updateModeTabs(mode)
            }

            override fun onLoopDelayTooShort() {
                if (page.writeCell.listener == null) {
                    return
                }
                showLoopDelayDialog()
            }

            override fun onError(e: Throwable) {
                if (page.writeCell.listener == null) {
                    return
                }
                // Only a FormatException produces a toast; any other error is ignored here.
                if (e is FormatException) {
                    ToastUtils.showShort(R.string.error_format)
                }
            }
        }
    }

    /**
     * MAIN thread mode lets the handler touch views; the event data must be a Bundle, or the cast
     * throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionEvent(event: ActionEvent) {
        when (event.action) {
            "cn.wandersnail.bleutility.ACTION_FILL_DATA_TO_WRITE_BOX" -> {
                val data = event.data as Bundle
                fillWriteBox(data.getString("encoding", ""), data.getString("value", ""))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.write_fragment, container, false)
    }

    override fun onDestroy() {
        // Clearing the listener first stops writeCell from calling back into this fragment once it
        // is destroyed.
        page.writeCell.listener = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Saving in onStop reads the views while they still exist, since onStop runs before
        // onDestroyView.
        saveWriteState()
    }

    private fun updateWriteEnabled(enable: Boolean) {
        // Disables or enables every descendant except the loop checkbox and its children, then
        // keeps the indicator enabled so the settings panel can still be toggled.
        setChildrenEnabled(findViewById<RelativeLayout>(R.id.rootView), enable)
        findViewById<ImageView>(R.id.ivWriteIndicator).isEnabled = true
        // When writing becomes enabled while the margin is not 0, the panel is toggled back to a
        // margin of 0.
        if (enable && !isSettingsCollapsed()) {
            //写指令区域已启用, 但设置区域的底边距不为0, 需要切换回来
            animateSettings()
        }
    }

    private fun updateModeTabs(mode: Int) {
        val vDefault = findViewById<RoundTextView>(R.id.tvDefault)
        val vSigned = findViewById<RoundTextView>(R.id.tvSigned)
        val vNoResponse = findViewById<RoundTextView>(R.id.tvNoResponse)
        // Exactly one tab ends up selected for the three known write types; any other mode leaves
        // the current selection unchanged.
        when (mode) {
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT -> {
                vDefault.isSelected = true
                vSigned.isSelected = false
                vNoResponse.isSelected = false
            }

            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE -> {
                vDefault.isSelected = false
                vSigned.isSelected = false
                vNoResponse.isSelected = true
            }

            BluetoothGattCharacteristic.WRITE_TYPE_SIGNED -> {
                vDefault.isSelected = false
                vSigned.isSelected = true
                vNoResponse.isSelected = false
            }
        }
    }

    /**
     * 切换编码, 文本框需要进行编码字节转换
     */
    private fun convertInputEncoding(oldEncoding: String, newEncoding: String) {
        if (oldEncoding == newEncoding) return //不用更新
        findViewById<ClearEditText>(R.id.etAsciiValue).visibility =
            if (newEncoding == "hex") View.GONE else View.VISIBLE
        findViewById<ClearEditText>(R.id.etHexValue).visibility =
            if (newEncoding == "hex") View.VISIBLE else View.GONE
        // The text box content is read before any conversion, so switching from text to hex
        // encodes it with the old charset; for example, "AB" in UTF-8 becomes the bytes 0x41 0x42,
        // which StringUtils.toHex renders with no separator.
        val srcString = findViewById<ClearEditText>(R.id.etAsciiValue).text.toString()
        // An empty text box leaves the hex box untouched.
        if (newEncoding == "hex" && srcString.isNotEmpty()) {
            //切换到HEX, 则对文本内容进行字节转换
            val hex =
                StringUtils.toHex(srcString.toByteArray(Charset.forName(oldEncoding)), "")
            findViewById<ClearEditText>(R.id.etHexValue).apply {
                setText(hex)
                setSelection(hex.length)
            }
        } else if (oldEncoding == "hex") {
            // Spaces are stripped so grouped hex input parses, and the resulting bytes are decoded
            // with the new charset.
            val hex = findViewById<ClearEditText>(R.id.etHexValue).text.toString().replace(" ", "")
            if (hex.isNotEmpty()) {
                val decoded = String(StringUtils.toByteArray(hex, ""), Charset.forName(newEncoding))
                findViewById<ClearEditText>(R.id.etAsciiValue).apply {
                    setText(decoded)
                    setSelection(decoded.length)
                }
            }
        }
    }

    private fun showLoopDelayDialog() {
        DefaultAlertDialog(requireActivity())
            .setMessage(getString(R.string.loop_at_least_delay_pattern, 5))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    private fun setChildrenEnabled(vg: ViewGroup, enable: Boolean) {
        // Recurses into nested groups; the loop checkbox is skipped together with its subtree, so
        // it stays usable while writing is disabled.
        for (i in 0 until vg.childCount) {
            val child = vg.getChildAt(i)
            if (child.id != R.id.chkLoop) {
                child.isEnabled = enable
                if (child is ViewGroup) {
                    setChildrenEnabled(child, enable)
                }
            }
        }
        val vHistory = findViewById<ImageView>(R.id.ivHistory)
        // History and fast-send keep the colorPrimary tint when enabled and lose it when disabled.
        if (enable) {
            vHistory.setColorFilter(
                AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary)
            )
            val vFastSend = findViewById<ImageView>(R.id.ivFastSend)
            vFastSend.setColorFilter(
                AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary)
            )
        } else {
            vHistory.clearColorFilter()
            findViewById<ImageView>(R.id.ivFastSend).clearColorFilter()
        }
    }

    private fun animateSettings() {
        val vSettings: RelativeLayout? = findViewById(R.id.layoutSettings)
        val params = vSettings?.layoutParams as? RelativeLayout.LayoutParams
        val oldValue = params?.bottomMargin ?: 0
        // Toggles between the two end states; with settingsHeight 120, a margin of 0 animates to
        // -120, and any non-zero margin animates back to 0.
        val newValue = if (oldValue == 0) -settingsHeight else 0
        // animateInt calls back with intermediate values; layoutParams is reassigned at each step
        // so the layout picks up the new margin.
        AppHelper.animateInt(oldValue, newValue) {
            params?.bottomMargin = it
            findViewById<RelativeLayout>(R.id.layoutSettings)?.layoutParams = params
            // The indicator rotates only when the animation reaches an end value: 0 degrees back
            // at margin 0, and 180 degrees at the full negative height.
            if (oldValue != 0 && it == 0) {
                findViewById<ImageView>(R.id.ivWriteIndicator)?.rotation = 0f
            } else if (oldValue == 0 && it == -settingsHeight) {
                findViewById<ImageView>(R.id.ivWriteIndicator)?.rotation = 180f
            }
        }
    }

    private fun getActiveValueEdit(): EditText {
        // Chooses the box from the label text rather than writeCell.encoding, so the label and the
        // visible box must stay in step.
        return if (findViewById<RoundTextView>(R.id.tvWriteEncoding).text.toString() == "hex")
            findViewById(
                R.id.etHexValue
            ) else findViewById(R.id.etAsciiValue)
    }

    private fun saveWriteState() {
        // Persists encoding, delay and panel state to the app settings, then mirrors them,
        // together with the loop flag and the current input, into writeCell for the next time the
        // views are restored.
        val dps = MyApplication.getInstance().devPageSettings
        var encoding: String = findViewById<RoundTextView>(R.id.tvWriteEncoding).text.toString()
        // Only a label that is not a supported encoding falls back to hex.
        if (!AppHelper.isSupportedCharset(encoding)) {
            encoding = "hex"
        }
        dps.writeEncoding = encoding
        dps.writeDelay = page.writeCell.delayMs
        dps.isWriteSettingsCollapsed = isSettingsCollapsed()
        MyApplication.getInstance().saveDevPageSettings(dps)
        page.writeCell.encoding = encoding
        page.writeCell.isSettingsCollapsed = isSettingsCollapsed()
        page.writeCell.repeat = findViewById<CheckBox>(R.id.chkLoop).isChecked
        page.writeCell.lastInput = getActiveValueEdit().text.toString()
    }
}
