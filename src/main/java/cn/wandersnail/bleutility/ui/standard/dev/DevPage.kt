/*
 * Drives one BLE device's detail screen: the page registers itself as an EasyBLE observer when it
 * is built, drops every callback that is not for the device it holds, and forwards the rest to
 * three cells that all keep a reference back to the page. LogCell turns events into a colored,
 * size-capped log with write and notify counters. ServiceCell builds the flat service and
 * characteristic list after discovery and restores the saved write target and notifications.
 * WriteCell encodes user input and sends it from its own HandlerThread, once or in a repeat loop.
 * Set device before calling connect, and call release when done so the write thread stops and
 * events stop arriving.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.RequestType
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.data.local.source.LastNotifyCharacteristicDataSource
import cn.wandersnail.bleutility.data.local.source.LastWriteCharacteristicDataSource
import cn.wandersnail.bleutility.data.local.source.WriteHistory2DataSource
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.exception.FormatException
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.bleutility.ui.common.adapter.BleServiceListAdapter
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navovo.blehelper.R

/**
 * Only the page is registered with EasyBLE; the cells implement EventObserver but receive events
 * only through the forwarding methods below, each already filtered to this page's device.
 */
class DevPage : EventObserver {
    /**
     * The page's own flag, kept apart from the connection configuration; ServiceCell reads it to
     * decide whether a failed request shows a toast.
     */
    private var autoReconnect = false
    /**
     * Null until connect runs, and replaced only there. requestMtu does nothing while it is null;
     * WriteCell.write dereferences it with !!, so a write before connecting fails into the
     * listener's onError.
     */
    var connection: Connection? = null
        private set
    var selectedTab = 0
    /**
     * The cells are created while the page's properties are initialized, before the init block
     * registers the page as an observer.
     */
    val writeCell = WriteCell(this)
    val logCell = LogCell(this)
    val serviceCell = ServiceCell(this)
    val lastWriteDataSource: LastWriteCharacteristicDataSource = DataSourceProvider.lastWriteCharacteristicDataSource
    val lastNotifyDataSource: LastNotifyCharacteristicDataSource = DataSourceProvider.lastNotifyCharacteristicDataSource
    /**
     * Every assignment reruns serviceCell.initialize, which reads device!! to reload the saved
     * write and notify selections, so the device must be non-null whenever it is set. This
     * includes the reassignment in onConnectionStateChanged.
     */
    var device: BleDevice? = null
        set(value) {
            field = value
            serviceCell.initialize()
        }

    /**
     * NativeLib.checkAppLegality runs before the page is registered, so the page gets no BLE
     * events until that call returns.
     */
    init {
        NativeLib.checkAppLegality()
        EasyBLE.getInstance().registerObserver(this)
    }

    /**
     * Prefers the top activity so strings and colors resolve against it, and falls back to the
     * application when no activity is on top.
     */
    private fun resolveContext(): Context {
        return AppHolder.getInstance().topActivity ?: MyApplication.getInstance()
    }

    /**
     * The "REQUEST_MTU" tag is what LogCell matches to log a successful change or to toast a
     * failure; MTU changes made with any other tag are not logged.
     */
    fun requestMtu(mtu: Int) {
        connection?.execute(
            RequestBuilderFactory().getChangeMtuBuilder(mtu).setTag("REQUEST_MTU").build()
        )
    }

    /**
     * Reuses the current connection while its device is connected; otherwise it asks EasyBLE for a
     * new one using the current BleConnConfigMgr configuration. device!! throws if no device has
     * been set.
     */
    fun connect() {
        val conn = connection
        if (conn == null || !conn.device.isConnected) {
            connection = EasyBLE.getInstance().connect(device!!, BleConnConfigMgr.getConnectionConfig(), null)
        }
    }

    /**
     * After this the page gets no more events and queued writes are gone, so the page is not meant
     * to be used again.
     */
    fun release() {
        writeCell.stopThread()
        EasyBLE.getInstance().unregisterObserver(this)
    }

    fun disableAutoReconnect() {
        autoReconnect = false
        connection?.connectionConfiguration?.setAutoReconnect(false)
    }

    /**
     * Applies the user's saved auto-reconnect setting instead of forcing true, so enabling still
     * respects a setting that is off.
     */
    fun enableAutoReconnect() {
        autoReconnect = true
        connection?.connectionConfiguration?.setAutoReconnect(BleConnConfigMgr.isAutoReconnect)
    }

    /**
     * The incoming Device replaces this.device, and the setter reloads saved selections.
     * ServiceCell runs first, so on SERVICE_DISCOVERED it can pick the write characteristic before
     * WriteCell handles the same state.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        if (device != this.device) return
        this.device = device as BleDevice
        serviceCell.onConnectionStateChanged(device)
        when (this.device!!.connectionState) {
            ConnectionState.CONNECTING, ConnectionState.CONNECTED, ConnectionState.SERVICE_DISCOVERED,
            ConnectionState.SERVICE_DISCOVERING, ConnectionState.SCANNING_FOR_RECONNECTION,
            -> {}

            else -> {}
        }
        logCell.onConnectionStateChanged(device)
        writeCell.onConnectionStateChanged(device)
    }

    /**
     * Only the log reports timeouts; the service list and the write state do not react to them.
     */
    override fun onConnectTimeout(device: Device, type: Int) {
        if (device != this.device) return
        logCell.onConnectTimeout(device, type)
    }

    /**
     * The service list updates the row's notification flag and saves or deletes the saved entry,
     * and the log records the change.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onNotificationChanged(request: Request, isEnabled: Boolean) {
        if (request.device == device) {
            serviceCell.onNotificationChanged(request, isEnabled)
            logCell.onNotificationChanged(request, isEnabled)
        }
    }

    /**
     * Notified values are only logged and counted; the service list does not store them.
     */
    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray,
    ) {
        if (device != this.device) return
        logCell.onCharacteristicChanged(device, service, characteristic, value)
    }

    /**
     * A read result becomes the matching row's cached value and is also logged.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        if (request.device != device) return
        serviceCell.onCharacteristicRead(request, value)
        logCell.onCharacteristicRead(request, value)
    }

    /**
     * Only counted and logged. WriteCell's writing flag is cleared by WriteTask or by cancelWrite,
     * not by this callback.
     */
    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        if (request.device != device) return
        logCell.onCharacteristicWrite(request, value)
    }

    override fun onMtuChanged(request: Request, mtu: Int) {
        if (request.device != device) return
        logCell.onMtuChanged(request, mtu)
    }

    /**
     * ServiceCell may show a toast, depending on autoReconnect, and LogCell appends a red line;
     * both rely on request.type to pick the message.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
        if (request.device != device) return
        serviceCell.onRequestFailed(request, failType, value)
        logCell.onRequestFailed(request, failType, value)
    }

    /**
     * Keeps the log as a list of LogItem entries that screens read directly, plus running write,
     * fail and notify totals. Each append or clear locks on the cell, so trimming and adding never
     * interleave with clearLogs.
     */
    class LogCell(private val page: DevPage) : EventObserver {
        /**
         * Counts and byte totals of successful writes; failed writes go to failCount and
         * failBytes, and notifications to notifyCount and notifyBytes.
         */
        var writeCount = 0
        var failCount = 0
        var writeBytes = 0
        var failBytes = 0
        var notifyCount = 0
        var notifyBytes = 0
        /**
         * Either "hex" or a charset name, used to render notified and read values. Write results
         * are decoded by the request's tag instead.
         */
        var charset = "hex"
        /** Set while the log screens hold their list still; logging itself goes on. */
        var isPaused = false
        /**
         * When on, entries hold only the data text and carry isSent (true for writes, false for
         * reads and notifications) instead of the "[uuid] label:" prefix.
         */
        var plainLog = false
        var logWrites = true
        var autoScroll = true
        var settingsExpanded = true
        /**
         * Applies only to notifications and is matched case-insensitively against the rendered
         * text; an empty filter lets everything through.
         */
        var filter = ""
        val logs = ArrayList<LogListAdapter.LogItem>()
        /**
         * Total characters of logged messages, not the number of entries; this is what appendLog
         * compares with its limits.
         */
        private var logSize = 0

        /**
         * Keeps the first 8 characters of the UUID string, so "12345678-aaaa-..." becomes
         * "12345678"; a null UUID prints "null".
         */
        private fun shortUuid(uuid: UUID?): String {
            return uuid?.toString()?.run { substring(0, 8) } ?: "null"
        }

        private fun getText(resId: Int): String {
            return page.resolveContext().getString(resId)
        }

        /**
         * Trimming happens before the new message is added, so the log can pass 100000 characters
         * by one message. Example: with logSize 100020, the oldest entries are removed until their
         * lengths add up to more than 50000, say 50030, which leaves 49990 before the new
         * message's length is added.
         */
        private fun appendLog(message: String?, color: Int, isSent: Boolean? = null) {
            if (message == null) return
            synchronized(this) {
                // Drop the oldest entries once the log grows too large
                if (logSize > 100000) {
                    var size = 0
                    val it = logs.iterator()
                    while (it.hasNext()) {
                        val item = it.next()
                        size += item.contentText.length
                        it.remove()
                        if (size > 50000) {
                            break
                        }
                    }
                    logSize -= size
                }
                logSize += message.length
                logs.add(LogListAdapter.LogItem(System.currentTimeMillis(), message, color).also { it.isSent = isSent })
            }
        }

        /**
         * Counters are not touched here; resetCounters clears them separately and without taking
         * the lock.
         */
        fun clearLogs() {
            synchronized(this) {
                logSize = 0
                logs.clear()
            }
        }

        fun resetCounters() {
            notifyCount = 0
            notifyBytes = 0
            writeCount = 0
            writeBytes = 0
            failCount = 0
            failBytes = 0
        }

        /**
         * Any state not listed, such as a released connection, falls through to the
         * connection-released text.
         */
        override fun onConnectionStateChanged(device: Device) {
            val msgId = when (device.connectionState) {
                ConnectionState.CONNECTING -> R.string.connecting
                ConnectionState.CONNECTED -> R.string.connected_not_discover
                ConnectionState.SERVICE_DISCOVERING -> R.string.connected_discovering
                ConnectionState.DISCONNECTED -> R.string.disconnected
                ConnectionState.SERVICE_DISCOVERED -> R.string.connected_discovered
                ConnectionState.SCANNING_FOR_RECONNECTION -> R.string.scanning

                else -> R.string.connection_released
            }
            appendLog(getText(msgId), Color.BLACK)
        }

        /**
         * Timeout types 0, 1 and 2 each have their own message; any other value gets the generic
         * unknown-error text.
         */
        override fun onConnectTimeout(device: Device, type: Int) {
            val msgId = when (type) {
                0 -> R.string.connect_timeout_cannot_discover_device
                1 -> R.string.connect_timeout_cannot_connect
                2 -> R.string.connect_timeout_discover_services
                else -> R.string.connect_timeout_unknown_error
            }
            appendLog(getText(msgId), ContextCompat.getColor(page.resolveContext(), R.color.errorColor))
        }

        /**
         * Only MTU changes started by requestMtu are logged, because they are the only ones
         * carrying this tag.
         */
        override fun onMtuChanged(request: Request, mtu: Int) {
            if (request.tag == "REQUEST_MTU") {
                appendLog(
                    page.resolveContext().getString(R.string.mtu_change_success_pattern, mtu),
                    0xFFFF7D10.toInt()
                )
            }
        }

        /**
         * Only write, read, notification, indication and page-tagged MTU failures are logged; any
         * other request type returns before appending. A failed write is counted even when value
         * is not a ByteArray, adding 0 bytes, but then nothing is logged for it.
         */
        override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
            val text = if (request.type == RequestType.WRITE_CHARACTERISTIC) {
                failCount++
                failBytes += (value as? ByteArray)?.size ?: 0
                if (value !is ByteArray) return
                // A tag that is not an encoding name (e.g. Send File's "[T:HEX]<uuid>") shows hex.
                val block = if (request.tag == "hex" || !AppHelper.isSupportedCharset(request.tag ?: "")) {
                    StringUtils.toHex(value)
                } else {
                    String(value, Charset.forName(request.tag!!))
                }
                "[${shortUuid(request.characteristic)}] ${getText(R.string.write_failed)}: \"$block\""
            } else {
                val msgId = when {
                    request.tag == "REQUEST_MTU" && request.type == RequestType.CHANGE_MTU -> {
                        ToastUtils.showShort(R.string.mtu_request_failed)
                        R.string.mtu_request_failed
                    }

                    request.type == RequestType.READ_CHARACTERISTIC -> R.string.characteristic_read_failed
                    request.type == RequestType.SET_NOTIFICATION -> R.string.notification_oper_failed
                    request.type == RequestType.SET_INDICATION -> R.string.indication_oper_failed

                    else -> return
                }
                getText(msgId)
            }
            appendLog(text, ContextCompat.getColor(page.resolveContext(), R.color.errorColor))
        }

        /**
         * The counters go up even when logWrites is off; only the log line is skipped. WriteTask
         * tags each write with its encoding name, which is what selects the decoding here.
         */
        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            writeCount++
            writeBytes += value.size
            if (logWrites) {
                // A tag that is not an encoding name (e.g. Send File's "[T:HEX]<uuid>") shows hex.
                if (request.tag == "hex" || !AppHelper.isSupportedCharset(request.tag ?: "")) {
                    StringUtils.toHex(value)
                } else {
                    String(value, Charset.forName(request.tag!!))
                }.also {
                    if (plainLog) appendLog(it, 0xFF2D78E7.toInt(), true)
                    else appendLog(
                        "[${shortUuid(request.characteristic)}] ${getText(R.string.success_write)}: \"$it\"",
                        0xFF2D78E7.toInt()
                    )
                }
            }
        }

        /**
         * Counters are updated before the filter check, so notifications hidden by the filter
         * still count. A charset name the platform does not support makes Charset.forName throw.
         */
        override fun onCharacteristicChanged(
            device: Device,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            value: ByteArray,
        ) {
            notifyCount++
            notifyBytes += value.size
            val text = if (charset == "hex") StringUtils.toHex(value) else String(value, Charset.forName(charset))
            if (filter.isNotEmpty() && !text.contains(filter, true)) return
            if (plainLog) appendLog(text, 0xFF088C32.toInt(), false)
            else appendLog("[${shortUuid(characteristicUuid)}] Notify: \"$text\"", 0xFF088C32.toInt())
        }

        /**
         * Read values are not filtered and do not touch any counter; the plain entry uses a
         * different color from the prefixed one.
         */
        override fun onCharacteristicRead(request: Request, value: ByteArray) {
            val text = if (charset == "hex") StringUtils.toHex(value) else String(value, Charset.forName(charset))
            if (plainLog) appendLog(text, 0xFFFF7D10.toInt(), false)
            else appendLog(
                "[${shortUuid(request.characteristic)}] ${getText(R.string.read_success)}: \"$text\"",
                0xFF00D644.toInt()
            )
        }

        /**
         * Every request type other than SET_NOTIFICATION is reported with the indication texts.
         */
        override fun onNotificationChanged(request: Request, isEnabled: Boolean) {
            val msgId = when (request.type) {
                RequestType.SET_NOTIFICATION -> if (isEnabled) R.string.notification_enable else R.string.notification_disable

                else -> if (isEnabled) R.string.indication_enabled else R.string.indication_disabled
            }
            val text = getText(msgId)
            if (plainLog) appendLog(text, 0xFFFF7D10.toInt())
            else appendLog("[${shortUuid(request.characteristic)}] $text", 0xFFFF7D10.toInt())
        }
    }

    /**
     * Builds the flat list the service screen shows: each service row is followed by rows for its
     * characteristics. It restores the saved write target and notifications after discovery, and
     * saves notification choices per device address.
     */
    class ServiceCell(private val page: DevPage) : EventObserver {
        val hidUuids = arrayOf(
            UUID.fromString("00002A4A-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A4B-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A4C-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A4D-0000-1000-8000-00805F9B34FB")
        )
        /**
         * The same list object is kept across reconnects once it has been filled; only the per-row
         * flags and values are reset.
         */
        val items = ArrayList<ServiceItem>()
        /**
         * Stays true until a discovery produces a non-empty list, so a discovery that finds no
         * services lets the next one build the list again.
         */
        private var first = true
        /**
         * Characteristics that had notification or indication on for this address, as loaded by
         * initialize; they decide which services start expanded and which subscriptions are
         * requested on first discovery.
         */
        private val notifyList = mutableListOf<LastNotifyCharacteristic>()
        var selectedWrite: LastWriteCharacteristic? = null
            private set

        /**
         * onItemsChanged asks the screen to redraw. onWriteSelected is called instead of it when
         * discovery restores the saved write characteristic.
         */
        var onItemsChanged: (() -> Unit)? = null
        var onWriteSelected: ((UUID) -> Unit)? = null

        /**
         * Runs on the main dispatcher. A load that does not return Success leaves selectedWrite or
         * notifyList as they were, so values from earlier loads stay.
         */
        fun initialize() {
            GlobalScope.launch(Dispatchers.Main.immediate) {
                val writeRet = page.lastWriteDataSource.load(page.device!!.address)
                if (writeRet is Result.Success) {
                    selectedWrite = writeRet.data
                }
                val notifyRet = page.lastNotifyDataSource.loadByAddress(page.device!!.address)
                if (notifyRet is Result.Success) {
                    notifyList.clear()
                    notifyList.addAll(notifyRet.data)
                }
            }
        }

        /**
         * WriteCell switches target at once; the choice is saved for this address, and
         * selectedWrite is updated only after the insert finishes.
         */
        fun selectWriteCharacteristic(service: UUID, characteristic: UUID) {
            page.writeCell.selectCharacteristic(service, characteristic)
            GlobalScope.launch(Dispatchers.Main.immediate) {
                val chara = LastWriteCharacteristic(page.device!!.address).apply {
                    this.service = service
                    this.characteristic = characteristic
                }
                page.lastWriteDataSource.insert(chara)
                selectedWrite = chara
            }
        }

        /**
         * Only SERVICE_DISCOVERED does anything. canSelect stays false unless a row still matches
         * the saved write target and has the WRITE property.
         */
        override fun onConnectionStateChanged(device: Device) {
            if (device.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                val expandedServices = ArraySet<UUID>()
                val conn = EasyBLE.getInstance().getConnection(device)
                var canSelect = false
                if (first) {
                    if (conn != null) {
                        // Services and their characteristics share one running index
                        var index = 0
                        // Example: service A with two characteristics, then service B with one,
                        // gives A=0, A's characteristics 1 and 2 with service index 0, B=3, and
                        // B's characteristic 4 with service index 3.
                        conn.gatt?.services?.forEach { service ->
                            val serviceIndex = index
                            items.add(ServiceItem(index++, 0, 0, false, true, service, null))
                            service.characteristics.forEach { characteristic ->
                                ServiceItem(index++, serviceIndex, 1, false, false, service, characteristic).also {
                                    if (service.uuid == selectedWrite?.service &&
                                        characteristic.uuid == selectedWrite?.characteristic) {
                                        expandedServices.add(service.uuid)
                                    }
                                    // For each saved match, the service is expanded and
                                    // notification is requested if the properties include NOTIFY,
                                    // otherwise indication if they include INDICATE. The
                                    // "service-characteristic" tag is the format
                                    // onNotificationChanged looks for.
                                    notifyList.forEach { s ->
                                        if (service.uuid == s.service &&
                                            characteristic.uuid == s.characteristic) {
                                            expandedServices.add(service.uuid)
                                            when {
                                                BleServiceListAdapter.getPropertiesString(it).contains("NOTIFY") -> {
                                                    conn.execute(
                                                        RequestBuilderFactory().getSetNotificationBuilder(
                                                            it.service!!.uuid, it.characteristic!!.uuid, true
                                                        ).setTag("${it.service!!.uuid}-${it.characteristic!!.uuid}")
                                                            .build()
                                                    )
                                                }

                                                BleServiceListAdapter.getPropertiesString(it).contains("INDICATE") -> {
                                                    conn.execute(
                                                        RequestBuilderFactory().getSetIndicationBuilder(
                                                            it.service!!.uuid,
                                                            it.characteristic!!.uuid,
                                                            true
                                                        )
                                                            .setTag("${it.service!!.uuid}-${it.characteristic!!.uuid}")
                                                            .build()
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    items.add(it)
                                }
                            }
                        }
                        // Set only when a connection was found; if the list is still empty, the
                        // next discovery rebuilds it.
                        first = items.isEmpty()
                    }
                } else {
                    // On reconnect the list is kept. Notifications and indications that were on
                    // are requested again, each as it was, and every row's flag and cached value
                    // are cleared. onNotificationChanged sets the flag back once the enable
                    // succeeds.
                    items.forEach { item ->
                        if (item.notification && conn != null) {
                            conn.execute(
                                (if (item.hasIndicateProperty) RequestBuilderFactory().getSetIndicationBuilder(item.service!!.uuid, item.characteristic!!.uuid, true)
                                else RequestBuilderFactory().getSetNotificationBuilder(item.service!!.uuid, item.characteristic!!.uuid, true))
                                    .setTag("${item.service!!.uuid}-${item.characteristic!!.uuid}")
                                    .build()
                            )
                        }
                        item.notification = false
                        item.value = null
                    }
                }
                // Expansion covers services holding the saved write target or a saved
                // notification; expandedServices is empty after a reconnect, so rows keep their
                // own isExpand.
                items.forEach { item ->
                    if (item.isService() && expandedServices.contains(item.service!!.uuid)) {
                        item.isExpand = true
                    }
                    if (!item.isService()) {
                        // The saved write characteristic is restored only if it still exists and
                        // still has the WRITE property; otherwise onItemsChanged is called.
                        if (BleServiceListAdapter.getPropertiesString(item).contains("WRITE") &&
                            selectedWrite != null &&
                            item.service?.uuid == selectedWrite!!.service &&
                            item.characteristic?.uuid == selectedWrite!!.characteristic) {
                            canSelect = true
                        }
                    }
                }
                // Restoring the write target calls onWriteSelected and not onItemsChanged, so the
                // screen is not told to redraw in that case.
                if (canSelect && selectedWrite != null) {
                    selectedWrite!!.also {
                        page.writeCell.selectCharacteristic(it.service, it.characteristic)
                        onWriteSelected?.invoke(it.characteristic)
                    }
                } else {
                    onItemsChanged?.invoke()
                }
            }
        }

        /**
         * Only reads whose tag equals a row's toString() update a value; every read, matched or
         * not, triggers a redraw.
         */
        override fun onCharacteristicRead(request: Request, value: ByteArray) {
            items.find { it.toString() == request.tag }?.value = value
            onItemsChanged?.invoke()
        }

        /**
         * Matches rows by the "service-characteristic" tag used when subscribing. Enabling saves
         * the characteristic for this address, and disabling deletes it, both on the IO
         * dispatcher, so initialize restores them next time.
         */
        override fun onNotificationChanged(request: Request, isEnabled: Boolean) {
            items.find { "${it.service?.uuid}-${it.characteristic?.uuid}" == request.tag }?.notification = isEnabled
            onItemsChanged?.invoke()
            if (isEnabled) {
                val chara = LastNotifyCharacteristic(request.device.address).also {
                    it.service = request.service!!
                    it.characteristic = request.characteristic!!
                }
                GlobalScope.launch(Dispatchers.IO) {
                    page.lastNotifyDataSource.insert(chara)
                }
            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    page.lastNotifyDataSource.deleteCharacteristic(
                        request.device.address, request.service!!, request.characteristic!!
                    )
                }
            }
        }

        /**
         * Shows a toast only while page.autoReconnect is true, and only for notification,
         * indication, characteristic read and descriptor read failures.
         */
        override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
            if (!page.autoReconnect) return
            val text = when (request.type) {
                RequestType.SET_NOTIFICATION -> R.string.notification_oper_failed
                RequestType.SET_INDICATION -> R.string.indication_oper_failed
                RequestType.READ_CHARACTERISTIC -> R.string.characteristic_read_failed
                RequestType.READ_DESCRIPTOR -> R.string.descriptor_read_failed
                else -> return
            }
            ToastUtils.showShort(text)
        }
    }

    /**
     * Turns text input into bytes and sends them to the selected characteristic through WriteTask
     * on a dedicated HandlerThread, so each write, and each repeat, runs in order off the main
     * thread. The writing flag together with canWrite tells the screen whether another write may
     * start.
     */
    class WriteCell(private val page: DevPage) : EventObserver {
        /**
         * "hex" or a charset name; it is also the write request's tag, which LogCell uses to
         * decode what was sent.
         */
        var encoding = "hex"
        /**
         * Zero leaves the write type unset in WriteOptions; a positive value is passed on and may
         * be replaced by the characteristic's own write type.
         */
        var writeType = 0
        /**
         * Used only when repeat is on; it is the gap between repeated writes and must be at least
         * 5 ms.
         */
        var delayMs = 0L
        /**
         * True from write until a single write has been queued, or until cancelWrite,
         * selectCharacteristic or a state change resets it.
         */
        private var writing = false
        var repeat = false
        var echoEnabled = true
        var lastInput = ""
        var isSettingsCollapsed = false
        var listener: WriteListener? = null
        private val historyDataSource: WriteHistory2DataSource = DataSourceProvider.writeHistory2DataSource
        var serviceUuid: UUID? = null
            private set
        var characteristicUuid: UUID? = null
            private set
        /**
         * The thread is started when the cell is built, so each page owns one write thread until
         * stopThread runs.
         */
        private var thread: HandlerThread? = null
        private var handler: Handler? = null

        init {
            thread = HandlerThread("write_thread")
            thread!!.start()
            handler = Handler(thread!!.looper)
        }

        /**
         * For hex input, spaces are removed and an odd length gets a leading zero: "1 a2" becomes
         * "01a2", the listener is told, and the bytes are 0x01 0xA2. A non-hex pair or empty input
         * throws, and the error reaches onError wrapped in FormatException.
         */
        fun write(data: String) {
            lastInput = data
            // A repeat loop needs a gap of at least 5 ms between writes; a shorter one is refused
            // and the listener told, rather than flooding the request queue.
            if (repeat && delayMs < 5) {
                listener?.onLoopDelayTooShort()
                return
            }
            try {
                var bytes: ByteArray
                var text = data

                if (encoding == "hex") {
                    text = text.replace(" ", "")
                    if (text.length % 2 != 0) {
                        text = "0$text"
                        listener?.onInputChanged(text)
                    }
                    bytes = ByteArray(text.length / 2).also {
                        for (i in it.indices) {
                            it[i] = text.substring(2 * i, 2 * i + 2).toInt(16).toByte()
                        }
                    }
                    text = text.uppercase(Locale.ENGLISH)
                } else {
                    bytes = text.toByteArray(Charset.forName(encoding))
                }
                if (text.isEmpty()) {
                    throw Exception()
                }
                // History is saved before the line break is added, so entries hold only what the
                // user typed: normalized hex or the raw text.
                val value = if (encoding == "hex") StringUtils.toHex(bytes) else text
                GlobalScope.launch(Dispatchers.IO) {
                    historyDataSource.insert(
                        WriteHistory2(
                            encoding,
                            value,
                            System.currentTimeMillis()
                        )
                    )
                }
                // Append the line break chosen in the settings
                when (MMKV.defaultMMKV().decodeInt("line_break", 0)) {
                    // Setting 1 appends CR LF: 0x01 0xA2 becomes 0x01 0xA2 0x0D 0x0A. Setting 2
                    // appends LF only; any other value appends nothing.
                    1 -> {
                        bytes = bytes.copyOf(bytes.size + 2)
                        bytes[bytes.size - 2] = 0x0D
                        bytes[bytes.size - 1] = 0x0A
                    }

                    2 -> {
                        bytes = bytes.copyOf(bytes.size + 1)
                        bytes[bytes.size - 1] = 0x0A
                    }
                }
                val optionsBuilder = WriteOptions.Builder().apply {
                    // Packages are MTU minus the 3-byte ATT header, so an MTU of 23 gives 20-byte
                    // packages.
                    setPackageSize(page.connection!!.mtu - 3)
                    if (writeType > 0) {
                        setWriteType(writeType)
                    }
                }
                // The flag is set before the task is posted, so the screen sees canWrite false
                // until WriteTask or a reset clears it.
                writing = true
                listener?.onWritingChanged(canWrite())
                handler?.post(
                    WriteTask(
                        page.connection!!, encoding, bytes,
                        optionsBuilder.build(), if (repeat) delayMs else 0
                    )
                )
            } catch (tr: Throwable) {
                listener?.onError(FormatException(tr))
            }
        }

        /**
         * Needs no write in progress, a connected device and a selected service and
         * characteristic.
         */
        fun canWrite(): Boolean {
            return !writing &&
                    page.connection?.device?.isConnected == true &&
                    serviceUuid != null &&
                    characteristicUuid != null
        }

        /**
         * Drops posted and repeating tasks, and writes still in the library's queue. The flag is
         * cleared 100 ms later through the write thread and then the main thread, so the screen
         * re-enables only after that delay.
         */
        fun cancelWrite() {
            handler?.removeCallbacksAndMessages(null)
            page.connection?.clearRequestQueueByType(RequestType.WRITE_CHARACTERISTIC)
            handler?.postDelayed({
                AndroidSchedulers.mainThread().scheduleDirect {
                    writing = false
                    listener?.onWritingChanged(canWrite())
                }
            }, 100)
        }

        /**
         * Quitting the looper ends the thread; tasks already posted are discarded and no more
         * writes run.
         */
        fun stopThread() {
            thread?.quit()
            handler?.removeCallbacksAndMessages(null)
            thread = null
        }

        fun selectCharacteristic(service: UUID, characteristic: UUID) {
            serviceUuid = service
            characteristicUuid = characteristic
            // The characteristic's own write type wins when it reports one above 0; otherwise the
            // current writeType is kept. Pending writes are dropped, with the writing state they
            // would have ended, and the listener is reset for the new target.
            val type = page.connection?.getCharacteristic(service, characteristic)?.writeType ?: 0
            if (type > 0) {
                writeType = type
                listener?.onWriteTypeChanged(writeType)
            }
            handler?.removeCallbacksAndMessages(null)
            writing = false
            listener?.onReset()
            listener?.onCharacteristicSelected()
        }

        /**
         * canWrite is reported first, so the screen reflects the new connection state before the
         * write type is refreshed or the cell is reset.
         */
        override fun onConnectionStateChanged(device: Device) {
            listener?.onWritingChanged(canWrite())
            when (device.connectionState) {
                // On a new discovery, the selected characteristic's own write type, if above 0,
                // replaces writeType, as in selectCharacteristic.
                ConnectionState.SERVICE_DISCOVERED -> {
                    if (serviceUuid != null && characteristicUuid != null) {
                        var type = 0
                        EasyBLE.getInstance().getConnection(device)?.also {
                            type = it.getCharacteristic(serviceUuid!!, characteristicUuid!!)?.writeType ?: 0
                        }
                        if (type > 0) {
                            writeType = type
                            listener?.onWriteTypeChanged(writeType)
                        }
                    }
                }

                else -> {
                    // Any state other than SERVICE_DISCOVERED drops queued writes and turns repeat
                    // off, so a repeat loop does not outlive the discovered state. The dropped
                    // writes no longer hold the writing flag.
                    handler?.removeCallbacksAndMessages(null)
                    repeat = false
                    writing = false
                    listener?.onReset()
                }
            }
        }

        /**
         * Runs on the write thread. The service and characteristic are read when the task runs,
         * not when it is posted, and nothing is sent if either is null by then.
         */
        private inner class WriteTask(
            private val connection: Connection,
            private val encodingName: String,
            private val bytes: ByteArray,
            private val options: WriteOptions,
            private val delay: Long,
        ) : Runnable {
            override fun run() {
                if (serviceUuid != null && characteristicUuid != null) {
                    connection.execute(
                        RequestBuilderFactory().getWriteCharacteristicBuilder(serviceUuid!!, characteristicUuid!!, bytes)
                            .setWriteOptions(options)
                            .setTag(encodingName)
                            .build()
                    )
                    // A repeat reposts the same task and bytes after delay. Turning repeat off
                    // lets the next run send once more and then clear writing; removing callbacks
                    // stops the loop at once.
                    if (repeat) {
                        handler?.postDelayed(this, delay)
                    } else {
                        AndroidSchedulers.mainThread().scheduleDirect {
                            writing = false
                            listener?.onWritingChanged(canWrite())
                        }
                    }
                }
            }
        }

        /**
         * Callbacks from WriteTask completion and cancelWrite arrive on the main thread; the rest
         * come on whichever thread called the WriteCell method or delivered the connection event.
         */
        interface WriteListener {
            fun onReset()
            fun onCharacteristicSelected()
            fun onWritingChanged(canWrite: Boolean)
            fun onInputChanged(input: String)
            fun onWriteTypeChanged(writeType: Int)
            fun onLoopDelayTooShort()
            fun onError(t: Throwable)
        }
    }
}
