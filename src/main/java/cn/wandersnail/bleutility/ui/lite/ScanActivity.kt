/*
 * The home screen of the lite edition: the list of nearby BLE devices under a slide-in filter
 * panel, and the left menu in a drawer. It is the view of ScanPresenter, which scans, keeps the
 * filter and the favourites, and calls the view's members by the names of ScanContract. Scanning
 * runs while the screen is in the foreground. Connect opens the lite DeviceActivity; the menu's
 * switch to the standard edition opens the standard MainActivity in place of this screen.
 */
package cn.wandersnail.bleutility.ui.lite

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.contract.ScanContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ScanFilter
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.ScanModel
import cn.wandersnail.bleutility.mvp.BaseMvpActivity
import cn.wandersnail.bleutility.presenter.ScanPresenter
import cn.wandersnail.bleutility.ui.common.dialog.AdvertiseContentDialog
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.commons.helper.PermissionsRequester
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import kotlinx.android.synthetic.main.activity_scan.*
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScanActivity : BaseMvpActivity<ScanContract.ScanView, ScanContract.Presenter>(), ScanContract.ScanView,
    ScanDeviceAdapter.ItemListener, ScanDetailFilterView.OnFilterChangeListener {
    private var adapter: ScanDeviceAdapter? = null
    /**
     * Observes the favourites only to redraw the rows when they change; the presenter keeps the
     * list itself.
     */
    private val favoritesModel = ScanModel()
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var loadingDialog: LoadingDialog? = null
    private var advertiseDialog: AdvertiseContentDialog? = null
    private var permissionsRequester: PermissionsRequester? = null
    /**
     * True from a scan restart until the scan reports its state; the toolbar indicator shows
     * while this is true or a scan runs.
     */
    private var loading = false
    private var lastBackPressTime = 0L
    /**
     * Set when the user refused to switch Bluetooth on, so that the request is not repeated on
     * every resume.
     */
    private var skipBluetoothPrompt = false

    override fun createPresenter(): ScanContract.Presenter = ScanPresenter(this, ScanModel())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        setSupportActionBar(toolbar)
        setTitle(R.string.app_name)
        // The scanner type chosen in the left menu takes effect here, when EasyBLE is built.
        AppHelper.initBle(this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loadingDialog = LoadingDialog(this)
        loadingDialog?.hideMessage()
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close).apply {
            drawerLayout.addDrawerListener(this)
            syncState()
        }
        supportFragmentManager.beginTransaction().replace(R.id.leftMenu, LeftMenuFragment()).commitAllowingStateLoss()
        presenter.bindLifecycle(this)
        favoritesModel.observeFavorites(this, Observer { adapter?.notifyDataSetChanged() })
        adapter = ScanDeviceAdapter(this, presenter, this).also { it.listener = this }
        lv.adapter = adapter
        // The panel starts hidden above the list; its height was measured when it was built.
        (filterView.layoutParams as RelativeLayout.LayoutParams).topMargin = -filterView.measuredHeight
        filterView.bindFilter(presenter.getFilter())
        filterView.onFilterChangeListener = this
        presenter.showNoticeIfDue(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.startScan()
    }

    override fun onPause() {
        super.onPause()
        presenter.stopScan()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        favoritesModel.destory()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.lite_scan, menu)
        menu.findItem(R.id.menuProgress)?.isVisible = loading || presenter.isScanning()
        menu.findItem(R.id.menuScan)?.setTitle(if (presenter.isScanning()) R.string.stop else R.string.scan)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle takes the navigation icon, which opens the drawer rather than going back.
        if (drawerToggle?.onOptionsItemSelected(item) == true) {
            return true
        }
        when (item.itemId) {
            R.id.menuFilter -> toggleFilter()
            R.id.menuScan -> if (presenter.isScanning()) presenter.stopScan() else presenter.startScan()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Closes the drawer or the filter panel first. Otherwise the rating prompt may show (at most
     * once a week, see ScanPresenter.canExit), and else a second press within 800 ms exits.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (filterView.isVisible()) {
            toggleFilter()
        } else if (presenter.canExit(this)) {
            if (System.currentTimeMillis() - lastBackPressTime > 800) {
                lastBackPressTime = System.currentTimeMillis()
                ToastUtils.showShort(R.string.press_again_to_exit_the_app)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        permissionsRequester?.onActivityResult(requestCode)
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode != Activity.RESULT_OK) {
            skipBluetoothPrompt = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsRequester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAction(action: String) {
        when (action) {
            "cn.wandersnail.bleutility.ACTION_SWITCH_APP_TO_STANDARD_EDITION" -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            // A new scanner type needs EasyBLE built again, which onCreate does.
            "cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY" -> recreate()
            // The scan period or the cyclic scan changed.
            "cn.wandersnail.bleutility.ACTION_RESCAN" -> presenter.rescan(true)
        }
    }

    private fun toggleFilter() {
        val show = !filterView.isVisible()
        // While the panel is shown the presenter does not ask to switch Bluetooth on.
        presenter.setShowFilter(show)
        filterView.setVisible(show)
    }

    private fun requestEnableBluetooth() {
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
    }

    override fun onFilterChanged(filter: ScanFilter) {
        // Saves the filter and scans again with it.
        presenter.setFilter(filter)
    }

    override fun onDeviceInfo(advItems: ArrayList<AdvertiseItem>, advRawData: String) {
        if (advertiseDialog == null) {
            advertiseDialog = AdvertiseContentDialog(this)
        }
        advertiseDialog?.updateContent(advItems, advRawData)
        advertiseDialog?.show()
    }

    override fun onConnect(device: BleDevice, alias: String?) {
        val intent = Intent(this, DeviceActivity::class.java)
        intent.putExtra("device", device)
        intent.putExtra("alias", alias)
        AppHelper.startActivityIfNotRunning(this, intent)
    }

    override fun addDevices(devices: List<BleDevice>) {
        adapter?.addDevices(devices)
    }

    /**
     * The scan list's favourite icon on a device that is not a favourite: asks for an alias and
     * adds the device to the favourites.
     */
    override fun confirmAddFavorite(device: BleDevice) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_favor, null)
        // The lite edition has no automatic connection.
        view.findViewById<CheckBox>(R.id.chkAutoConnect).visibility = View.GONE
        DefaultAlertDialog(this)
            .setTitle(R.string.add_device_to_favor)
            .setContentView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) {
                val alias = view.findViewById<EditText>(R.id.etAlias).text.toString()
                presenter.addFavorite(FavorDevice(device.address, device.name, alias))
            }
            .show()
    }

    /**
     * The scan list's favourite icon on a favourite: asks before removing it from the favourites.
     */
    override fun confirmRemoveFavorite(address: String) {
        DefaultAlertDialog(this)
            .setMessage(R.string.confirm_delete_favor_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { presenter.removeFavorite(address) }
            .show()
    }

    /**
     * The scan list reports whether it is empty; the hint shows only then.
     */
    override fun setEmptyHintVisible(visible: Boolean) {
        tvEmpty.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The scan could not start (scan error 2): offers to restart Bluetooth, as the standard
     * edition does.
     */
    override fun showScanFailed() {
        DefaultAlertDialog(this)
            .setMessage(R.string.unable_to_start_scan_prompt)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.restart) {
                if (EasyBLE.getInstance().bluetoothAdapter?.disable() == true) {
                    lv.postDelayed({ requestEnableBluetooth() }, 1000)
                }
            }
            .show()
    }

    override fun onScanStop() {
        updateScanState()
    }

    /**
     * Location services are off (scan error 1): offers the system's location settings.
     */
    override fun showLocationServiceOff() {
        DefaultAlertDialog(this)
            .setMessage(R.string.location_service_off_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.go_settings) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .show()
    }

    /**
     * The weekly rating prompt, from ScanPresenter.canExit on a back press. Both answers
     * leave the app, as the back press asked.
     */
    override fun showScorePrompt() {
        AppHelper.showScoreDialog(this)
    }

    override fun showBluetoothDisabled() {
        if (!skipBluetoothPrompt) {
            requestEnableBluetooth()
        }
    }

    override fun clearFilter() {
        presenter.setFilter(ScanFilter())
        filterView.bindFilter(presenter.getFilter())
    }

    override fun hideScanLoading() {
        setLoading(false)
    }

    override fun hideLoading2() {
        hideLoading()
    }

    /**
     * Scanning needs a runtime permission: location before Android 12, the Bluetooth scan and
     * connect permissions from Android 12. The scan starts again once they are granted.
     */
    override fun showLackLocationPermission() {
        DefaultAlertDialog(this)
            .setMessage(R.string.req_location_permission_msg)
            .setNegativeButton(R.string.deny, null)
            .setPositiveButton(R.string.allow) {
                if (permissionsRequester == null) {
                    permissionsRequester = PermissionsRequester(this)
                    permissionsRequester!!.setCallback(object : PermissionsRequester.Callback {
                        override fun onRequestResult(deniedPermissions: MutableList<String>) {
                            if (deniedPermissions.isEmpty()) {
                                presenter.startScan()
                            }
                        }
                    })
                }
                permissionsRequester?.checkAndRequest(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        arrayListOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                    } else {
                        arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                )
            }
            .show()
    }

    override fun updateScanState() {
        loading = false
        tvEmpty.setText(if (presenter.isScanning()) R.string.scanning else R.string.no_device_found)
        invalidateOptionsMenu()
    }

    override fun clearDevices() {
        adapter?.clearDevices()
    }

    override fun setLoading(loading: Boolean) {
        this.loading = loading
        invalidateOptionsMenu()
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    companion object {
        private const val REQUEST_ENABLE_BLUETOOTH = 100
    }
}
