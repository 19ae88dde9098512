/*
 * Lists checkable choices one row each: the item's text, a radio button mirroring its checked
 * flag, and a divider below every row but the last. createView inflates the row and keeps its
 * views, and onBind fills them from the item, so a changed choice shows only after its row is
 * bound again.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import navovo.blehelper.R

class ChoiceAdapter<T : IText>(context: Context, list: List<CheckableItem<T>>) : BaseListAdapter<CheckableItem<T>>(context, list) {
    override fun createViewHolder(position: Int): BaseViewHolder<CheckableItem<T>> {
        return object : BaseViewHolder<CheckableItem<T>>() {
            private var tvValue: TextView? = null
            private var rbSelect: RadioButton? = null
            private var divider: View? = null
            override fun onBind(item: CheckableItem<T>, position: Int) {
                tvValue?.text = item.data?.text
                rbSelect?.isChecked = item.isChecked
                // With three items only position 2 hides its divider; INVISIBLE keeps its space,
                // so the last row stays as tall as the others.
                divider?.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            }

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_choice, null)
                tvValue = view.findViewById(R.id.tvValue)
                rbSelect = view.findViewById(R.id.rbSelect)
                divider = view.findViewById(R.id.divider)
                return view
            }
        }
    }
}
