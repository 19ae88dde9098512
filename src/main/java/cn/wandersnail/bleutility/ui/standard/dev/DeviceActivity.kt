/*
 * Shows one BLE device's screen: it reads the device from the launching intent, binds it to a
 * DevPage looked up by address and shared with the services, realtime-log and write fragments,
 * then starts the connection. EasyBLE connection, MTU and timeout events arrive on the main thread
 * through the registered observer; they are filtered to this device and either rebuild the options
 * menu or show a toast. The menu drives connect, disconnect, MTU requests, file sending, DFU, and
 * log sharing or export. Log output is written on an io scheduler thread from a snapshot of
 * page.logCell, and the result is reported back on the UI thread. The observer lives from the end
 * of onCreate to onDestroy, and auto-reconnect is on from onResume to onPause.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.activity.BaseActivity
import cn.wandersnail.bleutility.ui.common.activity.SendFileActivity
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.standard.others.DfuActivity
import cn.wandersnail.bleutility.ui.standard.others.ExitAdDialog
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.textview.ClearEditText
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_device.*
import navovo.blehelper.R
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Acts as its own EventObserver, so the callbacks below are delivered only between
 * registerObserver in onCreate and unregisterObserver in onDestroy.
 */
class DeviceActivity : BaseActivity(), EventObserver {
    companion object {
        /**
         * Ties the document-tree picker result in onActivityResult to the export action.
         */
        private const val REQUEST_CODE_EXPORT = 100
    }
    /**
     * Null until onCreate reads the intent. Later it is replaced by the connection's or the
     * event's instance, and the callbacks compare incoming devices against it.
     */
    private var device: BleDevice? = null
    private lateinit var servicesFragment: ServicesFragment
    private lateinit var realtimeLogsFragment: RealtimeLogsFragment
    private lateinit var writeFragment: WriteFragment
    private var exitAdDialog: ExitAdDialog? = null
    /**
     * Set in onCreate only when an address exists, so it is uninitialised on the early-finish
     * path. It holds the state the fragments share, such as selectedTab, logCell and writeCell.
     */
    lateinit var page: DevPage
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        device = intent.getParcelableExtra("device")
        // Without an address there is no page to look up, so the activity closes before anything
        // else is set up; the base onCreate still runs, as the framework requires.
        if (device?.address == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        // Looked up by address from the application object rather than created here, which is why
        // a stored selectedTab and an existing connection can be picked up below.
        page = MyApplication.instance.getDevPage(device!!.address)
        // A kept link's device is the one its state follows; the intent's may be a copy.
        page.connection?.let { device = it.device as BleDevice }
        // Writes the chosen instance back so the fragments sharing this page see the same device
        // object.
        page.device = device
        servicesFragment = ServicesFragment()
        servicesFragment.page = page
        realtimeLogsFragment = RealtimeLogsFragment()
        realtimeLogsFragment.page = page
        writeFragment = WriteFragment()
        writeFragment.page = page
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device)
        setSupportActionBar(toolbar)
        // Falls back to the advertised name when alias is null or empty.
        title = if (TextUtils.isEmpty(device!!.alias)) device!!.name else device!!.alias
        toolbar.subtitle = device!!.address
        toolbar.setSubtitleTextAppearance(this, R.style.Toolbar_SubTitleText)
        page.connect()
        // Back press shows this dialog instead of leaving. Its plain exit only closes the screen,
        // while its disconnect exit first releases the link through EasyBLE.
        exitAdDialog = ExitAdDialog(this, "adview_exit_device_native_express")
        exitAdDialog!!.setOnExitListener { finish() }
        exitAdDialog!!.setOnDisconnectExitListener {
            EasyBLE.getInstance().releaseConnection(device)
            finish()
        }
        loadingDialog = LoadingDialog(this)
        setupViewPager()
        // Restores the tab that was last selected for this address, since the page listener below
        // stores the position in page.selectedTab.
        viewPager.currentItem = page.selectedTab
        // Registered last, so callbacks only reach an activity whose page, device, dialogs and
        // views are already set up.
        EasyBLE.getInstance().registerObserver(this)
    }

    /**
     * Only the services and realtime-log fragments are paged; the write fragment sits apart in
     * layoutWrite. The titles array must keep the adapter's fragment order, because a title's
     * index is the page it selects.
     */
    private fun setupViewPager() {
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, listOf(servicesFragment, realtimeLogsFragment))
        val navigator = CommonNavigator(this).apply { 
            isAdjustMode = true 
        }
        val titles = arrayOf(getString(R.string.ble_service), getString(R.string.realtime_log))
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    lineHeight = UiUtils.dp2pxF(2f)
                    setColors(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    selectedColor = AppHelper.resolveColorAttr(context, R.attr.colorPrimary)
                    normalColor = ContextCompat.getColor(context, R.color.subTextColor)
                    text = titles[index]
                    setOnClickListener {
                        viewPager.currentItem = index
                    }
                }
            }
        }
        // Each selection is stored in page.selectedTab, which onCreate reads back to restore the
        // tab.
        viewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                page.selectedTab = position
            }
        })
        magicIndicator.navigator = navigator
        ViewPagerHelper.bind(magicIndicator, viewPager)

        // Uses replace, so the container holds only this WriteFragment rather than stacking
        // copies.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layoutWrite, writeFragment)
        transaction.commit()
    }

    /**
     * Rebuilt by invalidateOptionsMenu on every state or MTU event. The MTU title shows the
     * current value once a connection exists. The MTU, DFU and send-file items appear only while
     * connected; DFU also needs DFU mode, and send-file needs both write UUIDs. Connect shows when
     * device is null or disconnected (isDisconnected != false); otherwise Disconnect shows.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.device, menu)
        val item = menu?.findItem(R.id.menuReqMtu)
        if (page.connection == null) {
            item?.title = getString(R.string.request_mtu)
        } else {
            item?.title = getString(R.string.request_mtu_pattern, page.connection!!.mtu)
        }
        if (device?.isConnected == true) {
            item?.isVisible = true
            menu?.findItem(R.id.menuDfu)?.isVisible = device?.isDfuMode == true
            menu?.findItem(R.id.menuSendFile)?.isVisible = page.writeCell.serviceUuid != null && page.writeCell.characteristicUuid != null
        } else {
            item?.isVisible = false
            menu?.findItem(R.id.menuDfu)?.isVisible = false
            menu?.findItem(R.id.menuSendFile)?.isVisible = false
        }
        if (device?.isDisconnected != false) {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = false
            menu?.findItem(R.id.menuConnect)?.isVisible = true
        } else {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = true
            menu?.findItem(R.id.menuConnect)?.isVisible = false
        }
        return true
    }

    /**
     * Guards share and export. With no log entries it toasts and returns false, so no empty file
     * is made.
     */
    private fun checkLogNotEmpty(): Boolean {
        if (page.logCell.logs.isEmpty()) {
            ToastUtils.showShort(R.string.no_log)
            return false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // && short-circuits, so an empty log toasts without running the network check.
            R.id.menuShare -> if (checkLogNotEmpty() && AppHelper.ensureNetworkOrWarn(this)) {
                shareRealtimeLog()
            }
            R.id.menuExport -> if (checkLogNotEmpty() && AppHelper.ensureNetworkOrWarn(this)) {
                // Export continues in onActivityResult once the user picks a folder.
                startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_EXPORT)
            }
            R.id.menuConnect -> page.connect()
            R.id.menuDisconnect -> EasyBLE.getInstance().disconnectConnection(device!!)
            // The UUIDs are wrapped in ParcelUuid for the intent. The menu item is visible only
            // when both are non-null.
            R.id.menuSendFile -> if (AppHelper.ensureNetworkOrWarn(this)) {
                val intent = Intent(this, SendFileActivity::class.java)
                intent.putExtra("device", device)
                intent.putExtra("writeService", ParcelUuid(page.writeCell.serviceUuid))
                intent.putExtra("writeCharacteristic", ParcelUuid(page.writeCell.characteristicUuid))
                intent.putExtra("wirteType", page.writeCell.writeType)
                AppHelper.startActivityIfNotRunning(this, intent)
            }
            R.id.menuDfu -> if (AppHelper.ensureNetworkOrWarn(this)) {
                val intent = Intent(this, DfuActivity::class.java)
                intent.putExtra("device", device)
                AppHelper.startActivityIfNotRunning(this, intent)
            }
            // The field accepts digits only, at most three, so toInt cannot overflow and yields 0
            // to 999. The 23~517 hint is not enforced here, and the typed value goes to
            // page.requestMtu as is. Empty input sends nothing.
            R.id.menuReqMtu -> {
                val editText = ClearEditText(this)
                editText.hint = "23~517"
                editText.setHintTextColor(ContextCompat.getColor(this, R.color.hintTextColor))
                editText.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                editText.filters = arrayOf(InputFilter.LengthFilter(3))
                DefaultAlertDialog(this)
                        .setTitle(R.string.request_mtu)
                        .setContentView(editText, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                        .setPositiveButton(R.string.ok) {
                            val input = editText.text!!.toString()
                            if (input.isNotEmpty()) {
                                page.requestMtu(input.toInt())
                            }
                        }.show()
            }
        }
        // Every branch falls through to the base handler's result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes the log to a text file in cacheDir on an io thread, then hands the file to the system
     * share sheet. The loading dialog stays up for the whole run.
     */
    private fun shareRealtimeLog() {
        loadingDialog.show()
        Schedulers.io().scheduleDirect {
            // The pattern yields 14 digits, so names change each second. A file with the same name
            // is deleted first.
            val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(System.currentTimeMillis())
            val fileName = getString(R.string.app_name) + "_realtime_log_$time.txt"
            val file = File(cacheDir, fileName)
            if (file.exists()) {
                file.delete()
            }
            try {
                // Entries are copied while holding page.logCell's monitor, so the loop walks a
                // snapshot instead of the live list.
                BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
                    synchronized(page.logCell) { ArrayList(page.logCell.logs) }.forEach { item ->
                        val logTime = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.timeValue) + ">"
                        // Each line is the time, then '>', a space, a direction word and space
                        // when isSent is known, then the content. For example, isSent true at
                        // 09:05:01.007 gives "09:05:01.007> " + send text + " " + content +
                        // newline. When isSent is null, the word is left out.
                        val title = when(item.isSent) {
                            true -> getString(R.string.send) + ' '
                            false -> getString(R.string.receive) + ' '
                            null -> ""
                        }
                        val content = logTime + ' ' + title + item.contentText + '\n'
                        outputStream.write(content.toByteArray())
                    }
                }
            } catch (e: Exception) {
                // A failed write removes the partial file, which the UI step then reads as
                // failure.
                file.delete()
            }
            // UI work returns to the main thread; the file exists only if writing succeeded.
            runOnUiThread {
                loadingDialog.dismiss()
                if (file.exists()) {
                    SysShareUtils.shareFile(this, getString(R.string.share), file)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries a tree URI is handled; a cancel does nothing here.
        if (requestCode == REQUEST_CODE_EXPORT && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val dir: DocumentFile?
            try {
                // If fromTreeUri throws, the folder is reported as unopenable and export stops.
                dir = DocumentFile.fromTreeUri(this, data.data!!)
            } catch (e: Exception) {
                AppHelper.showOpenFolderFailed(this)
                return
            }
            if (dir != null && dir.canWrite()) {
                val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                // A null createFile result ends the export silently, before the loading dialog
                // appears.
                val newFile = dir.createFile("text/plain", getString(R.string.app_name) + "_realtime_log_" + sdf.format(System.currentTimeMillis()) + ".txt") ?: return
                loadingDialog.show()
                var outputStream: OutputStream? = null
                try {
                    // Opened on the main thread so a failure can be reported at once. Any
                    // exception leaves outputStream null, which is reported as missing write
                    // permission.
                    outputStream = MyApplication.instance.contentResolver.openOutputStream(newFile.uri)
                } catch (e: Exception) {
                }
                if (outputStream == null) {
                    ToastUtils.showShort(getString(R.string.export_fail) + ": " + getString(R.string.no_write_permission))
                    loadingDialog.dismiss()
                    return
                }
                // The task takes over the stream and closes it.
                Schedulers.io().scheduleDirect(ExportLogTask(outputStream, newFile))
            } else {
                ToastUtils.showShort(getString(R.string.export_fail) + ": " + getString(R.string.no_write_permission))
            }
        }
    }

    /**
     * Writes the same line format as shareRealtimeLog, but into a stream opened by
     * onActivityResult. It runs on the io thread and then posts ExportResultTask to the UI thread.
     */
    private inner class ExportLogTask(private val outputStream: OutputStream, private val file: DocumentFile) : Runnable {
        /**
         * Set only after every line is written and the stream is closed. ExportResultTask reads it
         * after being posted, which happens once writing has ended.
         */
        private var success = false

        override fun run() {
            try {
                // Closing the buffered wrapper flushes it and closes the underlying content
                // stream.
                BufferedOutputStream(outputStream).use { outputStream ->
                    synchronized(page.logCell) { ArrayList(page.logCell.logs) }.forEach { item ->
                        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.timeValue) + ">"
                        val title = when(item.isSent) {
                            true -> getString(R.string.send) + ' '
                            false -> getString(R.string.receive) + ' '
                            null -> ""
                        }
                        val content = time + ' ' + title + item.contentText + '\n'
                        outputStream.write(content.toByteArray())
                    }
                }
                success = true
            } catch (ignored: Exception) {
            }
            // Posted whether writing succeeded or not, so the loading dialog is always dismissed.
            runOnUiThread(ExportResultTask())
        }

        private inner class ExportResultTask : Runnable {
            override fun run() {
                loadingDialog.dismiss()
                val text = if (success) {
                    getString(R.string.export_success) + ": " + file.name
                } else {
                    getString(R.string.export_fail)
                }
                ToastUtils.showShort(text)
            }
        }
    }

    override fun onBackPressed() {
        // Back never finishes directly and super is not called; only the dialog's listeners call
        // finish.
        exitAdDialog?.show()
    }

    override fun onDestroy() {
        // Unregistering first stops EasyBLE callbacks before the dialog is torn down.
        EasyBLE.getInstance().unregisterObserver(this)
        exitAdDialog?.destroy()
        super.onDestroy()
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        //手动刷新
        if (device != this.device) {
            // Events for other devices are ignored; != compares with equals, not identity.
            return
        }
        // The event's device is the one the connection keeps up to date; the intent's may be a copy.
        this.device = device as BleDevice
        // Connect, disconnect, MTU and the other items depend on the new state, so the menu is
        // rebuilt.
        invalidateOptionsMenu()
    }

    /**
     * 请求MTU结果
     *
     * @param request 发起请求者
     * @param mtu     最新MTU值
     */
    @RunOn(ThreadMode.MAIN)
    override fun onMtuChanged(request: Request, mtu: Int) {
        // Only this device's MTU results rebuild the menu, whose MTU title reads page.connection's
        // value.
        if (request.device != device) {
            return
        }
        invalidateOptionsMenu()
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectTimeout(device: Device, type: Int) {
        if (device != this.device) {
            return
        }
        // Type 1 shows the connect-failure toast and type 2 the missing-service toast; any other
        // value shows nothing.
        when(type) {
            1 -> ToastUtils.showShort(R.string.connect_fail)
            2 -> ToastUtils.showShort(R.string.cannot_find_ble_service)
        }
    }

    override fun onPause() {
        // Auto-reconnect is on only between onResume and onPause, while this screen is in the
        // foreground.
        page.disableAutoReconnect()
        super.onPause()
    }

    override fun onResume() {
        page.enableAutoReconnect()
        super.onResume()
    }
}
