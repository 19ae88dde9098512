/*
 * Shows a single-choice list dialog whose rows come from a ChoiceAdapter over the given items,
 * with an optional title and divider above them. Construction finds the views, binds the adapter
 * and clears the title, which hides the header and sets the first size. Each title change resizes
 * the dialog, since the height counts the title only when it is shown.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import cn.wandersnail.bleutility.ui.common.adapter.ChoiceAdapter
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import navovo.blehelper.R

class SingleChoiceDialog<T : IText>(activity: Activity, list: List<CheckableItem<T>>) : BaseDialog<SingleChoiceDialog<T>>(activity, R.layout.dialog_single_choice) {
    private val adapter: ChoiceAdapter<T> = ChoiceAdapter(activity, list)
    private val listView: ListView?
    private val titleView: TextView?
    private val divider: View?
    fun setCheckedIndex(index: Int) {
        // Checks only the item at index and unchecks the rest, so an index outside the list leaves
        // nothing checked.
        adapter.getItems()?.forEachIndexed { i, t -> t.setChecked(index == i) }
        adapter.notifyDataSetChanged()
    }

    fun setItemClickListener(listener: AdapterView.OnItemClickListener) {
        listView!!.onItemClickListener = listener
    }

    fun setTitleRes(resId: Int) {
        titleView?.setText(resId)
        // An empty title hides both the title and its divider, and a non-empty one shows both.
        if (titleView?.text?.isNotEmpty() == true) {
            divider?.visibility = View.VISIBLE
            titleView?.visibility = View.VISIBLE
        } else {
            divider?.visibility = View.GONE
            titleView?.visibility = View.GONE
        }
        updateSize()
    }

    fun setTitle(title: CharSequence) {
        titleView?.text = title
        if (titleView?.text?.isNotEmpty() == true) {
            divider?.visibility = View.VISIBLE
            titleView?.visibility = View.VISIBLE
        } else {
            divider?.visibility = View.GONE
            titleView?.visibility = View.GONE
        }
        updateSize()
    }

    /**
     * 按条目数（及标题）计算对话框高度，最高不超过屏幕高度的70%
     */
    fun updateSize() {
        val itemHeight = UiUtils.dp2px(44f)
        // For example, at a density of 2 five items give 5 × 88 = 440 px, and a title adds 100 px
        // for 540; on a 1920 px tall screen the cap is 1344, so 540 is kept.
        var listHeight = itemHeight * adapter.count
        if (titleView?.text?.isNotEmpty() == true) {
            listHeight += UiUtils.dp2px(50f)
        }
        val maxHeight = (UiUtils.getDisplayScreenHeight() * 0.7f).toInt()
        val height = if (listHeight > maxHeight) maxHeight else listHeight
        setSize((UiUtils.getDisplayScreenWidth() * 0.8).toInt(), height)
    }

    init {
        listView = view.findViewById(R.id.lv)
        titleView = view.findViewById(R.id.tvTitle)
        divider = view.findViewById(R.id.divider)
        listView!!.adapter = adapter
        setTitle("")
    }
}
