/*
 * Controls a top-anchored dialog for editing the scan filter held in the view model. The RSSI seek
 * bar is seeded from the current filter and writes each change straight back into it, while the
 * layout binding reads the view model directly. When the dialog is dismissed, the filter is
 * applied, scanning starts again and the soft keyboard is hidden.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.app.Activity
import android.text.InputFilter
import android.view.Gravity
import android.view.ViewGroup
import android.widget.SeekBar
import cn.wandersnail.bleutility.databinding.ScanFilterDialogBinding
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.dialog.DialogEventObserver

/**
 * 扫描条件选择对话框
 */
class ScanFilterDialogController(activity: Activity, private val viewModel: MainViewModel) {
    private val dialog: BaseDialog<BaseDialog<*>>

    init {
        val inflater = activity.layoutInflater
        val binding = ScanFilterDialogBinding.inflate(inflater, null, false)
        dialog = BaseDialog(activity, binding.root)
        dialog.setDimAmount(0.2f)
        // Offsets the dialog by the action bar height so it opens just below the bar.
        dialog.setOffset(0, UiUtils.getActionBarSize(activity).toInt())
        dialog.setGravity(Gravity.TOP)
        dialog.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.viewModel = viewModel
        binding.sbRssi.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is offset by 100, so a progress of 40 gives an RSSI of -60.
                val rssi = binding.sbRssi.progress - 100
                binding.tvRssi.text = rssi.toString()
                viewModel.scanFilter.value!!.rssi = rssi
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Limits the UUID field to eight characters.
        binding.etUuid.filters = arrayOf(InputFilter.LengthFilter(8))
        val scanFilter = viewModel.scanFilter.value!!
        var progress = 0
        // Maps the stored RSSI back to progress and clamps it to 0..60. For example, -30 gives 70,
        // which is capped at 60, and -120 gives -20, which leaves progress at 0.
        if (scanFilter.rssi + 100 > 60) {
            progress = 60
        } else if (scanFilter.rssi + 100 >= 0) {
            progress = scanFilter.rssi + 100
        }
        binding.sbRssi.progress = progress
        dialog.registerEventObserver(object : DialogEventObserver {
            // Runs on dismissal, so the filter is applied whichever way the dialog closes.
            override fun onDismiss() {
                viewModel.applyScanFilter()
                viewModel.startScan(false)
                UiUtils.hideSoftInput(dialog.activity)
            }
        })
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun show() {
        dialog.show()
    }
}
