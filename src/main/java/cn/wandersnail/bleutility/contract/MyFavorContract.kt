/*
 * Declares the MVP contract for the favourite devices screen: the model feeds FavorDevice lists to
 * an Observer bound to an activity, and since showDevices passes no list, the view reads it back
 * through the presenter's getDevices.
 */
package cn.wandersnail.bleutility.contract

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView

interface MyFavorContract {

    interface MyFavorView : MvpView {
        fun showEditDialog(device: FavorDevice)
        fun showDevices()
        fun setEmptyVisible(visible: Boolean)
    }

    interface Presenter : IPresenter<MyFavorView> {
        fun observeFavors(activity: FragmentActivity)
        fun getDevices(): List<FavorDevice>
        fun saveDevice(device: FavorDevice)
        /**
         * Devices are removed by address, the same key that the model's deleteDevice takes.
         */
        fun removeDevice(addr: String)
    }

    interface MyFavorModel : cn.wandersnail.bleutility.mvp.IModel {
        fun observeDevices(activity: FragmentActivity, observer: Observer<List<FavorDevice>>)
        fun updateDevice(device: FavorDevice)
        fun deleteDevice(addr: String)
    }
}
