/*
 * Declares the MVP contract for a firmware update screen: the presenter gets a Context through
 * init, starts or cancels updating a BleDevice from a file Uri, and reports name, messages,
 * progress and success to the view.
 */
package cn.wandersnail.bleutility.contract

import android.content.Context
import android.net.Uri
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView

interface DfuContract {

    interface DfuView : MvpView {
        fun showDeviceName(name: String)
        fun showMessage(message: String)
        fun updateProgress(progress: Int)
        fun hideProgress()
        fun onSuccess()
    }

    interface Presenter : IPresenter<DfuView> {
        fun startUpdate(device: BleDevice, uri: Uri)
        fun cancel()
        fun isUpdating(): Boolean
        fun init(context: Context)
    }
}
