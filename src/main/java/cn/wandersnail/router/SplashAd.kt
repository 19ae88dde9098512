/*
 * Splash ad base where show() stores the caller's continuation, then either sets showRequested and
 * calls requestAd() or, when throttled, finishes at once through handleCallback().
 * handleCallback() hides the container, clears all pending work on the shared handler and runs the
 * continuation at most once, guarded by isHandled.
 */
package cn.wandersnail.router

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper

import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference

/**
 * 开屏广告类
 * @param activity 主页面
 * @param container 放置开屏广告的容器
 * @param height 容器的高度
 */
abstract class SplashAd(protected val activity: Activity, protected val container: ViewGroup,
                        protected val height: Int) : BaseAd() {

    protected val handler = Handler(Looper.getMainLooper())
    protected var isHandled = false
        private set
    protected var showRequested = false
        private set
    /**
     * Starts as a no-op, so handleCallback() before show() runs nothing but still sets isHandled,
     * and a later show() will then never invoke its callback.
     */
    private var callback: () -> Unit = {}
    protected val weakActivity = WeakReference(activity)

    /**
     * 开始加载开屏广告
     */
    protected abstract fun requestAd()

    fun show(callback: () -> Unit) {
        this.callback = callback
        val last = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS)
        val showInterval = if (showInterval > 0) showInterval else defaultShowInterval()
        if (this.showInterval < 0 || (canShow() && System.currentTimeMillis() - last > showInterval)) {
            // Subclasses can read this flag to know that a real ad request was started rather than
            // skipped.
            showRequested = true
            requestAd()
        } else {
            handleCallback()
        }
    }

    @CallSuper
    open fun handleCallback() {
        container.visibility = View.INVISIBLE
        // Passing null removes every callback and message on this handler, including any timeouts
        // subclasses posted on it.
        handler.removeCallbacksAndMessages(null)
        if (!isHandled) {
            callback()
        }
        // Once set, later calls from timeouts or ad events only hide the container again.
        isHandled = true
    }


}
