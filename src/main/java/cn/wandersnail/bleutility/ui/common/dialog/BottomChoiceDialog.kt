/*
 * Bottom-anchored sheet that lists strings as 44 dp rows. Tapping a row forwards the click to the
 * caller's listener and then closes the sheet. The dialog height is computed once from the item
 * count. The top corners are rounded and the bottom corners stay square. Analytics page tracking
 * starts on show and ends on dismiss.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import com.umeng.analytics.MobclickAgent
import navovo.blehelper.R

class BottomChoiceDialog(activity: Activity, items: List<String>, listener: AdapterView.OnItemClickListener) : BaseDialog<BottomChoiceDialog>(activity, R.layout.listview) {
    private class ChoiceAdapter(context: Context, list: List<String>) : BaseListAdapter<String>(context, list) {
        override fun createViewHolder(type: Int): BaseViewHolder<String> {
            return object : BaseViewHolder<String>() {
                private var textView: TextView? = null
                override fun onBind(item: String, pos: Int) {
                    textView?.text = item
                }

                override fun createView(): View {
                    // The fixed 44 dp height matches the per-row figure that init uses to size the
                    // dialog.
                    textView = TextView(context).apply {
                        minHeight = UiUtils.dp2px(44f)
                        layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(44f))
                        gravity = Gravity.CENTER
                        setBackgroundResource(R.drawable.list_item_bg)
                    }
                    return textView!!
                }
            }
        }
    }

    init {
        // Height is 44 dp per row plus one pixel per row. At a density of 2, three items give 3 ×
        // 88 + 3 = 267 px. The adapter is never given new items later, so the list must be
        // complete at construction.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, items.size * UiUtils.dp2px(44f) + items.size)
        setAnimation(R.style.DialogAnimFromBottom)
        setGravity(Gravity.BOTTOM)
        val dp0 = UiUtils.dp2px(0f)
        // Sets zero padding on every side so the list fills the dialog.
        setPadding(dp0, 0, dp0, dp0)
        val listView = view.findViewById<ListView>(R.id.lv)
        // The caller's listener runs before dismiss, so it receives the original parent, view,
        // position and id while the dialog is still open.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            listener.onItemClick(parent, view, position, id)
            dismiss()
        }
        // Applies a 6 dp radius to all corners, then resets the bottom-left and bottom-right
        // corners to zero so the sheet sits flush against the screen bottom.
        view.background = SolidDrawableBuilder()
                .setNormalColor(Color.WHITE)
                .round(UiUtils.dp2pxF(6f))
                .roundRightBottom(0f, 0f)
                .roundLeftBottom(0f, 0f)
                .build()
        listView.adapter = ChoiceAdapter(context, items)
    }

    override fun onDismiss() {
        MobclickAgent.onPageEnd("BottomChoiceDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("BottomChoiceDialog")
    }
}
