/*
 * Loads and shows an interstitial ad from the Tencent ad SDK for the router's InstlAd base, taking
 * show permission and interval from AdProviderImpl. doShow builds a fresh UnifiedInterstitialAD
 * with this object as its listener and starts loading. The SDK then calls back into this class,
 * and onADReceive displays the ad as soon as it arrives. The SDK object is the only state kept
 * here, and it lives until the next doShow or destroy. Opening the ad records analytics and the
 * last-show time in MMKV, and a click closes the ad and drops the activity reference.
 */
package cn.wandersnail.adprovider

import android.app.Activity

import cn.wandersnail.commons.util.Logger
import cn.wandersnail.router.InstlAd

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class TencentInstlAd(private val adProvider: AdProviderImpl, activity: Activity) : InstlAd(activity), UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    /**
     * The current SDK ad: null until the first doShow, and replaced on each later one.
     */
    private var interstitialAd: UnifiedInterstitialAD? = null

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Uses the configured value when present, otherwise 30 * 60 * 1000 = 1,800,000 ms, which
        // is 30 minutes.
        return adProvider.adConfig?.showInterval?.instl ?: (30 * 60 * 1000L)
    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun destroy() {
        interstitialAd?.destroy()
    }

    override fun doShow() {
        // When the activity is gone nothing is loaded, so no listener callbacks follow.
        if (weakActivity.get() != null) {
            // A new ad object is built on every show, after the previous one is released. The !!
            // chain throws if the config, account or posids is absent.
            interstitialAd?.destroy()
            interstitialAd = UnifiedInterstitialAD(weakActivity.get(), adProvider.adConfig!!.account!!.posids!!.instl, this)
            interstitialAd!!.setVideoOption(VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true)
                .build())
            interstitialAd!!.setVideoPlayPolicy(1)
            interstitialAd!!.loadAD()
        }
    }

    /**
     * The ad is shown here as soon as loading completes, so one doShow call both loads and shows
     * it.
     */
    override fun onADReceive() {
        Logger.d("AdDebug", "TencentInstlAd onADReceive")
        if (weakActivity.get() == null) {
            return
        }
        // pattern type 2 is a video ad
        if (interstitialAd?.adPatternType == 2) {
            interstitialAd!!.setMediaListener(this)
        }
        interstitialAd?.show()
    }

    /**
     * Only logged: there is no retry, and nothing is reported to a caller.
     */
    override fun onNoAD(adError: AdError?) {
        Logger.d("AdDebug", "TencentInstlAd onNoAD：${adError?.errorMsg}")
    }

    override fun onADExposure() {
        Logger.d("AdDebug", "TencentInstlAd onADExposure")
    }

    override fun onADClicked() {
        Logger.d("AdDebug", "TencentInstlAd onADClicked")
        MobclickAgent.onEvent(weakActivity.get(), "ad_click", "tencent_interstitial")
        interstitialAd?.close()
        // With the reference cleared, the get() checks in doShow and onADReceive keep this object
        // from loading or showing again.
        weakActivity.clear()
    }

    override fun onADLeftApplication() {
        Logger.d("AdDebug", "TencentInstlAd onADLeftApplication")
    }

    override fun onADOpened() {
        Logger.d("AdDebug", "TencentInstlAd onADOpened")
        MobclickAgent.onEvent(weakActivity.get(), "ad_show", "tencent_interstitial")
        // The time is written when the ad opens, not when it loads.
        MMKV.defaultMMKV().encode("interstitial_ad_last_show_millis", System.currentTimeMillis())
    }

    override fun onADClosed() {
        Logger.d("AdDebug", "TencentInstlAd onADClosed")
    }

    override fun onVideoInit() {
        Logger.d("AdDebug", "TencentInstlAd onVideoInit")
    }

    override fun onVideoLoading() {
        Logger.d("AdDebug", "TencentInstlAd onVideoLoading")
    }

    override fun onVideoReady(videoDuration: Long) {
        Logger.d("AdDebug", "TencentInstlAd onVideoReady")
    }

    override fun onVideoStart() {
        Logger.d("AdDebug", "TencentInstlAd onVideoStart")
    }

    override fun onVideoPause() {
        Logger.d("AdDebug", "TencentInstlAd onVideoPause")
    }

    override fun onVideoComplete() {
        Logger.d("AdDebug", "TencentInstlAd onVideoComplete")
    }

    override fun onVideoError(adError: AdError?) {
        Logger.d("AdDebug", "TencentInstlAd onVideoError：${adError?.errorMsg}")
    }

    override fun onVideoPageOpen() {
        Logger.d("AdDebug", "TencentInstlAd onVideoPageOpen")
    }

    override fun onVideoPageClose() {
        Logger.d("AdDebug", "TencentInstlAd onVideoPageClose")
    }

    override fun onVideoCached() {
        Logger.d("AdDebug", "TencentInstlAd onVideoCached")
    }
}
