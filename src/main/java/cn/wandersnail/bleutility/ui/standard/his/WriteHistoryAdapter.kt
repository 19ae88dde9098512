/*
 * Renders write-history rows and passes taps and swipes to listeners set by the screen. A
 * data-binding adapter named writeHistories pushes each new list into the adapter through refresh.
 * Each row's view tag holds its current item, so one click listener per view works after
 * recycling.
 */
package cn.wandersnail.bleutility.ui.standard.his

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.databinding.WriteHistoryItemBinding
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter

class WriteHistoryAdapter : BaseItemTouchAdapter<WriteHistory2, HistoryViewHolder>() {
    companion object {
        /**
         * Null lists are ignored and the current rows stay. The RecyclerView's adapter must
         * already be a WriteHistoryAdapter, or the cast throws.
         */
        @BindingAdapter("writeHistories")
        @JvmStatic
        fun updateHistory(recyclerView: RecyclerView, items: List<WriteHistory2>?) {
            if (items != null) {
                (recyclerView.adapter as WriteHistoryAdapter).refresh(items)
            }
        }
    }

    var clickListener: ((WriteHistory2) -> Unit)? = null
    var swipeListener: ((WriteHistory2) -> Unit)? = null

    override fun onBindViewHolder(holder: HistoryViewHolder, item: WriteHistory2, position: Int) {
        // The tag is read by the click listener set in onCreateViewHolder, so a recycled view
        // reports the item it shows now.
        holder.binding.root.tag = item
        holder.binding.history = item
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = WriteHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnClickListener { clickListener?.invoke(it.tag as WriteHistory2) }
        return HistoryViewHolder(binding)
    }

    override fun onItemSwiped(position: Int, direction: Int) {
        // The item is captured before the base handler runs, so the listener receives the entry
        // that sat at the swiped position.
        val history = items[position]
        super.onItemSwiped(position, direction)
        swipeListener?.invoke(history)
    }
}
