package cn.wandersnail.router

/**
 * Ad settings handed to the provider by the host: the account to use and the show intervals.
 */
class AdConfig {
    var account: AdAccount? = null
    var showInterval: AdShowInterval? = null
}
