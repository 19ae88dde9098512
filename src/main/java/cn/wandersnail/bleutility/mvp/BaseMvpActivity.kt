/*
 * Base activity that builds its presenter when the object is constructed. In onCreate it registers
 * that presenter as a lifecycle observer under the policy from getAttachPolicy, so subclasses only
 * supply createPresenter.
 */
package cn.wandersnail.bleutility.mvp

import android.os.Bundle
import cn.wandersnail.bleutility.ui.common.activity.BaseActivity

/**
 * MVP架构Activity的基类
 */
abstract class BaseMvpActivity<out V : MvpView, out P : IPresenter<@UnsafeVariance V>> : BaseActivity() {
    protected val presenter: P = createPresenter()

    protected abstract fun createPresenter(): P

    protected open fun getAttachPolicy(): IPresenter.AttachPolicy = IPresenter.AttachPolicy.ONCREATE_ONDESTROY


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachLifecycle(lifecycle, getAttachPolicy())
    }
}
