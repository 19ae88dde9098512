/*
 * Base fragment that creates its presenter when the fragment object is constructed. In onCreate it
 * enables the options menu as the subclass asks and hooks the presenter to an overridable
 * lifecycle and attach policy. onCreateView inflates getLayoutId without attaching the view to its
 * container. When the host is an AppCompatActivity, onViewCreated installs getToolbar as its
 * action bar with an up arrow. findCachedView memoises findViewById results per id, and
 * onDestroyView empties that cache so lookups never return views from an earlier view hierarchy.
 */
package cn.wandersnail.bleutility.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

/**
 * MVP架构Fragment的基类
 */
abstract class BaseMvpFragment<out V : MvpView, out P : IPresenter<@UnsafeVariance V>> : Fragment() {
    protected val presenter: P = createPresenter()
    private var viewCache: HashMap<Int, View?>? = null

    protected abstract fun createPresenter(): P
    protected open fun getPresenterLifecycle(): Lifecycle = lifecycle
    protected open fun getAttachPolicy(): IPresenter.AttachPolicy = IPresenter.AttachPolicy.ONCREATE_ONDESTROY
    protected abstract fun isToolbarEnabled(): Boolean
    protected abstract fun getLayoutId(): Int
    protected abstract fun getToolbar(): Toolbar?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(isToolbarEnabled())
        presenter.attachLifecycle(getPresenterLifecycle(), getAttachPolicy())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (activity is AppCompatActivity && getToolbar() != null) {
            (activity as AppCompatActivity).setSupportActionBar(getToolbar())
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // A null entry and a missing entry look the same, so an id that the view does not contain
        // is searched again on every call.
        var view = viewCache!![viewId]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
