/*
 * Shows one BLE device passed in the launching intent and lets the user connect, disconnect,
 * request an MTU, send a file, start DFU and export the realtime log. A single EventObserver
 * registered with EasyBLE drops events for other devices and passes the rest to the service page
 * and the realtime log page. Those two pages sit in a ViewPager with a MagicIndicator tab strip,
 * and a write panel sits outside the pager. Write-characteristic choices arrive over EventBus, are
 * remembered per device address through the last-write data source, and unlock the send-file menu
 * item. Log print settings and the last connected device are kept in MMKV as JSON, and onCreate
 * must read the device first because every later step dereferences it.
 */
package cn.wandersnail.bleutility.ui.lite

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
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.callback.ReadCharacteristicCallback
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.entity.ActionEvent
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.SimpleDevice
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.ui.common.activity.BaseActivity
import cn.wandersnail.bleutility.ui.common.activity.SendFileActivity
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.standard.others.DfuActivity
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.textview.ClearEditText
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import java.io.BufferedOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_device.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navovo.blehelper.R
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DeviceActivity : BaseActivity() {
    /**
     * The device being shown, read from the "device" extra in onCreate. Every observer callback
     * compares against it, and later code uses !! because onCreate finishes early when it is null.
     */
    private var device: BleDevice? = null
    /**
     * Created in initPagerAndNavigator and shown while the log export writes its file.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Set together with writeCharacteristic when an ACTION_WRITE_CHARAC_SELECTED event arrives.
     * The send-file menu item is only visible once both are non-null and the device is connected.
     */
    private var writeService: UUID? = null
    private var writeCharacteristic: UUID? = null
    //连接
    private var connection: Connection? = null
    /**
     * Cache filled lazily by getLogPrintSettings; onDestroy writes it back to MMKV only when it is
     * non-null.
     */
    private var logPrintSettings: LogPrintSettings? = null
    /**
     * Last write characteristic loaded for this device address. Whether it is null decides between
     * update and insert when a new characteristic is chosen.
     */
    private var lastWriteCharacteristic: LastWriteCharacteristic? = null
    private val serviceFragment = ServiceFragment()
    val realtimeLogsFragment = RealtimeLogsFragment()
    private val writeFragment = WriteFragment()
    private val lastWriteCharacteristicDataSource = DataSourceProvider.lastWriteCharacteristicDataSource
    /**
     * A single instance, so that onDestroy unregisters the same object that onCreate registered.
     */
    private val connectionObserver = ConnectionObserver()
    
    /**
     * Receives every EasyBLE event and drops those whose device differs from the activity's
     * device. It forwards the rest to each page whose isReady returns true, and an event that
     * arrives while a page is not ready is not replayed to it.
     */
    private inner class ConnectionObserver : EventObserver {
        @RunOn(ThreadMode.MAIN)
        override fun onMtuChanged(request: Request, mtu: Int) {
            if (request.device != device) return
            if (serviceFragment.isReady()) serviceFragment.onMtuChanged(request, mtu)
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onMtuChanged(request, mtu)
            // Rebuilding the menu lets onCreateOptionsMenu put the new value from connection.mtu
            // into the request-MTU title.
            invalidateOptionsMenu()
        }

        @RunOn(ThreadMode.MAIN)
        override fun onConnectionStateChanged(device: Device) {
            if (device != this@DeviceActivity.device) return
            // Each transition into the connected state overwrites the stored last connected
            // device.
            if (device.isConnected) {
                saveLastConnectedDevice(device as BleDevice)
            }
            // When neither the alias nor the name gave a title, this falls back to the device name
            // again.
            if (title.isEmpty()) {
                title = device.name
            }
            if (serviceFragment.isReady()) serviceFragment.onConnectionStateChanged(device)
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onConnectionStateChanged(device)
            // Rebuilds the menu so that connect, disconnect, MTU and send-file visibility follow
            // the new state.
            invalidateOptionsMenu()
            // If the title is still empty after the fallback above, the name is read from the
            // device itself. It comes from the standard Generic Access service 0x1800 and its
            // Device Name characteristic 0x2A00, both on the Bluetooth base UUID.
            if (device.isConnected && title.isEmpty()) {
                // When EasyBLE holds no connection for this device, no read is sent.
                val conn = EasyBLE.getInstance().getConnection(device)
                if (conn != null) {
                    RequestBuilderFactory().getReadCharacteristicBuilder(
                        UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
                        UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb")
                    )
                        .setCallback(object : ReadCharacteristicCallback {
                            override fun onCharacteristicRead(request: Request, value: ByteArray) {
                                // The raw bytes become the title using the platform default
                                // charset. A failed read leaves the title unchanged.
                                title = String(value)
                            }

                            override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
                            }
                        })
                        .build().execute(conn)
                }
            }
        }

        override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
            if (request.device != device) return
            if (serviceFragment.isReady()) serviceFragment.onRequestFailed(request, failType, value)
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onRequestFailed(request, failType, value)
        }

        override fun onCharacteristicChanged(
            device: Device,
            service: UUID,
            characteristic: UUID,
            value: ByteArray
        ) {
            // Notifications carry the device directly rather than a request, so the filter
            // compares the device itself.
            if (device != this@DeviceActivity.device) return
            if (serviceFragment.isReady()) serviceFragment.onCharacteristicChanged(
                device,
                service,
                characteristic,
                value
            )
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onCharacteristicChanged(
                device,
                service,
                characteristic,
                value
            )
        }

        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            if (request.device != device) return
            if (serviceFragment.isReady()) serviceFragment.onCharacteristicWrite(request, value)
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onCharacteristicWrite(request, value)
        }

        override fun onCharacteristicRead(request: Request, value: ByteArray) {
            if (request.device != device) return
            if (serviceFragment.isReady()) serviceFragment.onCharacteristicRead(request, value)
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onCharacteristicRead(request, value)
        }

        override fun onNotificationChanged(request: Request, enabled: Boolean) {
            if (request.device != device) return
            if (serviceFragment.isReady()) serviceFragment.onNotificationChanged(request, enabled)
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onNotificationChanged(request, enabled)
        }

        @RunOn(ThreadMode.MAIN)
        override fun onConnectTimeout(device: Device, type: Int) {
            if (device != this@DeviceActivity.device) return
            // Type 1 and type 2 each show their own toast. Any other type shows no toast but is
            // still forwarded to the pages.
            when (type) {
                1 -> ToastUtils.showShort(R.string.connect_fail)
                2 -> ToastUtils.showShort(R.string.cannot_find_ble_service)
            }
            if (serviceFragment.isReady()) serviceFragment.onConnectTimeout(device, type)
            if (realtimeLogsFragment.isReady()) realtimeLogsFragment.onConnectTimeout(device, type)
        }
    }

    /**
     * Extends EventObserver with the pager callbacks that the page-change listener in
     * initPagerAndNavigator forwards to both pages.
     */
    interface DeviceCallback : EventObserver {
        fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        )

        fun onPageSelected(position: Int)
    }
    
    /**
     * Builds the two-page pager, its tab strip and the write panel, and must run after
     * setContentView. It is the only place dialog is created, which log export relies on.
     */
    private fun initPagerAndNavigator() {
        dialog = LoadingDialog(this)
        // Page 0 is the service page and page 1 is the realtime log. titles below must keep the
        // same order, because the tab at index i switches the pager to item i.
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, arrayListOf<Fragment>(serviceFragment, realtimeLogsFragment))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        val titles = arrayOf(getString(R.string.ble_service), getString(R.string.realtime_log))
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.selectedColor = AppHelper.resolveColorAttr(context, R.attr.colorPrimary)
                titleView.normalColor = ContextCompat.getColor(context, R.color.subTextColor)
                titleView.text = titles[index]
                titleView.setOnClickListener { viewPager.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UiUtils.dp2pxF(2f)
                indicator.setColors(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        
        magicIndicator.navigator = commonNavigator
        // Binding lets the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        
        // Both pages receive every scroll and selection event with its position, so each page can
        // tell whether it is the one shown.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                serviceFragment.onPageScrolled(position, positionOffset, positionOffsetPixels)
                realtimeLogsFragment.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                serviceFragment.onPageSelected(position)
                realtimeLogsFragment.onPageSelected(position)
            }
        })
        // The write panel is placed in layoutWrite by a separate transaction, so it stays visible
        // whichever page is selected.
        supportFragmentManager.beginTransaction().replace(R.id.layoutWrite, writeFragment).commit()
    }
    
    //之前选择的特征值
    private fun loadLastSelectedCharacteristic() {
        // Main.immediate starts the coroutine at once on the main thread, so after the load
        // returns, the field and the service page are updated on the main thread. A load that is
        // not Success leaves both untouched, so a later selection inserts a new record.
        GlobalScope.launch(context = Dispatchers.Main.immediate) {
            val result = lastWriteCharacteristicDataSource.load(device!!.address)
            if (result is Result.Success) {
                lastWriteCharacteristic = result.data
                serviceFragment.lastWriteCharacteristic = result.data
            }
        }
    }

    private fun saveLastConnectedDevice(device: BleDevice) {
        // Stores the device as JSON of its SimpleDevice form under one fixed key, so only the most
        // recent connected device is kept.
        MMKV.defaultMMKV().encode("last_connected_dev", JSON.toJSONString(SimpleDevice.valueOf(device)))
    }
    
    /**
     * Returns the cached settings, loading them from MMKV JSON on first use. When nothing is
     * stored or parsing yields null, a default object is cached, so onDestroy saves it.
     */
    fun getLogPrintSettings(): LogPrintSettings {
        if (logPrintSettings == null) {
            val json = MMKV.defaultMMKV().decodeString("lite_write_and_log_print_settings")
            json?.let {
                val settings = JSON.parseObject(json, LogPrintSettings::class.java)
                if (settings != null) {
                    logPrintSettings = settings
                }
            }
        }
        return logPrintSettings ?: LogPrintSettings().also { logPrintSettings = it }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the folder picked for export after menuExport. Other request codes and cancelled
        // picks do nothing here.
        if (requestCode == EXPORT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                val folder = DocumentFile.fromTreeUri(this, uri)
                // The picked tree must be writable; otherwise the no-write-permission toast is
                // shown.
                if (folder != null && folder.canWrite()) {
                    // The file name is the app name, then "_realtime_log_", then a 14-digit
                    // timestamp from year down to second, so each export creates a new file.
                    val dateStr = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(System.currentTimeMillis())
                    val logFile = folder.createFile("text/plain", "${getString(R.string.app_name)}_realtime_log_${dateStr}.txt")
                    if (logFile != null) {
                        dialog!!.show()
                        // The stream is opened on the main thread, and only the writing moves to a
                        // background thread.
                        val outputStream = MyApplication.getInstance().contentResolver.openOutputStream(logFile.uri)
                        if (outputStream == null) {
                            dialog?.dismiss()
                            ToastUtils.showShort("${getString(R.string.export_fail)}: ${getString(R.string.no_write_permission)}")
                        } else {
                            // Written by the worker thread and read afterwards inside the
                            // runOnUiThread block it posts. The toast therefore reflects whether
                            // all lines were written and the stream was closed.
                            var result = false
                            thread {
                                try {
                                    // Closed by use also when a write fails.
                                    BufferedOutputStream(outputStream).use { out ->
                                        // Each entry becomes one line: its time as minute of the
                                        // hour, second and millisecond, then "> " and the text.
                                        // Hours are not part of the format.
                                        for (item in realtimeLogsFragment.logList) {
                                            out.write(("${SimpleDateFormat("mm:ss.SSS", Locale.ENGLISH).format(item.timeValue)}> ${item.contentText}\n").toByteArray())
                                        }
                                    }
                                    // Set only after close succeeds. Any exception skips it, and
                                    // the failure toast is shown.
                                    result = true
                                } catch (e: Exception) {
                                }
                                runOnUiThread {
                                    dialog?.dismiss()
                                    ToastUtils.showShort(
                                        if (result) "${getString(R.string.export_success)}: ${logFile.name}"
                                        else getString(R.string.export_fail)
                                    )
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort("${getString(R.string.export_fail)}: ${getString(R.string.no_write_permission)}")
                }
            }
        }
    }

    override fun onBackPressed() {
        // A connected device needs confirmation first. super.onBackPressed then finishes the
        // activity, and onDestroy releases the connection.
        if (device?.isConnected == true) {
            DefaultAlertDialog(this).setMessage(R.string.ensure_disconnect_and_exit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { super.onBackPressed() }
                .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device)
        setSupportActionBar(toolbar)
        // Without a device the activity finishes immediately, before any code that dereferences
        // it.
        device = intent.getParcelableExtra("device")
        var title = intent.getStringExtra("alias")
        if (device == null) {
            finish()
            return
        }
        loadLastSelectedCharacteristic()
        // An empty or missing alias falls back to the device name.
        if (TextUtils.isEmpty(title)) {
            title = device!!.name
        }
        this.title = title
        toolbar.subtitle = device!!.address
        toolbar.setSubtitleTextAppearance(this, R.style.Toolbar_SubTitleText)
        serviceFragment.updateDevice(device!!)
        realtimeLogsFragment.device = device!!
        // The observer is registered before any connect can be started, so no connection event for
        // this device is missed.
        EasyBLE.getInstance().registerObserver(connectionObserver)
        // The service page starts connecting through this action. Keeping the returned Connection
        // is what lets the MTU menu item show and send an MTU request.
        serviceFragment.setConnectAction {
            connection = EasyBLE.getInstance().connect(device!!, BleConnConfigMgr.getConnectionConfig(), null)
        }
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initPagerAndNavigator()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.lite_device, menu)
        val menuReqMtu = menu?.findItem(R.id.menuReqMtu)
        // connection is only set by a connect started in this activity, so before that the title
        // shows no MTU value.
        if (connection == null) {
            menuReqMtu?.title = getString(R.string.request_mtu)
        } else {
            menuReqMtu?.title = getString(R.string.request_mtu_pattern, connection!!.mtu)
        }
        // Request-MTU needs a connected device, and send-file also needs a chosen write service
        // and characteristic.
        if (device?.isConnected == true) {
            menuReqMtu?.isVisible = true
            menu?.findItem(R.id.menuSendFile)?.isVisible = writeService != null && writeCharacteristic != null
        } else {
            menuReqMtu?.isVisible = false
            menu?.findItem(R.id.menuSendFile)?.isVisible = false
        }
        // isDisconnected == false holds for any state other than disconnected, so Disconnect also
        // shows while connecting. A null device shows Connect.
        if (device?.isDisconnected == false) {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = true
            menu?.findItem(R.id.menuConnect)?.isVisible = false
        } else {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = false
            menu?.findItem(R.id.menuConnect)?.isVisible = true
        }
        return true
    }

    override fun onDestroy() {
        // Releasing the connection and then unregistering the observer ends all device events for
        // this screen before the settings are saved.
        EasyBLE.getInstance().releaseConnection(device)
        EasyBLE.getInstance().unregisterObserver(connectionObserver)
        if (logPrintSettings != null) {
            MMKV.defaultMMKV().encode("lite_write_and_log_print_settings", JSON.toJSONString(logPrintSettings))
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Passes the device, the chosen write service and characteristic as ParcelUuid, and
            // the write panel's current write type under "wirteType".
            R.id.menuSendFile -> {
                val intent = Intent(this, SendFileActivity::class.java)
                intent.putExtra("device", device)
                intent.putExtra("writeService", ParcelUuid(writeService))
                intent.putExtra("writeCharacteristic", ParcelUuid(writeCharacteristic))
                intent.putExtra("wirteType", writeFragment.writeType)
                AppHelper.startActivityIfNotRunning(this, intent)
            }
            R.id.menuDfu -> {
                val intent = Intent(this, DfuActivity::class.java)
                intent.putExtra("device", device)
                AppHelper.startActivityIfNotRunning(this, intent)
            }
            R.id.menuConnect -> {
                // This is the same call as the service page's connect action, and the returned
                // Connection replaces any earlier one.
                connection = EasyBLE.getInstance().connect(device!!, BleConnConfigMgr.getConnectionConfig(), null)
            }
            R.id.menuDisconnect -> {
                EasyBLE.getInstance().disconnectConnection(device!!)
            }
            R.id.menuExport -> {
                // Asks the user for a folder; the result comes back in onActivityResult under
                // EXPORT_REQUEST_CODE.
                startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), EXPORT_REQUEST_CODE)
            }
            R.id.menuReqMtu -> {
                val editText = ClearEditText(this)
                editText.hint = "23~517"
                editText.setHintTextColor(ContextCompat.getColor(this, R.color.hintTextColor))
                editText.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                // Only digits and at most three characters are accepted, so the entered value is
                // between 0 and 999.
                editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                editText.filters = arrayOf(InputFilter.LengthFilter(3))
                DefaultAlertDialog(this)
                    .setTitle(R.string.request_mtu)
                    .setContentView(editText, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setPositiveButton(R.string.ok) {
                        val mtu = editText.text!!.toString()
                        // An empty field or no connection sends nothing. Otherwise, for example,
                        // "185" becomes a change-MTU request for 185 tagged REQUEST_MTU, and its
                        // result returns through onMtuChanged.
                        if (mtu.isNotEmpty() && connection != null) {
                            connection?.execute(RequestBuilderFactory().getChangeMtuBuilder(mtu.toInt()).setTag("REQUEST_MTU").build())
                        }
                    }.show()
            }
        }
        // Every branch falls through to the superclass, so the return value is whatever it
        // returns.
        return super.onOptionsItemSelected(item)
    }
    
    /**
     * Delivered on the main thread by EventBus; only the write-characteristic selection action is
     * handled.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onActionEvent(event: ActionEvent) {
        when (event.action) {
            "cn.wandersnail.bleutility.ACTION_WRITE_CHARAC_SELECTED" -> {
                // The event data holds the service UUID at index 0 and the characteristic UUID at
                // index 1.
                val uuids = event.data as Array<UUID>
                val service = uuids[0]
                val characteristic = uuids[1]
                // The write panel is reset before the new target is selected. The activity also
                // keeps its own copy of the target for the send-file menu.
                writeFragment.reset()
                writeFragment.selector.select(service, characteristic)
                writeService = service
                writeCharacteristic = characteristic
                // A record already loaded for this device is changed in place and updated. Without
                // one, a new record keyed by the device address is created, kept and inserted, so
                // the next selection takes the update path.
                lastWriteCharacteristic?.let {
                    it.service = service
                    it.characteristic = characteristic
                    //更新
                    GlobalScope.launch(context = Dispatchers.IO) {
                        lastWriteCharacteristicDataSource.update(lastWriteCharacteristic!!)
                    }
                } ?: let {
                    lastWriteCharacteristic = LastWriteCharacteristic(device!!.address).apply {
                        this.service = service
                        this.characteristic = characteristic
                    }
                    //插入
                    GlobalScope.launch(context = Dispatchers.IO) {
                        lastWriteCharacteristicDataSource.insert(lastWriteCharacteristic!!)
                    }
                }
                // Rebuilds the menu so that send-file can appear now that a write target exists.
                invalidateOptionsMenu()
            }
        }
    }

    companion object {
        /**
         * Request code for the export folder picker, matched in onActivityResult.
         */
        private const val EXPORT_REQUEST_CODE = 100
    }
}
