/*
 * Lists log entries one row each, showing the entry's creation time and its content drawn in the
 * entry's own color. createView inflates the row once and keeps its two text views, which onBind
 * then refills from each Logs item.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import navovo.blehelper.R

open class LogEntryAdapter(context: Context) : BaseListAdapter<Logs>(context) {
    override fun createViewHolder(position: Int): BaseViewHolder<Logs> {
        return object : BaseViewHolder<Logs>() {
            private var tvTime: TextView? = null
            private var tvContent: TextView? = null
            override fun onBind(item: Logs, position: Int) {
                // A new formatter is made on each bind; ENGLISH keeps the digits plain, so an
                // entry made at 14:03:07.250 shows as "14:03:07.250>".
                tvTime?.text = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.createTime) + ">"
                tvContent?.setTextColor(item.color)
                tvContent?.text = item.content
            }

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_log_detail, null)
                tvTime = view.findViewById(R.id.tvTime)
                tvContent = view.findViewById(R.id.tvContent)
                return view
            }
        }
    }
}
