package cn.wandersnail.router

/**
 * One ad account of the remote config (adCtrl.common.adAccounts); fastjson fills it through the
 * no-arg constructor and setters.
 */
class AdAccount {
    var index = 0
    /** "tencent" or "bytedance" */
    var adPlatform: String? = null
    var appid: String? = null
    var appName: String? = null
    var accountName: String? = null
    var posids: PosIds? = null

    /**
     * Ad position ids of each slot; an empty id means the slot shows no ad.
     */
    class PosIds {
        var splash: String? = null
        var banner: String? = null
        var rewardVideo: String? = null
        var native: String? = null
        var instl: String? = null
    }
}
