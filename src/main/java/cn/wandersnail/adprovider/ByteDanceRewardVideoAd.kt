/*
 * Requests a ByteDance reward video ad and plays it once it is cached, then reports whether the
 * user earned the reward. loadAd checks needShow, builds the slot, starts the request, shows the
 * loading dialog and starts a timeout. onRewardVideoAdLoad stores the ad and attaches the
 * interaction and download listeners, and onRewardVideoCached starts playback. onRewardVerify sets
 * reward, which onAdClose later reads to choose between onFinish and onAbort. onVideoError sets
 * isFailed and sends onLoadFail, after which onAdClose reports nothing more.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.router.RewardVideoAd
import cn.wandersnail.widget.dialog.BaseDialog
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.umeng.analytics.MobclickAgent

/**
 * One instance is passed to the SDK as the load listener, the interaction listener and the
 * download listener.
 */
class ByteDanceRewardVideoAd(
    private val adProvider: AdProviderImpl,
    activity: Activity,
    loadDialog: BaseDialog<*>,
    eventName: String,
    callback: RewardVideoAd.Callback
) : RewardVideoAd(activity, loadDialog, eventName, callback),
    TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener, TTAppDownloadListener {
    private val adNative: TTAdNative
    /**
     * Set in onRewardVideoAdLoad and played in onRewardVideoCached.
     */
    private var rewardVideoAd: TTRewardVideoAd? = null

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Falls back to 30 * 60 * 1000 = 1,800,000 ms when no interval is configured.
        return adProvider.adConfig?.showInterval?.rewardVideo ?: 30 * 60 * 1000L
    }

    override fun destroy() {
    }

    /**
     * Returns silently, with no callback, when the activity is gone.
     */
    override fun loadAd() {
        weakActivity.get()?: return
        // When needShow is false, no ad is loaded and callback.onFinish is called at once. This is
        // the same callback the rewarded close path uses.
        if (needShow()) {
            try {
                val adSlot = AdSlot.Builder()
                    .setCodeId(adProvider.adConfig!!.account!!.posids!!.rewardVideo)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(1)
                    //期望模板广告的大小,单位dp
                    .setExpressViewAcceptedSize(500f, 500f)
                    .setUserID("user123") //用户id
                    .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                    .build()
                //请求广告
                adNative.loadRewardVideoAd(adSlot, this)
                // The dialog and the timeout start after the request is sent. Later, onAdShow
                // cancels the timeout, and the load and cache callbacks dismiss the dialog.
                loadDialog.show()
                startTimeoutTask()
            } catch (e: Exception) {
                loadDialog.dismiss()
                callback.onLoadFail()
            }
        } else {
            callback.onFinish()
        }
    }

    override fun onAdClose() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdClose")
        loadDialog.dismiss()
        // isFailed means onVideoError has already sent onLoadFail, so closing must not add
        // onFinish or onAbort.
        if (isFailed) {
            return
        }
        val activity = weakActivity.get() ?: return
        // reward holds the latest verification result from onRewardVerify.
        if (reward) {
            // Both callbacks run on the activity's UI thread. onFinish comes before
            // onVideoCompletePlayed.
            activity.runOnUiThread {
                callback.onFinish()
                onVideoCompletePlayed()
            }
        } else {
            activity.runOnUiThread { callback.onAbort() }
        }
    }

    override fun onAdShow() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdShow")
        loadDialog.dismiss()
        // The ad is on screen now, so the load timeout must not fire.
        cancelTimeoutTask()
    }

    override fun onAdVideoBarClick() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdVideoBarClick")
        MobclickAgent.onEvent(context, "ad_click", eventName)
    }

    override fun onDownloadActive(
        totalBytes: Long,
        currBytes: Long,
        fileName: String?,
        appName: String?
    ) {
    }

    override fun onDownloadFailed(
        totalBytes: Long,
        currBytes: Long,
        fileName: String?,
        appName: String?
    ) {
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {}
    override fun onDownloadPaused(
        totalBytes: Long,
        currBytes: Long,
        fileName: String?,
        appName: String?
    ) {
    }

    override fun onError(code: Int, message: String?) {
        // Errors reported here are only logged and do not reach the callback.
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onPlayedError: $code, $message")
    }

    override fun onIdle() {}
    override fun onInstalled(fileName: String?, appName: String?) {}
    override fun onRewardVerify(verify: Boolean, rewardAmount: Int, rewardName: String?) {
        //根据验证结果决定是否给予奖励
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVerify: $verify, $rewardAmount, $rewardName")
        // A false verify makes onAdClose call onAbort instead of onFinish.
        reward = verify
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVideoAdLoad")
        // Playback does not start here; it waits for onRewardVideoCached.
        loadDialog.dismiss()
        rewardVideoAd = ad
        if (ad != null) {
            ad.setRewardAdInteractionListener(this)
        }
        rewardVideoAd?.setDownloadListener(this)
    }

    override fun onRewardVideoCached() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVideoCached")
        loadDialog.dismiss()
        weakActivity.get() ?: return
        // Shows the ad with the SDK's custom scene constant and the scene name passed here.
        rewardVideoAd!!.showRewardVideoAd(
            weakActivity.get(),
            TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
            "scenes"
        )
    }

    override fun onSkippedVideo() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onSkippedVideo")
    }

    override fun onVideoComplete() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onVideoComplete")
    }

    override fun onVideoError() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onVideoError")
        if (weakActivity.get() != null) {
            // onLoadFail is sent at most once even if the error repeats. The flag is only set
            // while the activity is alive.
            if (!isFailed) {
                callback.onLoadFail()
            }
            isFailed = true
        }
        loadDialog.dismiss()
    }

    override fun pause() {}
    override fun resume() {}

    init {
        val ttAdManager = TTAdSdk.getAdManager() //创建TTAdNative对象，用于调用广告请求接口
        ttAdManager.requestPermissionIfNecessary(activity)
        // The ad native uses the application context, while the permission request above uses the
        // activity.
        adNative = ttAdManager.createAdNative(activity.applicationContext)
    }
}
