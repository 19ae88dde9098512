/*
 * Keeps the main screen's list of scanned BLE devices. addDevices sends each scan batch through
 * updateOrAdd, which does one of two things: it refreshes an existing row's RSSI text in place, at
 * most once per 2 seconds per address, or it appends a new row if the device passes matchFilter
 * and starts parsing the device's advertising record on a background executor. The parsed results
 * are written back to the row on the main thread. Row click handlers read the row position stored
 * in tvName's tag and report to the Listener. The textViews and lastAddTimes maps are keyed by
 * address and are cleared along with items whenever restartScanEvent fires.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.Device
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.standard.Event
import cn.wandersnail.bleutility.ui.standard.EventObserver
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import navovo.blehelper.R
import java.nio.ByteBuffer

class ScanListAdapter(
    activity: MainActivity,
    private val viewModel: MainViewModel
) : BaseListAdapter<ScanItem>(activity) {
    /**
     * Callbacks invoked from the row click handlers set up in createView.
     */
    interface Listener {
        fun onConnect(device: BleDevice)
        fun onAdvertiseInfo(items: ArrayList<AdvertiseItem>, rawHex: String)
        fun onAddFavor(device: BleDevice)
        fun onRemoveFavor(address: String)
    }

    /**
     * While null, row clicks are silently ignored.
     */
    var listener: Listener? = null
    /**
     * Address to the RSSI TextView currently displaying that address, kept in step by onBind.
     */
    private val textViews = HashMap<String, TextView>()
    /**
     * Address to the System.currentTimeMillis() of the last accepted add or RSSI update, used to
     * throttle updates.
     */
    private val lastAddTimes = HashMap<String, Long>()

    /**
     * Tests the device in this order: text, service UUID, LE type, RSSI floor, non-empty name,
     * favourites. The first failing test returns false. scanFilter.value is asserted non-null with
     * !!.
     */
    private fun matchFilter(device: Device): Boolean {
        val favor = viewModel.findFavorDevice(device.address)
        val filter = viewModel.scanFilter.value!!
        // Case-insensitive substring match on name, address or favourite alias; an empty filter
        // text matches every device, and a missing favourite or alias counts as no match.
        val matched = filter.nameOrAddr.isEmpty()
                || device.name.contains(filter.nameOrAddr, true)
                || device.address.contains(filter.nameOrAddr, true)
                || favor?.alias?.contains(filter.nameOrAddr, true) == true
        if (!matched) {
            return false
        }
        val mode = MMKV.defaultMMKV().decodeInt("scanner_type", 0)
        if (mode == 1) {
            if (filter.uuid.isNotEmpty()) {
                // The UUID text is parsed as hexadecimal, so "180d" becomes 6157 before
                // AppHelper.toBaseUuid. Text that is not hex makes toLong throw
                // NumberFormatException.
                val uuid = AppHelper.toBaseUuid(filter.uuid.toLong(16))
                if (!AppHelper.hasServiceUuid(uuid, device.scanRecord)) {
                    return false
                }
            }
        }
        if (filter.onlyBle && !isLeDevice(device)) {
            return false
        }
        // The filter RSSI is a floor: with -70, a device at -80 is rejected, while -70 and -60 are
        // kept.
        if (filter.rssi > device.rssi) {
            return false
        }
        if (filter.onlyNameNonnull && device.name.isEmpty()) {
            return false
        }
        // A device only counts as a favourite when findFavorDevice returns an entry for its address.
        if (filter.onlyFavor && favor == null) {
            return false
        }
        return true
    }

    /**
     * 更新或添加设备
     */
    private fun updateOrAdd(device: BleDevice): Boolean {
        // Rows are matched by equality (==) of the device objects, not by address.
        val item = items.find { it.device == device }
        if (item != null) {
            // An existing row that no longer passes the filter stays in the list unchanged, and
            // false is returned.
            if (matchFilter(device)) {
                val lastAddTime = lastAddTimes[device.address]
                // With updates at t=0, 1500 and 2100 ms, only 0 and 2100 are accepted. The
                // timestamp is refreshed even when the RSSI turns out unchanged.
                if (lastAddTime == null || System.currentTimeMillis() - lastAddTime > 2000) {
                    lastAddTimes[device.address] = System.currentTimeMillis()
                    //RSSI变化才需要更新
                    if (item.device.rssi != device.rssi) {
                        // Only the stored RSSI and the bound TextView change, so this path returns
                        // false and triggers no notifyDataSetChanged.
                        item.device.rssi = device.rssi
                        val textView = textViews[device.address]
                        textView?.text = "${device.rssi} dBm"
                        textView?.setTextColor(Color.BLACK)
                        // The RSSI text flashes black for 800 ms to mark the change, then returns
                        // to the hint colour.
                        textView?.postDelayed(
                            { textView.setTextColor(ContextCompat.getColor(context, R.color.hintTextColor)) },
                            800
                        )
                    }
                }
            }
        } else {
            if (matchFilter(device)) {
                // Seeding the timestamp makes RSSI updates within the next 2 seconds for this new
                // row be skipped.
                lastAddTimes[device.address] = System.currentTimeMillis()
                val scanItem = ScanItem(isLeDevice(device), device)
                val favor = viewModel.findFavorDevice(device.address)
                scanItem.favorDevice = favor
                if (favor != null) {
                    device.alias = favor.alias
                    //自动连接
                    if (favor.autoConnect) {
                        // When the view model opens the page of an auto-connect favourite, the
                        // device is not added to items, but true is still returned, so addDevices
                        // notifies anyway.
                        if (viewModel.openDevicePage(device)) {
                            return true
                        }
                    }
                }
                //添加时不判断connectable
                items.add(scanItem)
                // parsed after the row is in the list, where the background task looks for it
                loadAdvertise(device)
                return true
            }
        }
        return false
    }

    /**
     * Dual-mode devices count as LE; every other device type does not.
     */
    private fun isLeDevice(device: Device): Boolean {
        val type = device.originDevice.type
        return type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL
    }

    override fun createViewHolder(position: Int): BaseViewHolder<ScanItem> {
        return object : BaseViewHolder<ScanItem>() {
            override fun onBind(item: ScanItem, position: Int) {
                // isConnectable is nullable: unknown (null) still shows the button, and only an
                // explicit false hides it. INVISIBLE keeps the row layout stable.
                connectButton?.visibility = if (item.isLe && item.device.isConnectable != false) View.VISIBLE else View.INVISIBLE
                // This maps each address to the most recently bound RSSI view, so updateOrAdd can
                // refresh the text in place; a recycled view leaves the address it showed before.
                textViews.values.remove(tvRssi!!)
                textViews[item.device.address] = tvRssi!!
                // Click handlers are created once per inflated view, so the current position
                // travels through this tag on every bind.
                tvName?.tag = position
                tvName?.text = if (TextUtils.isEmpty(item.device.name)) "N/A" else item.device.name
                tvAddr?.text = item.device.address
                tvRssi?.text = "${item.device.rssi} dBm"
                tvBondState?.text = context.getString(
                    if (item.device.originDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        R.string.paired
                    } else {
                        R.string.unpaired
                    }
                )
                tvDfu?.visibility = if (item.device.isDfuMode) {
                    // A DFU-mode row hides the LE tag, as a newly made row has it.
                    tvLe?.visibility = View.INVISIBLE
                    View.VISIBLE
                } else {
                    tvLe?.visibility = if (item.isLe) View.VISIBLE else View.INVISIBLE
                    View.INVISIBLE
                }
                ivBluetooth?.setColorFilter(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                // The connectable label is shown only on API 26 and later, and it is empty while
                // connectability is unknown.
                tvConnectable?.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.INVISIBLE
                tvConnectable?.text = when (item.device.isConnectable) {
                    true -> context.getString(R.string.connectable)
                    false -> context.getString(R.string.non_connectable)
                    else -> ""
                }
                // The favourite is looked up on every bind, so the alias and the favourite markers
                // follow changes after the next notifyDataSetChanged.
                val favor = viewModel.findFavorDevice(item.device.address)
                if (favor != null) {
                    tvFavor?.visibility = View.VISIBLE
                    ivFavor?.visibility = View.VISIBLE
                    if (favor.alias.isNotEmpty()) {
                        //已添加收藏的才更新别名
                        tvName?.text = favor.alias
                    }
                } else {
                    tvFavor?.visibility = View.GONE
                    ivFavor?.visibility = View.GONE
                }
            }

            var tvName: TextView? = null
            var tvAddr: TextView? = null
            var tvRssi: TextView? = null
            var tvBondState: TextView? = null
            var tvFavor: TextView? = null
            var ivBluetooth: ImageView? = null
            var ivFavor: ImageView? = null
            var connectButton: View? = null
            var layoutIcon: View? = null
            var tvConnectable: TextView? = null
            var tvLe: TextView? = null
            var tvDfu: TextView? = null

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_scan, null)
                tvName = view.findViewById(R.id.tvName)
                tvAddr = view.findViewById(R.id.tvAddr)
                tvRssi = view.findViewById(R.id.tvRssi)
                ivBluetooth = view.findViewById(R.id.ivBluetooth)
                ivFavor = view.findViewById(R.id.ivFavor)
                tvFavor = view.findViewById(R.id.tvFavor)
                tvBondState = view.findViewById(R.id.tvBondState)
                connectButton = view.findViewById(R.id.btnConnect)
                tvConnectable = view.findViewById(R.id.tvConnectable)
                tvLe = view.findViewById(R.id.tvLe)
                tvDfu = view.findViewById(R.id.tvDfu)
                layoutIcon = view.findViewById(R.id.layoutIcon)
                // Each handler resolves its item from the position tagged in onBind rather than
                // capturing an item, because views are reused for other rows.
                connectButton!!.setOnClickListener {
                    //通过tag中保存的position获取数据
                    val position = tvName?.tag.toString().toInt()
                    // A position left stale after the list shrank falls outside items and does
                    // nothing.
                    if (position < items.size && items.isNotEmpty()) {
                        val device = items[position].device
                        val favor = viewModel.findFavorDevice(device.address)
                        // The alias is taken from the current favourite, or cleared to null if the
                        // device is no longer a favourite.
                        device.alias = favor?.alias
                        listener?.onConnect(device)
                    }
                }
                view.findViewById<View>(R.id.layoutInfo).setOnClickListener {
                    val position = tvName?.tag.toString().toInt()
                    if (position < items.size && items.isNotEmpty()) {
                        val item = items[position]
                        // Rows whose advertising data has not been parsed yet, or parsed to
                        // nothing, ignore the tap.
                        if (item.advertiseItems.isNotEmpty()) {
                            listener?.onAdvertiseInfo(item.advertiseItems, item.rawHex)
                        }
                    }
                }
                layoutIcon?.setOnClickListener {
                    val position = tvName?.tag.toString().toInt()
                    if (position < items.size && items.isNotEmpty()) {
                        val itemData = items[position]
                        val favor = viewModel.findFavorDevice(itemData.device.address)
                        // The icon toggles the favourite state based on the current lookup, not on
                        // what the row last displayed.
                        if (favor == null) {
                            listener?.onAddFavor(itemData.device)
                        } else {
                            listener?.onRemoveFavor(itemData.device.address)
                        }
                    }
                }
                return view
            }
        }
    }

    /**
     * 添加设备更新数据
     */
    fun addDevices(list: List<BleDevice>) {
        // The list is refreshed at most once per batch, and only if some device was added or
        // triggered an auto-connect.
        var needNotify = false
        for (device in list) {
            if (updateOrAdd(device)) {
                needNotify = true
            }
        }
        if (needNotify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Removes only the first equal row and notifies only if one was found; lastAddTimes and
     * textViews keep their entries for that address.
     */
    fun removeDevice(device: Device) {
        val index = items.indexOfFirst { it.device == device }
        if (index >= 0) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    //通知列表数据变化
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Every refresh also posts an event so observers of scanListChangedEvent can react to the list change.
        viewModel.scanListChangedEvent.value = Event(Unit)
    }

    /**
     * Observed with the activity as lifecycle owner, so the handler runs only while the activity's
     * lifecycle allows it.
     */
    init {
        //监听清空数据事件
        viewModel.restartScanEvent.observe(activity, EventObserver {
            items.clear()
            // Clearing the timestamps and views too means a rediscovered address is treated as
            // new, not throttled or written to an old view.
            lastAddTimes.clear()
            textViews.clear()
            notifyDataSetChanged()
        })
    }

    private fun loadAdvertise(device: BleDevice) {
        //后台线程解析广播
        MyApplication.getInstance().executor.execute {
            // Prefers the raw bytes of scanResult's scan record and falls back to
            // device.scanRecord; with neither, nothing is parsed.
            val record = device.scanResult?.scanRecord?.bytes ?: device.scanRecord
            if (record != null) {
                val buffer = ByteBuffer.wrap(record)
                val byteList = ArrayList<Byte>()
                val dataList = ArrayList<AdvertiseItem>()
                // Reads length-type-value structures: an unsigned length byte, then a type byte,
                // then length minus 1 data bytes. For example, 02 01 06 yields length 2, type 0x01
                // and data [06].
                while (buffer.remaining() != 0) {
                    // Masking with 0xff turns the signed byte into a length from 0 to 255.
                    val length = buffer.get().toInt() and 0xff
                    if (buffer.remaining() == 0) {
                        break
                    }
                    val type = buffer.get()
                    // A length of 0 or 1, such as zero padding at the end of a record, ends
                    // parsing, as does a type byte with nothing after it.
                    if (buffer.remaining() == 0 || length < 2) {
                        break
                    }
                    // A structure truncated by the end of the record ends parsing; the structures
                    // parsed before it are kept.
                    if (buffer.remaining() < length - 1) {
                        break
                    }
                    val data = ByteArray(length - 1)
                    buffer.get(data)
                    // byteList rebuilds only the accepted structures, so rawHex leaves out
                    // trailing padding and truncated data.
                    byteList.add(length.toByte())
                    byteList.add(type)
                    byteList.addAll(data.asIterable())
                    dataList.add(AdvertiseItem(length, type, data))
                }
                // For the example above, this is "0x" followed by the hex of 02 01 06 with no
                // separators.
                val rawHex = "0x" + StringUtils.toHex(byteList.toByteArray(), "")
                // Looked up on the main thread, the one that modifies items.
                AndroidSchedulers.mainThread().scheduleDirect {
                    val item = items.find { it.device == device }
                    if (item != null) {
                        // If the row was removed or the list was cleared in the meantime, the
                        // parsed data is discarded.
                        item.advertiseItems = dataList
                        item.rawHex = rawHex
                    }
                }
            }
        }
    }
}
