/*
 * Creates banner, interstitial, native, reward-video and splash ads from one of two ad SDKs,
 * chosen by the platform named in the account config. `initialize` must run first: it keeps the
 * controller that supplies the config and the show permission, and it starts the SDK for that
 * platform. Each create method returns null when the matching position id is empty, which includes
 * the whole config being absent before initialization. Otherwise it builds the Tencent class for
 * "tencent" and the ByteDance class for any other value, null included. The splash-shown flag is
 * plain in-memory state on this object.
 */
package cn.wandersnail.adprovider

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup

import cn.wandersnail.commons.util.Logger
import cn.wandersnail.router.AdConfig
import cn.wandersnail.router.AdProvider
import cn.wandersnail.router.BannerAd
import cn.wandersnail.router.InstlAd
import cn.wandersnail.router.NativeAd
import cn.wandersnail.router.RewardVideoAd
import cn.wandersnail.router.SplashAd
import cn.wandersnail.widget.dialog.BaseDialog

import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting

@Route(path = "/ad/provider")
class AdProviderImpl : AdProvider {
    /**
     * Set only by `initialize`, and only when the appid is non-empty; `canShow`, `adConfig` and
     * `isInitialized` all read through it, so until then they give false, null and false.
     */
    private var controller: AdProvider.Controller? = null
    private var splashAdShown: Boolean = false

    override fun canShow(): Boolean = controller?.canAdShow() ?: false

    override fun createBannerAd(activity: Activity, container: ViewGroup, eventName: String): BannerAd? {
        // `TextUtils.isEmpty` is true for null too, so a missing account, posids or banner id all
        // end here with no ad.
        if (TextUtils.isEmpty(adConfig?.account?.posids?.banner)) return null
        // Only the exact string "tencent" selects Tencent; a null or unknown platform falls to
        // ByteDance.
        return when(adConfig?.account?.adPlatform) {
            "tencent" -> TencentBannerAd(this, activity, container, eventName)
            else -> ByteDanceBannerAd(this, activity, container, eventName)
        }
    }

    override fun createInstrlAd(activity: Activity): InstlAd? {
        if (TextUtils.isEmpty(adConfig?.account?.posids?.instl)) return null
        return when(adConfig?.account?.adPlatform) {
            "tencent" -> TencentInstlAd(this, activity)
            else -> ByteDanceInstlAd(this, activity)
        }
    }

    override fun createNativeAd(
        activity: Activity,
        container: ViewGroup,
        width: Int,
        eventName: String
    ): NativeAd? {
        if (TextUtils.isEmpty(adConfig?.account?.posids?.native)) return null
        return when(adConfig?.account?.adPlatform) {
            "tencent" -> TencentNativeAd(this, activity, container, width, eventName)
            else -> ByteDanceNativeAd(this, activity, container, width, eventName)
        }
    }

    override fun createRewardVideoAd(
        activity: Activity,
        loadDialog: BaseDialog<*>,
        eventName: String,
        callback: RewardVideoAd.Callback
    ): RewardVideoAd? {
        if (TextUtils.isEmpty(adConfig?.account?.posids?.rewardVideo)) return null
        return when(adConfig?.account?.adPlatform) {
            "tencent" -> TencentRewardVideoAd(this, activity, loadDialog, eventName, callback)
            else -> ByteDanceRewardVideoAd(this, activity, loadDialog, eventName, callback)
        }
    }

    override fun createSplashAd(activity: Activity, container: ViewGroup, height: Int): SplashAd? {
        if (TextUtils.isEmpty(adConfig?.account?.posids?.splash)) return null
        return when(adConfig?.account?.adPlatform) {
            "tencent" -> TencentSplashAd(this, activity, container, height)
            else -> ByteDanceSplashAd(this, activity, container, height)
        }
    }

    override fun destroy() {
    }

    /**
     * Read live from the controller on every access, so each create call sees the controller's
     * current config.
     */
    override val adConfig: AdConfig? get() = controller?.adConfig()

    override fun init(context: Context?) {
    }

    override fun initialize(application: Application, controller: AdProvider.Controller) {
        // A missing appid leaves `controller` null, so the provider stays uninitialized and every
        // create method returns null.
        if (TextUtils.isEmpty(controller.adConfig().account?.appid)) return
        this.controller = controller
        // Logged after `controller` is set because `adConfig` reads through it.
        Logger.d("AdDebug", "ADSdk initialize. accountName = ${adConfig?.account?.accountName}")
        // A platform value other than these two starts neither SDK here.
        when(adConfig?.account?.adPlatform) {
            "bytedance" -> {
                // The ByteDance SDK gets the account's appid and app name, and its debug flag
                // follows the controller's debug mode.
                val config = TTAdConfig.Builder()
                    .appId(adConfig?.account?.appid)
                    .useTextureView(false)
                    .appName(adConfig?.account?.appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(controller.isDebugMode())
                    .directDownloadNetworkType(4, 5, 3)
                    .supportMultiProcess(false)
                    .build()
                TTAdSdk.init(application, config)
            }
            "tencent" -> {
                // The Tencent SDK is started with the same account appid.
                GDTADManager.getInstance().initWith(application, adConfig?.account?.appid)
                // Map the app's distribution channel to the SDK's channel id
                GlobalSetting.setChannel(
                    when (controller.appChannel()) {
                        "tencent" -> 9
                        "huawei" -> 8
                        "xiaomi" -> 10
                        "vivo" -> 7
                        "baidu" -> 12
                        else -> 999
                    }
                )
            }
        }
    }

    /**
     * Stays true once a controller is accepted; the empty `destroy` does not reset it.
     */
    override fun isInitialized(): Boolean = controller != null

    override fun isSplashAdShown(): Boolean = splashAdShown

    override fun setSplashAdShown(shown: Boolean) {
        splashAdShown = shown
    }
}
