/*
 * Declares the ARouter provider contract through which an ad backend is initialized with a
 * Controller, asked whether ads may show, and asked to build each ad type; every factory returns a
 * nullable ad, so callers must handle getting no ad back. The companion holds shared constants:
 * platform names, MMKV keys for last-show timestamps in milliseconds, statistics event names and
 * an action string. Controller supplies the host app's debug flag, channel, permission state, ad
 * switch and AdConfig.
 */
package cn.wandersnail.router

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

import cn.wandersnail.widget.dialog.BaseDialog

import com.alibaba.android.arouter.facade.template.IProvider

interface AdProvider : IProvider {
    /**
     * 初始化
     */
    fun initialize(application: Application, controller: Controller)

    /**
     * 尝试销毁
     */
    fun destroy()

    fun isInitialized(): Boolean

    /**
     * 判断广告是否可以显示
     */
    fun canShow(): Boolean

    /**
     * 创建开屏广告
     * @param container 广告容器
     * @param height 容器的高度
     */
    fun createSplashAd(activity: Activity, container: ViewGroup, height: Int): SplashAd?

    /**
     * 创建九宫格插屏广告
     * @param container 广告容器
     * @param width 广告宽
     */
    fun createNativeAd(activity: Activity, container: ViewGroup, width: Int, eventName: String): NativeAd?

    /**
     * 创建banner广告
     */
    fun createBannerAd(
        activity: Activity, container: ViewGroup, eventName: String
    ): BannerAd?

    /**
     * 创建插屏广告
     */
    fun createInstrlAd(activity: Activity): InstlAd?

    /**
     * 创建激励视频广告
     */
    fun createRewardVideoAd(
        activity: Activity, loadDialog: BaseDialog<*>, eventName: String, callback: RewardVideoAd.Callback
    ): RewardVideoAd?

    fun isSplashAdShown(): Boolean

    /**
     * 设置开屏广告是否已经显示
     */
    fun setSplashAdShown(shown: Boolean)

    val adConfig: AdConfig?

    companion object {
        const val AD_PLATFORM_TENCENT = "tencent"
        const val AD_PLATFORM_BYTEDANCE = "bytedance"

        // Each key holds a System.currentTimeMillis() value; SplashAd, NativeAd, InstlAd and
        // BannerAd read theirs to throttle showing, and RewardVideoAd both reads and writes its
        // key.
        const val MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS = "splash_ad_last_show_millis"
        const val MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS = "native_ad_last_show_millis"
        const val MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS = "interstitial_ad_last_show_millis"
        const val MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS = "last_banner_ad_showing_millis"
        const val MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME = "last_play_video_ad_time"

        /**
         * 友盟统计事件名
         */
        const val UMENG_EVENT_KEY_AD_SHOW = "ad_show"
        const val UMENG_EVENT_KEY_AD_CLICK = "ad_click"
        const val ACTION_CLOSE_ALL_ADS = "cn.wandersnail.router.ACTION_CLOSE_ALL_AD"
    }

    /**
     * 初始化所需的环境配置
     */
    interface Controller {
        /**
         * 是否是调试模式
         */
        fun isDebugMode(): Boolean
        /**
         * App渠道
         */
        fun appChannel(): String

        fun canAdShow(): Boolean

        fun hasReadPhoneStatePermission(): Boolean

        fun adConfig(): AdConfig
    }
}
