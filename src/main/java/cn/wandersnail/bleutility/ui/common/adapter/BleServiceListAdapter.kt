/*
 * Shows a flat list of service and characteristic rows as a tree, where each characteristic's pId
 * equals its service's id. notifyDataSetChanged rebuilds visibleItems from items and the services'
 * isExpand flags. getView and the row click listener both index visibleItems, so a change to items
 * shows only after that call. Before drawing a characteristic row, getView rewrites the row's
 * property flags from the characteristic. Button taps reach the listener as numbered action codes.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.commons.util.StringUtils
import navovo.blehelper.R
import java.util.UUID

/**
 * Tree list of the services of a device and their characteristics: tapping a service row opens or
 * closes it; a characteristic row offers the actions its properties allow (read, choose as the write
 * characteristic, notify/indicate on and off) and shows the last value read or notified.
 */
class BleServiceListAdapter(
    private val context: Context,
    listView: ListView,
    private val items: MutableList<ServiceItem>
) : BaseAdapter() {
    /**
     * Stays null until setOnItemActionListener is called, and button taps do nothing until then.
     */
    private var listener: OnItemActionListener? = null
    /**
     * The characteristic whose write button is drawn as selected. Null selects no button.
     */
    private var selectedCharacteristic: UUID? = null
    /**
     * Stays empty until notifyDataSetChanged first runs, because the constructor never fills it.
     * The list therefore shows no rows until that call.
     */
    private val visibleItems = ArrayList<ServiceItem>()

    /**
     * actionType: 0 read, 1 choose as write characteristic, 2 notification on, 3 notification off.
     */
    interface OnItemActionListener {
        fun onItemAction(actionType: Int, node: ServiceItem)
    }

    init {
        // Only service rows respond to a row tap, by toggling isExpand. Characteristic rows act
        // only through their buttons.
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = visibleItems[position]
            if (item.isService()) {
                item.isExpand = !item.isExpand
                notifyDataSetChanged()
            }
        }
    }

    fun setOnItemActionListener(listener: OnItemActionListener?) {
        this.listener = listener
    }

    /**
     * Marks the write characteristic and opens its service.
     */
    fun select(characteristic: UUID?) {
        selectedCharacteristic = characteristic
        // Takes the first characteristic row with that uuid and expands its service. Other
        // expanded services stay open, and when no row matches, only the selection changes.
        items.firstOrNull { !it.isService() && it.characteristic?.uuid == characteristic }?.let { chara ->
            items.firstOrNull { it.isService() && it.id == chara.pId }?.isExpand = true
        }
        notifyDataSetChanged()
    }

    override fun notifyDataSetChanged() {
        // Each item scans all of items for its parent service. For example, with service id 1
        // expanded, a characteristic with pId 1 is shown; collapse that service and only its own
        // row remains. A characteristic whose pId matches no service is never shown.
        visibleItems.clear()
        items.forEach { item ->
            if (item.isService() || items.any { it.isService() && it.id == item.pId && it.isExpand }) {
                visibleItems.add(item)
            }
        }
        super.notifyDataSetChanged()
    }

    override fun getCount() = visibleItems.size

    override fun getItem(position: Int) = visibleItems[position]

    /**
     * Ids are positions in visibleItems, so they change whenever a service opens or closes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view keeps the state of the last row drawn into it. Each branch below
        // therefore sets every view's visibility again.
        val view = convertView ?: View.inflate(context, R.layout.item_service, null)
        val item = visibleItems[position]
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val tvUuid = view.findViewById<TextView>(R.id.tvUuid)
        val tvProperties = view.findViewById<TextView>(R.id.tvProperties)
        val tvValue = view.findViewById<TextView>(R.id.tvValue)
        val tvRead = view.findViewById<TextView>(R.id.tvRead)
        val tvWrite = view.findViewById<TextView>(R.id.tvWrite)
        val tvNotify = view.findViewById<TextView>(R.id.tvNotify)
        val characteristic = item.characteristic
        // A non-service row without a characteristic is drawn like a service row.
        if (item.isService() || characteristic == null) {
            tvName.setText(if (item.isExpand) R.string.service_expanded else R.string.service_collapsed)
            tvUuid.text = item.service?.uuid.toString()
            arrayOf<View>(tvProperties, tvValue, tvRead, tvWrite, tvNotify).forEach { it.visibility = View.GONE }
            return view
        }
        val properties = characteristic.properties
        // The flags are stored on the item on every draw. For example, properties 0x12 (READ 0x02,
        // NOTIFY 0x10) set hasReadProperty and hasNotifyProperty and leave the write and indicate
        // flags false.
        item.hasReadProperty = properties and BluetoothGattCharacteristic.PROPERTY_READ != 0
        // Any of the three write kinds makes the write button appear.
        item.hasWriteProperty = properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0
        item.hasNotifyProperty = properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0
        item.hasIndicateProperty = properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0
        tvName.setText(R.string.characteristic)
        tvUuid.text = characteristic.uuid.toString()
        tvProperties.visibility = View.VISIBLE
        tvProperties.text = getPropertiesString(item)
        tvValue.visibility = if (item.value == null) View.GONE else View.VISIBLE
        // The last value read or notified is shown as hex, and the view is hidden while value is
        // null.
        tvValue.text = item.value?.let { StringUtils.toHex(it) }
        tvRead.visibility = if (item.hasReadProperty) View.VISIBLE else View.GONE
        // Click listeners are set again on every bind so that a recycled view acts on the item it
        // now shows.
        tvRead.setOnClickListener { listener?.onItemAction(0, item) }
        tvWrite.visibility = if (item.hasWriteProperty) View.VISIBLE else View.GONE
        tvWrite.isSelected = selectedCharacteristic == characteristic.uuid
        tvWrite.setOnClickListener { listener?.onItemAction(1, item) }
        // The same button serves both notify and indicate characteristics.
        tvNotify.visibility = if (item.hasNotifyProperty || item.hasIndicateProperty) View.VISIBLE else View.GONE
        tvNotify.isSelected = item.notification
        tvNotify.setText(if (item.notification) R.string.notify_off else R.string.notify_on)
        // item.notification is read when the button is tapped, so an enabled characteristic sends
        // 3 and a disabled one sends 2. The adapter itself never changes the flag.
        tvNotify.setOnClickListener { listener?.onItemAction(if (item.notification) 3 else 2, item) }
        return view
    }

    companion object {
        /**
         * The properties of a characteristic as text, e.g. "READ,WRITE,NOTIFY".
         */
        fun getPropertiesString(item: ServiceItem): String {
            // An item without a characteristic gives an empty string.
            val properties = item.characteristic?.properties ?: return ""
            val names = ArrayList<String>()
            if (properties and BluetoothGattCharacteristic.PROPERTY_READ != 0) names.add("READ")
            if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) names.add("WRITE")
            if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) names.add("WRITE_NO_RESPONSE")
            if (properties and BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE != 0) names.add("SIGNED_WRITE")
            if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) names.add("NOTIFY")
            if (properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) names.add("INDICATE")
            // Names always follow this fixed order, whatever order the bits are in. For example,
            // 0x2C gives "WRITE,WRITE_NO_RESPONSE,INDICATE", and 0 gives "".
            return names.joinToString(",")
        }
    }
}
