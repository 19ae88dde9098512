/*
 * Shows a popup menu as a dialog whose whole content view is a borderless ListView built by
 * createListView. The dialog sits at the top end of the screen, offset by the action bar height.
 * Its height is budgeted from the item count up front. Its width is fixed once, after the first
 * layout pass, as the larger of 40% of the screen and the measured list plus 14dp. MenuAdapter
 * renders an optional icon and a text per item. Clicks go to whatever listener the caller passes
 * to setItemClickListener.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import com.umeng.analytics.MobclickAgent
import navovo.blehelper.R

class MenuDialog(
    activity: Activity, private val items: List<Item>
) : BaseDialog<MenuDialog>(activity, createListView(activity)) {
    override fun onDismiss() {
        MobclickAgent.onPageEnd("MenuDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("MenuDialog")
    }
    
    /**
     * An iconResId of 0 means the row shows no icon.
     */
    data class Item(@DrawableRes val iconResId: Int, @StringRes val textResId: Int)
    
    init {
        /**
         * The cast holds because the superclass received the ListView built by createListView.
         */
        val listView = this.view as ListView
        val paddingTop = UiUtils.dp2px(10f)
        val paddingBottom = UiUtils.dp2px(6f)
        listView.layoutParams = listView.layoutParams.apply {
            // Budgets 50dp per row plus padding. For example, 3 items give 150 + 10 + 6 = 166dp.
            height = UiUtils.dp2px(50f) * items.size + paddingBottom + paddingTop
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        listView.setPadding(0, paddingTop, 0, paddingBottom)
        listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        listView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first, so the resize runs only after the first layout.
                listView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val max = (UiUtils.getDisplayScreenWidth() * 0.4).toInt()
                listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // coerceAtLeast keeps the larger value, so the width never drops below 40% of the
                // screen. For example, on a 1080px screen the minimum is 432px, and a list
                // measuring 300px plus 14dp (42px at 3x density) still gets 432px.
                setSize(max.coerceAtLeast(listView.measuredWidth + UiUtils.dp2px(14f)), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        })
        setGravity(Gravity.END or Gravity.TOP)
        /**
         * Shifts the menu 6dp horizontally and down by the action bar height, so it opens below
         * the action bar.
         */
        setOffset(UiUtils.dp2px(6f), UiUtils.getActionBarSize(activity).toInt())

        listView.adapter = MenuAdapter(this, activity, activity, items)
    }
    
    private class MenuAdapter(
        private val dialog: MenuDialog, private val activity: Activity, context: Context, list: List<Item>
    ) : BaseListAdapter<Item>(context, list) {
        override fun createViewHolder(viewType: Int): BaseViewHolder<Item> {
            return MenuItemViewHolder()
        }
    
        private inner class MenuItemViewHolder : BaseViewHolder<Item>() {
            /**
             * Assigned in createView, so onBind before createView would throw.
             */
            private lateinit var iv: ImageView
            private lateinit var tv: TextView
        
            override fun createView(): View {
                val root = View.inflate(context, R.layout.menu_item_view, null)
                iv = root.findViewById(R.id.iv)
                tv = root.findViewById(R.id.tv)
                // Every icon is tinted with textColor, whatever the drawable's own colors.
                iv.setColorFilter(ContextCompat.getColor(context, R.color.textColor))
                return root
            }
        
            override fun onBind(item: Item, position: Int) {
                if (item.iconResId == 0) {
                    iv.visibility = View.GONE
                } else {
                    iv.setImageResource(item.iconResId)
                }
                tv.setText(item.textResId)
            }
        }
    }
    
    /**
     * Replaces any earlier listener on the list and returns this for chaining.
     */
    fun setItemClickListener(listener: AdapterView.OnItemClickListener): MenuDialog {
        (view as ListView).onItemClickListener = listener
        return this
    }
    
    companion object {
        /**
         * Lives in the companion because the view must exist before the superclass constructor
         * runs, when no instance is available yet.
         */
        private fun createListView(activity: Activity): View {
            val listView = ListView(activity)
            listView.setBackgroundResource(R.drawable.popmenu_shadow_bg)
            // A transparent divider with zero height leaves no gap between rows, and the
            // transparent selector removes the press highlight.
            listView.divider = ColorDrawable(Color.TRANSPARENT)
            listView.dividerHeight = 0
            listView.selector = ColorDrawable(Color.TRANSPARENT)
            listView.overScrollMode = View.OVER_SCROLL_NEVER
            listView.isVerticalScrollBarEnabled = false
            listView.isHorizontalScrollBarEnabled = false
            return listView
        }
    }

}
