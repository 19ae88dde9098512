/*
 * Runs a peripheral-mode screen: six required string extras configure the view model, and the
 * screen then shows its device state and its log list. Each scroll event rebuilds the whole list
 * adapter from the view model's logs. Logs can be shared as a cache file or exported into a folder
 * the user picks. Both paths write the lines on an IO thread behind a loading dialog, then return
 * to the UI thread to dismiss it. Leaving the screen always goes through a confirm dialog, which
 * releases the view model before finishing.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Observer
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.PeripheralModeActivityBinding
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.common.dialog.TextSelectDialog
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.ui.standard.EventObserver
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.bleutility.ui.standard.others.ExitAdDialog
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.router.BannerAd
import com.tencent.mmkv.MMKV
import io.reactivex.schedulers.Schedulers
import navovo.blehelper.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 外设模式
 */
class PeripheralModeActivity : BaseBindingActivity<PeripheralModeViewModel, PeripheralModeActivityBinding>() {
    companion object {
        /**
         * Request code passed to the folder picker and matched in onActivityResult; results with
         * any other code are ignored there.
         */
        private const val EXPORT_REQUEST_CODE = 100
    }

    /**
     * Built in onCreate; a back press sees null before that and does nothing.
     */
    private var exitAdDialog: ExitAdDialog? = null
    private lateinit var settingsDialog: PeripheralModeDialog
    /**
     * Stays null unless loadBannerAd creates it, so the lifecycle forwarding below is skipped
     * through safe calls.
     */
    private var bannerAd: BannerAd? = null
    /**
     * NONE mode takes no lock. Every access is on the main thread, because the IO work returns
     * through runOnUiThread before dismissing it.
     */
    private val loadDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this)
    }
    /**
     * Created on the first long press in showLogsAround and reused after that.
     */
    private lateinit var selectableTextDialog: TextSelectDialog

    override fun getLayoutId(): Int {
        return R.layout.peripheral_mode_activity
    }

    override fun getViewModelClass(): Class<PeripheralModeViewModel> {
        return PeripheralModeViewModel::class.java
    }

    /**
     * Guards share and export: with an empty log list it shows a toast and returns false, so no
     * empty file is written.
     */
    private fun hasLogs(): Boolean {
        if (viewModel.logs.isEmpty()) {
            ToastUtils.showShort(R.string.no_log)
            return false
        }
        return true
    }

    /**
     * The banner loads only when a MainActivity is held and its isNavigationEnabled returns false.
     * A missing activity gives null, and null != false is true, so that case returns early too.
     */
    private fun loadBannerAd() {
        val activity = AppHolder.getInstance().getActivity(MainActivity::class.java.name) as? MainActivity
        if (activity?.isNavigationEnabled() != false) {
            return
        }
        bannerAd = AdHelper.getBannerAd(this, binding.bannerAdContainer, "peripheral_mode_banner")
    }

    private fun shareLogs() {
        loadDialog.show()
        Schedulers.io().scheduleDirect {
            // The 14-digit timestamp changes once per second, so two shares within the same second
            // reuse one name; the old file is deleted first.
            val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
            val date = format.format(System.currentTimeMillis())
            val fileName = "${getString(R.string.app_name)}_peripheral_mode_log_${date}.txt"
            val file = File(cacheDir, fileName)
            if (file.exists()) {
                file.delete()
            }
            try {
                BufferedOutputStream(FileOutputStream(file)).use { bos ->
                    for (log in synchronized(viewModel) { ArrayList(viewModel.logs) }) {
                        // Each line is the time, '>', a space and the content, for example
                        // "09:30:15.042> abc". toByteArray encodes it as UTF-8.
                        val f = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
                        val time = "${f.format(log.timeValue)}>"
                        val content = "$time ${log.contentText}\n"
                        bos.write(content.toByteArray())
                    }
                }
            } catch (e: Exception) {
                // a file that could not be written whole is not shared
                file.delete()
            }
            // Whether the file exists decides between opening the share sheet and showing the
            // failure toast.
            runOnUiThread {
                loadDialog.dismiss()
                if (file.exists()) {
                    SysShareUtils.shareFile(this, getString(R.string.share), file)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }

    /**
     * Acts only on the export picker's OK result with a non-null tree URI; cancelling the picker
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EXPORT_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.data != null) {
            // fromTreeUri can throw on an unusable URI; that case shows the folder-open failure
            // and stops.
            val rootDocument = try {
                DocumentFile.fromTreeUri(this, data.data!!)
            } catch (e: Exception) {
                AppHelper.showOpenFolderFailed(this)
                return
            }
            if (rootDocument == null || !rootDocument.canWrite()) {
                ToastUtils.showShort("${getString(R.string.export_fail)}: ${getString(R.string.no_write_permission)}")
                return
            }
            val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
            val date = format.format(System.currentTimeMillis())
            val fileName = "${getString(R.string.app_name)}_peripheral_mode_log_${date}.txt"
            // If createFile returns null, export stops silently, before any loading dialog is
            // shown.
            val file = rootDocument.createFile("text/plain", fileName) ?: return
            loadDialog.show()
            // The stream is opened on the main thread, so a failure can dismiss the dialog and
            // report the error at once.
            val os = try {
                MyApplication.instance.contentResolver.openOutputStream(file.uri)
            } catch (e: Exception) {
                null
            }
            if (os == null) {
                loadDialog.dismiss()
                ToastUtils.showShort("${getString(R.string.export_fail)}: ${getString(R.string.no_write_permission)}")
                return
            }
            // Set only after every line is written and the stream is closed; any exception leaves
            // it false, and the failure toast is shown.
            var success = false
            Schedulers.io().scheduleDirect {
                try {
                    BufferedOutputStream(os).use { bos ->
                        for (log in synchronized(viewModel) { ArrayList(viewModel.logs) }) {
                            val f = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
                            val time = "${f.format(log.timeValue)}>"
                            val content = "$time ${log.contentText}\n"
                            bos.write(content.toByteArray())
                        }
                    }
                    success = true
                } catch (e: Exception) {
                }
                runOnUiThread {
                    loadDialog.dismiss()
                    val msg = if (success) "${getString(R.string.export_success)}: ${file.name}" else getString(R.string.export_fail)
                    ToastUtils.showShort(msg)
                }
            }
        }
    }
    
    /**
     * Back never finishes directly; only the dialog's positive button releases the view model and
     * calls finish.
     */
    override fun onBackPressed() {
        exitAdDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        exitAdDialog = ExitAdDialog(this, "qq_exit_peripheral_mode_native_express").apply {
            setNegativeText(R.string.cancel)
            setPositiveText(R.string.exit)
            setPositiveClickListener {
                viewModel.release()
                finish()
            }
        }
        settingsDialog = PeripheralModeDialog(this, viewModel)
        
        // Each extra is asserted with !!, so starting this screen without any of the six keys
        // throws.
        viewModel.start(
            intent.getStringExtra(InitializeActivity.DEVICE_NAME)!!,
            intent.getStringExtra(InitializeActivity.AD_SERVICE_UUID)!!,
            intent.getStringExtra(InitializeActivity.SERVICE_UUID)!!,
            intent.getStringExtra(InitializeActivity.CHARACTERISTIC_UUID)!!,
            intent.getStringExtra(InitializeActivity.CHARACTERISTIC_VALUE)!!,
            intent.getStringExtra(InitializeActivity.NOTIFY_VALUE)!!
        )
        // Updates arriving while finishing or destroyed are ignored. An empty list shows
        // rippleLayout; a non-empty one hides it.
        viewModel.connectedDevices.observe(this, Observer {
            if (isFinishing || isDestroyed) {
                return@Observer
            }
            if (it.isEmpty()) {
                binding.rippleLayout.visibility = View.VISIBLE
                binding.rippleLayout.start()
            } else {
                binding.rippleLayout.visibility = View.GONE
                binding.rippleLayout.stop()
                // 提示可以进入选择模式
                val spKey = "to_enter_log_selection_tip_shown"
                // The flag is written before the tip is shown, so the tip appears at most once for
                // as long as the default MMKV store keeps the key.
                if (!MMKV.defaultMMKV().decodeBool(spKey)) {
                    MMKV.defaultMMKV().encode(spKey, true)
                    binding.layoutToEnterLogSelectTip.visibility = View.VISIBLE
                }
            }
        })
        // Applies the empty-list state before the first device update arrives.
        binding.rippleLayout.start()
        val adapter = LogListAdapter(this)
        binding.lv.adapter = adapter
        viewModel.refreshEvent.observe(this, EventObserver {
            if (isFinishing || isDestroyed) {
                return@EventObserver
            }
            // The row count is read before the rebuild, so a change in the number of logs can be
            // detected. With 10 rows and 12 logs, it scrolls to index 11. With equal counts, or
            // with autoScroll false, the position stays. autoScroll must hold a value, or the
            // assertion throws.
            val itemCount = adapter.count
            adapter.clearItems(false)
            adapter.addItems(viewModel.logs)
            if (viewModel.autoScroll.value!! && itemCount != viewModel.logs.size) {
                binding.lv.setSelection(adapter.count - 1)
            }
        })
        // Returning true consumes the long press.
        binding.lv.setOnItemLongClickListener { _, _, position, _ ->
            showLogsAround(position)
            true
        }
        binding.tvGotIt.setOnClickListener {
            binding.layoutToEnterLogSelectTip.visibility = View.GONE
        }
        loadBannerAd()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.peripheral_mode, menu)
        return super.onCreateOptionsMenu(menu)
    }
    
    /**
     * Releases both ads before the base class tears down.
     */
    override fun onDestroy() {
        exitAdDialog?.destroyAd()
        bannerAd?.destroy()
        super.onDestroy()
    }

    /**
     * Export and share need logs and a passing network check, while settings needs only the
     * network check. All items still fall through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuExport -> {
                if (hasLogs() && AppHelper.ensureNetworkOrWarn(this)) {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    startActivityForResult(intent, EXPORT_REQUEST_CODE)
                }
            }
            R.id.menuSettings -> {
                if (AppHelper.ensureNetworkOrWarn(this)) {
                    settingsDialog.show()
                }
            }
            R.id.menuShare -> {
                if (hasLogs() && AppHelper.ensureNetworkOrWarn(this)) {
                    shareLogs()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pauses the banner, if one exists, before the base class pauses.
     */
    override fun onPause() {
        bannerAd?.pause()
        super.onPause()
    }

    /**
     * Resumes the banner, if one exists, before the base class resumes.
     */
    override fun onResume() {
        bannerAd?.resume()
        super.onResume()
    }
    
    /**
     * The window is clamped to the list. In 10 logs, position 1 gives start -2 clamped to 0 and
     * end 4, so five lines. Position 8 gives start 5 and end 11 clamped to 9.
     */
    private fun showLogsAround(position: Int) {
        // 复制一份日志，取所选位置前后各3条
        val tempLogs = ArrayList(viewModel.logs)
        var start = position - 3
        if (start < 0) {
            start = 0
        }
        var end = position + 3
        if (end >= tempLogs.size) {
            end = tempLogs.size - 1
        }
        val sb = StringBuilder()
        // Indices come from the copy, so logs added to the view model during the loop can't shift
        // them.
        for (index in start..end) {
            val log = tempLogs[index]
            val f = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
            val time = "${f.format(log.timeValue)}> "
            sb.append(time).append(log.contentText).append("\n")
        }
        tempLogs.clear()
        // Built on first use; the same dialog is reused for later long presses.
        if (!::selectableTextDialog.isInitialized) {
            selectableTextDialog = TextSelectDialog(this)
        }
        selectableTextDialog.showText(sb.toString())
    }
}
