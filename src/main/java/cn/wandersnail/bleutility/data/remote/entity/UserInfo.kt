package cn.wandersnail.bleutility.data.remote.entity

/**
 * The signed-in user as the server reports it; fastjson fills it through the setters.
 */
class UserInfo {
    /** 0 or less: not VIP */
    var vipLevel = 0
    /** VIP expiry, epoch milliseconds */
    var vipExpiresTime = 0L
}
