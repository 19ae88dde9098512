/*
 * Shows a Tencent unified banner across the full width of the screen inside the container. Each
 * doLoad destroys and removes the previous banner, creates a new one with this object as its
 * listener, adds it and loads it. onADReceive clears the failure flag and onNoAD sets it, and
 * isLoadFailed exposes that flag. Receiving and closing a banner both write the current time to
 * the same MMKV key. onADClosed also removes the view.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.graphics.Point
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.router.BannerAd
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import kotlin.math.roundToInt

/**
 * The same instance is handed to each UnifiedBannerView it creates as that banner's listener.
 */
class TencentBannerAd(private val adProvider: AdProviderImpl, activity: Activity, container: ViewGroup, eventName: String) : BannerAd(activity,
    container, eventName), UnifiedBannerADListener {
    private var bannerView: UnifiedBannerView? = null
    /**
     * Starts false, and reports only the outcome of the latest load callback.
     */
    private var loadFailed: Boolean = false

    /**
     * The height is the display width divided by 6.4, rounded. For example, 1080 px becomes
     * 168.75, which rounds to 169 px.
     */
    private fun createLayoutParams(): FrameLayout.LayoutParams {
        val point = Point()
        // The !! requires a live activity, which doLoad checks before calling this.
        weakActivity.get()!!.windowManager.defaultDisplay.getSize(point)
        val w = point.x
        return FrameLayout.LayoutParams(w, (w / 6.4f).roundToInt())
    }

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Falls back to 90 * 1000 = 90,000 ms.
        return adProvider.adConfig?.showInterval?.banner ?: 90 * 1000L
    }

    override fun destroy() {
        bannerView?.destroy()
    }

    override fun doLoad() {
        weakActivity.get() ?: return
        // The old banner is destroyed and removed first, so the container never holds two banners.
        if (bannerView != null) {
            bannerView!!.destroy()
        }
        container.removeView(bannerView)
        bannerView = UnifiedBannerView(
            weakActivity.get(),
            adProvider.adConfig!!.account!!.posids!!.banner,
            this
        )
        // The show event is logged when the load starts, before any ad is received.
        MobclickAgent.onEvent(weakActivity.get(), "ad_show", eventName)
        // Passes 45 to the SDK's refresh setting before the banner is added and loaded.
        bannerView!!.setRefresh(45)
        container.addView(bannerView, createLayoutParams())
        bannerView!!.loadAD()
    }

    override fun isLoadFailed(): Boolean {
        return loadFailed
    }

    override fun onADClicked() {
        MobclickAgent.onEvent(weakActivity.get(), "ad_click", eventName)
    }

    override fun onADCloseOverlay() {
        Logger.d("AdDebug", "TencentBannerAd onADCloseOverlay")
    }

    override fun onADClosed() {
        if (bannerView != null) {
            container.removeView(bannerView)
        }
        // Writes the same key as onADReceive, so the stored time tracks both receiving and
        // closing.
        MMKV.defaultMMKV().encode("last_banner_ad_showing_millis", System.currentTimeMillis())
    }

    override fun onADExposure() {
        Logger.d("AdDebug", "TencentBannerAd onADExposure")
    }

    override fun onADLeftApplication() {}
    override fun onADOpenOverlay() {
        Logger.d("AdDebug", "TencentBannerAd onADOpenOverlay")
    }

    override fun onADReceive() {
        Logger.d("AdDebug", "TencentBannerAd onADReceive")
        loadFailed = false
        MMKV.defaultMMKV().encode("last_banner_ad_showing_millis", System.currentTimeMillis())
    }

    override fun onNoAD(e: AdError?) {
        Logger.d("AdDebug", "TencentBannerAd onNoAD：" + e?.errorMsg)
        // Set until a later reload receives an ad.
        loadFailed = true
    }

    override fun pause() {}
    override fun resume() {}
}
