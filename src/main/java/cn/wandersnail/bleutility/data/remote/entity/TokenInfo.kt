/*
 * Token holder with a Long expiration that defaults to 0 and a non-null token.
 */
package cn.wandersnail.bleutility.data.remote.entity

class TokenInfo {
    var expiration = 0L
    var token = ""
}
