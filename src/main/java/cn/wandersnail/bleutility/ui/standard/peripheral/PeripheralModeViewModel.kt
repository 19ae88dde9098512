/*
 * Runs the phone as a BLE peripheral: start() advertises under a chosen name, opens a GATT server
 * with one service holding one read/write/notify characteristic, and starts a polling timer.
 * Client reads get the fixed characteristic value, and client writes are echoed back in the
 * response and logged. Writes to the client configuration descriptor add the client to, or drop it
 * from, notifyDevices. While isRunning, the timer pushes notifyValue to every subscribed client
 * every interval ms, and it posts refreshEvent at most every 300 ms so the UI reloads the shared
 * logs list. release() undoes start in reverse.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.graphics.Color
import android.os.ParcelUuid
import android.util.Log
import android.view.View

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.bleutility.AppLog
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.bleutility.ui.standard.BaseViewModel
import cn.wandersnail.bleutility.ui.standard.Event
import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.StringUtils

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Arrays
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

import navovo.blehelper.R

class PeripheralModeViewModel : BaseViewModel() {
    companion object {
        /**
         * Descriptor UUID that clients write ENABLE_NOTIFICATION_VALUE or
         * DISABLE_NOTIFICATION_VALUE to; setupGattServer attaches it to the characteristic and
         * both descriptor callbacks compare against it.
         */
        private val CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /**
     * Assigned only in start(); stopAdvertising checks isInitialized so release() works even if
     * start() never ran.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Null until setupGattServer and again after release(); every callback goes through ?. so
     * requests outside that window get no response at all.
     */
    private var gattServer: BluetoothGattServer? = null
    /**
     * Always receives the same connectedDeviceSet instance, set only from the main thread.
     */
    val connectedDevices = MutableLiveData<Set<BluetoothDevice>>()
    /**
     * Written by addLog from GATT binder threads and the timer, and read by the UI after
     * refreshEvent; appends and clears happen under synchronized(this).
     */
    val logs = ArrayList<LogListAdapter.LogItem>()
    /**
     * Running character count used by addLog to decide when to trim logs.
     */
    private var logSize = 0
    /** 是否暂停刷新 */
    val paused = MutableLiveData<Boolean>()
    /** 通知和接收的数据是否显示hex */
    val showHex = MutableLiveData<Boolean>()
    /** 是否精简日志 */
    val briefLog = MutableLiveData<Boolean>()
    val notifyEnabled = MutableLiveData<Boolean>()
    /** 日志列表是否自动滚到最新 */
    val autoScroll = MutableLiveData<Boolean>().apply { value = true }
    /**
     * Millisecond timestamps of the last notify round and the last UI refresh, compared against
     * interval and 300 in onTick.
     */
    private var lastNotifyTime = 0L
    private var lastRefreshTime = 0L
    /** 发送远端通知的时间间隔 */
    var interval = 0
    /** 是否正在发送通知 */
    var isRunning = false
    /**
     * Clients that enabled notifications through the client configuration descriptor; insertion
     * order decides the order they are notified in, and a device leaves it on disable or
     * disconnect.
     */
    private val notifyDevices = CopyOnWriteArraySet<BluetoothDevice>()
    /**
     * Set by startAdvertising before the adapter is renamed, so release() can put the previous
     * name back.
     */
    private lateinit var originDeviceName: String
    /**
     * Both byte values come from hex strings parsed in start(); the empty arrays are sent only if
     * a request arrives before that.
     */
    private var characteristicValue = byteArrayOf()
    private var notifyValue = byteArrayOf()
    /**
     * Only logs the outcome; a failed advertisement is not retried and does not stop the GATT
     * server.
     */
    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            Logger.d("SlaveModeViewModel", "BLE从机广播开启成功")
        }

        override fun onStartFailure(errorCode: Int) {
            Logger.e("SlaveModeViewModel", "BLE从机广播开启失败，错误码 = $errorCode")
        }
    }
    /** 设备名 */
    private var deviceName = ""
    /**
     * Empty means the advertisement carries no service UUID; a malformed string is skipped
     * silently by startAdvertising.
     */
    private var adServiceUuid = ""
    /**
     * Random until start() replaces them; notifyDevice looks the characteristic up by these, so
     * they must match what setupGattServer registered.
     */
    private var serviceUuid = UUID.randomUUID()
    private var characteristicUuid = UUID.randomUUID()

    /**
     * Seeds the UI state from the persisted settings (saved by PeripheralModeDialog under the same
     * names), decoding them once per field; briefLog is not persisted.
     */
    init {
        connectedDevices.value = emptySet()
        paused.value = false
        showHex.value = loadSettings().isShowHex
        notifyEnabled.value = loadSettings().isNotifyEnabled
        paused.value = loadSettings().isPaused
        isRunning = loadSettings().isRunning
        interval = loadSettings().interval
    }

    private fun loadSettings(): PeripheralSettings {
        // A missing key yields a default PeripheralSettings, so first launch never parses JSON.
        val json = MMKV.defaultMMKV().decodeString("slave_mode_settings")
        return if (json == null) {
            PeripheralSettings()
        } else {
            JSON.parseObject(json, PeripheralSettings::class.java)
        }
    }

    /**
     * Started at the end of start() and stopped in release(); each tick may send one round of
     * notifications and one UI refresh.
     */
    private val notifyTimer = object : AbstractTimer(false) {
        override fun onTick() {
            // Example: with interval 500, a tick 520 ms after the last round sends to all
            // subscribers and resets lastNotifyTime, so rounds are at least interval ms apart,
            // plus up to one tick of lag.
            if (this@PeripheralModeViewModel.isRunning && notifyEnabled.value == true && System.currentTimeMillis() - lastNotifyTime >= interval) {
                lastNotifyTime = System.currentTimeMillis()
                // Iterates a copy because GATT callbacks on other threads add or remove devices in
                // notifyDevices while this loop runs.
                val deviceList = LinkedHashSet(notifyDevices)
                for (device in deviceList) {
                    notifyDevice(device)
                }
            }
            // 未暂停时定时刷新日志（循环通知与写入回复两种模式都刷新）
            if (!paused.value!! && System.currentTimeMillis() - lastRefreshTime >= 300) {
                lastRefreshTime = System.currentTimeMillis()
                // LiveData.setValue must run on the main thread, and onTick is not on it.
                AndroidSchedulers.mainThread().scheduleDirect {
                    refreshEvent.value = Event(Unit)
                }
            }
        }
    }
    val refreshEvent = MutableLiveData<Event<Unit>>()

    /**
     * These callbacks run on a binder thread, not the main thread, so LiveData is only read here
     * and set-changes are posted.
     */
    private val gattServerCallback = object : BluetoothGattServerCallback() {
        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic?,
        ) {
            // Every characteristic read is answered with characteristicValue from the requested
            // offset on (a long read comes in several requests) and GATT_SUCCESS.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristicValue.copyOfRange(offset.coerceAtMost(characteristicValue.size), characteristicValue.size))
            var log = string(R.string.read_characteristic_value)
            val origin = log
            // Brief mode drops the address from the on-screen log, but AppLog always gets the
            // address-prefixed text.
            if (briefLog.value != true) {
                log = "[${device.address}] $log"
            }
            addLog(log, 0xFF00D644.toInt())
            AppLog.getInstance().log(Log.DEBUG, 0, "[${device.address}] $origin")
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray,
        ) {
            // Write-without-response requests arrive with responseNeeded false and get no reply;
            // otherwise the written bytes are echoed back.
            if (responseNeeded) {
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            }
            // String(value) decodes with the platform default charset, so non-text bytes show as
            // replacement characters unless hex display is on.
            val text = if (showHex.value!!) {
                StringUtils.toHex(value)
            } else {
                String(value)
            }
            val origin = "${string(R.string.receive)}: $text"
            var log = "${string(R.string.receive)}[${device.address}]: $text"
            if (briefLog.value == true) {
                log = origin
            }
            addLog(msg = log, color = 0xFF088C32.toInt())
            AppLog.getInstance().log(Log.DEBUG, 0, "${string(R.string.receive)}[${device.address}]: $text")
            // While periodic sending is off, a write from a subscribed client triggers one
            // immediate notification back to it.
            if (notifyDevices.contains(device) && !isRunning && notifyEnabled.value == true) {
                notifyDevice(device)
            }
        }

        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            // Any non-success status is ignored entirely: nothing is logged and the connected set
            // is left unchanged.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return
            }
            var state = ""
            var log = ""
            when (newState) {
                BluetoothProfile.STATE_CONNECTING -> {
                    state = string(R.string.connecting)
                    log = "[${device.address}] $state"
                }

                BluetoothProfile.STATE_CONNECTED -> {
                    // connectedDeviceSet and the LiveData are only touched on the main thread,
                    // which keeps the set single-threaded.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        connectedDeviceSet.add(device)
                        connectedDevices.value = connectedDeviceSet
                    }
                    state = string(R.string.connected)
                    log = "[${device.address}] $state"
                }

                BluetoothProfile.STATE_DISCONNECTING -> {
                    state = string(R.string.disconnecting)
                    log = "[${device.address}] $state"
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    AndroidSchedulers.mainThread().scheduleDirect {
                        // Publishes only when the device was actually in the set, so a disconnect
                        // of an unknown device causes no UI update.
                        if (connectedDeviceSet.remove(device)) {
                            connectedDevices.value = connectedDeviceSet
                        }
                    }
                    state = string(R.string.disconnected)
                    log = "[${device.address}] $state"
                    // Removed right away on the binder thread so the next timer tick stops
                    // notifying this device.
                    notifyDevices.remove(device)
                }

                else -> return
            }
            // STATE_* values outside the four handled ones returned earlier, so state and log are
            // always filled here.
            if (briefLog.value == true) {
                addLog(msg = state, color = Color.BLACK)
            } else {
                addLog(msg = log, color = Color.BLACK)
            }
            AppLog.getInstance().log(Log.DEBUG, 0, log)
        }

        override fun onDescriptorReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            descriptor: BluetoothGattDescriptor,
        ) {
            // One response per request: a read of the client configuration descriptor reports
            // whether this device is in notifyDevices, any other descriptor read fails.
            if (CLIENT_CONFIG_UUID == descriptor.uuid) {
                val returnValue = if (notifyDevices.contains(device)) {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                } else {
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                }
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, returnValue)
            } else {
                gattServer?.sendResponse(
                    device,
                    requestId,
                    BluetoothGatt.GATT_FAILURE,
                    offset,
                    null
                )
            }
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?,
        ) {
            // Only the client configuration descriptor is writable; writes to any other descriptor
            // get GATT_FAILURE when a response is required.
            if (CLIENT_CONFIG_UUID == descriptor.uuid) {
                var origin = ""
                var log = ""
                // Arrays.equals compares contents; a value matching neither constant changes
                // nothing and logs nothing.
                if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
                    notifyDevices.add(device)
                    log = string(R.string.notification_enable)
                    origin = "[${device.address}] $log"
                } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
                    notifyDevices.remove(device)
                    log = string(R.string.notification_disable)
                    origin = "[${device.address}] $log"
                }
                // Here log holds the bare message and origin the address-prefixed one; brief mode
                // keeps the bare one.
                if (log.isNotEmpty()) {
                    if (briefLog.value != true) {
                        log = origin
                    }
                    addLog(msg = log, color = 0xFFFF7D10.toInt())
                    AppLog.getInstance().log(Log.DEBUG, 0, origin)
                }
                // The success reply is sent after the subscription change is recorded, even if the
                // value matched neither constant.
                if (responseNeeded) {
                    gattServer?.sendResponse(
                        device,
                        requestId,
                        BluetoothGatt.GATT_SUCCESS,
                        offset,
                        null
                    )
                }
            } else {
                if (responseNeeded) {
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
                }
            }
        }
    }

    /**
     * Builds one primary service with one characteristic and its client configuration descriptor;
     * start() must assign serviceUuid and characteristicUuid first, because notifyDevice later
     * looks the characteristic up by them.
     */
    private fun setupGattServer(bluetoothManager: BluetoothManager) {
        //建立服务
        val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        //建立特征值
        val characteristic = BluetoothGattCharacteristic(
            characteristicUuid,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        //配置描述符
        val descriptor = BluetoothGattDescriptor(
            CLIENT_CONFIG_UUID,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        // Without this descriptor a client has no place to write ENABLE_NOTIFICATION_VALUE, so
        // onDescriptorWriteRequest would never add anyone to notifyDevices.
        characteristic.addDescriptor(descriptor)
        service.addCharacteristic(characteristic)
        gattServer = bluetoothManager.openGattServer(getApplication<Application>(), gattServerCallback)//打开Gatt服务
        gattServer!!.addService(service)
    }

    /**
     * Called from the timer thread and from write callbacks; it sets the shared characteristic
     * value to notifyValue before each send, and false asks for a notification rather than an
     * indication.
     */
    private fun notifyDevice(device: BluetoothDevice) {
        val characteristic = gattServer?.getService(serviceUuid)
            ?.getCharacteristic(characteristicUuid)
        characteristic?.value = notifyValue
        gattServer?.notifyCharacteristicChanged(device, characteristic, false)
        val text = if (showHex.value!!) {
            StringUtils.toHex(notifyValue)
        } else {
            String(notifyValue)
        }
        val origin = "${string(R.string.notify)}: $text"
        var log = "${string(R.string.notify)}[${device.address}]: $text"
        if (briefLog.value == true) {
            log = origin
        }
        addLog(msg = log, color = 0xFF2D78E7.toInt())
        AppLog.getInstance().log(Log.DEBUG, 0, "${string(R.string.notify)}[${device.address}]: $text")
    }

    /**
     * Connectable, no timeout, low latency and high power; the adapter is renamed before
     * startAdvertising because the advertisement includes the device name.
     */
    private fun startAdvertising() {
        //构建广播设置参数
        val advertiseSettings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)//广播模式: 低功耗，平衡，低延迟
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)//发射功率级别: 极低，低，中，高
            .setConnectable(true)//是否可连接
            .setTimeout(0)//设置广播的最大限制时间，单位为毫秒，为0将禁用时间限制。
            .build()
        val advBuilder = AdvertiseData.Builder()
            .setIncludeDeviceName(true)
            .setIncludeTxPowerLevel(true)
        if (adServiceUuid.isNotEmpty()) {
            try {
                advBuilder.addServiceUuid(ParcelUuid(UUID.fromString(adServiceUuid)))
            } catch (e: Exception) {
            }
        }
        // Saved on each call, so calling start() twice would record the already-changed name.
        originDeviceName = bluetoothAdapter.name
        bluetoothAdapter.name = deviceName//设置本地的蓝牙名称
        bluetoothAdapter.bluetoothLeAdvertiser.startAdvertising(
            advertiseSettings,
            advBuilder.build(),
            advertiseCallback
        )
    }

    private fun stopAdvertising() {
        if (::bluetoothAdapter.isInitialized) {
            bluetoothAdapter.bluetoothLeAdvertiser.stopAdvertising(advertiseCallback)
        }
    }

    /**
     * Spaces are stripped and an odd length gets a leading zero, e.g. "A 1B" becomes "0A1B" and
     * then bytes 0x0A, 0x1B; a non-hex character throws NumberFormatException out of start().
     */
    private fun hexToBytes(hex: String): ByteArray {
        val hs = hex.replace(" ", "")
        val paddedHex = if (hs.length % 2 != 0) "0$hs" else hs
        val tmpArray = ByteArray(paddedHex.length / 2)
        for (i in tmpArray.indices) {
            val hexStringPair = paddedHex.substring(2 * i, 2 * i + 2)
            tmpArray[i] = hexStringPair.toInt(16).toByte()
        }
        return tmpArray
    }

    /**
     * Tracks connected clients for the UI and for release(), which cancels each connection.
     */
    private val connectedDeviceSet = LinkedHashSet<BluetoothDevice>()
    /**
     * Null messages are dropped; the lock makes appends from the binder and timer threads
     * exclusive with clear().
     */
    private fun addLog(msg: String?, color: Int) {
        if (msg == null) {
            return
        }
        synchronized(this) {
            // After the total passes 100000 characters, the oldest entries are removed from the
            // front until the characters counted during removal exceed 50000, then the new message
            // is added.
            if (logSize > 100000) {
                logSize = 0
                val iterator = logs.iterator()
                while (iterator.hasNext()) {
                    val logItem = iterator.next()
                    logSize += logItem.contentText.length
                    iterator.remove()
                    if (logSize > 50000) {
                        break
                    }
                }
            }
            logSize += msg.length
            logs.add(LogListAdapter.LogItem(System.currentTimeMillis(), msg, color))
        }
    }

    /**
     * Order matters: the adapter and advertising fields are set before startAdvertising, both
     * UUIDs before setupGattServer, and the timer starts last so notifyDevice can find the
     * registered characteristic.
     */
    fun start(
        deviceName: String,
        adServiceUuid: String,
        serviceUuid: String,
        characteristicUuid: String,
        characteristicValue: String,
        notifyValue: String,
    ) {
        NativeLib.checkAppLegality()
        // A view model kept across an activity recreation is already running.
        if (gattServer != null) return
        val bluetoothManager =
            getApplication<Application>().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        this.deviceName = deviceName
        this.adServiceUuid = adServiceUuid
        this.characteristicValue = hexToBytes(characteristicValue)
        this.notifyValue = hexToBytes(notifyValue)
        // UUID.fromString throws IllegalArgumentException for malformed input, which propagates to
        // the caller.
        this.serviceUuid = UUID.fromString(serviceUuid)
        this.characteristicUuid = UUID.fromString(characteristicUuid)
        // Advertising starts only after every string has been parsed, so a parse exception above
        // leaves nothing running.
        startAdvertising()
        setupGattServer(bluetoothManager)
        notifyTimer.start(0, 10)
    }

    /**
     * While paused the timer stops posting refreshEvent, but addLog keeps appending to logs.
     */
    fun togglePaused(v: View) {
        paused.value = !paused.value!!
    }

    /**
     * Posts refreshEvent directly, so it must be called on the main thread.
     */
    fun clear() {
        synchronized(this) {
            logSize = 0
            logs.clear()
        }
        refreshEvent.value = Event(Unit)
    }

    /**
     * The screen is gone for good (finished by any path, not just its exit dialog).
     */
    override fun onCleared() {
        release()
    }

    /**
     * Stops the timer first so no notification goes to a closing server, then ends advertising,
     * cancels each connection and closes the server. Safe to call more than once.
     */
    fun release() {
        notifyTimer.stop()
        stopAdvertising()
        for (device in connectedDeviceSet) {
            gattServer?.cancelConnection(device)
        }
        gattServer?.close()
        gattServer = null
        // originDeviceName is only set once startAdvertising has run, so the adapter name is
        // restored only if it was changed.
        if (::originDeviceName.isInitialized) {
            bluetoothAdapter.name = originDeviceName
        }
    }
}
