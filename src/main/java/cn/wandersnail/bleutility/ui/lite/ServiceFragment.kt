package cn.wandersnail.bleutility.ui.lite

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArraySet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.RequestType
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.entity.ActionEvent
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.adapter.BleServiceListAdapter
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_service.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus

/**
 * Shows one device's GATT services as a list and reacts to the callbacks
 * DeviceActivity.DeviceCallback delivers: onConnectionStateChanged drives the connecting overlay
 * and builds the list, taps on items send EasyBLE requests, and onNotificationChanged and
 * onCharacteristicRead write results back into the item whose key matches the request tag.
 */
class ServiceFragment : BaseFragment(), DeviceActivity.DeviceCallback {
    /**
     * Set only through updateDevice; when it is null or disconnected, onViewCreated runs the
     * connect action.
     */
    var device: Device? = null
        private set
    
    private var adapter: BleServiceListAdapter? = null
    /**
     * Assigned from outside this class; during service discovery its service and characteristic
     * UUIDs are compared with each item to expand that service and to select the characteristic
     * again for writing.
     */
    var lastWriteCharacteristic: LastWriteCharacteristic? = null
    /**
     * Taps on characteristics with any of these four UUIDs first pass the BLUETOOTH_PRIVILEGED
     * check in onItemAction.
     */
    private val restrictedUuids = arrayOf(
        UUID.fromString("00002A4A-0000-1000-8000-00805F9B34FB"),
        UUID.fromString("00002A4B-0000-1000-8000-00805F9B34FB"),
        UUID.fromString("00002A4C-0000-1000-8000-00805F9B34FB"),
        UUID.fromString("00002A4D-0000-1000-8000-00805F9B34FB")
    )
    /**
     * Records loaded for this device in updateDevice and written by onNotificationChanged; on the
     * first service build each match is expanded and has its notification or indication switched
     * on again.
     */
    private val notifyCharacteristics = ArrayList<LastNotifyCharacteristic>()
    private var connectAction: (() -> Unit)? = null
    
    /**
     * The action that connects the device. It runs when the page's view is created while the
     * device is disconnected, and when the disconnected icon is tapped.
     */
    fun setConnectAction(action: () -> Unit) {
        connectAction = action
    }
    
    fun updateDevice(device: Device?) {
        // The device is stored at once, before the records below are loaded.
        this.device = device
        // 获取该设备上次打开了通知的特征列表
        GlobalScope.launch(Dispatchers.Main.immediate) {
            // Dispatchers.Main.immediate keeps the list replacement on the main thread, where the
            // list is also read when services are discovered; device!! throws here if updateDevice
            // was given null.
            val result = DataSourceProvider.lastNotifyCharacteristicDataSource.loadByAddress(device!!.address)
            if (result is Result.Success) {
                // Only a Success result replaces the list, so after a failed load the earlier
                // records stay.
                notifyCharacteristics.clear()
                notifyCharacteristics.addAll(result.data)
            }
        }
    }
    
    /**
     * 服务列表是否还未加载，加载到服务后置为false
     */
    private var initialLoad = true
    /**
     * Flat list in which each service item is followed by its characteristics; it is handed to the
     * adapter, and notifyDataSetChanged is called after each change to it.
     */
    private var serviceItems: ArrayList<ServiceItem> = arrayListOf()
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! and the synthetic views require the fragment to be attached and its view
        // inflated.
        ivDisconnected.setColorFilter(AppHelper.resolveColorAttr(context!!, R.attr.colorPrimary))
        ivDisconnected.setOnClickListener { connectAction?.invoke() }
        // The check is true for a null device as well as a disconnected one, so both cases start
        // the connect action.
        if (device?.isDisconnected != false) connectAction?.invoke()
        adapter = BleServiceListAdapter(context!!, lv, serviceItems)
        lv.adapter = adapter
        adapter?.setOnItemActionListener(object : BleServiceListAdapter.OnItemActionListener {
            // actionType 0 reads, 1 selects the characteristic for writing, 2 switches
            // notifications on and 3 switches them off; any other value does nothing beyond the
            // permission check.
            override fun onItemAction(actionType: Int, node: ServiceItem) {
                // 过滤特征
                if (restrictedUuids.contains(node.characteristic!!.uuid)) {
                    // 这些特征需要蓝牙特权权限才能操作
                    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH_PRIVILEGED) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity!!,  Manifest.permission.BLUETOOTH_PRIVILEGED)) {
                        // The warning is shown and the action dropped when the permission is not
                        // granted or when a rationale should be shown.
                        DefaultAlertDialog(activity!!)
                            .setMessage(R.string.no_bluetooth_privileged_perm_warn)
                            .setNegativeButton(R.string.ok, null)
                            .show()
                        return
                    }
                }
                // When no connection exists the request calls below are skipped by ?., while
                // action 1 still works because it never uses the connection.
                val connection = EasyBLE.getInstance().getConnection(device!!)
                when (actionType) {
                    // 读取特征
                    0 -> {
                        // The tag is node.toString(), the same string onCharacteristicRead matches
                        // to put the read value on this item.
                        connection?.execute(
                            RequestBuilderFactory().getReadCharacteristicBuilder(node.service!!.uuid, node.characteristic!!.uuid)
                                .setTag(node.toString())
                                .build()
                        )
                    }
                    // 选择写入的特征
                    1 -> {
                        // Subscribers of the event get an array of service UUID then
                        // characteristic UUID, the same shape posted after service discovery.
                        adapter?.select(node.characteristic?.uuid)
                        EventBus.getDefault().post(
                            ActionEvent(
                                "cn.wandersnail.bleutility.ACTION_WRITE_CHARAC_SELECTED",
                                arrayOf(node.service!!.uuid, node.characteristic!!.uuid)
                            )
                        )
                    }
                    // 打开通知
                    2 -> {
                        // A characteristic with the indicate property gets an indication request,
                        // any other a notification request; the tag, service UUID, a hyphen and
                        // characteristic UUID, is the key onNotificationChanged looks up.
                        if (node.hasIndicateProperty) {
                            connection?.execute(
                                RequestBuilderFactory().getSetIndicationBuilder(node.service!!.uuid, node.characteristic!!.uuid, true)
                                    .setTag(node.service!!.uuid.toString() + "-" + node.characteristic!!.uuid)
                                    .build()
                            )
                        } else {
                            connection?.execute(
                                RequestBuilderFactory().getSetNotificationBuilder(node.service!!.uuid, node.characteristic!!.uuid, true)
                                    .setTag(node.service!!.uuid.toString() + "-" + node.characteristic!!.uuid)
                                    .build()
                            )
                        }
                    }
                    // 关闭通知
                    3 -> {
                        // Switching off follows the same indicate-first choice as action 2, so the
                        // request type matches the one that switched it on.
                        if (node.hasIndicateProperty) {
                            // 关闭Indication
                            connection?.execute(
                                RequestBuilderFactory().getSetIndicationBuilder(node.service!!.uuid, node.characteristic!!.uuid, false)
                                    .setTag(node.service!!.uuid.toString() + "-" + node.characteristic!!.uuid)
                                    .build()
                            )
                        } else {
                            // 关闭Notification
                            connection?.execute(
                                RequestBuilderFactory().getSetNotificationBuilder(node.service!!.uuid, node.characteristic!!.uuid, false)
                                    .setTag(node.service!!.uuid.toString() + "-" + node.characteristic!!.uuid)
                                    .build()
                            )
                        }
                    }
                }
            }
        })
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    
    }
    
    override fun onPageSelected(position: Int) {
    
    }
    
    override fun onConnectFailed(device: Device, errorCode: Int) {
    
    }
    
    /**
     * DISCONNECTED shows the overlay with the tappable icon and no spinner, CONNECTING shows the
     * spinner without the icon, and SCANNING_FOR_RECONNECTION only hides the icon, leaving the
     * other views as they were.
     */
    override fun onConnectionStateChanged(device: Device) {
        when (device.connectionState) {
            ConnectionState.DISCONNECTED -> {
                layoutConnecting.visibility = View.VISIBLE
                loadingIndicator.visibility = View.INVISIBLE
                ivDisconnected.visibility = View.VISIBLE
            }
            ConnectionState.CONNECTING -> {
                layoutConnecting.visibility = View.VISIBLE
                loadingIndicator.visibility = View.VISIBLE
                ivDisconnected.visibility = View.INVISIBLE
            }
            ConnectionState.SCANNING_FOR_RECONNECTION -> {
                ivDisconnected.visibility = View.INVISIBLE
            }
            ConnectionState.SERVICE_DISCOVERED -> {
                layoutConnecting.visibility = View.INVISIBLE
                loadingIndicator.visibility = View.INVISIBLE
                //记录需要展开的服务
                val expandedServices: MutableSet<UUID> = ArraySet()
                val connection = EasyBLE.getInstance().getConnection(device)
                if (initialLoad) {
                    connection?.gatt?.services?.forEach { service ->
                        val serviceId = serviceItems.size
                        serviceItems.add(ServiceItem(serviceId, 0, 0, isExpand = false, isService = true, service = service, characteristic = null))
                        service.characteristics.forEach { characteristic ->
                            val item = ServiceItem(serviceItems.size, serviceId, 1, isExpand = false, isService = false, service = service, characteristic = characteristic)
                            // Here the saved write characteristic only expands its service;
                            // whether it is selected is decided after the list is complete.
                            if (service.uuid == lastWriteCharacteristic?.service && characteristic.uuid == lastWriteCharacteristic?.characteristic) {
                                expandedServices.add(service.uuid)
                            }
                            for (notifyCharacteristic in notifyCharacteristics) {
                                if (service.uuid == notifyCharacteristic.service && characteristic.uuid == notifyCharacteristic.characteristic) {
                                    //标记需要自动展开的服务
                                    expandedServices.add(service.uuid)
                                    //如果有这个特征，则尝试打开通知
                                    val properties = BleServiceListAdapter.getPropertiesString(item)
                                    // NOTIFY is checked before INDICATE, so a characteristic whose
                                    // property string holds both is switched on as a notification;
                                    // an item added via action 2 gets an indication instead.
                                    when {
                                        properties.contains("NOTIFY") -> {
                                            connection?.execute(
                                                RequestBuilderFactory().getSetNotificationBuilder(service.uuid, characteristic.uuid, true)
                                                    .setTag(service.uuid.toString() + "-" + characteristic.uuid)
                                                    .build()
                                            )
                                        }
                                        properties.contains("INDICATE") -> {
                                            connection?.execute(
                                                RequestBuilderFactory().getSetIndicationBuilder(service.uuid, characteristic.uuid, true)
                                                    .setTag(service.uuid.toString() + "-" + characteristic.uuid)
                                                    .build()
                                            )
                                        }
                                    }
                                }
                            }
                            // The item is added after the checks above, so its id was computed as
                            // the list size before adding.
                            serviceItems.add(item)
                        }
                    }
                    // With no GATT, or no services, the list stays empty and initialLoad stays
                    // true, so the next SERVICE_DISCOVERED tries the build again.
                    initialLoad = serviceItems.isEmpty()
                } else {
                    // On a later discovery the existing items are reused: each item marked as
                    // notifying is switched on again, then its flag and value are cleared, and the
                    // flag returns to true when onNotificationChanged reports success.
                    serviceItems.forEach {
                        //重新打开之前已打开的通知
                        if (it.notification && connection != null) {
                            // An indication is opened again as an indication, as action 2 does.
                            connection.execute(
                                (if (it.hasIndicateProperty) RequestBuilderFactory().getSetIndicationBuilder(it.service!!.uuid, it.characteristic!!.uuid, true)
                                else RequestBuilderFactory().getSetNotificationBuilder(it.service!!.uuid, it.characteristic!!.uuid, true))
                                    .setTag(it.service!!.uuid.toString() + "-" + it.characteristic!!.uuid)
                                    .build()
                            )
                        }
                        it.notification = false
                        it.value = null
                    }
                }
                // Runs after both first and later discoveries, so the saved write characteristic
                // is selected again after each reconnection.
                var lastWriteFound = false
                serviceItems.forEach {
                    //设置需要自动展开的服务
                    if (it.isService() && expandedServices.contains(it.service!!.uuid)) {
                        it.isExpand = true
                    }
                    if (!it.isService()) {
                        // A match counts only for a characteristic item whose property string
                        // contains WRITE and whose service and characteristic UUIDs both equal the
                        // saved ones.
                        if (BleServiceListAdapter.getPropertiesString(it).contains("WRITE") && lastWriteCharacteristic != null) {
                            if (it.service?.uuid == lastWriteCharacteristic!!.service && it.characteristic?.uuid == lastWriteCharacteristic!!.characteristic) {
                                //如果有能写的特征，则尝试确定选中哪个
                                lastWriteFound = true
                            }
                        }
                    }
                }
                // Selection and event are the same as a tap with action 1, sent once even if
                // several items match.
                if (lastWriteFound && lastWriteCharacteristic != null) {
                    adapter?.select(lastWriteCharacteristic!!.characteristic)
                    EventBus.getDefault().post(
                        ActionEvent(
                            "cn.wandersnail.bleutility.ACTION_WRITE_CHARAC_SELECTED",
                            arrayOf(lastWriteCharacteristic!!.service, lastWriteCharacteristic!!.characteristic)
                        )
                    )
                }
                // One refresh covers all changes made for this discovery.
                adapter?.notifyDataSetChanged()
            }
            else -> {
            
            }
        }
    }
    
    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
    
    }
    
    override fun onCharacteristicChanged(device: Device, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
    
    }
    
    override fun onMtuChanged(request: Request, mtu: Int) {
    
    }
    
    override fun onNotificationChanged(request: Request, enabled: Boolean) {
        // The tag format matches every notification and indication request built in this class; a
        // tag that matches no item changes no item, but the record below is still stored or
        // removed.
        serviceItems.find { request.tag == "${it.service?.uuid}-${it.characteristic?.uuid}" }?.notification = enabled
        adapter?.notifyDataSetChanged()
        if (enabled) {
            // Stored records are keyed by device address, service and characteristic, and are what
            // updateDevice loads for this device next time; request.service!! and
            // request.characteristic!! throw if the request lacks them.
            val notifyCharacteristic = LastNotifyCharacteristic(request.device.address).apply {
                service = request.service!!
                characteristic = request.characteristic!!
            }
            GlobalScope.launch(Dispatchers.IO) {
                DataSourceProvider.lastNotifyCharacteristicDataSource.insert(notifyCharacteristic)
            }
        } else {
            // Switching off removes the record, so that characteristic is not switched on again on
            // a later first build.
            GlobalScope.launch(Dispatchers.IO) {
                DataSourceProvider.lastNotifyCharacteristicDataSource.deleteCharacteristic(request.device.address, request.service!!, request.characteristic!!)
            }
        }
    }
    
    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        // The value goes to the first item whose toString equals the tag set by action 0.
        serviceItems.find { request.tag == it.toString() }?.value = value
        adapter?.notifyDataSetChanged()
    }
    
    override fun onConnectTimeout(device: Device, type: Int) {
    
    }
    
    /**
     * Each read, notification, indication or descriptor-read failure shows its own short toast;
     * failures of any other request type are ignored here.
     */
    override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
        when (request.type) {
            RequestType.READ_CHARACTERISTIC -> ToastUtils.showShort(R.string.characteristic_read_failed)
            RequestType.SET_NOTIFICATION -> ToastUtils.showShort(R.string.notification_oper_failed)
            RequestType.SET_INDICATION -> ToastUtils.showShort(R.string.indication_oper_failed)
            RequestType.READ_DESCRIPTOR -> ToastUtils.showShort(R.string.descriptor_read_failed)
            else -> {
            
            }
        }
    }
}
