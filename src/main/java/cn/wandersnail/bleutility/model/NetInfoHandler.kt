/*
 * Fetches the remote JSON config and applies it to a NetInfo. fetchConfig only enqueues an
 * asynchronous GET whose body goes to ConfigCallback. parseConfig reads the parsed object section
 * by section: minimum version, ad control, notice, text banners and recommended apps. Each section
 * has its own try, so a missing or malformed section is logged and skipped while the others still
 * apply. Banner and app lists are filtered first, and an EventBus event is posted only when a
 * non-empty list was stored.
 */
package cn.wandersnail.bleutility.model

import android.text.TextUtils
import cn.wandersnail.bleutility.AppConstants
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.remote.entity.Notice
import cn.wandersnail.bleutility.data.remote.entity.RecommendApp
import cn.wandersnail.bleutility.data.remote.entity.TextBanner
import cn.wandersnail.bleutility.entity.NetInfo
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.http.Configuration
import cn.wandersnail.http.EasyHttp
import cn.wandersnail.http.converter.StringResponseConverter
import cn.wandersnail.router.AdAccount
import cn.wandersnail.router.AdShowInterval
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import java.util.Random
import org.greenrobot.eventbus.EventBus

object NetInfoHandler {
    fun fetchConfig() {
        // The request returns at once; the result arrives on ConfigCallback, and callTimeout
        // bounds the whole call.
        EasyHttp.enqueueGet(
            Configuration().apply {
                callTimeout = 5
            },
            "https://config.example/app/config.json",
            StringResponseConverter(),
            ConfigCallback()
        )
    }

    /**
     * 远程配置数据解析。
     */
    fun parseConfig(netInfo: NetInfo, data: String) {
        try {
            val jsonObject = JSON.parseObject(data)
            // This is set only after the text parses; a parse failure skips every section and
            // leaves netInfo as it was.
            netInfo.available = true
            try {
                //解析APP最低版本限制
                val minVersion = jsonObject.getIntValue("minVersion")
                // getIntValue gives 0 for a missing key. A minVersion that is absent or 1 leaves
                // needUpdate unchanged, while 2 sets it.
                if (minVersion > 1) {
                    MyApplication.getInstance().needUpdate = true
                    Logger.d("NetInfoHandler", "APP最低限制版本解析成功")
                }
            } catch (ignore: Exception) {
            }
            //解析小米的广告版本
            val adCtrl = jsonObject.getJSONObject("adCtrl")
            if (adCtrl != null) {
                val xiaomi = adCtrl.getJSONObject("xiaomi")
                if (xiaomi != null) {
                    // Ads default to shown when canShow is absent.
                    var canShow: Boolean = xiaomi.getBoolean("canShow") ?: true
                    val hideVersions = xiaomi.getString("hideVersions") ?: ""
                    if (hideVersions.isNotEmpty()) {
                        // Each comma-separated entry equal to 1 turns ads off. For example, "3,1"
                        // gives false, "3,4" keeps canShow, and non-numeric entries are skipped.
                        hideVersions.split(",").forEach {
                            try {
                                if (it.toInt() == 1) {
                                    canShow = false
                                }
                            } catch (ignore: Exception) {
                            }
                        }
                    }
                    netInfo.canShowAd = canShow
                    Logger.d("NetInfoHandler", "支持显示广告：$canShow")
                }
                val common = adCtrl.getJSONObject("common")
                if (common != null) {
                    //随机广告账号
                    var randomAccountIndex = -1
                    val availableAds = common.getString("availableAds") ?: ""
                    if (availableAds.isNotEmpty()) {
                        try {
                            val ids = availableAds.split(",")
                            // Picks one listed id at random; for example, "2,5" yields 2 or 5. A
                            // non-numeric pick leaves the index at -1.
                            randomAccountIndex = ids[Random().nextInt(ids.size)].toInt()
                            Logger.d("NetInfoHandler", "随机广告账号解析成功")
                        } catch (e: Exception) {
                            Logger.e("NetInfoHandler", "随机广告账号解析失败：${e.message}")
                        }
                    }
                    val adAccounts: JSONArray? = common.getJSONArray("adAccounts")
                    // Ads are turned off when there is no account list or no chosen id. The
                    // account is matched by its index field, not by list position, and no match
                    // leaves adAccount null.
                    if (adAccounts != null && randomAccountIndex != -1) {
                        try {
                            netInfo.adAccount =
                                adAccounts.toJavaList(AdAccount::class.java).firstOrNull { it.index == randomAccountIndex }
                            // adPlatform keeps its previous value unless the matched account
                            // carries one.
                            netInfo.adAccount?.adPlatform?.let {
                                netInfo.adPlatform = it
                                Logger.d("NetInfoHandler", "adPlatform：${netInfo.adPlatform}")
                            }
                        } catch (e: Exception) {
                            Logger.e("NetInfoHandler", "adAccounts解析失败: ${e.message}")
                        }
                    } else {
                        netInfo.canShowAd = false
                    }
                    val showInterval = common.getJSONObject("showInterval")
                    try {
                        // A missing showInterval makes this call fail on null; the catch logs it,
                        // and adShowInterval keeps its previous value.
                        netInfo.adShowInterval = showInterval.toJavaObject(
                            AdShowInterval::class.java
                        )
                        Logger.d("NetInfoHandler", "广告显示间隔解析成功")
                    } catch (e: Exception) {
                        Logger.e("NetInfoHandler", "广告显示间隔解析失败: ${e.message}")
                    }
                } else {
                    // Ads are turned off when adCtrl has no common block; with no adCtrl at all,
                    // canShowAd is left untouched.
                    netInfo.canShowAd = false
                }
            }
            try {
                //解析notice
                val obj = jsonObject.getJSONObject("notice")
                val notice = obj.toJavaObject(Notice::class.java)
                netInfo.notice = notice
                Logger.d("NetInfoHandler", "notice：$notice")
            } catch (e: Exception) {
                Logger.e("NetInfoHandler", "notice解析失败: ${e.message}")
            }
            try {
                //解析textBanners
                val banners: List<TextBanner> =
                    jsonObject.getJSONArray("textBanners").toJavaList(TextBanner::class.java)
                val tempList = mutableListOf<TextBanner>()
                banners.forEach {
                    // Only banners with both a title and a detail URL are kept. The kept list is
                    // shuffled, so its order varies per parse, and when none qualify the previous
                    // textBanners stay.
                    if (!TextUtils.isEmpty(it.title) && !TextUtils.isEmpty(it.detailUrl)) {
                        tempList.add(it)
                    }
                }
                if (tempList.isNotEmpty()) {
                    netInfo.textBanners = tempList.shuffled()
                    EventBus.getDefault().post(AppConstants.actionTextBannerGot)
                }
                Logger.d("NetInfoHandler", "textBanners：$banners")
            } catch (e: Exception) {
                Logger.e("NetInfoHandler", "textBanners解析失败: ${e.message}")
            }
            try {
                //解析apps（推荐的应用）
                val apps: List<RecommendApp> =
                    jsonObject.getJSONArray("apps").toJavaList(RecommendApp::class.java)
                val tempList = mutableListOf<RecommendApp>()
                apps.forEach {
                    // Keeps apps other than this one that have a package name, a descriptionCn,
                    // and either a detail URL or markets.
                    if (MyApplication.getInstance().packageName != it.packageName && !TextUtils.isEmpty(
                            it.packageName
                        ) && !TextUtils.isEmpty(it.descriptionCn)
                        && (!TextUtils.isEmpty(it.detailUrl) || !TextUtils.isEmpty(it.markets))
                    ) {
                        tempList.add(it)
                    }
                }
                if (tempList.isNotEmpty()) {
                    netInfo.recommendApps = tempList
                    // Posted only after recommendApps is set, so subscribers can read the new
                    // list.
                    EventBus.getDefault().post(AppConstants.actionRecommendAppGot)
                }
                Logger.d("NetInfoHandler", "recommendApps：$apps")
            } catch (e: Exception) {
                Logger.e("NetInfoHandler", "recommendApps解析失败: ${e.message}")
            }
        } catch (e: Exception) {
            // Sections applied before a failure here stay in netInfo.
            Logger.e("NetInfoHandler", "config.json解析失败: ${e.message}")
        }
    }
}
