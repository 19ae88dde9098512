/*
 * Presenter base that observes a lifecycle and binds the constructor's view only between the pair
 * of events named by its attach policy, for example onStart to onStop under ONSTART_ONSTOP.
 * attachLifecycle stores the policy, marks the presenter as lifecycle-driven and adds it as an
 * observer. Detaching clears the view, calls destory on the model and then onDetach, so getView
 * returns null from then on.
 */
package cn.wandersnail.bleutility.mvp

import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * MVP架构Presenter的基类
 */
open class BasePresenter<V : MvpView, M : IModel>(private val initialView: V, protected val model: M?) : IPresenter<V> {
    private var attachedView: V? = null
    private var attachPolicy = IPresenter.AttachPolicy.ONCREATE_ONDESTROY
    /**
     * True once attachLifecycle has run, after which the manual create and destroy hooks do
     * nothing and lifecycle events alone attach and detach.
     */
    private var attached = false

    override val view: V? get() = attachedView
    /**
     * Follows the current view reference rather than the attached flag, so it is false before the
     * policy's opening event and after its closing one.
     */
    override fun isAttached(): Boolean = attachedView != null
    override fun attachLifecycle(lifecycle: Lifecycle, policy: IPresenter.AttachPolicy) {
        attachPolicy = policy
        attached = true
        lifecycle.addObserver(this)
    }

    private fun attachView() {
        attachedView = initialView
        onAttach()
    }

    private fun detachView() {
        attachedView = null
        model?.destory()
        onDetach()
    }

    protected open fun onAttach() {}
    protected open fun onDetach() {}

    @CallSuper
    override fun onCreate(owner: LifecycleOwner) {
        if (attachPolicy == IPresenter.AttachPolicy.ONCREATE_ONDESTROY) {
            attachView()
        }
    }

    @CallSuper
    override fun onStart(owner: LifecycleOwner) {
        if (attachPolicy == IPresenter.AttachPolicy.ONSTART_ONSTOP) {
            attachView()
        }
    }

    @CallSuper
    override fun onResume(owner: LifecycleOwner) {
        if (attachPolicy == IPresenter.AttachPolicy.ONRESUME_ONPAUSE) {
            attachView()
        }
    }

    @CallSuper
    override fun onPause(owner: LifecycleOwner) {
        if (attachPolicy == IPresenter.AttachPolicy.ONRESUME_ONPAUSE) {
            detachView()
        }
    }

    @CallSuper
    override fun onStop(owner: LifecycleOwner) {
        if (attachPolicy == IPresenter.AttachPolicy.ONSTART_ONSTOP) {
            detachView()
        }
    }

    @CallSuper
    override fun onDestroy(owner: LifecycleOwner) {
        if (attachPolicy == IPresenter.AttachPolicy.ONCREATE_ONDESTROY) {
            detachView()
        }
    }

    @CallSuper
    override fun onManualCreate() {
        if (!attached) {
            attachView()
        }
    }

    @CallSuper
    override fun onManualDestroy() {
        if (!attached) {
            detachView()
        }
    }
}
