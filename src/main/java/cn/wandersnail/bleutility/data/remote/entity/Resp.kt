/*
 * Base response with a numeric code and a message; each subclass adds its own typed data field.
 */
package cn.wandersnail.bleutility.data.remote.entity

open class Resp {
    var code = 0
    var msg = ""
}
