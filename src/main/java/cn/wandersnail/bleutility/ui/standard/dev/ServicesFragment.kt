/*
 * Lists the GATT services and characteristics of the device held by a DevPage and turns list
 * actions into BLE requests on the page's connection. The list items and the selected write
 * characteristic come from page.serviceCell. The fragment installs two callbacks on that cell so
 * it can refresh the list or move the highlight, and clears them in onDestroy. Connection state
 * events come from EasyBLE only between onResume and onPause, and they switch the loading,
 * disconnected and list views. `page` must be assigned before onActivityCreated runs, because it
 * is read there without checks.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.RequestBuilder
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.adapter.BleServiceListAdapter
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import kotlinx.android.synthetic.main.services_fragment.*
import navovo.blehelper.R

class ServicesFragment : BaseFragment(), EventObserver {
    /**
     * Created in onActivityCreated; every later use dereferences it with !!, so nothing may touch
     * it before that point.
     */
    private var adapter : BleServiceListAdapter? = null

    /**
     * Must be set by whoever creates the fragment; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var page: DevPage

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.services_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivDisconnected.setColorFilter(AppHelper.resolveColorAttr(requireContext(), R.attr.colorPrimary))
        adapter = BleServiceListAdapter(requireContext(), lv, page.serviceCell.items)
        lv.adapter = adapter
        adapter!!.setOnItemActionListener(ServiceNodeClickListener())
        // While the fragment is stopped, both callbacks skip all view work, so an update that
        // arrives then only shows once the list is notified again.
        page.serviceCell.onItemsChanged = {
            if (!isStopped) {
                lv.visibility = if (page.serviceCell.items.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.notifyDataSetChanged()
            }
        }
        page.serviceCell.onWriteSelected = {
            if (!isStopped) {
                lv.visibility = if (page.serviceCell.items.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.select(it)
            }
        }
        // Restores the highlighted write characteristic only once services are discovered, for
        // example when the view is rebuilt over a connection that already exists.
        if (page.connection?.connectionState == ConnectionState.SERVICE_DISCOVERED) {
            val write = page.serviceCell.selectedWrite
            if (write != null) {
                adapter!!.select(write.characteristic)
            }
        }
        // Syncs the indicators with the current state right away; page.device must be non-null
        // here or the !! throws.
        onConnectionStateChanged(page.device!!)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        // The observer receives events for every device EasyBLE knows, so events for other devices
        // are dropped.
        if (device != page.device) {
            return
        }
        loadingIndicator.visibility = if (device.isConnecting) View.VISIBLE else View.INVISIBLE
        ivDisconnected.visibility = if (device.isDisconnected) View.VISIBLE else View.INVISIBLE
        // The list is only hidden here. It becomes visible again only through the onItemsChanged or
        // onWriteSelected callbacks, and only when items is non-empty.
        if (!device.isConnected) {
            lv.visibility = View.INVISIBLE
        }
    }
    
    override fun onDestroy() {
        // Both callbacks are cleared so the cell no longer holds lambdas that reference this
        // fragment's views.
        page.serviceCell.onWriteSelected = null
        page.serviceCell.onItemsChanged = null
        super.onDestroy()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Events are received only while resumed, so onResume re-reads the state before
        // registering to catch changes missed during the pause.
        EasyBLE.getInstance().unregisterObserver(this)
    }

    override fun onResume() {
        super.onResume()
        if (page.device != null) {
            onConnectionStateChanged(page.device!!)
        }
        EasyBLE.getInstance().registerObserver(this)
    }

    private inner class ServiceNodeClickListener : BleServiceListAdapter.OnItemActionListener {
        override fun onItemAction(action: Int, node: ServiceItem) {
            // These characteristics need BLUETOOTH_PRIVILEGED; warn instead of acting without it
            if (page.serviceCell.hidUuids.contains(node.characteristic!!.uuid)) {
                // The dialog appears when the permission is missing, and also when a rationale
                // should be shown, even if it is granted.
                if (ContextCompat.checkSelfPermission(context!!, "android.permission.BLUETOOTH_PRIVILEGED") != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity!!, "android.permission.BLUETOOTH_PRIVILEGED")) {
                    DefaultAlertDialog(activity!!)
                        .setMessage(R.string.no_bluetooth_privileged_perm_warn)
                        .setNegativeButton(R.string.ok, null)
                        .show()
                    return
                }
            }
            // Each action, including the purely local write selection, stops here when this check
            // returns false.
            if (!AppHelper.ensureNetworkOrWarn(requireActivity())) {
                return
            }
            val connection = page.connection
            var builder: RequestBuilder
            var tag: String
            when (action) {
                // read characteristic
                0 -> {
                    if (connection == null) {
                        return
                    }
                    builder = RequestBuilderFactory().getReadCharacteristicBuilder(
                        node.service!!.uuid,
                        node.characteristic!!.uuid
                    )
                    // Read requests are tagged with the node's string form, while notification and
                    // indication requests use "serviceUuid-characteristicUuid" so enable and
                    // disable for one characteristic share a tag.
                    tag = node.toString()
                }
                // choose the characteristic to write to
                1 -> {
                    // Selection only updates the adapter highlight and the cell's state; it
                    // returns before any request is sent, so it needs no connection.
                    adapter!!.select(node.characteristic!!.uuid)
                    page.serviceCell.selectWriteCharacteristic(
                        node.service!!.uuid,
                        node.characteristic!!.uuid
                    )
                    return
                }
                // enable notification / indication
                2 -> {
                    // A characteristic with the indicate property always gets an indication
                    // request, even if it also supports notify; notify is used only otherwise.
                    if (node.hasIndicateProperty) {
                        if (connection == null) {
                            return
                        }
                        builder = RequestBuilderFactory().getSetIndicationBuilder(
                            node.service!!.uuid,
                            node.characteristic!!.uuid,
                            true
                        )
                        tag = "${node.service!!.uuid}-${node.characteristic!!.uuid}"
                    } else {
                        if (connection == null) {
                            return
                        }
                        builder = RequestBuilderFactory().getSetNotificationBuilder(
                            node.service!!.uuid,
                            node.characteristic!!.uuid,
                            true
                        )
                        tag = "${node.service!!.uuid}-${node.characteristic!!.uuid}"
                    }
                }
                // disable notification / indication
                3 -> {
                    // Uses the same indicate-first rule as enabling, so disabling targets the same
                    // descriptor that enabling set.
                    if (node.hasIndicateProperty) {
                        if (connection == null) {
                            return
                        }
                        builder = RequestBuilderFactory().getSetIndicationBuilder(
                            node.service!!.uuid,
                            node.characteristic!!.uuid,
                            false
                        )
                        tag = "${node.service!!.uuid}-${node.characteristic!!.uuid}"
                    } else {
                        if (connection == null) {
                            return
                        }
                        builder = RequestBuilderFactory().getSetNotificationBuilder(
                            node.service!!.uuid,
                            node.characteristic!!.uuid,
                            false
                        )
                        tag = "${node.service!!.uuid}-${node.characteristic!!.uuid}"
                    }
                }
                else -> return
            }
            // Every branch that reaches this line has already returned when connection was null
            // and has assigned both builder and tag.
            connection!!.execute(builder.setTag(tag).build())
        }
    }
}
