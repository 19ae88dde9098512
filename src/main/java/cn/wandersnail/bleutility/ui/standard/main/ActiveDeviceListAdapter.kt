/*
 * Binds BleDevice items to list rows and forwards row taps to a listener. Each view holder keeps
 * its own binding and stores the bound device in the row's tag. The click handlers are set once in
 * createView and read that tag, so they always report the device currently shown, even after a row
 * is reused. Disconnected devices are drawn at half opacity.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import cn.wandersnail.bleutility.databinding.ActiveDeviceItemBinding
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

class ActiveDeviceListAdapter(context: Context) : BaseListAdapter<BleDevice>(context) {
    /**
     * Optional; taps do nothing while it is null.
     */
    var listener: DeviceActionListener? = null
    override fun createViewHolder(position: Int): BaseViewHolder<BleDevice> = DeviceViewHolder()

    interface DeviceActionListener {
        fun onRelease(device: BleDevice)
        fun onDetail(device: BleDevice)
    }
    inner class DeviceViewHolder : BaseViewHolder<BleDevice>() {
        private var binding: ActiveDeviceItemBinding? = null

        override fun onBind(item: BleDevice, position: Int) {
            binding?.device = item
            // The click handlers read the device back from this tag, so it must be refreshed on
            // every bind.
            binding?.itemView?.tag = item
            binding?.iconBg?.alpha = if (item.isConnected) 1f else 0.5f
            binding?.name?.alpha = if (item.isConnected) 1f else 0.5f
            binding?.address?.alpha = if (item.isConnected) 1f else 0.5f
        }

        override fun createView(): View {
            binding = ActiveDeviceItemBinding.inflate(LayoutInflater.from(context))
            // A tap on the row asks for details, while the destroy button reports onRelease.
            binding!!.itemView.setOnClickListener {
                listener?.onDetail(binding!!.itemView.tag as BleDevice)
            }
            binding!!.btnDestroy.setOnClickListener {
                listener?.onRelease(binding!!.itemView.tag as BleDevice)
            }
            return binding!!.root
        }
    }
}
