/*
 * Keeps the scan screen's list of Bluetooth devices, adding a scanned device only when it passes
 * the presenter's filter, and otherwise refreshing an already listed device's signal text at most
 * once every 2000 ms. addDevices passes each device through updateOrAddDevice and calls
 * notifyDataSetChanged only when something was added, because signal updates are written straight
 * into the bound row's TextView held in rssiViews. A newly added device has its advertising
 * payload parsed on the application executor, which later fills in the item's advItems and
 * advRawData. Row clicks find their item through the position stored in the name view's tag by
 * onBind.
 */
package cn.wandersnail.bleutility.ui.lite

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.wandersnail.ble.Device
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.contract.ScanContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import com.tencent.mmkv.MMKV

import java.nio.ByteBuffer

import navovo.blehelper.R

/**
 * The presenter supplies the filter and the favorites list, and the scan view receives the
 * empty-list hint state after each refresh.
 */
class ScanDeviceAdapter(
    context: Context,
    val presenter: ScanContract.Presenter,
    val view: ScanContract.ScanView
) : BaseListAdapter<ScanDeviceAdapter.DeviceItem>(context, ArrayList()) {
    /**
     * advItems stays empty and advRawData stays "" until parseAdvertiseData finishes, so the info
     * click does nothing for a device until then.
     */
    class DeviceItem(
        var isLe: Boolean,
        val device: BleDevice,
        var advItems: ArrayList<AdvertiseItem> = arrayListOf(),
        var advRawData: String = ""
    ) : Comparable<DeviceItem> {

        /**
         * Ordering is exactly that of BleDevice.compareTo.
         */
        override fun compareTo(other: DeviceItem): Int {
            return device.compareTo(other.device)
        }
    }

    /**
     * While this is null, the connect and info clicks do nothing.
     */
    var listener: ItemListener? = null
    /**
     * Maps a device address to the RSSI TextView of the row currently bound to that device, so
     * signal updates need no full list refresh.
     */
    private val rssiViews = hashMapOf<String, TextView>()
    /**
     * Time in milliseconds of the last accepted update for each address, used to throttle signal
     * refreshes.
     */
    private val lastUpdateTimes = hashMapOf<String, Long>()

    /**
     * Returns false at the first condition that fails. The text filter matches name, address or
     * favorite alias ignoring case, and an empty text lets every device through; for example "a1"
     * matches address "00:A1:...".
     */
    private fun matchesFilter(device: Device) : Boolean {
        val addr = device.address
        val favor = findFavor(addr)
        val filter = presenter.getFilter()
        if (!(filter.nameOrAddr.isEmpty()
                    || device.name.contains(filter.nameOrAddr, true)
                    || device.address.contains(filter.nameOrAddr, true)
                    || (favor != null && (favor.alias?.contains(filter.nameOrAddr, true) == true)))
        ) {
            return false
        } else {
            // The service UUID check applies only when the stored scanner_type is 1; filter.uuid
            // is read as hexadecimal, and toLong(16) throws NumberFormatException for text that is
            // not hex.
            if (MMKV.defaultMMKV().decodeInt("scanner_type", 0) == 1) {
                if (filter.uuid.isNotEmpty() && !AppHelper.hasServiceUuid(
                        AppHelper.toBaseUuid(filter.uuid.toLong(16)),
                        device.scanRecord
                    )
                ) {
                    return false
                }
            }
            if (filter.onlyBle && !isLeDevice(device)) {
                return false
            }
            // filter.rssi is a minimum: with a filter of -80, a device at -85 is rejected because
            // -80 > -85.
            if (filter.rssi > device.rssi) {
                return false
            }
            if (filter.onlyNameNonnull && device.name.isEmpty()) {
                return false
            }
            if (filter.onlyFavor && favor == null) {
                return false
            }
            return true
        }
    }

    /**
     * 如果列表已有该设备，只是刷新信号强度。没有则添加
     */
    private fun updateOrAddDevice(device: BleDevice) : Boolean {
        // The lookup uses BleDevice equality, not an address comparison.
        val existing = items.find { it.device == device }
        if (existing != null) {
            if (matchesFilter(device)) {
                // The stored time is renewed even when the signal is unchanged. With a last update
                // at 1000 and now 2500, the gap of 1500 is skipped; at 3100 the gap of 2100
                // passes.
                val last = lastUpdateTimes[device.address]
                if (last == null || System.currentTimeMillis() - last > 2000) {
                    lastUpdateTimes[device.address] = System.currentTimeMillis()
                    //信号强度有变化时才刷新
                    if (existing.device.rssi != device.rssi) {
                        existing.device.rssi = device.rssi
                        val textView = rssiViews[device.address]
                        textView?.text = "${device.rssi} dBm"
                        textView?.setTextColor(Color.BLACK)
                        // Briefly shows the new value in black, then after 800 ms returns it to
                        // the hint color.
                        textView?.postDelayed({
                            textView.setTextColor(ContextCompat.getColor(context, R.color.hintTextColor))
                        }, 800)
                    }
                }
            }
        } else if (matchesFilter(device)) {
            lastUpdateTimes[device.address] = System.currentTimeMillis()
            // isLe records whether the device is LE or dual-mode; onBind uses it to decide whether
            // to show the connect button and LE tag.
            items.add(DeviceItem(isLeDevice(device), device))
            // Called after the add so that the background parse can find this item in items.
            parseAdvertiseData(device)
            return true
        }
        // Only a newly added device returns true, so signal-only updates never trigger
        // notifyDataSetChanged.
        return false
    }

    private fun findFavor(addr: String) : FavorDevice? {
        return presenter.getFavorites().find { addr == it.addr }
    }

    /**
     * Dual-mode devices count as LE; classic and unknown types do not.
     */
    private fun isLeDevice(device: Device) : Boolean {
        return device.originDevice.type == BluetoothDevice.DEVICE_TYPE_LE || device.originDevice.type == BluetoothDevice.DEVICE_TYPE_DUAL
    }

    /**
     * Runs off the main thread. The payload is a sequence of structures, each a length byte, a
     * type byte and length-1 value bytes; for bytes 02 01 06 this gives len 2, type 01, value
     * [06].
     */
    private fun parseAdvertiseData(device: BleDevice) {
        MyApplication.getInstance().executor.execute {
            val advData = device.scanResult?.scanRecord?.bytes ?: device.scanRecord
            if (advData != null) {
                val rawBytes = arrayListOf<Byte>()
                val buffer = ByteBuffer.wrap(advData)
                val advItems = arrayListOf<AdvertiseItem>()
                // Parsing stops at a length under 2, at a structure whose value would run past the
                // end, or when a length or type byte is the last byte, so trailing padding and
                // cut-off structures are left out of both the items and the raw hex.
                while (buffer.remaining() != 0) {
                    val lenByte = buffer.get()
                    //如果后面已经没有数据了
                    if (buffer.remaining() == 0) {
                        break
                    }
                    // The mask reads the length as unsigned, so 0x80 becomes 128 instead of -128.
                    val len = lenByte.toInt() and 0xFF
                    val typeByte = buffer.get()
                    //如果后面已经没有数据了
                    if (buffer.remaining() == 0) {
                        break
                    }
                    if (len < 2) {
                        break
                    } else {
                        if (buffer.remaining() >= len - 1) {
                            val value = ByteArray(len - 1)
                            buffer.get(value)
                            rawBytes.add(lenByte)
                            rawBytes.add(typeByte)
                            rawBytes.addAll(value.asIterable())
                            advItems.add(AdvertiseItem(len, typeByte, value))
                        } else {
                            break
                        }
                    }
                }
                val data = rawBytes.toByteArray()
                // The raw hex carries a "0x" prefix and contains only the structures that were
                // accepted.
                val hex = "0x${StringUtils.toHex(data, "")}"
                // Searches a copy of items because this runs on the executor thread; if the device
                // was cleared in the meantime, the results are dropped. The fields are set without
                // a refresh and are read when the info area is clicked.
                val item = ArrayList(items).find { it.device == device }
                item?.advItems = advItems
                item?.advRawData = hex
            }
        }
    }

    /**
     * Logs every refresh before handing it to the base adapter.
     */
    override fun notifyDataSetChanged() {
        Logger.d("ScanDeviceListAdapter", "notifyDataSetChanged")
        super.notifyDataSetChanged()
        // Each refresh shows the empty-list hint only while the list is empty.
        view.setEmptyHintVisible(items.isEmpty())
    }

    /**
     * Refreshes at most once per batch, and only if some device in it was newly added.
     */
    fun addDevices(list: List<BleDevice>) {
        var changed = false
        list.forEach {
            if (updateOrAddDevice(it)) {
                changed = true
            }
        }
        if (changed) {
            notifyDataSetChanged()
        }
    }

    /**
     * Timings and view mappings are cleared along with items, so a device scanned again afterwards
     * is treated as new and no stale row keeps receiving signal text.
     */
    fun clearDevices() {
        items.clear()
        lastUpdateTimes.clear()
        rssiViews.clear()
        notifyDataSetChanged()
    }

    override fun createViewHolder(viewType: Int): BaseViewHolder<DeviceItem> {
        return object : BaseViewHolder<DeviceItem>() {
            var nameView: TextView? = null
            var addrView: TextView? = null
            var rssiView: TextView? = null
            var bondStateView: TextView? = null
            var favorView: TextView? = null
            var bluetoothIcon: ImageView? = null
            var favorIcon: ImageView? = null
            var connectButton: View? = null
            var iconLayout: View? = null
            var connectableView: TextView? = null
            var leView: TextView? = null
            var dfuView: TextView? = null

            /**
             * Click handlers are installed once per inflated row and read the row's current
             * position from nameView's tag at click time.
             */
            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_scan, null)
                nameView = view.findViewById(R.id.tvName)
                addrView = view.findViewById(R.id.tvAddr)
                rssiView = view.findViewById(R.id.tvRssi)
                bluetoothIcon = view.findViewById(R.id.ivBluetooth)
                favorIcon = view.findViewById(R.id.ivFavor)
                favorView = view.findViewById(R.id.tvFavor)
                bondStateView = view.findViewById(R.id.tvBondState)
                connectButton = view.findViewById(R.id.btnConnect)
                connectableView = view.findViewById(R.id.tvConnectable)
                leView = view.findViewById(R.id.tvLe)
                dfuView = view.findViewById(R.id.tvDfu)
                iconLayout = view.findViewById(R.id.layoutIcon)
                connectButton!!.setOnClickListener {
                    val pos = nameView?.tag.toString().toInt()
                    // The bounds check covers a list that shrank after the row was bound.
                    if (pos < items.size && items.isNotEmpty()) {
                        listener?.onConnect(
                            items[pos].device,
                            findFavor(items[pos].device.address)?.alias
                        )
                    }
                }
                view.findViewById<View>(R.id.layoutInfo).setOnClickListener {
                    val pos = nameView?.tag.toString().toInt()
                    if (pos < items.size && items.isNotEmpty() && items[pos].advItems.isNotEmpty()) {
                        listener?.onDeviceInfo(items[pos].advItems, items[pos].advRawData)
                    }
                }
                // The icon toggles favorite state by asking the presenter's view to confirm an add
                // or a removal.
                iconLayout?.setOnClickListener {
                    val pos = nameView?.tag.toString().toInt()
                    if (pos < items.size && items.isNotEmpty()) {
                        val item = items[pos]
                        if (findFavor(item.device.address) == null) {
                            presenter.view?.confirmAddFavorite(item.device)
                        } else {
                            presenter.view?.confirmRemoveFavorite(item.device.address)
                        }
                    }
                }
                return view
            }

            override fun onBind(item: DeviceItem, position: Int) {
                // A recycled row drops the address it showed before, so the RSSI update of that
                // device no longer writes into a row now showing another one.
                rssiViews.values.remove(rssiView!!)
                // Registers this row as the signal target for its device; updateOrAddDevice writes
                // here.
                rssiViews[item.device.address] = rssiView!!
                nameView?.tag = position
                nameView?.text = if (item.device.name.isEmpty()) {
                    "N/A"
                } else {
                    item.device.name
                }
                addrView?.text = item.device.address
                rssiView?.text = "${item.device.rssi} dBm"
                bondStateView?.text = if (item.device.originDevice.bondState == BluetoothDevice.BOND_BONDED) {
                    context.getString(R.string.paired)
                } else {
                    context.getString(R.string.unpaired)
                }
                // The connect button shows only for LE or dual-mode devices that are not marked
                // non-connectable; an unknown connectable state (null) still shows it.
                connectButton?.visibility = if (item.isLe) {
                    if (item.device.isConnectable == false) View.INVISIBLE else View.VISIBLE
                } else View.INVISIBLE

                dfuView?.visibility = if (item.device.isDfuMode) {
                    // A DFU-mode row hides the LE tag, as a newly made row has it.
                    leView?.visibility = View.INVISIBLE
                    View.VISIBLE
                } else {
                    leView?.visibility = if (item.isLe) View.VISIBLE else View.INVISIBLE
                    View.INVISIBLE
                }
                bluetoothIcon?.setColorFilter(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                // The connectable label shows only on API 26 and above, and an unknown state gives
                // empty text.
                connectableView?.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.INVISIBLE
                connectableView?.text = when (item.device.isConnectable) {
                    true -> {
                        context.getString(R.string.connectable)
                    }
                    false -> {
                        context.getString(R.string.non_connectable)
                    }
                    else -> {
                        ""
                    }
                }

                // A favorite with a non-empty alias shows the alias in place of the device name.
                val favor = findFavor(item.device.address)
                if (favor != null) {
                    favorView?.visibility = View.VISIBLE
                    favorIcon?.visibility = View.VISIBLE
                    if (favor.alias.isNotEmpty()) {
                        nameView?.text = favor.alias
                    }
                } else {
                    favorView?.visibility = View.GONE
                    favorIcon?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Implemented by the screen that handles connect and advertisement-detail requests coming from
     * rows.
     */
    interface ItemListener {
        fun onDeviceInfo(advItems: ArrayList<AdvertiseItem>, advRawData: String)
        fun onConnect(device: BleDevice, alias: String?)
    }
}
