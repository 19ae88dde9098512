/*
 * Drives the BLE scan screen: it configures and starts scans on the EasyBLE instance, batches scan
 * results for the view, and keeps a device filter stored as JSON in MMKV. Scan callbacks arrive
 * through a ScanCallback registered in onAttach and removed in onDetach. The main-looper handler
 * delays restarts and notice dialogs, so its pending tasks are dropped on detach. bindLifecycle
 * should run before scanning, because it applies the stored configuration and starts observing
 * favorites. It also decides when an exit is held back for a rating prompt.
 */
package cn.wandersnail.bleutility.presenter

import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.contract.ScanContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.remote.entity.Notice
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ScanFilter
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.bleutility.ui.common.dialog.NoticeDialogPresenter
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import org.json.JSONObject

class ScanPresenter(view: ScanContract.ScanView, model: ScanContract.ScanModel) : BasePresenter<ScanContract.ScanView, ScanContract.ScanModel>(view, model), ScanContract.Presenter {
    private val filter: ScanFilter = ScanFilter()
    private val favorDevices: MutableList<FavorDevice> = ArrayList()
    private var lastUpdateTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private var scanning = false
    private var filterShown = false
    private var restarting = false
    private var activity: FragmentActivity? = null
    /**
     * Devices found since the last flush to the view; it is emptied after each flush and when a
     * scan stops.
     */
    private val scanBatch = arrayListOf<BleDevice>()

    private inner class ScanCallback : ScanListener {
        @Deprecated("Deprecated in Java", ReplaceWith("super.onScanResult(device)", "cn.wandersnail.ble.callback.ScanListener"))
        override fun onScanResult(device: Device) {
            super.onScanResult(device)
        }

        override fun onScanResult(device: Device, isSync: Boolean) {
            // Duplicates are judged by BleDevice equality, and the cast means every reported
            // Device must be a BleDevice.
            if (!scanBatch.contains(device as BleDevice)) {
                scanBatch.add(device)
            }
            // The view gets at most one batch per 700 ms. For example, after a flush at t=1000, a
            // device at t=1500 is held, and a device at t=1750 flushes both.
            if (System.currentTimeMillis() - lastUpdateTime >= 700) {
                lastUpdateTime = System.currentTimeMillis()
                view?.addDevices(scanBatch)
                scanBatch.clear()
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            // Code 0 maps to the missing location permission and code 1 to location services being
            // off; every other code is shown as a general failure.
            when (errorCode) {
                0 -> view?.showLackLocationPermission()
                1 -> view?.showLocationServiceOff()
                else -> view?.showScanFailed()
            }
        }

        override fun onScanStart() {
            scanning = true
            view?.updateScanState()
        }

        override fun onScanStop() {
            scanning = false
            restarting = false
            // Devices still held back by the 700 ms throttle are flushed here so none are lost
            // when the scan ends.
            view?.addDevices(scanBatch)
            scanBatch.clear()
            view?.updateScanState()
            //开启循环扫描时，扫描停止后重新开始扫描
            if (MMKV.defaultMMKV().decodeBool("cyclic_scan")) {
                // This runs after every stop, including one caused by scanPeriodMillis running
                // out, so with cyclic_scan on, scanning repeats with a 2 second gap.
                handler.postDelayed({ restartScan() }, 2000)
            }
        }
    }

    /**
     * A single shared Runnable, so the pending start is one instance that
     * removeCallbacksAndMessages can drop.
     */
    private object StartScanTask : Runnable {
        override fun run() {
            EasyBLE.getInstance().startScan()
        }
    }

    private fun restartScan() {
        // The running scan is stopped quietly, the list is cleared, and a new scan starts 200 ms
        // later.
        EasyBLE.getInstance().stopScanQuietly()
        view?.clearDevices()
        view?.setLoading(true)
        handler.postDelayed(StartScanTask, 200)
    }

    private val scanListener = ScanCallback()
    
    private fun loadFilter() {
        // With no stored JSON, the filter keeps its current values. Missing keys fall back to
        // empty strings, false, or an RSSI of -100.
        val json = MMKV.defaultMMKV().decodeString("scan_filter")
        json?.let {
            val obj = JSONObject(it)
            filter.nameOrAddr = obj.optString("nameOrAddr", "")
            filter.uuid = obj.optString("uuid", "")
            filter.onlyBle = obj.optBoolean("onlyBle")
            filter.onlyFavor = obj.optBoolean("onlyFavor")
            filter.onlyNameNonnull = obj.optBoolean("onlyNameNonnull")
            filter.rssi = obj.optInt("rssi", -100)
        }
    }

    private fun saveFilter() {
        val obj = JSONObject()
        obj.put("nameOrAddr", filter.nameOrAddr)
        obj.put("uuid", filter.uuid)
        obj.put("onlyBle", filter.onlyBle)
        obj.put("onlyFavor", filter.onlyFavor)
        obj.put("rssi", filter.rssi)
        obj.put("onlyNameNonnull", filter.onlyNameNonnull)
        MMKV.defaultMMKV().encode("scan_filter", obj.toString())
    }

    private fun applyScanConfig() {
        loadFilter()
        EasyBLE.getInstance().scanConfiguration.apply {
            // With an empty uuid, the filters set on an earlier call are dropped.
            if (filter.uuid.isNotEmpty()) {
                // The uuid is read as a hexadecimal number and widened by AppHelper.toBaseUuid.
                // Text that isn't hex makes toLong throw.
                setFilters(listOf(android.bluetooth.le.ScanFilter.Builder().setServiceUuid(ParcelUuid(AppHelper.toBaseUuid(filter.uuid.toLong(16)))).build()))
            } else setFilters(null)
            acceptSysConnectedDevice = true
            // The period is stored in seconds and defaults to 12, giving 12000 ms.
            scanPeriodMillis = MMKV.defaultMMKV().decodeInt("scan_period", 12) * 1000
            scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        }
    }

    override fun startScan() {
        if (EasyBLE.getInstance().isInitialized) {
            // With Bluetooth off, the disabled message is held back while the filter panel is
            // open.
            if (EasyBLE.getInstance().isBluetoothOn) {
                restartScan()
            } else if (!filterShown) {
                view?.showBluetoothDisabled()
            }
        }
    }

    override fun canExit(context: Context): Boolean {
        val notShowScoreAgain = MMKV.defaultMMKV().decodeBool("not_show_score_again")
        // The rating prompt is considered only if an app market package is found and the user has
        // not opted out.
        if (AppHelper.getAppMarketPackage(context) != null && !notShowScoreAgain) {
            val lastScorePromptTime = MMKV.defaultMMKV().decodeLong("last_show_score_prompt_time")
            // Seven days is 604,800,000 ms. The time is saved before the prompt, so the next exit
            // within a week goes through.
            if (System.currentTimeMillis() - lastScorePromptTime > 7 * 24 * 3600 * 1000L) {
                MMKV.defaultMMKV().encode("last_show_score_prompt_time", System.currentTimeMillis())
                view?.showScorePrompt()
                // Returning false tells the caller to stay open while the prompt is shown.
                return false
            }
        }
        return true
    }

    override fun addFavorite(favorDevice: FavorDevice) {
        model!!.saveFavorite(favorDevice)
    }

    override fun bindLifecycle(activity: FragmentActivity) {
        NativeLib.checkAppLegality()
        this.activity = activity
        applyScanConfig()
        // Each emission replaces the favorites list in place, so the list returned by getFavorites
        // stays current.
        model!!.observeFavorites(activity, Observer {
            favorDevices.clear()
            favorDevices.addAll(it)
        })
    }

    override fun setFilter(filter: ScanFilter) {
        // Fields are copied into the existing filter instead of replacing it, so the object
        // returned by getFilter stays valid.
        this.filter.nameOrAddr = filter.nameOrAddr
        this.filter.uuid = filter.uuid
        this.filter.onlyBle = filter.onlyBle
        this.filter.onlyFavor = filter.onlyFavor
        this.filter.rssi = filter.rssi
        this.filter.onlyNameNonnull = filter.onlyNameNonnull
        saveFilter()
        // The saved filter is reloaded and a scan is restarted right away.
        rescan(false)
    }

    override fun stopScan() {
        if (EasyBLE.getInstance().isInitialized) {
            EasyBLE.getInstance().stopScan()
        }
    }

    override fun showNoticeIfDue(activity: FragmentActivity) {
        //获取公告信息
        val netInfo = MyApplication.getInstance().netInfo
        val lastNotice = MMKV.defaultMMKV().decodeString("last_notice")
        // With nothing stored yet, a default Notice serves as the last one shown to compare
        // against.
        val notice = JSON.parseObject(lastNotice ?: JSON.toJSONString(Notice()), Notice::class.java)
        // A notice qualifies if it has a non-empty message or image URL, and it either differs
        // from the last one shown or is marked repeatable.
        if ((netInfo.notice?.msg != null && netInfo.notice?.msg!!.isNotEmpty()
                || (netInfo.notice?.imgUrl != null && netInfo.notice!!.imgUrl!!.isNotEmpty()))
            && (netInfo.notice != notice || netInfo.notice?.repeatable == true)
        ) {
            val lastNoticeShowTime = MMKV.defaultMMKV().decodeLong("last_notice_show_time")
            //广告类型不在此显示，其余间隔15分钟以上才显示
            if (netInfo.notice?.type != "ad"
                && System.currentTimeMillis() - lastNoticeShowTime > 15 * 60 * 1000
            ) {
                // The show time is saved now, but the notice itself is saved only after the dialog
                // really opens two seconds later.
                MMKV.defaultMMKV().encode("last_notice_show_time", System.currentTimeMillis())
                val presenter = NoticeDialogPresenter(activity)
                handler.postDelayed({
                    // If the view was detached during the delay, nothing is shown and the notice
                    // stays unsaved, so it can qualify again.
                    if (view != null) {
                        presenter.show()
                        MMKV.defaultMMKV().encode("last_notice", JSON.toJSONString(netInfo.notice!!))
                    }
                }, 2000)
            }
        }
    }

    override fun removeFavorite(address: String) {
        model!!.removeFavorite(address)
    }

    override fun onAttach() {
        super.onAttach()
        registerScanListener()
    }

    override fun onDetach() {
        super.onDetach()
        unregisterScanListener()
    }

    private fun registerScanListener() {
        EasyBLE.getInstance().addScanListener(scanListener)
    }

    override fun getFavorites(): List<FavorDevice> {
        return favorDevices
    }

    private fun unregisterScanListener() {
        EasyBLE.getInstance().removeScanListener(scanListener)
        // Pending restarts, delayed starts and notice dialogs are all cancelled, so no scan starts
        // after detach.
        handler.removeCallbacksAndMessages(null)
        stopScan()
        // The flag is reset directly, since the listener that would report the stop has already
        // been removed.
        scanning = false
        view?.updateScanState()
    }

    override fun getFilter(): ScanFilter {
        return filter
    }

    override fun isScanning(): Boolean {
        return scanning
    }

    /**
     * Reloads the configuration from storage before every restart, so changes to the filter or
     * period take effect. It also clears filterShown.
     */
    override fun rescan(restarting: Boolean) {
        this.restarting = restarting
        applyScanConfig()
        if (EasyBLE.getInstance().isInitialized) {
            // The filter panel flag is cleared, so later startScan calls show the
            // Bluetooth-disabled message again.
            filterShown = false
            if (EasyBLE.getInstance().isBluetoothOn) {
                restartScan()
            } else {
                view?.showBluetoothDisabled()
            }
        }
    }

    override fun setShowFilter(showFilter: Boolean) {
        // While this is true, startScan does not show the Bluetooth-disabled message.
        filterShown = showFilter
    }
}
