/*
 * Fetches a native express ad from the Tencent SDK and places it in the container given to the
 * router's NativeAd base. doLoad releases any previous view and starts a NativeExpressAD request.
 * onADLoaded takes the first returned view, makes it the container's only child and renders it.
 * The result reaches the base listener as onLoad after a successful render, or as onFail for a
 * missing activity, an empty list, a thrown error, a failed render or no ad. Clicks and closes
 * also go to the listener, and clicks and shows are counted under eventName.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.view.ViewGroup

import cn.wandersnail.commons.util.Logger
import cn.wandersnail.router.NativeAd

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class TencentNativeAd(
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    width: Int,
    eventName: String
) : NativeAd(activity, container, width, eventName), NativeExpressAD.NativeExpressADListener {
    /**
     * The view now in the container; each new load or result destroys the old one first.
     */
    private var adView: NativeExpressADView? = null

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // With no configured value the default is 0, not the 30 minutes used by the interstitial
        // and reward ads.
        return adProvider.adConfig?.showInterval?.native ?: 0
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
        adView?.destroy()
    }

    override fun doLoad() {
        // The release happens before the activity check, so it runs even when the load stops
        // early.
        adView?.destroy()
        if (weakActivity.get() == null) {
            listener?.onFail()
            return
        }
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        val nativeExpressAD = NativeExpressAD(weakActivity.get(), adSize, adProvider.adConfig!!.account!!.posids!!.native, this)
        nativeExpressAD.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true)
                .build()
        )
        nativeExpressAD.setVideoPlayPolicy(1)
        nativeExpressAD.loadAD(1)
    }

    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
        Logger.d("AdDebug", "TencentNativeAd onADLoaded, size: ${adList?.size}")
        // A null or empty list counts as a failure, so the list below has at least one element.
        if (adList.isNullOrEmpty()) {
            listener?.onFail()
            return
        }
        adView?.destroy()
        // The show event is counted when the ad arrives and before it renders; the MMKV show time
        // waits for onRenderSuccess.
        MobclickAgent.onEvent(weakActivity.get(), "ad_show", eventName)
        adView = if (adList.isNotEmpty()) adList[0] else null
        if (adView != null) {
            // Clearing first makes the ad view the container's only child.
            if (container.childCount > 0) {
                container.removeAllViews()
            }
            // If adding or rendering throws, the listener is told of the failure.
            try {
                container.addView(adView)
                adView!!.render()
            } catch (e: Exception) {
                listener?.onFail()
            }

        }
    }

    override fun onRenderSuccess(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onRenderSuccess")
        MMKV.defaultMMKV().encode("native_ad_last_show_millis", System.currentTimeMillis())
        // onLoad reaches the listener only after a successful render; onRenderFail reports
        // onFail.
        listener?.onLoad()
    }

    override fun onRenderFail(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onRenderFail")
        listener?.onFail()
    }

    override fun onADExposure(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADExposure")
    }

    override fun onADClicked(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADClicked")
        listener?.onClicked()
        MobclickAgent.onEvent(weakActivity.get(), "ad_click", eventName)
    }

    override fun onADClosed(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADClosed")
        listener?.onClosed()
    }

    override fun onADLeftApplication(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADLeftApplication")
    }

    override fun onADOpenOverlay(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADOpenOverlay")
    }

    override fun onADCloseOverlay(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADCloseOverlay")
    }

    override fun onNoAD(adError: AdError?) {
        Logger.d("AdDebug", "TencentNativeAd onNoAD: ${adError?.errorCode}, ${adError?.errorMsg}")
        listener?.onFail()
    }
}
