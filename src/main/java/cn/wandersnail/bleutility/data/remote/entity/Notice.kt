/*
 * Announcement model with six nullable properties. equals and hashCode both use all six, so
 * notices compare by value and behave as keys in hash-based collections.
 */
package cn.wandersnail.bleutility.data.remote.entity

/**
 * 公告
 */
class Notice {
    var title: String? = null
    var msg: String? = null
    var imgUrl: String? = null
    var detailUrl: String? = null
    var repeatable: Boolean? = null
    var type: String? = null

    /**
     * Two notices are equal when all six fields match pairwise, with null equal only to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Notice) return false
        if (title != other.title) return false
        if (msg != other.msg) return false
        if (imgUrl != other.imgUrl) return false
        if (detailUrl != other.detailUrl) return false
        if (repeatable != other.repeatable) return false
        if (type != other.type) return false
        return true
    }

    /**
     * Folds the same six fields as equals using multiplier 31, and a null field adds 0; for
     * example, a notice with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + (imgUrl?.hashCode() ?: 0)
        result = 31 * result + (detailUrl?.hashCode() ?: 0)
        result = 31 * result + (repeatable?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Notice(title=$title, msg=$msg, imgUrl=$imgUrl, detailUrl=$detailUrl, repeatable=$repeatable)"
    }
}
