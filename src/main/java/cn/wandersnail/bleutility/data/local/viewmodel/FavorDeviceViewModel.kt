/*
 * Exposes favourite devices to the UI. favorDevices is taken from the data source's getAll once,
 * at construction, and is not queried again.
 */
package cn.wandersnail.bleutility.data.local.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.source.FavorDeviceSource

class FavorDeviceViewModel(application: Application, dataSource: FavorDeviceSource) :
    BaseAndroidViewModel<FavorDeviceSource>(application, dataSource) {
    val favorDevices: LiveData<List<FavorDevice>> = dataSource.getAll()
}
