/*
 * Interstitial ad base whose show() applies the same interval gate as the other ad types, against
 * the interstitial MMKV timestamp, and then delegates to doShow().
 */
package cn.wandersnail.router

import android.app.Activity

import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference

/**
 * 插屏广告封装
 * @param activity 展示广告的页面
 */
abstract class InstlAd(activity: Activity) : BaseAd() {
    protected val weakActivity: WeakReference<Activity> = WeakReference(activity)

    fun show(): Boolean {
        //广告最后一次展示的时间
        val last = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS, 0)
        val showInterval = if (showInterval > 0) showInterval else defaultShowInterval()
        // The result only tells whether doShow() was invoked, not whether the ad actually
        // appeared.
        return if (this.showInterval < 0 || (canShow() && System.currentTimeMillis() - last > showInterval)) {
            doShow()
            true
        } else {
            false
        }
    }

    /**
     * 开始显示广告
     */
    protected abstract fun doShow()
}
