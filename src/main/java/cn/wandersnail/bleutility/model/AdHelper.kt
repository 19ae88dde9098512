/*
 * Gives activities interstitial, native, splash and reward-video ads through the application's ad
 * provider. Each ad getter asks the provider for an ad only when a provider exists and reports
 * itself initialized, and otherwise returns null, so callers must handle a missing ad. The
 * reward-video path asks the user to confirm in an alert dialog before loading the video. It runs
 * the caller's callback directly whenever no video will be offered, so the gated feature is not
 * held back when ads cannot be shown.
 */
package cn.wandersnail.bleutility.model

import android.app.Activity
import android.view.ViewGroup
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.router.BannerAd
import cn.wandersnail.router.InstlAd
import cn.wandersnail.router.NativeAd
import cn.wandersnail.router.RewardVideoAd
import cn.wandersnail.router.SplashAd
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import navovo.blehelper.R

object AdHelper {
    /**
     * 横幅广告
     *
     * @param name         广告位置名，预留的参数
     */
    @JvmStatic
    fun getBannerAd(activity: Activity, container: ViewGroup, name: String): BannerAd? = null

    /**
     * 插屏广告
     */
    @JvmStatic
    fun getInterstitialAd(activity: Activity): InstlAd? {
        // The provider is read from the application object on every call, so an ad becomes
        // available as soon as the provider finishes initializing.
        return if (MyApplication.getInstance().adProvider!=null && MyApplication.getInstance().adProvider!!.isInitialized()) {
            MyApplication.getInstance().adProvider?.createInstrlAd(activity)
        } else {
            null
        }
    }

    /**
     * 创建信息流广告
     *
     * @param eventName      广告位置名
     */
    @JvmStatic
    fun getNativeAd(activity: Activity, eventName: String, container: ViewGroup, sizePx: Int): NativeAd? {
        return if (MyApplication.getInstance().adProvider!=null && MyApplication.getInstance().adProvider!!.isInitialized()) {
            MyApplication.getInstance().adProvider?.createNativeAd(activity, container, sizePx, eventName)
        } else {
            null
        }
    }

    /**
     * 获取启动页广告
     */
    @JvmStatic
    fun getSplashAd(activity: Activity, container: ViewGroup, height: Int): SplashAd? {
        return if (MyApplication.getInstance().adProvider!=null && MyApplication.getInstance().adProvider!!.isInitialized()) {
            MyApplication.getInstance().adProvider?.createSplashAd(activity, container, height)
        } else {
            null
        }
    }

    /**
     * 显示激励视频广告，用户看完整个视频后调用回调，如果加载出错，也会调用回调
     */
    @JvmStatic
    fun showRewardVideoAd(activity: Activity, name: String, callback: () -> Unit) {
        // Without an initialized provider there is no ad to watch, so the callback runs at once.
        if (MyApplication.getInstance().adProvider!=null && MyApplication.getInstance().adProvider!!.isInitialized()) {
            // Only onFinish and onLoadFail run the callback; onAbort just shows a toast, so a user
            // who quits the video early does not get the feature.
            val rewardCallback = object : RewardVideoAd.Callback {
                override fun onAbort() {
                    ToastUtils.showShort(R.string.didnt_finish_watching_video)
                }

                override fun onFinish() {
                    callback()
                }

                override fun onLoadFail() {
                    callback()
                }
            }
            // A new LoadingDialog for this activity goes to the provider together with the place
            // name and the reward callback.
            val dialog = MyApplication.getInstance().adProvider?.createRewardVideoAd(activity, LoadingDialog(activity), name, rewardCallback)
            // All three conditions must hold for the prompt to appear; if the app disallows ads,
            // no ad object is returned, or the ad reports it need not show, the feature is granted
            // at once.
            if (MyApplication.getInstance().canAdShow() && dialog != null && dialog.needShow()) {
                // Loading starts only when the user taps the watch button; cancelling closes the
                // dialog without calling the callback.
                DefaultAlertDialog(activity).setMessage(R.string.watch_video_to_get_this_function_permission)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.watch) { dialog.loadAd() }
                    .show()
            } else {
                callback()
            }
        } else {
            callback()
        }
    }
}
