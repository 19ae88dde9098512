/*
 * Backs the scan screen's favorite handling with one FavorDeviceSource from DataSourceProvider.
 * Saving inserts a FavorDevice, removal deletes by address and destory clears the source.
 * observeFavorites binds that source into an activity-scoped FavorDeviceViewModel whose
 * favorDevices list goes to the observer.
 */
package cn.wandersnail.bleutility.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.wandersnail.bleutility.contract.ScanContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.source.FavorDeviceSource
import cn.wandersnail.bleutility.data.local.viewmodel.BaseAndroidViewModel
import cn.wandersnail.bleutility.data.local.viewmodel.FavorDeviceViewModel
import cn.wandersnail.bleutility.provider.DataSourceProvider

class ScanModel : ScanContract.ScanModel {
    private val favorDao = DataSourceProvider().getDataSource(FavorDeviceSource::class.java)

    override fun removeFavorite(address: String) {
        favorDao.delete(address)
    }

    override fun destory() {
        favorDao.clear()
    }

    override fun saveFavorite(favorDevice: FavorDevice) {
        // Adds entries through insert, whereas FavorModel changes existing entries through update.
        favorDao.insert(favorDevice)
    }

    override fun observeFavorites(owner: FragmentActivity, observer: Observer<List<FavorDevice>>) {
        val factory = BaseAndroidViewModel.Factory(
            FavorDeviceSource::class.java,
            owner.application,
            favorDao
        )
        val viewModel = ViewModelProvider(owner, factory).get(FavorDeviceViewModel::class.java)
        // Observation follows the activity lifecycle and stops when the activity is destroyed.
        viewModel.favorDevices.observe(owner, observer)
    }
}
