/*
 * Banner model with a title and a detail link, both nullable.
 */
package cn.wandersnail.bleutility.data.remote.entity

class TextBanner {
    var title: String? = null
    var detailUrl: String? = null

    override fun toString(): String {
        return "TextBanner(title=$title, detailUrl=$detailUrl)"
    }
}
