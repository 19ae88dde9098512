/*
 * Describes one settings list row: its label, value, arrow, switch and end image options, plus ad,
 * title and recommended-app markers. makeItTitle, makeItRecommendApp and setData return the same
 * item, so calls chain after construction. @JvmOverloads lets Java callers omit trailing
 * arguments.
 */
package cn.wandersnail.bleutility.entity

class SettingItem @JvmOverloads constructor(
    val content: String = "",
    var value: String = "",
    val showArrow: Boolean = false, 
    val showSw: Boolean = false, 
    var swOn: Boolean = false,
    val endImageRes: Int = 0,
    private val isAd: Boolean = false
) : Comparable<SettingItem> {
    /**
     * 是否是推荐应用条目
     */
    var isRecommendApp: Boolean = false
        private set

    private var data: Any? = null
    var isTitle = false
        private set

    fun makeItRecommendApp(): SettingItem {
        isRecommendApp = true
        return this
    }

    fun makeItTitle(): SettingItem {
        isTitle = true
        return this
    }

    fun getData(): Any? {
        return data
    }

    fun setData(data: Any): SettingItem {
        this.data = data
        return this
    }

    /**
     * Orders rows by content text, lexicographically by character codes, ignoring every other
     * field.
     */
    override fun compareTo(other: SettingItem): Int {
        return content.compareTo(other.content)
    }

    fun isAd(): Boolean {
        return isAd
    }
}
