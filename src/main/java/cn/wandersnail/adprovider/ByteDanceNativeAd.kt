/*
 * Loads one ByteDance express template ad sized to the container's width and shows it in that
 * container. doLoad sends the request with this object as the listener. onNativeExpressAdLoad
 * takes the first ad, attaches the dislike and interaction callbacks, and renders it.
 * onRenderSuccess swaps the rendered view into the container, records the show time in MMKV and
 * notifies the listener. Load errors and render failures both reach listener.onFail, and a dislike
 * choice is reported as a close.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.NativeAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

/**
 * One instance serves as the load listener, the ad interaction listener and the dislike callback,
 * so every SDK event for this ad comes back to the overrides below.
 */
class ByteDanceNativeAd(private val adProvider: AdProviderImpl, activity: Activity, container: ViewGroup, width: Int, eventName: String) : NativeAd(
    activity, container, width, eventName), TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener,
    TTAdDislike.DislikeInteractionCallback {
    /**
     * Created once in init from the activity and reused by every doLoad.
     */
    private val adNative: TTAdNative
    /**
     * Holds the ad from the latest successful load so destroy can release it.
     */
    private var expressAd: TTNativeExpressAd? = null

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Falls back to 0 when the config or its interval is missing.
        return adProvider.adConfig?.showInterval?.native ?: 0
    }

    override fun destroy() {
        expressAd?.destroy()
    }

    override fun doLoad() {
        // The result arrives asynchronously in onNativeExpressAdLoad or onError, not as a return
        // value.
        adNative.loadNativeExpressAd(
            AdSlot.Builder()
                .setCodeId(adProvider.adConfig!!.account!!.posids!!.native)
                .setSupportDeepLink(true)
                .setAdCount(1)
                //期望模板广告的大小,单位dp
                .setExpressViewAcceptedSize(UiUtils.px2dpF(width), UiUtils.px2dpF(width) / 1.78f)
                .build(), this
        )
    }

    override fun onAdClicked(view: View?, type: Int) {
        listener?.onClicked()
        MobclickAgent.onEvent(weakActivity.get(), "ad_click", eventName)
    }

    override fun onAdDismiss() {}

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceNativeAd onAdShow: \$$type")
    }

    override fun onCancel() {}

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceNativeAd onError: $code, $message")
        listener?.onFail()
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // A null or empty list counts as a failure, just like onError.
        if (ads == null || ads.isEmpty()) {
            listener?.onFail()
            return
        }
        // If the activity has been collected, it stops here without notifying the listener.
        weakActivity.get()?: return
        MobclickAgent.onEvent(weakActivity.get(), "ad_show", eventName)
        // Only one ad is requested, so only the first is used.
        expressAd = ads[0]
        //设置广告互动监听回调
        expressAd!!.setDislikeCallback(weakActivity.get(), this)
        expressAd!!.setExpressInteractionListener(this)
        // The render outcome comes back through onRenderSuccess or onRenderFail on the interaction
        // listener set above.
        expressAd!!.render()
    }

    override fun onRefuse() {}

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        listener?.onFail()
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceNativeAd onRenderSuccess")
        // Clears any earlier ad view, so the container holds only the newest one.
        if (container.childCount > 0) {
            container.removeAllViews()
        }
        container.addView(view)
        MMKV.defaultMMKV().encode("native_ad_last_show_millis", System.currentTimeMillis())
        listener?.onLoad()
    }

    override fun onSelected(position: Int, value: String?) {
        Logger.d("AdDebug", "ByteDanceNativeAd onSelected, position = $position, value = $value")
        // Picking a dislike option is reported to the listener as a close.
        listener?.onClosed()
    }

    override fun pause() {}
    override fun resume() {}

    init {
        //创建TTAdNative对象，用于调用广告请求接口
        adNative = TTAdSdk.getAdManager().createAdNative(activity)
        // Asks the SDK to request any permissions it needs, using the activity passed in.
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }
}
