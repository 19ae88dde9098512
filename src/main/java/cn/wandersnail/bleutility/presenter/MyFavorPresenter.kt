/*
 * Keeps an in-memory copy of the favourite devices that the model reports through observation, and
 * forwards removals and edits to the model.
 */
package cn.wandersnail.bleutility.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.wandersnail.bleutility.contract.MyFavorContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.native_.NativeLib

class MyFavorPresenter(
    view: MyFavorContract.MyFavorView, model: MyFavorContract.MyFavorModel
) : BasePresenter<MyFavorContract.MyFavorView, MyFavorContract.MyFavorModel>(view, model),
    MyFavorContract.Presenter {

    /**
     * Refilled in full on each observed change, and getDevices returns this same list object.
     */
    private val favorites = ArrayList<FavorDevice>()

    /**
     * Observation follows the activity's lifecycle. Each emission replaces favorites before the
     * view redraws and toggles its empty view.
     */
    override fun observeFavors(activity: FragmentActivity) {
        model!!.observeDevices(
            activity,
            Observer { devices ->
                favorites.clear()
                favorites.addAll(devices)
                view?.showDevices()
                view?.setEmptyVisible(devices.isEmpty())
            })
    }

    override fun removeDevice(addr: String) {
        model!!.deleteDevice(addr)
    }

    override fun getDevices(): List<FavorDevice> {
        NativeLib.checkAppLegality()
        return favorites
    }

    override fun saveDevice(favorDevice: FavorDevice) {
        model!!.updateDevice(favorDevice)
    }
}
