/*
 * Keeps the app's remote configuration: the notice, text banners, recommended apps and ad
 * settings, filled from a config string saved in the default MMKV store. saveConfig writes the
 * string and, when an ad provider exists but is not yet initialized, calls load. load parses the
 * string into these fields through NetInfoHandler and then initializes the provider.
 * defaultAdAccount and defaultAdShowInterval build fresh fallback objects on each read.
 */
package cn.wandersnail.bleutility.entity

import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.remote.entity.Notice
import cn.wandersnail.bleutility.data.remote.entity.RecommendApp
import cn.wandersnail.bleutility.data.remote.entity.TextBanner
import cn.wandersnail.bleutility.model.NetInfoHandler
import cn.wandersnail.router.AdAccount
import cn.wandersnail.router.AdShowInterval
import com.tencent.mmkv.MMKV

/**
 * 保存到本地存储的网络请求返回信息
 */
class NetInfo {
    var available = false
    /**
     * 公告，如果没有则为空
     */
    var notice: Notice? = null

    /**
     * 滚动文本广告
     */
    var textBanners: List<TextBanner>? = null
    
    /**
     * 推荐应用
     */
    var recommendApps: List<RecommendApp>? = null
    
    var adPlatform = "bytedance"
    var adAccount: AdAccount? = null
    var adShowInterval: AdShowInterval? = null
    
    /**
     * 是否可以展示广告
     */
    var canShowAd = true

    fun load() {
        val config = MMKV.defaultMMKV().decodeString(MMKV_KEY_APP_CONFIG)
        if (config != null) {
            try {
                // Parsing and provider setup share one try block, so any exception, including one
                // from initialize, is dropped, and fields set before it keep their new values.
                NetInfoHandler.parseConfig(this, config)
                MyApplication.getInstance().apply {
                    if (adProvider?.isInitialized() == false) {
                        // Inside apply, this is the application, which is passed as both
                        // arguments.
                        adProvider?.initialize(this, this)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun saveConfig(data: String) {
        MMKV.defaultMMKV().encode(MMKV_KEY_APP_CONFIG, data)
        // A null provider makes the comparison false, so nothing is reloaded, and the saved string
        // is only parsed on a later load call.
        if (MyApplication.getInstance().adProvider?.isInitialized() == false) {
            load()
        }
    }

    val defaultAdAccount: AdAccount
        get() {
            return AdAccount().apply { 
                posids = AdAccount.PosIds()
                adPlatform = this@NetInfo.adPlatform
                // Only bytedance sets appName; any other platform value leaves appid, appName and
                // the position ids unassigned here.
                when(adPlatform) {
                    "bytedance" -> {
                        appid = "YOUR_BYTEDANCE_APP_ID"
                        appName = "BLE蓝牙助手_android"
                        posids?.apply { 
                            splash = "YOUR_BYTEDANCE_SPLASH_POS_ID"
                            banner = "YOUR_BYTEDANCE_BANNER_POS_ID"
                            rewardVideo = "YOUR_BYTEDANCE_REWARD_VIDEO_POS_ID"
                            native = "YOUR_BYTEDANCE_NATIVE_POS_ID"
                            instl = "YOUR_BYTEDANCE_INSTL_POS_ID"
                        }
                    }
                    "tencent" -> {
                        appid = "YOUR_TENCENT_APP_ID"
                        posids?.apply {
                            splash = "YOUR_TENCENT_SPLASH_POS_ID"
                            banner = "YOUR_TENCENT_BANNER_POS_ID"
                            rewardVideo = "YOUR_TENCENT_REWARD_VIDEO_POS_ID"
                            native = "YOUR_TENCENT_NATIVE_POS_ID"
                            instl = "YOUR_TENCENT_INSTL_POS_ID"
                        }
                    }
                }
            }
        }
    
    val defaultAdShowInterval: AdShowInterval
        get() {
            return AdShowInterval().apply { 
                banner = 90000
                native = 0
                instl = 1800000
                // Evaluates to 1800000, the same value as instl.
                rewardVideo = 30 * 60 * 1000
                splash = 120000
            }
        }
    
    companion object {
        private const val MMKV_KEY_APP_CONFIG = "app_config"
    }
}
