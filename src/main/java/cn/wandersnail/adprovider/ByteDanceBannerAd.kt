/*
 * Loads one ByteDance express banner sized to the screen width and puts it in the container once
 * it has rendered. `doLoad` requests the ad, `onNativeExpressAdLoad` takes the first ad, attaches
 * this object as its listeners and renders it, and `onRenderSuccess` swaps the rendered view into
 * the container. `onRenderFail` records a failure that `isLoadFailed` reports. Clicks and shows
 * are sent to MobclickAgent under `eventName`, and show times are stored in MMKV under a fixed
 * key. The activity is reached only through `weakActivity`, and the callbacks check that it still
 * exists before touching it.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.BannerAd

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class ByteDanceBannerAd(
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    eventName: String
) : BannerAd(activity, container, eventName), TTAdNative.NativeExpressAdListener, TTAdDislike.DislikeInteractionCallback,
    TTNativeExpressAd.AdInteractionListener {
    private val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
    private var expressAd: TTNativeExpressAd? = null
    private var loadFailed = false

    init {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * With no configured banner interval this is 90 * 1000 = 90000 ms.
     */
    override fun defaultShowInterval(): Long = adProvider.adConfig?.showInterval?.banner ?: 90 * 1000L

    override fun destroy() {
        expressAd?.destroy()
    }

    override fun doLoad() {
        // Nothing is requested once the activity is no longer reachable.
        if (weakActivity.get() == null) return
        // The previous ad is destroyed and the container cleared before a new request, so an old
        // banner does not stay next to the new one.
        expressAd?.destroy()
        container.removeAllViews()
        val width = UiUtils.px2dp(UiUtils.getDisplayScreenWidth())
        // The `!!` chain throws if the config is missing, which `createBannerAd` rules out by
        // checking the banner id. The height is width * 100 / 640, so a 360 dp width asks for
        // 56.25 dp.
        val adSlot = AdSlot.Builder()
            .setCodeId(adProvider.adConfig!!.account!!.posids!!.banner)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(width.toFloat(), width * 100f / 640)
            .build()
        adNative.loadBannerExpressAd(adSlot, this)
    }

    override fun isLoadFailed(): Boolean = loadFailed

    override fun onAdClicked(view: View?, type: Int) {
        MobclickAgent.onEvent(weakActivity.get(), "ad_click", eventName)
    }

    override fun onAdDismiss() {
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceBannerAd onAdShow")
        MobclickAgent.onEvent(weakActivity.get(), "ad_show", eventName)
        MMKV.defaultMMKV().encode("last_banner_ad_showing_millis", System.currentTimeMillis())
    }

    override fun onCancel() {
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onError: $code, $message")
    }

    override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onNativeExpressAdLoad")
        // An empty or null result, or an activity that is gone, leaves the current ad and
        // container unchanged.
        if (list != null && list.isNotEmpty() && weakActivity.get() != null) {
            expressAd = list[0]
            // The ad rotates every 45 * 1000 = 45000 ms.
            expressAd!!.setSlideIntervalTime(45 * 1000)
            expressAd!!.setExpressInteractionListener(this)
            expressAd!!.setDislikeCallback(weakActivity.get(), this)
            expressAd!!.render()
        }
    }

    override fun onRefuse() {
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        Logger.d("AdDebug", "ByteDanceBannerAd onError: $message, $code")
        // Only a render failure sets this flag, and a later successful render clears it; a load
        // error in onError leaves it as it is.
        loadFailed = true
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceBannerAd onRenderSuccess")
        loadFailed = false
        // The show timestamp is also written on render, not only in `onAdShow`.
        MMKV.defaultMMKV().encode("last_banner_ad_showing_millis", System.currentTimeMillis())
        if (weakActivity.get() != null) {
            // Clearing first keeps a single banner view in the container.
            container.removeAllViews()
            container.addView(view)
        }
    }

    override fun onSelected(position: Int, value: String?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onSelected, position = $position, value = $value")
        // Choosing a dislike option removes the banner, but `loadFailed` is left as it is.
        container.removeAllViews()
    }

    override fun pause() {
    }

    override fun resume() {
    }
}
