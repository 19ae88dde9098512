/*
 * Tracks whether the app's server answers by calling AppHelper.probeServer on a 30-second timer
 * and on demand. A success resets the failure count, marks the network available and dismisses the
 * application's update dialog. Only the timer counts failures and turns availability off, while
 * checkImmediately can only turn it on. The timer skips probing while the stored lite flag is set
 * or the app is in the background.
 */
package cn.wandersnail.bleutility

import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.commons.base.entity.AbstractTimer
import com.tencent.mmkv.MMKV

class StandardNoNetworkChecker {
    private var networkAvailable = true
    /** 网络请求失败的次数 */
    private var failCount = 0
    private class Timer(private val checker: StandardNoNetworkChecker, immediately: Boolean): AbstractTimer(immediately) {
        override fun onTick() {
            if (MMKV.defaultMMKV().decodeBool("is_current_lite")) {//当前是精简版的不检查
                checker.failCount = 0
                return
            }
            //在前台才网络请求
            if (MyApplication.getInstance().isForeground) {
                AppHelper.probeServer { success ->
                    if (success) {
                        checker.failCount = 0
                        checker.networkAvailable = true
                        MyApplication.getInstance().updateDialog?.dismiss()
                    } else {
                        checker.failCount++
                    }
                    //网络请求失败了3次才认定为没网络，否则只是认为当前网络不稳定
                    if (checker.failCount >= 3) {
                        checker.failCount = 0
                        checker.networkAvailable = false
                    }
                }
            }
        }

    }
    private val timer = Timer(this, true)

    /**
     * 立即进行一次检查
     */
    fun checkImmediately() {
        AppHelper.probeServer { success ->
            if (success) {
                failCount = 0
                networkAvailable = true
                MyApplication.getInstance().updateDialog?.dismiss()
            }
        }
    }

    /**
     * 当前网络是否可用
     */
    fun isNetworkAvailable() = networkAvailable

    fun startTimer() {
        // Checks right away, then every 30000 ms; a timer already running goes on as it is.
        if (!timer.isRunning) timer.start(0, 1000 * 30)
    }

    fun stopTimer() {
        timer.stop()
    }
}
