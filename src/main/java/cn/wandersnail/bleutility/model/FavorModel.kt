/*
 * Backs the favorites screen with one FavorDeviceSource from DataSourceProvider. Delete and update
 * forward to that source, destory clears it, and observeDevices wires the same source into an
 * activity-scoped FavorDeviceViewModel whose favorDevices list reaches the given observer.
 */
package cn.wandersnail.bleutility.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.wandersnail.bleutility.contract.MyFavorContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.source.FavorDeviceSource
import cn.wandersnail.bleutility.data.local.viewmodel.BaseAndroidViewModel
import cn.wandersnail.bleutility.data.local.viewmodel.FavorDeviceViewModel
import cn.wandersnail.bleutility.provider.DataSourceProvider

class FavorModel : MyFavorContract.MyFavorModel {
    private val favorSource = DataSourceProvider().getDataSource(FavorDeviceSource::class.java)

    override fun deleteDevice(addr: String) {
        favorSource.delete(addr)
    }

    override fun destory() {
        favorSource.clear()
    }

    override fun updateDevice(favorDevice: FavorDevice) {
        favorSource.update(favorDevice)
    }

    override fun observeDevices(owner: FragmentActivity, observer: Observer<List<FavorDevice>>) {
        val factory = BaseAndroidViewModel.Factory(
            FavorDeviceSource::class.java,
            owner.application,
            favorSource
        )
        // ViewModelProvider builds the view model with this factory only the first time for this
        // activity and reuses it afterwards, so each call adds another observer to the same
        // LiveData.
        val viewModel = ViewModelProvider(owner, factory).get(FavorDeviceViewModel::class.java)
        viewModel.favorDevices.observe(owner, observer)
    }
}
