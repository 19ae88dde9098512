/*
 * Response whose data payload is a plain string, null when absent.
 */
package cn.wandersnail.bleutility.data.remote.entity

class StringResp : Resp() {
    var data: String? = null
}
