/*
 * Native grid ad base whose load() checks the native MMKV timestamp against the resolved interval.
 * It then either calls the subclass's doLoad() or reports onClosed() to the optional listener.
 * Callers set listener before load() if they need the throttled outcome.
 */
package cn.wandersnail.router

import android.app.Activity
import android.view.ViewGroup

import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference

/**
 * 九宫格广告类
 * @param activity 监听当时前显示广告的activity，一般不需要自己手动引用，基类自动管理就好
 * @param container 承载广告的父容器
 * @param width 广告期望的宽度
 * @param eventName 该广告的事件名称，该名称要和友盟上面配置的九宫格广告事件名称对应上，才有统计效果
 */
abstract class NativeAd(activity: Activity, protected val container: ViewGroup, protected val width: Int, protected val eventName: String) : BaseAd() {

    /**
     * 广告加载监听器
     */
    interface Listener {
        /**
         * 广告加载成功
         */
        fun onLoad()

        /**
         * 广告加载失败
         */
        fun onFail()

        /**
         * 广告点击
         */
        fun onClicked()

        /**
         * 广告已关闭
         */
        fun onClosed()
    }

    /**
     * Nullable and set from outside; every notification in this class is skipped while it is null.
     */
    var listener: Listener? = null
    protected val weakActivity: WeakReference<Activity> = WeakReference(activity)

    /**
     * 开始加载
     */
    protected abstract fun doLoad()

    fun load() {
        //最后一次开始加载广告的时间
        val last = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS)
        val showInterval = if (showInterval > 0) showInterval else defaultShowInterval()
        if (this.showInterval < 0 || (canShow() && System.currentTimeMillis() - last > showInterval)) {
            doLoad()
        } else {
            // A throttled or disallowed load is reported as onClosed(), not onFail(), so listeners
            // cannot tell it apart from a user closing a shown ad.
            listener?.onClosed()
        }
    }
}
