/*
 * Shows a pull-to-refresh scan list, with an empty layout shown only while the adapter has no
 * items. setScanAdapter installs a ScanListAdapter and syncs the empty layout, and
 * setRefreshListener attaches the caller's refresh callback.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import kotlinx.android.synthetic.main.scan_fragment.*
import navovo.blehelper.R

class ScanFragment : BaseFragment() {

    fun updateEmptyLayout() {
        // Needs the view inflated and a ScanListAdapter set, or this throws.
        val adapter = lv.adapter as ScanListAdapter
        layoutEmpty.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
    }

    fun setScanAdapter(adapter: ScanListAdapter) {
        lv.adapter = adapter
        updateEmptyLayout()
    }

    fun setRefreshListener(listener: () -> Unit) {
        refreshLayout.setOnRefreshListener {
            // Hide the refresh indicator shortly after the refresh starts
            refreshLayout.postDelayed(object : Runnable {
                override fun run() {
                    refreshLayout.isRefreshing = false
                }
            }, 200)
            listener.invoke()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.scan_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Clears the spinner each time the fragment resumes.
        refreshLayout.isRefreshing = false
    }
}
