/*
 * Holds log lines as plain LogItem values and shows each as a timestamped, colored row. The add
 * and clear methods change the base adapter's items while holding the adapter's lock. addItems and
 * clearItems(true) then refresh the list outside the lock, while addItem leaves the refresh to the
 * caller, so several single adds can be shown by one later notifyDataSetChanged.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import navovo.blehelper.R

class LogListAdapter(context: Context) : BaseListAdapter<LogListAdapter.LogItem>(context) {

    data class LogItem(val timeValue: Long, val contentText: String, val color: Int) {
        var isSent: Boolean? = null
    }

    override fun createViewHolder(position: Int): BaseViewHolder<LogItem> {
        return object : BaseViewHolder<LogItem>() {
            private var tvTime: TextView? = null
            private var tvContent: TextView? = null
            override fun onBind(item: LogItem, position: Int) {
                // timeValue is read as epoch milliseconds, and the trailing ">" separates the time
                // from the content.
                tvTime?.text = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.timeValue) + ">"
                tvContent?.setTextColor(item.color)
                tvContent?.text = item.contentText
            }

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_log_detail, null)
                tvTime = view.findViewById(R.id.tvTime)
                tvContent = view.findViewById(R.id.tvContent)
                return view
            }
        }
    }

    fun addItems(list: Collection<LogItem>) {
        synchronized(this) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Passing false empties the data without redrawing, so the list keeps showing the old rows
     * until some later notify.
     */
    fun clearItems(notify: Boolean) {
        synchronized(this) {
            items.clear()
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun addItem(item: LogItem) {
        synchronized(this) {
            items.add(item)
        }
    }
}
