/*
 * Presenter contract that is itself a lifecycle observer. It exposes the bound view, manual create
 * and destroy hooks, and the three attach policies.
 */
package cn.wandersnail.bleutility.mvp

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle

/**
 * MVP架构Presenter接口，加入了对生命周期的管理
 */
interface IPresenter<V: MvpView> : DefaultLifecycleObserver {
    /**
     * 绑定Lifecycle
     */
    fun attachLifecycle(lifecycle: Lifecycle, attachPolicy: AttachPolicy)
    val view: V?
    fun isAttached(): Boolean
    fun onManualDestroy()
    fun onManualCreate()
    enum class AttachPolicy { ONCREATE_ONDESTROY, ONRESUME_ONPAUSE, ONSTART_ONSTOP }
}
