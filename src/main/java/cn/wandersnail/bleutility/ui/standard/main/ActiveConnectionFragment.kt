/*
 * Shows active connections, with an image that appears only when the list is empty.
 * setActiveAdapter installs an ActiveDeviceListAdapter and sets the image at once;
 * updateNoRecordVisibility is called again after the adapter's data changes.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import kotlinx.android.synthetic.main.active_connection_fragment.*
import navovo.blehelper.R

class ActiveConnectionFragment : BaseFragment() {
    fun updateNoRecordVisibility() {
        if (isViewCreated) {
            // The cast needs an ActiveDeviceListAdapter set first, or it throws.
            val adapter = lv.adapter as ActiveDeviceListAdapter
            ivNoRecord.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
        }
    }

    fun setActiveAdapter(adapter: ActiveDeviceListAdapter) {
        lv.adapter = adapter
        updateNoRecordVisibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.active_connection_fragment, container, false)
    }
}
