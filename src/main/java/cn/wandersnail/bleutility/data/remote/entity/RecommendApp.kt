/*
 * Recommended-app model with nullable English and Chinese descriptions. toString labels the
 * descriptions in snake case (description_en, description_cn), not by their property names.
 */
package cn.wandersnail.bleutility.data.remote.entity

class RecommendApp {
    var descriptionEn: String? = null
    var descriptionCn: String? = null
    var name: String? = null
    var markets: String? = null
    var packageName: String? = null
    var detailUrl: String? = null

    override fun toString(): String {
        return "RecommendApp(name=$name, description_en=$descriptionEn, description_cn=$descriptionCn, packageName=$packageName, markets=$markets, detailUrl=$detailUrl)"
    }
}
