/*
 * Base fragment that records lifecycle state for subclasses: whether its view has been created and
 * whether it is stopped, plus an optional callback run once onViewCreated finishes.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

/**
 * 所有Fragment的基类
 *
 */
open class BaseFragment : Fragment() {
    /**
     * view是否已经创建
     *
     * @return boolean
     */
    var isViewCreated = false
        private set
    /**
     * onViewCreated执行后的回调
     */
    var onViewCreatedCallback: (() -> Unit)? = null
    /**
     * fragment是否已执行onStop方法
     *
     * @return boolean
     */
    var isStopped = false
        private set

    /**
     * Whether the fragment's view exists, so that events which update the view can be handled.
     */
    fun isReady(): Boolean = isViewCreated && view != null

    @CallSuper
    override fun onDestroy() {
        // The flag is cleared only here, so between onDestroyView and onDestroy isReady relies on
        // its view check.
        isViewCreated = false
        super.onDestroy()
    }

    @CallSuper
    override fun onStart() {
        isStopped = false
        super.onStart()
    }

    @CallSuper
    override fun onStop() {
        isStopped = true
        super.onStop()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        // Invoked after the flag is set, so the callback already sees isViewCreated as true.
        onViewCreatedCallback?.invoke()
    }
}
