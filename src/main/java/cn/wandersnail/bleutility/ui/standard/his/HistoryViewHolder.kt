/*
 * Keeps one history row's binding so the adapter can fill it. The touch helper's swipe, drag and
 * clear callbacks do nothing here.
 */
package cn.wandersnail.bleutility.ui.standard.his

import cn.wandersnail.bleutility.databinding.WriteHistoryItemBinding
import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder

class HistoryViewHolder(val binding: WriteHistoryItemBinding) : BaseItemTouchViewHolder(binding.root) {
    override fun onSwipe() {
    }

    override fun onDrag() {
    }

    override fun onClear() {
    }
}
