/*
 * Loads a rewarded video from the Tencent SDK, shows it as soon as it loads, and reports the
 * outcome through the callback held by the router's RewardVideoAd base. loadAd shows the load
 * dialog and starts the base timeout task, and onADShow cancels that timeout. Either onReward or
 * onVideoComplete sets the reward flag, which decides at close whether the callback gets onFinish
 * or onAbort. isFailed makes onError report onLoadFail at most once and makes the later close
 * return early.
 */
package cn.wandersnail.adprovider

import android.app.Activity

import cn.wandersnail.commons.util.Logger
import cn.wandersnail.router.RewardVideoAd
import cn.wandersnail.widget.dialog.BaseDialog

import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent

class TencentRewardVideoAd(
    private val adProvider: AdProviderImpl,
    activity: Activity,
    loadDialog: BaseDialog<*>,
    eventName: String,
    callback: RewardVideoAd.Callback
) : RewardVideoAd(activity, loadDialog, eventName, callback), RewardVideoADListener {
    private var rewardVideoAd: RewardVideoAD? = null

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Falls back to 30 * 60 * 1000 = 1,800,000 ms (30 minutes) when the config has no value.
        return adProvider.adConfig?.showInterval?.rewardVideo ?: (30 * 60 * 1000L)
    }

    override fun destroy() {
    }

    override fun loadAd() {
        if (weakActivity.get() == null) {
            return
        }
        // When no show is needed the caller gets onFinish, the same result as a rewarded view.
        if (!needShow()) {
            callback.onFinish()
            return
        }
        // Any exception while building or loading the ad closes the dialog and reports onLoadFail
        // instead of propagating.
        try {
            rewardVideoAd = RewardVideoAD(weakActivity.get()!!, adProvider.adConfig!!.account!!.posids!!.rewardVideo, this, true)
            rewardVideoAd!!.loadAD()
            loadDialog.show()
            startTimeoutTask()
        } catch (e: Exception) {
            loadDialog.dismiss()
            callback.onLoadFail()
        }
    }

    override fun pause() {
    }

    override fun resume() {

    }

    override fun onADLoad() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADLoad")
        loadDialog.dismiss()
        if (weakActivity.get() == null) {
            return
        }
        // The ad is shown right away, so loading runs straight into playback.
        rewardVideoAd?.showAD()
    }

    override fun onVideoCached() {
        Logger.d("AdDebug", "TencentRewardVideoAd onVideoCached")
        loadDialog.dismiss()
    }

    override fun onADShow() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADShow")
        loadDialog.dismiss()
        cancelTimeoutTask()
    }

    override fun onADExpose() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADExpose")
    }

    override fun onReward() {
        Logger.d("AdDebug", "TencentRewardVideoAd onReward")
        reward = true
    }

    override fun onADClick() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADClick")
        MobclickAgent.onEvent(context, "ad_click", eventName)
    }

    override fun onVideoComplete() {
        Logger.d("AdDebug", "TencentRewardVideoAd onVideoComplete")
        reward = true
    }

    override fun onADClose() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADClose")
        loadDialog.dismiss()
        if (isFailed) {
            return
        }
        if (reward) {
            val activity = weakActivity.get() ?: return
            // Callbacks run on the activity's UI thread, and none is made once the activity is
            // gone.
            activity.runOnUiThread {
                callback.onFinish()
                onVideoCompletePlayed()
            }
        } else {
            val activity = weakActivity.get() ?: return
            activity.runOnUiThread {
                callback.onAbort()
            }
        }
    }

    override fun onError(adError: AdError?) {
        Logger.d("AdDebug", "TencentRewardVideoAd onError: $adError")
        loadDialog.dismiss()
        if (weakActivity.get() == null) {
            return
        }
        // Only the first error reaches the callback, and the flag also makes a later onADClose
        // return early.
        if (!isFailed) {
            callback.onLoadFail()
        }
        isFailed = true
    }
}
