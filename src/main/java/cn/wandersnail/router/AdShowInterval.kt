package cn.wandersnail.router

/**
 * Minimum time between two shows of each ad slot, in milliseconds (adCtrl.common.showInterval).
 */
class AdShowInterval {
    var banner: Long? = null
    var native: Long? = null
    var instl: Long? = null
    var rewardVideo: Long? = null
    var splash: Long? = null
}
