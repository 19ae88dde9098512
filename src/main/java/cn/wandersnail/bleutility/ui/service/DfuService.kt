package cn.wandersnail.bleutility.ui.service

import android.app.Activity
import cn.wandersnail.bleutility.ui.common.activity.NotificationActivity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The service that runs the Nordic DFU; tapping its notification opens NotificationActivity.
 */
class DfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity> = NotificationActivity::class.java
}
