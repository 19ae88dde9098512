/*
 * Shared lifecycle and throttling contract for every ad type: in each subclass's gate a positive
 * showInterval wins, zero means use defaultShowInterval(), and a negative value disables
 * throttling.
 */
package cn.wandersnail.router

abstract class BaseAd {
    /**
     * 展示间隔，大于0有效，小于0时不限制
     */
    var showInterval = 0L
    /**
     * 默认的展示间隔
     */
    protected abstract fun defaultShowInterval(): Long

    /**
     * 是否可以显示广告
     */
    abstract fun canShow(): Boolean

    /**
     * 销毁
     */
    abstract fun destroy()

    /**
     * 恢复
     */
    abstract fun resume()

    /**
     * 暂停
     */
    abstract fun pause()
}
