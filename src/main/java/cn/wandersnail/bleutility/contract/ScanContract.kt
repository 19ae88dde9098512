package cn.wandersnail.bleutility.contract

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ScanFilter
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView

/**
 * Contract for the scan screen: scanning state, filter and favourites.
 */
interface ScanContract {

    interface ScanView : MvpView {
        fun showScanFailed()
        fun onScanStop()
        /**
         * Adds a batch of results to the list; devices already listed only get their RSSI updated.
         */
        fun addDevices(devices: List<BleDevice>)
        fun confirmAddFavorite(device: BleDevice)
        fun setEmptyHintVisible(visible: Boolean)
        fun confirmRemoveFavorite(address: String)
        fun showLocationServiceOff()
        fun showScorePrompt()
        fun showBluetoothDisabled()
        fun clearFilter()
        fun hideScanLoading()
        fun hideLoading2()
        fun showLackLocationPermission()
        fun updateScanState()
        fun clearDevices()
        fun setLoading(loading: Boolean)
    }

    interface Presenter : IPresenter<ScanView> {
        fun bindLifecycle(activity: FragmentActivity)
        fun startScan()
        fun stopScan()
        /**
         * Asked on a back press: shows the rating prompt instead, at most once a week, and then
         * returns false.
         */
        fun canExit(context: Context): Boolean
        fun addFavorite(device: FavorDevice)
        fun removeFavorite(address: String)
        fun getFavorites(): List<FavorDevice>
        fun isScanning(): Boolean
        fun rescan(restarting: Boolean)
        /**
         * The filter is kept by the presenter; after setFilter the view is told through
         * onFilterChanged.
         */
        fun getFilter(): ScanFilter
        fun setFilter(filter: ScanFilter)
        fun setShowFilter(show: Boolean)
        /**
         * Shows the latest notice in a dialog on that activity, when there is a new one to show.
         */
        fun showNoticeIfDue(activity: FragmentActivity)
    }

    interface ScanModel : cn.wandersnail.bleutility.mvp.IModel {
        fun observeFavorites(activity: FragmentActivity, observer: Observer<List<FavorDevice>>)
        fun saveFavorite(device: FavorDevice)
        /**
         * Removal goes by address, the favourite primary key.
         */
        fun removeFavorite(addr: String)
    }
}
