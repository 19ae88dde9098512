/*
 * Shows a parsed advertisement as a table of length, type and value rows, together with the raw
 * data text and a button that copies that raw text to the clipboard. The dialog owns one list, and
 * its adapter reads that same list by reference. updateContent refills the list in place, notifies
 * the adapter, then replaces the raw text. Showing the dialog starts an analytics page under a
 * fixed name, and dismissing it ends that page.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import com.umeng.analytics.MobclickAgent
import navovo.blehelper.R

@SuppressLint("SetTextI18n")
class AdvertiseContentDialog(activity: Activity) : BaseDialog<AdvertiseContentDialog>(activity, R.layout.dialog_broadcast_content) {
    private val pageName = "AdvertiseContentDialog"
    /**
     * The adapter is given this same instance, so it must be changed in place rather than
     * reassigned, or the list view stops seeing updates.
     */
    private val advItems = arrayListOf<AdvertiseItem>()
    private val adapter = AdvertiseAdapter(activity, advItems)
    /**
     * Assigned in init. If the layout has no tvRawData it stays null, and updateContent then skips
     * the raw text without error.
     */
    private val rawDataView: TextView?

    init {
        rawDataView = view.findViewById(R.id.tvRawData)
        // Width is 90 percent of the screen width, so 1080 px gives 972 px. Height follows the
        // content.
        setSize((UiUtils.getDisplayScreenWidth() * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val listView: ListView? = view.findViewById(R.id.lv)
        val copyView: TextView? = view.findViewById(R.id.tvCopy)
        listView!!.adapter = adapter
        view.background = SolidDrawableBuilder().setNormalColor(Color.WHITE).round(UiUtils.dp2pxF(4f)).build()

        copyView?.setOnClickListener {
            // Copies whatever the raw view holds at click time, which is the text from the last
            // updateContent call. The clip label is the localized original-data string.
            val clipboard = activity.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clipData = ClipData.newPlainText(activity.getString(R.string.original_data), rawDataView!!.text.toString())
            clipboard?.setPrimaryClip(clipData)
            ToastUtils.showShort(R.string.has_copy_to_clip)
        }
    }

    /**
     * 修改广播内容
     * @param advItems  拆分的广播内容
     * @param advRawData    原始数据
     */
    fun updateContent(advItems: ArrayList<AdvertiseItem>, advRawData: String) {
        // Clearing before adding replaces the rows rather than appending to them. An empty input
        // leaves the table empty.
        this.advItems.clear()
        this.advItems.addAll(advItems)
        adapter.notifyDataSetChanged()
        rawDataView?.text = advRawData
    }

    override fun onDismiss() {
        MobclickAgent.onPageEnd(pageName)
    }

    override fun onShow() {
        MobclickAgent.onPageStart(pageName)
    }

    private class AdvertiseAdapter(context: Context, data: List<AdvertiseItem>) : BaseListAdapter<AdvertiseItem>(context, data) {
        override fun createViewHolder(type: Int): BaseViewHolder<AdvertiseItem> {
            return object : BaseViewHolder<AdvertiseItem>() {
                private var lenView: TextView? = null
                private var typeView: TextView? = null
                private var valueView: TextView? = null

                override fun onBind(item: AdvertiseItem, pos: Int) {
                    lenView?.text = item.len.toString()
                    // The single type byte is wrapped in an array for the hex helper and prefixed
                    // with 0x. The value row converts its whole byte array the same way.
                    typeView?.text = "0x" + StringUtils.toHex(byteArrayOf(item.type))
                    valueView?.text = "0x" + StringUtils.toHex(item.value, "")
                }

                override fun createView(): View {
                    // The row's view references are cached in the holder when the row is created,
                    // and onBind reuses them for every item bound to that row.
                    val view = View.inflate(context, R.layout.item_advertise_content, null)
                    lenView = view.findViewById(R.id.tvLen)
                    typeView = view.findViewById(R.id.tvType)
                    valueView = view.findViewById(R.id.tvValue)
                    return view
                }
            }
        }
    }
}
