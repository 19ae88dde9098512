/*
 * Reward video base that couples a loading dialog, a 10-second main-thread timeout and a persisted
 * last-play time. startTimeoutTask() and cancelTimeoutTask() bracket a video request; if the
 * timeout fires first, it dismisses loadDialog, drops the activity reference and reports
 * onLoadFail() once. needShow() compares against the timestamp that onVideoCompletePlayed()
 * writes, so throttling counts from the last completed play rather than the last request.
 */
package cn.wandersnail.router

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.annotation.CallSuper

import cn.wandersnail.widget.dialog.BaseDialog

import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference

/**
 * 激励视频广告
 * @param activity 主页面，一般不需要引用，基类自动管理就好
 * @param loadDialog 展示广告的加载进度条
 * @param eventName 该广告的事件名称，该名称要和友盟上面配置的激励视频广告事件名称对应上，才有统计效果
 * @param callback 视频播放回调
 */
abstract class RewardVideoAd(activity: Activity, protected val loadDialog: BaseDialog<*>, protected val eventName: String, protected val callback: Callback) : BaseAd() {
    /**
     * 回调
     */
    interface Callback {
        /**
         * 播放完成，此时可以给对应的奖励、或者开放对应的功能
         */
        fun onFinish()

        /**
         * 播放中途退出，此时不应该给奖励
         */
        fun onAbort()

        /**
         * 获取视频失败回调
         */
        fun onLoadFail()
    }

    /**
     * The application context is held strongly while the activity is held only weakly; a null
     * application context makes construction throw at once.
     */
    protected val context: Context = activity.applicationContext ?: throw NullPointerException()
    protected val weakActivity: WeakReference<Activity> = WeakReference(activity)
    //是否获得了奖励
    protected var reward = false
    //是否请求视频失败了
    protected var isFailed = false
    private val handler = Handler(Looper.getMainLooper())
    //请求视频的超时处理
    private val timeoutRunnable = Runnable {
        loadDialog.dismiss()
        weakActivity.clear()

        //保证加载失败回调只触发一次
        if (!isFailed) {
            callback.onLoadFail()
        }
        // Set after the check, so a later run, for example after a second startTimeoutTask() call,
        // does not call onLoadFail() again.
        isFailed = true
    }

    /**
     * 开始加载广告
     */
    abstract fun loadAd()

    /**
     * 开始超时计时
     */
    protected fun startTimeoutTask() {
        // Delay of 10000 ms; the handler is bound to the main looper, so the runnable dismisses
        // the dialog on the UI thread.
        handler.postDelayed(timeoutRunnable, 10000)
    }

    /**
     * 取消超时计时
     */
    protected fun cancelTimeoutTask() {
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * 判断是否需要展示广告
     */
    fun needShow(): Boolean {
        if (showInterval < 0) {
            return true
        }
        val lastPlayVideoTime = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME)
        // Unlike the other ad types, canShow() is not consulted here. With an interval of 60000
        // and a last play at 500000, this returns true only once the clock exceeds 560000; a
        // never-written key reads as 0, so the first call returns true.
        return if (System.currentTimeMillis() > lastPlayVideoTime + (if (showInterval > 0) showInterval else defaultShowInterval())) {
            true
        } else {
            false
        }
    }

    /**
     * 播放完成后调用
     */
    @CallSuper
    protected fun onVideoCompletePlayed() {
        // Only completed plays are recorded, so an aborted or failed video does not restart the
        // interval.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME, System.currentTimeMillis())
    }
}
