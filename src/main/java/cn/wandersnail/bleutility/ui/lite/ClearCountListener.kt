/*
 * Click handler that resets all six send and receive counters on a RealtimeLogsFragment to zero in
 * a single tap.
 */
package cn.wandersnail.bleutility.ui.lite

import android.view.View

/**
 * description: 用于RealtimeLogsFullScreenActivity的清空计数
 */
internal class ClearCountListener(private val fragment: RealtimeLogsFragment): View.OnClickListener {

    /**
     * Only the counters are reset. The log list is left untouched.
     */
    override fun onClick(v: View?) {
        fragment.successCount = 0
        fragment.failCount = 0
        fragment.successBytes = 0
        fragment.failBytes = 0
        fragment.receiveBytes = 0
        fragment.receiveCount = 0
    }
}
