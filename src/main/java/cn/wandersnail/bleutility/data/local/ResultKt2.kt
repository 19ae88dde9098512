package cn.wandersnail.bleutility.data.local

/**
 * 成功并且data不为null
 */
val Result<*>.succeeded
    get() = this is Result.Success && data != null
