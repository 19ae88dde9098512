/*
 * Lists log names as selectable rows, asking the presenter on every bind whether edit mode is on.
 * The select icon appears only in edit mode and shows the item's checked flag both as its selected
 * state and as a tint. After edit mode or a check changes, the rows must be bound again to show
 * it.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import navovo.blehelper.R

class LogSelectAdapter(context: Context, private val presenter: LogsManageContract.Presenter) : BaseListAdapter<CheckableItem<String>>(context) {
    override fun createViewHolder(position: Int): BaseViewHolder<CheckableItem<String>> {
        return object : BaseViewHolder<CheckableItem<String>>() {
            private var tvName: TextView? = null
            private var ivSelect: ImageView? = null
            override fun onBind(item: CheckableItem<String>, position: Int) {
                tvName?.text = item.data
                // INVISIBLE rather than GONE keeps the icon's space reserved outside edit mode.
                ivSelect?.visibility = if (presenter.isEditMode()) View.VISIBLE else View.INVISIBLE
                ivSelect?.isSelected = item.isChecked
                if (item.isChecked) {
                    // Checked rows take the theme's primary color and unchecked ones light gray;
                    // both branches set a filter, so each bind replaces the last tint.
                    ivSelect?.setColorFilter(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                } else {
                    ivSelect?.setColorFilter(Color.LTGRAY)
                }
            }

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_log, null)
                tvName = view.findViewById(R.id.tv)
                ivSelect = view.findViewById(R.id.ivSelect)
                return view
            }
        }
    }
}
