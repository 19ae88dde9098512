/*
 * Login response carrying a TokenInfo as data, null until set.
 */
package cn.wandersnail.bleutility.data.remote.entity

class LoginResp : Resp() {
    var data: TokenInfo? = null
}
