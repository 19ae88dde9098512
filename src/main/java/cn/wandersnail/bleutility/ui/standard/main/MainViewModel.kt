/*
 * Drives the main BLE scanning screen: it configures EasyBLE scanning from a filter saved in MMKV,
 * starts and restarts scans, and publishes results and state through LiveData and one-shot Event
 * wrappers. Scan callbacks collect found devices in a buffer and flush them to scanResults at most
 * every 700 ms, while connection callbacks keep activeDevices in step with connected devices and
 * their favourite aliases. Scans run only after the lifecycle has called onCreate, which registers
 * the listener and observer; onDestroy undoes this and cancels the delayed tasks queued on the
 * main-thread handler. showStartupPrompts picks at most one of a help dialog, an update dialog, a
 * notice or an interstitial ad at launch.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.source.FavorDeviceSource
import cn.wandersnail.bleutility.data.remote.entity.Notice
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.NetInfo
import cn.wandersnail.bleutility.entity.ScanFilter
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.bleutility.model.BuglyHelper
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.bleutility.provider.DataSourceProvider
import cn.wandersnail.bleutility.ui.common.dialog.NoticeDialogPresenter
import cn.wandersnail.bleutility.ui.standard.BaseViewModel
import cn.wandersnail.bleutility.ui.standard.Event
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.router.InstlAd
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import java.util.Calendar
import java.util.UUID

/**
 * Acts as a lifecycle observer (onCreate/onDestroy) and as an EasyBLE EventObserver for connection
 * changes; every LiveData write here is a setValue call, so callers and callbacks must be on the
 * main thread.
 */
class MainViewModel : BaseViewModel(), EventObserver {
    private var interstitialAd: InstlAd? = null
    /**
     * Devices with a connection, kept apart from scan results; it starts as an empty list so the
     * `!!` reads below never see null.
     */
    val activeDevices = MutableLiveData<List<BleDevice>>().apply { value = listOf() }
    val scanning = MutableLiveData<Boolean>().apply { value = false }
    val noNetworkEvent = MutableLiveData<Event<Unit>>()
    val scanResults = MutableLiveData<Event<List<BleDevice>>>()
    val bluetoothEnableRequest = MutableLiveData<Event<Unit>>()
    val permissionMissingEvent = MutableLiveData<Event<Unit>>()
    val locationDisabledEvent = MutableLiveData<Event<Unit>>()
    val scanErrorEvent = MutableLiveData<Event<Unit>>()
    private val favorDao = DataSourceProvider().getDataSource(FavorDeviceSource::class.java)
    val favorDevices: LiveData<List<FavorDevice>> = favorDao.all
    val scanFilter = MutableLiveData<ScanFilter>().apply { value = ScanFilter() }
    private val mainHandler = Handler(Looper.getMainLooper())
    val restartScanEvent = MutableLiveData<Event<Unit>>()
    val scanListChangedEvent = MutableLiveData<Event<Unit>>()
    val connectedEvent = MutableLiveData<Event<Unit>>()
    val interstitialEvent = MutableLiveData<Event<Unit>>()
    /**
     * Set by startScan's argument and reset whenever a scan stops; openDevicePage refuses to
     * connect while it is false.
     */
    private var scanActive = false
    /**
     * Scan results waiting for the next throttled flush to scanResults; it is cleared after each
     * flush.
     */
    private val pendingDevices = ArrayList<BleDevice>()
    /**
     * Starts at 0, so the first result of a session is always flushed at once.
     */
    private var lastUpdateTime: Long = 0
    var skipBluetoothPrompt = false
    val vipPromptEvent = MutableLiveData<Event<Unit>>()
    private val scanListener = object : ScanListener {
        override fun onScanStart() {
            if (scanning.value == false) {
                scanning.value = true
            }
        }

        // Devices that already have a connection are left out, since they are shown through
        // activeDevices instead.
        override fun onScanResult(device: Device, isConnectedDevice: Boolean) {
            if (EasyBLE.getInstance().getConnection(device) == null) {
                // Duplicates are removed with BleDevice equality, so a device seen twice within
                // one window is sent once.
                if (!pendingDevices.contains(device as BleDevice)) {
                    pendingDevices.add(device)
                }
                // Throttle example: a result at t=0 is flushed at once, one at t=300 ms is
                // buffered, and one at t=800 ms flushes both buffered devices together.
                if (System.currentTimeMillis() - lastUpdateTime >= 700) {
                    lastUpdateTime = System.currentTimeMillis()
                    scanResults.value = Event(ArrayList(pendingDevices))
                    pendingDevices.clear()
                }
            }
        }

        override fun onScanStop() {
            if (scanning.value == true) {
                scanning.value = false
            }
            scanActive = false
            // Flushes whatever the throttle still held, so results from the last 700 ms window are
            // not lost.
            scanResults.value = Event(ArrayList(pendingDevices))
            pendingDevices.clear()
            // With the "cyclic_scan" flag set, each finished scan schedules a new one 2 s later;
            // onDestroy cancels a pending one.
            if (MMKV.defaultMMKV().decodeBool("cyclic_scan")) {
                mainHandler.postDelayed(object : Runnable {
                    override fun run() {
                        restartScan()
                    }
                }, 2000)
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            // Error code 0 maps to permissionMissingEvent and 1 to locationDisabledEvent. Every
            // other code maps to scanErrorEvent.
            when (errorCode) {
                0 -> permissionMissingEvent.value =
                    Event(Unit)
                1 -> locationDisabledEvent.value =
                    Event(Unit)
                else -> scanErrorEvent.value = Event(Unit)
            }
        }
    }

    /**
     * A single shared Runnable posted by restartScan after the short stop delay.
     */
    private object StartScanTask : Runnable {
        override fun run() {
            EasyBLE.getInstance().startScan()
        }
    }

    /**
     * Shows the notice dialog and then stores the notice as "last_notice", which
     * showStartupPrompts compares against so the same notice is not shown again.
     */
    private class ShowNoticeTask(
        private val presenter: NoticeDialogPresenter,
        private val info: NetInfo
    ) :
        Runnable {
        override fun run() {
            presenter.show()
            // The `!!` holds because this task is queued only when showStartupPrompts found a
            // notice with a message or image.
            MMKV.defaultMMKV().encode("last_notice", JSON.toJSONString(info.notice!!))
        }
    }

    /**
     * Loads the filter written by saveScanFilter; with no stored JSON the current filter stays as
     * it is, and a missing rssi key falls back to -100.
     */
    private fun loadScanFilter() {
        MMKV.defaultMMKV().decodeString("scan_filter")?.let {
            val json = JSONObject(it)
            scanFilter.value = ScanFilter().apply {
                nameOrAddr = json.optString("nameOrAddr", "")
                uuid = json.optString("uuid", "")
                onlyBle = json.optBoolean("onlyBle")
                onlyFavor = json.optBoolean("onlyFavor")
                onlyNameNonnull = json.optBoolean("onlyNameNonnull")
                rssi = json.optInt("rssi", -100)
            }
        }
    }

    /**
     * Works on a copy and publishes only when the device was in the list, so observers are not
     * notified for nothing.
     */
    private fun removeActiveDevice(device: BleDevice) {
        val devicesCopy = ArrayList(activeDevices.value!!)
        if (devicesCopy.remove(device)) {
            activeDevices.value = devicesCopy
        }
    }

    /**
     * Writes the same six keys that loadScanFilter reads back.
     */
    private fun saveScanFilter() {
        val json = JSONObject()
        json.put("nameOrAddr", scanFilter.value!!.nameOrAddr)
        json.put("uuid", scanFilter.value!!.uuid)
        json.put("onlyBle", scanFilter.value!!.onlyBle)
        json.put("onlyFavor", scanFilter.value!!.onlyFavor)
        json.put("rssi", scanFilter.value!!.rssi)
        json.put("onlyNameNonnull", scanFilter.value!!.onlyNameNonnull)
        MMKV.defaultMMKV().encode("scan_filter", json.toString())
    }

    /**
     * Replaces the entry that equals the device, or appends it, then always publishes a new list
     * instance so observers see a change.
     */
    private fun upsertActiveDevice(device: BleDevice) {
        val devicesCopy = ArrayList(activeDevices.value!!)
        val index = devicesCopy.indexOf(device)
        if (index >= 0) {
            devicesCopy[index] = device
        } else {
            devicesCopy.add(device)
        }
        activeDevices.value = devicesCopy
    }

    /**
     * Reloads the stored filter first, so a filter saved by applyScanFilter takes effect on the
     * next scan.
     */
    private fun applyScanConfiguration() {
        loadScanFilter()
        val config = EasyBLE.getInstance().scanConfiguration
        // A service filter is set only when a uuid is stored; an empty uuid removes the filter.
        if (scanFilter.value!!.uuid.isNotEmpty()) {
            // The stored uuid is parsed as a base-16 number and passed to AppHelper.toBaseUuid to
            // build the service UUID filter.
            val filter =
                android.bluetooth.le.ScanFilter.Builder().setServiceUuid(
                    ParcelUuid(
                        AppHelper.toBaseUuid(
                            scanFilter.value!!.uuid.toLong(16)
                        )
                    )
                ).build()
            config.setFilters(listOf(filter))
        } else config.setFilters(null)
        config.setAcceptSysConnectedDevice(true)
        // The period is stored in seconds; the default 12 becomes 12 * 1000 = 12000 ms.
        config.setScanPeriodMillis(
            (MMKV.defaultMMKV().decodeInt(
                "scan_period",
                12
            ) * 1000)
        )
        config.setScanSettings(ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build())
    }

    /**
     * Without network no scan is started and only noNetworkEvent is raised.
     */
    private fun restartScan() {
        val app = MyApplication.getInstance()
        if (app.noNetworkChecker.isNetworkAvailable()) {
            // Stops any running scan without the usual stop callbacks, then starts again 200 ms
            // later through StartScanTask.
            EasyBLE.getInstance().stopScanQuietly()
            restartScanEvent.value = Event(Unit)
            mainHandler.postDelayed(StartScanTask, 200L)
        } else {
            noNetworkEvent.value = Event(Unit)
        }
    }

    /**
     * Unlike startScan, it does not reset skipBluetoothPrompt or reapply the configuration, so a
     * user who declined enabling Bluetooth is not asked again.
     */
    fun tryStartScan() {
        val bleInstance = EasyBLE.getInstance()
        if (bleInstance.isInitialized) {
            if (bleInstance.isBluetoothOn) {
                restartScan()
            } else if (!skipBluetoothPrompt) {
                bluetoothEnableRequest.value = Event(Unit)
            }
        }
    }

    /**
     * Steps run in order and each shown dialog returns early: first run, then update, then notice
     * or ad.
     */
    fun showStartupPrompts(activity: FragmentActivity) {
        val storage = MMKV.defaultMMKV()
        // The flag is cleared before the help dialog opens, so only the very first launch takes
        // this path.
        if (storage.decodeBool("first_time_run", true)) {
            MMKV.defaultMMKV().encode("first_time_run", false)
            AppHelper.showCheckHelpDialog(activity)
            return
        }

        val app = MyApplication.getInstance()
        // An update dialog is shown at most once per calendar day, judged by this stored time and
        // the current time.
        val lastPromptTime = MMKV.defaultMMKV().decodeLong("last_update_prompt_time")
        if (BuglyHelper.fetchUpgradeInfo() != null && BuglyHelper.fetchUpgradeInfo()!!.versionCode > 1
            && !DateUtils.isSame(Calendar.DATE, lastPromptTime, System.currentTimeMillis())
        ) {
            AppHelper.showUpdateDialog(activity)
            return
        }

        val netInfo = app.netInfo
        // 已显示过，且看过了，则不再显示
        val notice = JSON.parseObject(
            MMKV.defaultMMKV().decodeString("last_notice")
                ?: JSON.toJSONString(Notice()), Notice::class.java
        )
        var skipAd = true
        var promptVip = false
        val lastShowTime = MMKV.defaultMMKV().decodeLong("last_notice_show_time")
        // A notice qualifies when it has text or an image and either differs from the last stored
        // one, or is repeatable and was last shown over 60 * 60 * 1000 = 3,600,000 ms ago, say 61
        // minutes.
        if ((netInfo.notice?.msg?.isNotEmpty() == true || netInfo.notice?.imgUrl?.isNotEmpty() == true)
            && (netInfo.notice != notice || (netInfo.notice?.repeatable == true && System.currentTimeMillis() - lastShowTime > 60 * 60 * 1000))
        ) {
            MMKV.defaultMMKV().encode("last_notice_show_time", System.currentTimeMillis())
            // An "ad" notice is shown only when ads may show; otherwise a VIP prompt may be raised
            // instead.
            if (netInfo.notice!!.type != "ad" || app.canAdShow()) {
                val dialogPresenter = NoticeDialogPresenter(activity)
                mainHandler.postDelayed(ShowNoticeTask(dialogPresenter, netInfo), 2000)
            } else {
                promptVip = true
            }
        } else {
            // 插屏广告
            if (app.canAdShow() && !app.isSplashAdReady) {
                interstitialAd = AdHelper.getInterstitialAd(activity)
                // only an ad that exists but failed to show lets the follow-up events through
                skipAd = interstitialAd?.show() == false
            }
            promptVip = true
        }
        // skipAd stays true on the notice path, so interstitialEvent fires there; it is false only
        // when an ad was shown.
        if (skipAd) {
            interstitialEvent.value = Event(Unit)
            if (promptVip && app.canAdShow() && !storage.decodeBool("not_prompt_open_vip")) {
                vipPromptEvent.value = Event(Unit)
            }
        }
    }

    /**
     * Returns false and does nothing unless the current scan was started with active = true;
     * otherwise it gets the page for the address and connects.
     */
    fun openDevicePage(device: BleDevice): Boolean {
        if (scanActive) {
            val page = MyApplication.getInstance().getDevPage(device.address)
            page.device = device
            page.connect()
            return true
        }
        return false
    }

    fun saveFavorDevice(favorDevice: FavorDevice) {
        favorDao.insert(favorDevice)
    }

    /**
     * Clears every alias and favourite mark first, so devices no longer in favourites lose them,
     * then marks those matched by address.
     */
    fun syncFavorState() {
        activeDevices.value!!.forEach {
            it.alias = null
            it.isFavor = false
        }
        favorDevices.value?.forEach { fv ->
            activeDevices.value!!.find { it.address == fv.addr }.let {
                it?.alias = fv.alias
                it?.isFavor = true
            }
        }
        // The devices were changed in place, so assigning the same list again is what notifies
        // observers.
        activeDevices.value = activeDevices.value
    }

    /**
     * Saves the filter and then starts a fresh non-active scan, which reloads it in
     * applyScanConfiguration.
     */
    fun applyScanFilter() {
        saveScanFilter()
        startScan(false)
    }

    fun stopScanSafely() {
        if (EasyBLE.getInstance().isInitialized) {
            EasyBLE.getInstance().stopScan()
        }
    }

    fun deleteFavorDevice(address: String) {
        favorDao.delete(address)
    }

    /**
     * Resets skipBluetoothPrompt and always asks to enable Bluetooth when it is off, unlike
     * tryStartScan.
     */
    fun startScan(active: Boolean) {
        scanActive = active
        applyScanConfiguration()
        if (EasyBLE.getInstance().isInitialized) {
            skipBluetoothPrompt = false
            if (EasyBLE.getInstance().isBluetoothOn) {
                restartScan()
            } else {
                bluetoothEnableRequest.value = Event(Unit)
            }
        }
    }

    fun releaseConnections() {
        EasyBLE.getInstance().releaseAllConnections()
    }

    /**
     * The configuration is applied before the listener and observer are added, so the first scan
     * uses the stored filter.
     */
    override fun onCreate(owner: LifecycleOwner) {
        NativeLib.checkAppLegality()
        applyScanConfiguration()
        EasyBLE.getInstance().addScanListener(scanListener)
        EasyBLE.getInstance().registerObserver(this)
    }

    /**
     * Removing the handler callbacks cancels queued restarts, StartScanTask and ShowNoticeTask
     * runs.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().releaseAllConnections()
        favorDao.clear()
        interstitialAd?.destroy()
        EasyBLE.getInstance().removeScanListener(scanListener)
        mainHandler.removeCallbacksAndMessages(null)
        stopScanSafely()
    }

    /**
     * Linear search by address; returns null while the favourites LiveData has no value yet.
     */
    fun findFavorDevice(address: String): FavorDevice? {
        if (favorDevices.value == null) return null
        for (favorDev in favorDevices.value!!) {
            if (address == favorDev.addr) {
                return favorDev
            }
        }
        return null
    }

    /**
     * Runs on the main thread because it updates LiveData through setValue.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        // A released device leaves activeDevices and its device page is dropped; every other state
        // is upserted.
        if (device.connectionState == ConnectionState.RELEASED) {
            removeActiveDevice(device as BleDevice)
            MyApplication.getInstance().removeDevPage(device.getAddress())
        } else {
            val bleDevice = device as BleDevice
            if (bleDevice.isConnected) {
                // Alias and favourite flag are taken from a copy of the current favourites,
                // matched by address.
                if (favorDevices.value != null) {
                    val copy = ArrayList(favorDevices.value!!)
                    val favor = copy.find { it.addr == device.getAddress() }
                    bleDevice.alias = favor?.alias
                    bleDevice.isFavor = favor != null
                }
                // Each newly connected device is stored as JSON under "last_connected_dev" before
                // connectedEvent fires.
                MMKV.defaultMMKV().encode("last_connected_dev", JSON.toJSONString(bleDevice))
                connectedEvent.value = Event(Unit)
            }
            upsertActiveDevice(bleDevice)
        }
    }

    /**
     * This override and those below only forward to the EventObserver defaults and add no
     * behaviour of their own.
     */
    override fun onConnectFailed(device: Device, errorCode: Int) {
        super.onConnectFailed(device, errorCode)
    }

    override fun onConnectTimeout(device: Device, gattStatus: Int) {
        super.onConnectTimeout(device, gattStatus)
    }

    override fun onRequestFailed(request: Request, gattStatus: Int, reason: Any?) {
        super.onRequestFailed(request, gattStatus, reason)
    }

    @Observe
    override fun onChanged(event: Any?) {
        super.onChanged(event)
    }

    override fun onBluetoothAdapterStateChanged(bluetoothState: Int) {
        super.onBluetoothAdapterStateChanged(bluetoothState)
    }

    override fun onCharacteristicChanged(
        device: Device,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {
        super.onCharacteristicChanged(device, serviceUuid, characteristicUuid, value)
    }

    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        super.onCharacteristicRead(request, value)
    }

    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        super.onCharacteristicWrite(request, value)
    }

    override fun onDescriptorRead(request: Request, value: ByteArray) {
        super.onDescriptorRead(request, value)
    }

    override fun onMtuChanged(request: Request, mtu: Int) {
        super.onMtuChanged(request, mtu)
    }

    override fun onNotificationChanged(request: Request, enabled: Boolean) {
        super.onNotificationChanged(request, enabled)
    }

    override fun onPhyChange(request: Request, txPhy: Int, rxPhy: Int) {
        super.onPhyChange(request, txPhy, rxPhy)
    }

    override fun onRssiRead(request: Request, rssi: Int) {
        super.onRssiRead(request, rssi)
    }
}
