/*
 * Requests, renders and shows one ByteDance interstitial express ad in a single pass started by
 * `doShow`. `onNativeExpressAdLoad` takes the first ad, attaches this object as its listeners and
 * renders it, and `onRenderSuccess` shows it over the activity. Shows and clicks are reported to
 * MobclickAgent with a fixed label, and the show time is saved in MMKV under a fixed key. Unlike
 * the banner, a load or render error only logs and sets no failure flag.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.view.View

import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.InstlAd

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class ByteDanceInstlAd(
    private val adProvider: AdProviderImpl,
    activity: Activity
) : InstlAd(activity), TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener,
    TTAdDislike.DislikeInteractionCallback {
    private val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
    /**
     * Holds the ad from the latest load, so `onRenderSuccess` and `destroy` act on that ad.
     */
    private var expressAd: TTNativeExpressAd? = null

    init {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * With no configured interval this is 30 * 60 * 1000 = 1800000 ms, thirty minutes.
     */
    override fun defaultShowInterval(): Long = adProvider.adConfig?.showInterval?.instl ?: 30 * 60 * 1000L

    override fun destroy() {
        expressAd?.destroy()
    }

    override fun doShow() {
        // 84% of the screen width goes through `px2dpF`, and the requested height is 3/2 of the
        // result, so 300 gives 450.
        val width = UiUtils.px2dpF(UiUtils.getDisplayScreenWidth() * 0.84f)
        val adSlot = AdSlot.Builder()
            .setCodeId(adProvider.adConfig!!.account!!.posids!!.instl)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(width, width * 3 / 2)
            .build()
        adNative.loadInteractionExpressAd(adSlot, this)
    }

    override fun onAdClicked(view: View?, type: Int) {
        MobclickAgent.onEvent(weakActivity.get(), "ad_click", "bytedance_interstitial")
        // After this clear, later `weakActivity.get()` checks in this object find no activity, so
        // a further load or render does nothing.
        weakActivity.clear()
    }

    override fun onAdDismiss() {
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceInstlAd onAdShow")
        MobclickAgent.onEvent(weakActivity.get(), "ad_show", "bytedance_interstitial")
        MMKV.defaultMMKV().encode("interstitial_ad_last_show_millis", System.currentTimeMillis())
    }

    override fun onCancel() {
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onError: $code, $message")
    }

    override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onNativeExpressAdLoad, size: ${list?.size}")
        // An empty or null list, or an activity that is gone, ends the flow with nothing shown.
        if (list != null && list.isNotEmpty() && weakActivity.get() != null) {
            expressAd = list[0]
            expressAd!!.setExpressInteractionListener(this)
            expressAd!!.setDislikeCallback(weakActivity.get(), this)
            expressAd!!.render()
        }
    }

    override fun onRefuse() {
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        Logger.d("AdDebug", "ByteDanceInstlAd onError: $message, $code")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceInstlAd onRenderSuccess")
        // The ad is shown only if the activity is still reachable when rendering finishes.
        if (weakActivity.get() != null) {
            expressAd!!.showInteractionExpressAd(weakActivity.get())
        }
    }

    override fun onSelected(position: Int, value: String?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onSelected, position = $position, value = $value")
    }

    override fun pause() {
    }

    override fun resume() {
    }
}
