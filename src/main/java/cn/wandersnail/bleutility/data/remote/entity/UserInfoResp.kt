/*
 * Response carrying a UserInfo as data, null when absent.
 */
package cn.wandersnail.bleutility.data.remote.entity

class UserInfoResp : Resp() {
    var data: UserInfo? = null
}
