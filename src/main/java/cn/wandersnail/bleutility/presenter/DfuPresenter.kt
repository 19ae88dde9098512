/*
 * Runs a firmware update of a BLE device with the Nordic DFU library and relays its events to a
 * DfuView. init must be called first: it stores the application context and registers one listener
 * for both progress and log events. startUpdate then starts DfuService for the device with a zip
 * from a Uri and keeps the returned controller, which cancel uses to abort. The listener's abort,
 * completion and error callbacks clear the running flag, update the view and stop the service, and
 * onDestroy unregisters the listener.
 */
package cn.wandersnail.bleutility.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.lifecycle.LifecycleOwner
import cn.wandersnail.bleutility.contract.DfuContract
import cn.wandersnail.bleutility.contract.DfuContract.DfuView
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.mvp.IModel
import cn.wandersnail.bleutility.ui.service.DfuService
import no.nordicsemi.android.dfu.DfuLogListener
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class DfuPresenter(view: DfuView) : BasePresenter<DfuView, IModel>(view, null), DfuContract.Presenter {
    private var context: Context? = null
    /**
     * One instance is registered and unregistered for both event kinds, so the same object must be
     * passed each time.
     */
    private val listener = DfuEventListener()
    private var controller: DfuServiceController? = null
    /**
     * Set true by startUpdate and cleared by the abort, completion and error callbacks; isUpdating
     * reports it.
     */
    private var running = false

    override fun cancel() {
        // Before startUpdate the controller is null, so this does nothing.
        controller?.abort()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<BasePresenter>.onDestroy(owner)
        if (context != null) {
            DfuServiceListenerHelper.unregisterProgressListener(context!!, listener)
            DfuServiceListenerHelper.unregisterLogListener(context!!, listener)
        }
        // The controller is set only by startUpdate, so the service is stopped here only when no
        // update was started through this presenter.
        if (controller == null && context != null) {
            context!!.stopService(Intent(context, DfuService::class.java))
        }
    }

    override fun init(context: Context) {
        // startUpdate and the callbacks use this field with !!, so init must run before them.
        this.context = context.applicationContext
        DfuServiceListenerHelper.registerProgressListener(context, listener)
        DfuServiceListenerHelper.registerLogListener(context, listener)
    }

    override fun startUpdate(device: BleDevice, uri: Uri) {
        running = true
        val starter = DfuServiceInitiator(device.address)
        starter.setDeviceName(device.name)
        // Notification channels exist only from API 26, so the channel is created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建通知渠道
            DfuServiceInitiator.createDfuNotificationChannel(context!!)
        }
        starter.setDisableNotification(true)
        starter.setZip(uri)
        // The controller is kept for cancel and for the check in onDestroy.
        controller = starter.start(context!!, DfuService::class.java)
    }

    override fun isUpdating(): Boolean {
        return running
    }

    private inner class DfuEventListener : DfuProgressListener, DfuLogListener {
        override fun onDeviceConnected(deviceAddress: String) {}

        override fun onDeviceConnecting(deviceAddress: String) {}

        override fun onDeviceDisconnected(deviceAddress: String) {}

        override fun onDeviceDisconnecting(deviceAddress: String?) {}

        override fun onDfuAborted(deviceAddress: String) {
            running = false
            view?.hideProgress()
            if (context != null) {
                context!!.stopService(Intent(context, DfuService::class.java))
            }
        }

        override fun onDfuCompleted(deviceAddress: String) {
            running = false
            // The bar is set to 100 before onSuccess, even if the last progress event was lower.
            view?.updateProgress(100)
            view?.onSuccess()
            if (context != null) {
                context!!.stopService(Intent(context, DfuService::class.java))
            }
        }

        override fun onDfuProcessStarted(deviceAddress: String) {}

        override fun onDfuProcessStarting(deviceAddress: String) {}

        override fun onEnablingDfuMode(deviceAddress: String) {}

        override fun onError(deviceAddress: String, error: Int, errorType: Int, msg: String?) {
            running = false
            // The error details are shown through showDeviceName in the form
            // "error=…，errorType=…，msg=…".
            view?.showDeviceName("error=${error}，errorType=${errorType}，msg=${msg}")
            if (context != null) {
                context!!.stopService(Intent(context, DfuService::class.java))
            }
        }

        override fun onFirmwareValidating(deviceAddress: String) {

        }

        override fun onLogEvent(deviceAddress: String?, level: Int, message: String?) {
            // Null or empty log messages are not shown.
            if (message != null && message.isNotEmpty()) {
                view?.showMessage(message)
            }
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            view?.updateProgress(percent)
        }
    }
}
