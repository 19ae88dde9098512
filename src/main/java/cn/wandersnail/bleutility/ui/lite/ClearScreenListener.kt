/*
 * Click handler that empties the fragment's shared log list and this screen's adapter together.
 */
package cn.wandersnail.bleutility.ui.lite

import android.view.View

import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter

/**
 * description: 用于RealtimeLogsFullScreenActivity的清屏
 */
internal class ClearScreenListener(private val fragment: RealtimeLogsFragment, private val adapter: LogListAdapter): View.OnClickListener {

    override fun onClick(v: View?) {
        // The shared list is cleared first, so the next timer tick does not copy the old entries
        // back.
        fragment.logs.clear()
        adapter.clearItems(true)
    }
}
