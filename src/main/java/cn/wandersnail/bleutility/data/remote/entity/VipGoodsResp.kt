/*
 * Response carrying a list of VipGoods as data; the list itself may be null.
 */
package cn.wandersnail.bleutility.data.remote.entity

class VipGoodsResp : Resp() {
    var data: List<VipGoods>? = null
}
