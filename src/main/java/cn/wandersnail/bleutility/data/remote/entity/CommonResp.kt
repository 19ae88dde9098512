/*
 * Response whose data payload is an untyped fastjson JSONObject, null when absent.
 */
package cn.wandersnail.bleutility.data.remote.entity

import com.alibaba.fastjson.JSONObject

class CommonResp : Resp() {
    var data: JSONObject? = null
}
