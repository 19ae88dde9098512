/*
 * Lists favourite devices as rounded white cards showing the alias, name and address. Each card
 * carries its bound FavorDevice in the alias text's tag, and tapping the card uses that tag to
 * open the edit dialog. Swiping a card asks the presenter to remove the device by address before
 * the base adapter handles the swipe. The auto-connect label appears only when the device has
 * auto-connect on and the stored "is_current_lite" flag is false.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wandersnail.bleutility.contract.MyFavorContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter
import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder
import com.tencent.mmkv.MMKV
import navovo.blehelper.R

class MyFavorDeviceRecyclerAdapter(
    private val presenter: MyFavorContract.Presenter
) : BaseItemTouchAdapter<FavorDevice, MyFavorDeviceRecyclerAdapter.ItemViewHolder>() {
    inner class ItemViewHolder(itemView: View) : BaseItemTouchViewHolder(itemView) {
        private val contentLayout: View = itemView.findViewById(R.id.layoutContent)
        val autoConnectText: TextView = itemView.findViewById(R.id.tvAutoConnect)
        val aliasText: TextView = itemView.findViewById(R.id.tvAlias)
        val nameText: TextView = itemView.findViewById(R.id.tvName)
        val addrText: TextView = itemView.findViewById(R.id.tvAddr)

        init {
            // The background is built once per holder, not on every bind.
            contentLayout.background = SolidDrawableBuilder().apply {
                setNormalColor(Color.WHITE)
                round(UiUtils.dp2pxF(4f))
            }.build()
            contentLayout.setOnClickListener {
                presenter.view?.showEditDialog(aliasText.tag as FavorDevice)
            }
        }

        override fun onSwipe() {
        }

        override fun onDrag() {
        }

        override fun onClear() {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_favor_device, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onItemSwiped(position: Int, direction: Int) {
        // The address is read from items before the base handler runs, while position still points
        // to the swiped device.
        presenter.removeDevice(items[position].addr)
        super.onItemSwiped(position, direction)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, data: FavorDevice, position: Int) {
        // Stores the device for the card's click listener, which would otherwise have no reference
        // to the bound item.
        holder.aliasText.tag = data
        holder.aliasText.text = data.alias
        holder.nameText.text = data.name
        holder.addrText.text = data.addr
        // Reads the MMKV flag on every bind, so a change to it shows up the next time a row is
        // bound.
        holder.autoConnectText.visibility = if (data.autoConnect && !MMKV.defaultMMKV().decodeBool("is_current_lite")) View.VISIBLE else View.GONE
    }
}
