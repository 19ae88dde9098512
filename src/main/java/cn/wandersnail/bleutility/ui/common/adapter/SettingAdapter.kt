/*
 * Builds the settings list from SettingItem entries, giving each one of four row kinds: section
 * title, ad banner, blank spacer, or a normal row with text, value, end image, arrow and switch.
 * getItemViewType picks the kind, createViewHolder builds the matching holder, and that holder's
 * createView makes the view once while its onBind fills it. Normal rows recognise a few entries by
 * comparing their content to localized strings. Their switch writes each change back into the item
 * and, for two entries, into connection settings or stored preferences.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.model.BuglyHelper
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import cn.wandersnail.widget.textview.SwitchButton
import com.tencent.mmkv.MMKV
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus

class SettingAdapter(context: Context, data: MutableList<SettingItem>) : BaseListAdapter<SettingItem>(context, data) {

    override fun createViewHolder(position: Int): BaseViewHolder<SettingItem> {
        // The holder kind comes from the item at this position, so it always matches what
        // getItemViewType reports for the same position.
        return when (getItemViewType(position)) {
            ITEM_TYPE_NORMAL -> {
                object : BaseViewHolder<SettingItem>() {
                    private var tvContent: TextView? = null
                    private var sbtn: SwitchButton? = null
                    private var ivArrow: ImageView? = null
                    private var ivEnd: ImageView? = null
                    private var ivIcon: ImageView? = null
                    private var tvValue: TextView? = null
                    override fun onBind(item: SettingItem, position: Int) {
                        tvContent?.tag = position
                        tvContent?.text = item.content
                        tvValue?.text = item.value
                        sbtn?.visibility = if (item.showSw) View.VISIBLE else View.INVISIBLE
                        ivArrow?.visibility = if (item.showArrow) View.VISIBLE else View.INVISIBLE
                        ivEnd?.setImageResource(item.endImageRes)

                        // Value text and end image both sit 38dp from the end when the arrow is
                        // shown and 20dp otherwise, leaving room for the arrow.
                        var rl = tvValue?.layoutParams as RelativeLayout.LayoutParams
                        rl.marginEnd = UiUtils.dp2px(if (item.showArrow) 38f else 20f)
                        tvValue?.layoutParams = rl

                        rl = ivEnd?.layoutParams as RelativeLayout.LayoutParams
                        rl.marginEnd = UiUtils.dp2px(if (item.showArrow) 38f else 20f)
                        ivEnd?.layoutParams = rl

                        // The item goes into the tag before the checked state is set, so any
                        // change callback from setCheckedImmediately already sees this row's item
                        // rather than one bound earlier.
                        sbtn?.tag = item
                        sbtn?.setCheckedImmediately(item.swOn)
                        // For the version row the value set above is overwritten: find_new_ver in
                        // the error color when upgrade info is available, otherwise empty text in
                        // the hint color.
                        if (item.content == context.getString(R.string.get_new_ver)) {
                            val info = BuglyHelper.fetchUpgradeInfo()
                            if (info != null) {
                                tvValue?.setTextColor(ContextCompat.getColor(context, R.color.errorColor))
                                tvValue?.setText(R.string.find_new_ver)
                            } else {
                                tvValue?.setTextColor(ContextCompat.getColor(context, R.color.hintTextColor))
                                tvValue?.text = ""
                            }
                        }
                        // Only the share row tints its end image with the primary color; every
                        // other row clears the filter, so a tint from an earlier bind of this view
                        // does not remain.
                        if (item.content == context.getString(R.string.share_app, context.getString(R.string.app_name))) {
                            ivEnd?.setColorFilter(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                        } else {
                            ivEnd?.clearColorFilter()
                        }
                        // The icon is hidden on every normal row and the content text is pinned
                        // 20dp from the left.
                        var lp = tvContent!!.layoutParams as RelativeLayout.LayoutParams
                        ivIcon!!.visibility = View.GONE
                        lp.leftMargin = UiUtils.dp2px(20f)
                        tvContent!!.layoutParams = lp
                    }

                    override fun createView(): View {
                        val view = View.inflate(context, R.layout.arrow_item, null)
                        view.background = ColorDrawable(Color.WHITE)
                        tvContent = view.findViewById(R.id.tvContent)
                        tvValue = view.findViewById(R.id.tvValue)
                        sbtn = view.findViewById(R.id.sbtn)
                        ivArrow = view.findViewById(R.id.ivArrow)
                        ivIcon = view.findViewById(R.id.ivIcon)
                        // One listener per switch, which finds its item through the tag set in
                        // onBind.
                        sbtn?.setOnCheckedChangeListener(SettingSwitchListener())
                        sbtn?.backColor = AppHelper.createColorStateList(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                        sbtn?.thumbColor = SwitchButton.getDefaultThumbColor()
                        ivEnd = view.findViewById(R.id.ivEnd)
                        return view
                    }

                }
            }
            ITEM_TYPE_AD_BANNER -> {
                object : BaseViewHolder<SettingItem>() {
                    private var tvTitle: TextView? = null
                    private var ivClose: ImageView? = null
                    override fun onBind(item: SettingItem, position: Int) {
                        tvTitle?.text = item.content
                        // Close reads this tag, so it must hold the position of the item now
                        // shown.
                        ivClose?.tag = position
                    }

                    override fun createView(): View {
                        val view = View.inflate(context, R.layout.text_banner_ad, null)
                        view.setBackgroundColor(Color.WHITE)
                        tvTitle = view.findViewById(R.id.tvTitle)
                        ivClose = view.findViewById(R.id.ivClose)

                        ivClose?.setColorFilter(ContextCompat.getColor(context, R.color.hintTextColor))
                        // Removes the item from the adapter's list and redraws; with the banner at
                        // position 4, item 4 goes and every later item moves up one.
                        ivClose?.setOnClickListener { items.removeAt(it.tag as Int);notifyDataSetChanged() }
                        return view
                    }

                }
            }
            ITEM_TYPE_TITLE -> {
                object : BaseViewHolder<SettingItem>() {
                    /**
                     * The title holder's view is this TextView itself, created along with the
                     * holder, so createView only sizes and pads it.
                     */
                    private val tvTitle: TextView = TextView(context)
                    override fun onBind(item: SettingItem, position: Int) {
                        tvTitle.text = item.content
                    }

                    override fun createView(): View {
                        tvTitle.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val p = UiUtils.dp2px(10f)
                        tvTitle.setPadding(UiUtils.dp2px(20f), p, 0, p)
                        return tvTitle
                    }

                }
            }
            else -> {
                // Blank spacer: a fixed 10dp empty view with nothing to bind.
                object : BaseViewHolder<SettingItem>() {
                    override fun onBind(item: SettingItem, position: Int) {

                    }

                    override fun createView(): View {
                        return View(context).apply {
                            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(10f))
                        }
                    }

                }
            }
        }
    }

    override fun getViewTypeCount(): Int {
        // Adds three to the base adapter's count; the four type values used here run from 0 to 3.
        return super.getViewTypeCount() + 3
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Checks run in order: a title wins over an ad and an ad over empty content, so only a
        // non-title, non-ad item with empty content becomes a blank line, and an empty-content
        // title still shows as a title.
        return if (item.isTitle) ITEM_TYPE_TITLE else if (item.isAd()) ITEM_TYPE_AD_BANNER else {
            if (item.content.isEmpty()) ITEM_TYPE_BLANK_LINE else ITEM_TYPE_NORMAL
        }
    }

    companion object {
        //空行
        private const val ITEM_TYPE_BLANK_LINE = 0
        private const val ITEM_TYPE_NORMAL = 1
        private const val ITEM_TYPE_AD_BANNER = 2
        private const val ITEM_TYPE_TITLE = 3
    }

    private class SettingSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isOn: Boolean) {
            val item = buttonView.tag as SettingItem
            // Kept on the item, so that binding the row again does not switch it back.
            item.swOn = isOn
            // Matched against the localized labels; the switch of any other entry only updates
            // swOn.
            when (item.content) {
                buttonView.context.getString(R.string.auto_reconnect) -> BleConnConfigMgr.isAutoReconnect = isOn
                buttonView.context.getString(R.string.cyclic_scan) -> {
                    // Cyclic scan is stored under the "cyclic_scan" key, and a rescan action
                    // string is posted on the default EventBus for its subscribers.
                    MMKV.defaultMMKV().encode("cyclic_scan", isOn)
                    EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RESCAN")
                }
            }
        }

    }
}
