/*
 * Loads a ByteDance splash ad into the container, sized to the screen width and the given height,
 * with a 5000 ms load timeout. requestAd starts the load. onSplashAdLoad adds the splash view and
 * listens for its events, and onAdShow marks the splash as shown and records the time. Skip, time
 * over, load error and timeout all end through handleCallback. Leaving the app after a show
 * request also ends the splash when resume is called.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.SplashAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class ByteDanceSplashAd(private val adProvider: AdProviderImpl, activity: Activity, container: ViewGroup, height: Int) : SplashAd(activity, container, height),
    TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {
    private val adNative: TTAdNative
    /**
     * Set by pause only while showRequested holds, and read by resume. Nothing here resets it.
     */
    private var pausedWhileRequested: Boolean = false

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Falls back to 2 * 60 * 1000 = 120,000 ms.
        return adProvider.adConfig?.showInterval?.splash ?: 2 * 60 * 1000L
    }

    override fun destroy() {}
    override fun onAdClicked(view: View?, type: Int) {
        // Uses a fixed event label rather than an eventName.
        MobclickAgent.onEvent(activity.applicationContext, "ad_click", "bytedance_splash")
    }

    override fun onAdShow(view: View?, type: Int) {
        // Tells the provider that a splash ad appeared, then records the show time under the
        // splash key.
        adProvider.setSplashAdShown(true)
        MobclickAgent.onEvent(activity, "ad_show", "bytedance_splash")
        MMKV.defaultMMKV().encode("splash_ad_last_show_millis", System.currentTimeMillis())
    }

    override fun onAdSkip() {
        handleCallback()
    }

    override fun onAdTimeOver() {
        handleCallback()
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceSplashAd onError: $code, $message")
        handleCallback()
    }

    override fun onSplashAdLoad(ad: TTSplashAd?) {
        // A null ad is ignored: no view is added and handleCallback is not called here.
        if (ad == null) {
            return
        }
        //获取SplashView
        container.addView(ad.splashView)
        //设置SplashView的交互监听器
        ad.setSplashInteractionListener(this)
    }

    override fun onTimeout() {
        handleCallback()
    }

    override fun pause() {
        // A pause counts only after a show has been requested.
        if (showRequested) {
            pausedWhileRequested = true
        }
    }

    override fun requestAd() {
        // With no activity, the splash ends at once instead of loading.
        weakActivity.get() ?: run {
            handleCallback()
            return
        }
        // The outcome arrives in onSplashAdLoad, onError or onTimeout.
        adNative.loadSplashAd(
            AdSlot.Builder()
                .setCodeId(adProvider.adConfig!!.account!!.posids!!.splash)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(
                    UiUtils.px2dp(UiUtils.getDisplayScreenWidth()),
                    UiUtils.px2dp(height)
                )
                .build(), this, 5000
        ) //开屏广告加载超时时间,单位ms
    }

    /**
     * After a pause during a requested show, coming back ends the splash instead of showing it
     * again.
     */
    override fun resume() {
        if (pausedWhileRequested) {
            handleCallback()
        }
    }

    init {
        val ttAdManager = TTAdSdk.getAdManager() //创建TTAdNative对象，用于调用广告请求接口
        adNative = ttAdManager.createAdNative(activity)
    }
}
