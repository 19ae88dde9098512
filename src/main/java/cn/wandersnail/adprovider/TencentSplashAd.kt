/*
 * Inflates a splash layout into the given container, then fetches and shows a Tencent splash ad in
 * it with its own skip label. requestAd starts the fetch along with a 5-second timeout. onADLoaded
 * cancels that timeout and records the show. A timeout, no ad, dismissal, a missing activity, or a
 * second resume with no pause in between all end in handleCallback.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import cn.wandersnail.commons.util.Logger
import cn.wandersnail.router.SplashAd

import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import kotlin.math.roundToInt
import navovo.blehelper.R

class TencentSplashAd(
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    height: Int
) : SplashAd(activity, container, height), SplashADListener {
    private val splashAd: SplashAD
    private val skipText: TextView
    private val adContainer: FrameLayout
    /**
     * Runs if no onADLoaded arrives within the delay posted by requestAd, which ends the splash.
     */
    private val timeoutTask = Runnable {
        Logger.d("AdDebug", "TencentSplashAd 加载超时")
        handleCallback()
    }
    private var resumed = false

    init {
        val root =
            View.inflate(activity, R.layout.splash_ad_container, container)
        skipText = root.findViewById(R.id.skipView)
        adContainer = root.findViewById(R.id.adContainer)
        // Built in init, so a missing config, account or posids throws during construction.
        splashAd = SplashAD(
            activity, skipText,
            adProvider.adConfig!!.account!!.posids!!.splash,
            this, 0
        )
    }

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Falls back to 2 * 60 * 1000 = 120,000 ms, which is two minutes.
        return adProvider.adConfig?.showInterval?.splash ?: (2 * 60 * 1000L)
    }

    override fun requestAd() {
        if (weakActivity.get() == null) {
            handleCallback()
            return
        }
        splashAd.fetchAndShowIn(adContainer)
        // onADLoaded is the only place that removes this task.
        handler.postDelayed(timeoutTask, 5000)
    }

    override fun destroy() {

    }

    override fun pause() {
        resumed = false
    }

    private fun handleResume() {
        if (resumed) {
            handleCallback()
        } else {
            resumed = true
        }
    }

    /**
     * Example: starting from false, resume only sets the flag. A second resume with no pause
     * between finds it true, and handleResume then calls handleCallback.
     */
    override fun resume() {
        if (resumed) {
            handleResume()
        }
        resumed = true
    }

    override fun onADClicked() {
        Logger.d("AdDebug", "TencentSplashAd onADClicked")
        MobclickAgent.onEvent(
            weakActivity.get(),
            "ad_click",
            "tencent_splash"
        )
    }

    override fun onADDismissed() {
        Logger.d("AdDebug", "TencentSplashAd onADDismissed")
        handleCallback()
    }

    override fun onADExposure() {
        Logger.d("AdDebug", "TencentSplashAd onADExposure")
    }

    override fun onADLoaded(expireTimestamp: Long) {
        Logger.d("AdDebug", "TencentSplashAd onADLoaded")
        handler.removeCallbacks(timeoutTask)
        adProvider.setSplashAdShown(true)
        MobclickAgent.onEvent(
            weakActivity.get(),
            "ad_show",
            "tencent_splash"
        )
        MMKV.defaultMMKV()
            .encode("splash_ad_last_show_millis", System.currentTimeMillis())
    }

    override fun onADPresent() {
        Logger.d("AdDebug", "TencentSplashAd onADPresent")
    }

    override fun onADTick(remainTime: Long) {
        Logger.d("AdDebug", "TencentSplashAd onADTick: $remainTime")
        if (weakActivity.get() == null) {
            return
        }
        // Seconds left are rounded: a remainTime of 4600 gives 4.6f, shown as 5 after the skip
        // text.
        skipText.text = activity.getString(R.string.skip) + " " + (remainTime / 1000f).roundToInt()
    }

    override fun onNoAD(adError: AdError?) {
        Logger.d("AdDebug", "TencentSplashAd onNoAD: ${adError?.errorMsg}")
        handleCallback()
    }
}
