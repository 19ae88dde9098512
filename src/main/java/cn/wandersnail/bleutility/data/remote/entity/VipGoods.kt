/*
 * Membership goods model in which every field is nullable, including the numeric id and the Float
 * price.
 */
package cn.wandersnail.bleutility.data.remote.entity

/**
 * 会员商品
 */
class VipGoods {
    var goodsId: Int? = null
    var goodsUrl: String? = null
    var name: String? = null
    var description: String? = null
    var price: Float? = null
}
