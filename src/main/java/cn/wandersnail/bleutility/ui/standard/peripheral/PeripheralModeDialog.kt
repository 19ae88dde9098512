/*
 * Builds a settings panel for peripheral mode that opens at the top of the screen, takes its
 * starting state from PeripheralModeViewModel and writes each user change straight back to it.
 * Click listeners on the hex/ASCII labels, the notify-mode radio group and a delay picker update
 * the view model. An observer on paused keeps the send button label in step, and one on dismissal
 * saves the current settings as JSON in MMKV. Open it through show(), which first resyncs the
 * views from the view model.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import android.view.Gravity
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.wandersnail.bleutility.databinding.PeripheralModeSettingsDialogBinding
import cn.wandersnail.bleutility.entity.IntText
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.dialog.SingleChoiceDialog
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.dialog.DialogEventObserver
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import navovo.blehelper.R

class PeripheralModeDialog(activity: FragmentActivity, private val viewModel: PeripheralModeViewModel) {
    private val binding = PeripheralModeSettingsDialogBinding.inflate(activity.layoutInflater, null, false)
    private val dialog = BaseDialog<BaseDialog<*>>(activity, binding.root).apply {
        setDimAmount(0.2f)
        // Pushes the panel down by the action bar height so it opens just below the toolbar rather
        // than over it.
        setOffset(0, UiUtils.getActionBarSize(activity).toInt())
        setGravity(Gravity.TOP)
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    init {
        binding.viewModel = viewModel
        binding.tvHex.setOnClickListener {
            binding.tvHex.isSelected = true
            binding.tvAscii.isSelected = false
            viewModel.showHex.value = true
            AppHelper.ensureNetworkOrWarn(activity)
        }
        binding.tvAscii.setOnClickListener {
            binding.tvAscii.isSelected = true
            binding.tvHex.isSelected = false
            viewModel.showHex.value = false
            AppHelper.ensureNetworkOrWarn(activity)
        }
        binding.rgNotifyRespMode.setOnCheckedChangeListener { _, checkedId ->
            val running = checkedId == R.id.rbLoop
            // Repeated notifications are the only mode that uses a delay, so the picker is
            // disabled in reply-on-write mode.
            if (running) {
                binding.delaySelectLayout.isEnabled = true
            } else {
                binding.delaySelectLayout.isEnabled = false
            }
            viewModel.isRunning = running
            AppHelper.ensureNetworkOrWarn(activity)
        }
        // Delay choices: steps of 10 up to 100, then steps of 100 below 2000
        val list = ArrayList<CheckableItem<IntText>>()
        // Traced: 50, 60, 70, 80, 90; then 90+10 gives 100, which is not below 100, so later steps
        // are 100: 200 up to 1900. 1900+100 reaches 2000 and the loop stops, giving 24 choices.
        var i = 50
        while (i < 2000) {
            list.add(CheckableItem(IntText(i)))
            i += if (i < 100) 10 else 100
        }
        val delayDialog = SingleChoiceDialog(activity, list)
        delayDialog.setItemClickListener(AdapterView.OnItemClickListener{ parent, view, position, id ->
            val item = list[position]
            val value = item.data.value
            binding.tvNotifyDelay.text = value.toString()
            viewModel.interval = value
            delayDialog.dismiss()
        })
        binding.delaySelectLayout.setOnClickListener {
            // Re-marks the checked item from the view model's current delay each time the picker
            // opens. If that delay is not one of the listed values, nothing is checked.
            list.forEach {
                it.isChecked = it.data.value == viewModel.interval
            }
            delayDialog.show()
        }
        viewModel.paused.observe(activity, Observer {
            binding.btnSend.setText(if (it) R.string.resume else R.string.pause)
            AppHelper.ensureNetworkOrWarn(activity)
        })
        dialog.registerEventObserver(object : DialogEventObserver {
            // Persist the current settings when the dialog closes
            override fun onDismiss() {
                val settings = PeripheralSettings()
                // The non-null assertions throw if any of these LiveData values is still unset
                // when the dialog is dismissed.
                settings.isShowHex = viewModel.showHex.value!!
                settings.interval = viewModel.interval
                settings.isPaused = viewModel.paused.value!!
                settings.isNotifyEnabled = viewModel.notifyEnabled.value!!
                settings.isRunning = viewModel.isRunning
                MMKV.defaultMMKV().encode(
                    "slave_mode_settings",
                    JSON.toJSONString(settings)
                )
            }
        })
    }
    
    private fun updateViews() {
        // A null showHex counts as ASCII, so exactly one of the two labels ends up selected.
        binding.tvHex.isSelected = viewModel.showHex.value == true
        binding.tvAscii.isSelected = viewModel.showHex.value != true
        // Checking the radio button can fire the change listener above, which also pushes the loop
        // flag back to the view model and sets whether the delay picker is enabled.
        binding.rgNotifyRespMode.check(if (viewModel.isRunning) {
            R.id.rbLoop
        } else {
            R.id.rbWriteReply
        })
        binding.tvNotifyDelay.text = viewModel.interval.toString()
    }

    fun show() {
        updateViews()
        dialog.show()
    }
}
