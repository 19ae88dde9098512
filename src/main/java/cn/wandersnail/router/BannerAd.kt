/*
 * Base for banner ads that gates loading on one MMKV timestamp shared by every banner instance,
 * then hands off to the subclass's doLoad(). isShowing only checks whether the container currently
 * has any child view.
 */
package cn.wandersnail.router

import android.app.Activity
import android.view.ViewGroup

import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference

/**
 * banner广告基类
 * @param activity 运行广告时的页面，一般不需要自己引用，基类自动管理
 * @param container 承载banner广告的容器
 * @param eventName 该广告的事件名称，该名称要和友盟上面配置的banner广告事件名称对应上，才有统计效果
 */
abstract class BannerAd(activity: Activity, protected val container: ViewGroup, protected val eventName: String) : BaseAd() {
    /**
     * Only a weak reference is kept, so this ad does not by itself keep the Activity reachable.
     */
    protected val weakActivity: WeakReference<Activity> = WeakReference(activity)

    /**
     * 是否广告显示开始加载失败了
     */
    abstract fun isLoadFailed(): Boolean

    /**
     * 广告是否还在显示状态
     */
    val isShowing: Boolean
        get() = container.childCount > 0

    /**
     * 开始加载广告
     */
    abstract fun doLoad()

    fun load() {
        //最后一次广告显示的时间
        val last = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS)
        // The local shadows the property: zero falls back to defaultShowInterval(), while
        // this.showInterval on the next line still reads the raw property.
        val showInterval = if (showInterval > 0) showInterval else defaultShowInterval()
        // A negative interval bypasses both canShow() and the time check. Otherwise, with an
        // interval of 30000 and a last show at 100000, loading happens only once the clock passes
        // 130000. decodeLong returns 0 for a missing key, so the first load is not throttled.
        if (this.showInterval < 0 || (canShow() && System.currentTimeMillis() - last > showInterval)) {
            doLoad()
        }
    }

}
