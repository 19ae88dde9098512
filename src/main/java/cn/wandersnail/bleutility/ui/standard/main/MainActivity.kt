/*
 * The main screen of the standard edition, with a drawer slide menu and a two-page pager of scan
 * results and active connections. It wires MainViewModel LiveData events to dialogs, list adapters
 * and the toolbar menu. Scanning starts on resume and stops on pause and destroy, and every
 * connection opens DeviceActivity through connectDevice. String actions from EventBus set the
 * recreating or switchingToLite flags, which onDestroy reads to decide whether to tear down BLE
 * and end the process. Results from enabling Bluetooth, QR scanning and permission requests all
 * come back through onActivityResult.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText

import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.databinding.MainActivityBinding
import cn.wandersnail.bleutility.entity.ActivityResultEvent
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.SimpleDevice
import cn.wandersnail.bleutility.model.BuglyHelper
import cn.wandersnail.bleutility.ui.common.activity.ScanQrCodeActivity
import cn.wandersnail.bleutility.ui.common.dialog.AdvertiseContentDialog
import cn.wandersnail.bleutility.ui.common.dialog.MenuDialog
import cn.wandersnail.bleutility.ui.lite.ScanActivity
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.ui.standard.EventObserver
import cn.wandersnail.bleutility.ui.standard.dev.DeviceActivity
import cn.wandersnail.bleutility.ui.standard.peripheral.InitializeActivity
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.helper.PermissionsRequester
import cn.wandersnail.commons.util.DataCleaner
import cn.wandersnail.commons.util.SystemUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.BannerAd
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.listener.RejectableItemClickCallback
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import java.util.Locale
import java.util.regex.Pattern

import kotlin.system.exitProcess

import navovo.blehelper.R

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseBindingActivity<MainViewModel, MainActivityBinding>() {

    /**
     * True until the first onResume, which uses it to choose a forced startScan(true) over
     * tryStartScan.
     */
    private var firstResume = true
    /**
     * Time of the last back press that showed the exit toast; a second press within 800 ms of it
     * exits.
     */
    private var lastBackPressTime = 0L
    private var bannerAd: BannerAd? = null
    /**
     * This flag and switchingToLite are set by EventBus actions and start false in each onCreate;
     * when either is true, onDestroy skips ending the process.
     */
    private var recreating = false
    private var switchingToLite = false
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var menuDialog: MenuDialog? = null
    private var permissionsRequester: PermissionsRequester? = null
    /**
     * Scan filter dialog controller, created in onCreate and shown by the first item of the plus
     * menu.
     */
    private var scanFilterDialog: ScanFilterDialogController? = null
    private var advertiseDialog: AdvertiseContentDialog? = null
    /**
     * Created with the activity; the scan and connection fragments are the two pager pages, in the
     * order setupTabs lists them.
     */
    private val slideMenuFragment = StandardSlideMenuFragment()
    private val scanFragment = ScanFragment()
    private val activeConnectionFragment = ActiveConnectionFragment()

    /**
     * Opens InitializeActivity only when AppHelper.ensureNetwork returns true; otherwise nothing
     * starts.
     */
    private fun checkAndStartInitialize() {
        if (AppHelper.ensureNetworkOrWarn(this)) {
            AppHelper.startActivityIfNotRunning(this, Intent(this, InitializeActivity::class.java))
        }
    }

    /**
     * Parses the JSON stored under "last_connected_dev" into a SimpleDevice and turns it into a
     * BleDevice through the current adapter. Nothing happens if parsing gives null, the adapter is
     * null or the conversion returns null. It is reached only from the quick menu item, which is
     * visible only when that key holds a string and Bluetooth is on.
     */
    private fun reconnectLastDevice() {
        val simpleDevice = JSON.parseObject(
            MMKV.defaultMMKV().decodeString("last_connected_dev"), SimpleDevice::class.java
        )
        if (simpleDevice != null && EasyBLE.getInstance().bluetoothAdapter != null) {
            // The adapter is read again and asserted non-null because of the check just above.
            val bleDevice = simpleDevice.toBleDevice(EasyBLE.getInstance().bluetoothAdapter!!)
            if (bleDevice != null) {
                connectDevice(bleDevice)
            }
        }
    }

    override fun getViewModelClass() = MainViewModel::class.java

    override fun getLayoutId() = R.layout.main_activity

    fun isNavigationEnabled() = true

    /**
     * Delivered on the main thread; the activity is registered in onCreate and unregistered in
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionEvent(action: String) {
        when (action) {
            "cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY" -> {
                // Recreation is deferred: closing the drawer leads to DrawerToggle.onDrawerClosed,
                // which calls recreate() while this flag is set.
                recreating = true
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            }

            "cn.wandersnail.bleutility.ACTION_SWITCH_APP_TO_LITE_EDITION" -> {
                // The flag has to be set before finishAllWithout finishes this activity, so that
                // onDestroy does not end the process while the lite ScanActivity is taking over.
                switchingToLite = true
                AppHelper.startActivityIfNotRunning(this, Intent(this, ScanActivity::class.java))
                AppHolder.getInstance().finishAllWithout(ScanActivity::class.java.name)
            }

            // a scan setting changed in the drawer: scan again with it
            "cn.wandersnail.bleutility.ACTION_RESCAN" -> viewModel.startScan(false)

            "cn.wandersnail.router.ACTION_CLOSE_ALL_AD" -> {
                // Releases the banner and empties its container.
                bannerAd?.destroy()
                bannerAd = null
                binding.bannerAdContainer.removeAllViews()
            }
        }
    }

    /**
     * Copies the favourite's alias onto the device, or null when the address is not a favourite,
     * which replaces any alias it already had. The device then travels to DeviceActivity as the
     * "device" extra.
     */
    private fun connectDevice(device: BleDevice) {
        val intent = Intent(this, DeviceActivity::class.java)
        device.alias = viewModel.findFavorDevice(device.address)?.alias
        intent.putExtra("device", device)
        AppHelper.startActivityIfNotRunning(this, intent)
    }

    /**
     * The positive button builds a FavorDevice from the address, the name, the alias text as typed
     * and the auto-connect checkbox, then saves it through the view model; cancel saves nothing.
     */
    private fun showAddFavorDialog(device: BleDevice) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_favor, null)
        val etAlias = view.findViewById<EditText>(R.id.etAlias)
        val chkAuto = view.findViewById<CheckBox>(R.id.chkAutoConnect)
        DefaultAlertDialog(this).apply {
            setTitle(R.string.add_device_to_favor)
            setContentViewPadding(0, 0, 0, 0)
            setContentView(view)
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.ok) {
                val favorDevice = FavorDevice(device.address, device.name, etAlias.text.toString(), chkAuto.isChecked)
                viewModel.saveFavorDevice(favorDevice)
            }
            show()
        }
    }

    /**
     * Asks for confirmation before deleteFavorDevice; the favorDevices observer in onCreate
     * redraws the list afterwards.
     */
    private fun showDeleteFavorDialog(address: String) {
        DefaultAlertDialog(this)
            .setMessage(R.string.confirm_delete_favor_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { viewModel.deleteFavorDevice(address) }
            .show()
    }

    /**
     * The answer returns to onActivityResult under requestEnableCode, where a refusal sets
     * skipBluetoothPrompt.
     */
    private fun requestEnableBluetooth() {
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestEnableCode)
    }

    /**
     * Restart turns the adapter off and, only if disable() returned true, asks to turn it on again
     * 1000 ms later. bannerAdContainer only serves as a view to post the delayed call on. The
     * dialog cannot be cancelled, so one of the two buttons must be chosen.
     */
    private fun showStartScanFailDialog() {
        DefaultAlertDialog(this)
            .setMessage(R.string.unable_to_start_scan_prompt)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.restart) {
                if (EasyBLE.getInstance().bluetoothAdapter?.disable() == true) {
                    binding.bannerAdContainer.postDelayed({ requestEnableBluetooth() }, 1000)
                }
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Shown for permissionMissingEvent. The requester is created once, on the first Allow, and
     * reused after that. Its callback retries the scan only when no permission was denied.
     */
    private fun requestLocationPermissionDialog() {
        DefaultAlertDialog(this)
            .setMessage(R.string.req_location_permission_msg)
            .setNegativeButton(R.string.deny, null)
            .setPositiveButton(R.string.allow) {
                if (permissionsRequester == null) {
                    permissionsRequester = PermissionsRequester(this)
                    permissionsRequester!!.setCallback(object : PermissionsRequester.Callback {
                        override fun onRequestResult(deniedPermissions: MutableList<String>) {
                            if (deniedPermissions.isEmpty()) {
                                viewModel.tryStartScan()
                            }
                        }
                    })
                }
                permissionsRequester?.checkAndRequest(arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION))
            }
            .show()
    }

    /**
     * Every result is first passed to permissionsRequester, because it may have launched its own
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        permissionsRequester?.onActivityResult(requestCode)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestScanQrCode && data != null) {
                val result = data.getStringExtra("result") ?: return
                // Upper-casing with Locale.ENGLISH keeps the hex letters stable in any locale.
                // find() takes the first MAC anywhere in the text: "id=aa:bb:cc:dd:ee:ff;x"
                // becomes "ID=AA:BB:CC:DD:EE:FF;X" and yields "AA:BB:CC:DD:EE:FF".
                val matcher = Pattern.compile("[0-9A-F]{2}(:[0-9A-F]{2}){5}").matcher(result.uppercase(Locale.ENGLISH))
                if (matcher.find()) {
                    val address = matcher.group()
                    // The pattern guarantees the six upper-case pairs that getRemoteDevice
                    // expects; the device is null only when there is no adapter.
                    val device = EasyBLE.getInstance().bluetoothAdapter?.getRemoteDevice(address)
                    if (device != null) {
                        connectDevice(BleDevice(device))
                    }
                } else {
                    ToastUtils.showShort(R.string.invalid_qr_code)
                }
            }
        } else if (requestCode == requestEnableCode) {
            // A request to enable Bluetooth that did not return RESULT_OK is recorded in
            // skipBluetoothPrompt.
            viewModel.skipBluetoothPrompt = true
        }
        // These two codes are posted for every result code, OK or not.
        if (requestCode == 11101 || requestCode == 10102) {
            //交给EventBus的订阅者处理
            EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
        }
    }

    /**
     * Checks run in this order: close an open drawer, else possibly show the rating prompt, else
     * exit on a double press.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            val notShowAgain = MMKV.defaultMMKV().decodeBool("not_show_score_again")
            // The rating prompt needs an app market package and no opt-out. The timestamp defaults
            // to 0 when missing, so the first eligible press shows it, and after that at most once
            // per 604,800,000 ms, which is seven days.
            if (AppHelper.getAppMarketPackage(this) != null && !notShowAgain) {
                val last = MMKV.defaultMMKV().decodeLong("last_show_score_prompt_time")
                if (System.currentTimeMillis() - last > 7 * 24 * 60 * 60 * 1000L) {
                    // The time is saved before the dialog shows, so the next week's check starts
                    // even if the dialog is dismissed.
                    MMKV.defaultMMKV().encode("last_show_score_prompt_time", System.currentTimeMillis())
                    AppHelper.showScoreDialog(this)
                    return
                }
            }
            // Example: a press at t=0 shows the toast; a press at t=500 exits; a press at t=900
            // shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 800) {
                lastBackPressTime = System.currentTimeMillis()
                ToastUtils.showShort(R.string.press_again_to_exit_the_app)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recreating = false
        switchingToLite = false
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.app_name)
        AppHelper.initBle(this)
        // The isRegistered check keeps EventBus from throwing on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        binding.viewModel = viewModel
        viewModel.interstitialEvent.observe(this, EventObserver<Unit> {})
        // The item order fixes the positions that onAccept switches on: 0 is filter, 1 is QR
        // connect and 2 is peripheral mode.
        menuDialog = MenuDialog(
            this, listOf(
                MenuDialog.Item(R.drawable.ic_filter, R.string.search_filtering),
                MenuDialog.Item(R.drawable.ic_scan_qr_code, R.string.scan_connect),
                MenuDialog.Item(R.drawable.ic_bt_peripheral, R.string.peripheral_mode)
            )
        ).apply {
            // Only clicks the wrapper accepts reach onAccept; 600 is the interval passed to it.
            setItemClickListener(RejectFastItemClickListener(600, object : RejectableItemClickCallback {
                override fun onAccept(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                    when (position) {
                        0 -> {//搜索过滤条件
                            scanFilterDialog?.show()
                        }

                        1 -> {//扫码连接
                            if (AppHelper.ensureNetworkOrWarn(this@MainActivity)) {
                                startActivityForResult(Intent(this@MainActivity, ScanQrCodeActivity::class.java), requestScanQrCode)
                            }
                        }

                        2 -> {//模拟外设
                            // Peripheral mode needs no open connections; with some open, the
                            // confirmation releases them all before initializing.
                            if (viewModel.activeDevices.value!!.isEmpty()) {
                                checkAndStartInitialize()
                            } else {
                                DefaultAlertDialog(this@MainActivity)
                                    .setMessage(R.string.open_peripheral_mode_destroy_all_connections_warn)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.ok) {
                                        viewModel.releaseConnections()
                                        checkAndStartInitialize()
                                    }
                                    .show()
                            }
                        }
                    }
                    // The menu closes after every accepted click, even when a confirmation alert
                    // stays open.
                    dismiss()
                }
            }))
        }
        // Added as a drawer listener so its close callback can run the deferred recreate;
        // syncState matches the toolbar icon to the drawer state.
        drawerToggle = DrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.open, R.string.close).apply {
            binding.drawerLayout.addDrawerListener(this)
            syncState()
        }
        //这里因为侧拉菜单需要铺满屏到，所以特意设置了菜单的宽
        val params = binding.slideMenu.layoutParams.apply { width = UiUtils.getDisplayScreenWidth() }
        // The menu width is set to the full display width so the drawer covers the whole screen.
        binding.slideMenu.layoutParams = params
        // commitAllowingStateLoss lets the transaction go through even when state has already been
        // saved.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.slideMenu, slideMenuFragment)
            commitAllowingStateLoss()
        }
        scanFilterDialog = ScanFilterDialogController(this, viewModel)
        val adapter = ScanListAdapter(this, viewModel)
        // The fragment's views may not exist yet, so the adapter, the pull-to-refresh handler that
        // forces startScan(true) and the permission observer are attached only once its view is
        // created.
        scanFragment.onViewCreatedCallback = {
            scanFragment.apply {
                setScanAdapter(adapter)
                setRefreshListener { viewModel.startScan(true) }
            }
            viewModel.scanListChangedEvent.observe(this@MainActivity, EventObserver<Unit> {
                scanFragment.updateEmptyLayout()
            })
        }
        adapter.listener = object : ScanListAdapter.Listener {
            override fun onAdvertiseInfo(advItems: ArrayList<AdvertiseItem>, advRawData: String) {
                // One advertise dialog is created lazily and reused, with its content replaced on
                // each show.
                if (advertiseDialog == null) {
                    advertiseDialog = AdvertiseContentDialog(this@MainActivity)
                }
                advertiseDialog?.updateContent(advItems, advRawData)
                advertiseDialog?.show()
            }

            override fun onAddFavor(device: BleDevice) {
                showAddFavorDialog(device)
            }

            override fun onConnect(device: BleDevice) {
                // The device is dropped from the scan list before DeviceActivity opens.
                adapter.removeDevice(device)
                connectDevice(device)
            }

            override fun onRemoveFavor(address: String) {
                showDeleteFavorDialog(address)
            }
        }
        // A change to the favourites redraws every row and resyncs favourite flags on the scanned
        // devices.
        viewModel.favorDevices.observe(this) {
            adapter.notifyDataSetChanged()
            viewModel.syncFavorState()
        }
        viewModel.scanResults.observe(this, EventObserver<List<BleDevice>> {
            adapter.addDevices(it)
        })
        viewModel.bluetoothEnableRequest.observe(this, EventObserver<Unit> {
            requestEnableBluetooth()
        })
        viewModel.permissionMissingEvent.observe(this, EventObserver<Unit> {
            requestLocationPermissionDialog()
        })
        viewModel.scanErrorEvent.observe(this, EventObserver<Unit> {
            showStartScanFailDialog()
        })
        viewModel.noNetworkEvent.observe(this, EventObserver<Unit> {
            AppHelper.ensureNetworkOrWarn(this)
        })
        // In this list, onRelease releases the existing connection and onDetail reopens
        // DeviceActivity for that device.
        val activeAdapter = ActiveDeviceListAdapter(this)
        activeAdapter.listener = object : ActiveDeviceListAdapter.DeviceActionListener {
            override fun onRelease(device: BleDevice) {
                EasyBLE.getInstance().releaseConnection(device)
            }

            override fun onDetail(device: BleDevice) {
                connectDevice(device)
            }
        }
        activeConnectionFragment.onViewCreatedCallback = {
            activeConnectionFragment.setActiveAdapter(activeAdapter)
            // Observed inside the fragment callback, so updates start only after its view exists;
            // each update refreshes the rows and the empty-state view.
            viewModel.activeDevices.observe(this) { devices ->
                activeAdapter.refresh(devices)
                activeConnectionFragment.updateNoRecordVisibility()
            }
        }
        // Connecting and scan state changes both rebuild the toolbar menu, so onCreateOptionsMenu
        // recomputes the progress item and the quick-connect item.
        viewModel.connectedEvent.observe(this, EventObserver<Unit> {
            invalidateOptionsMenu()
        })
        viewModel.scanning.observe(this) {
            invalidateOptionsMenu()
        }
        viewModel.vipPromptEvent.observe(this, EventObserver<Unit> {})
        setupTabs()
        viewModel.showStartupPrompts(this)
        // Checked on every onCreate, so the prompt comes back after recreation while notifications
        // stay off.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            DefaultAlertDialog(this)
                .setMessage(getString(R.string.open_notification_alert_msg, getString(R.string.app_name)))
                .setNegativeButton(R.string.talk_later, null)
                .setPositiveButton(R.string.go_open) { SystemUtils.goNotificationSetting(this) }
                .setCancelable(false)
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu?.findItem(R.id.menuProgress)?.apply {
            setActionView(R.layout.toolbar_indeterminate_progress)
            // Asserts that scanning already holds a value when the menu is built.
            isVisible = viewModel.scanning.value!!
        }
        val hasLastDev = MMKV.defaultMMKV().decodeString("last_connected_dev") != null
        // The quick reconnect item needs both a saved last device and Bluetooth switched on.
        menu?.findItem(R.id.menuQuick)?.isVisible = hasLastDev && EasyBLE.getInstance().isBluetoothOn
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Scanning, the download, the banner, the EventBus subscription and the internal cache are
     * cleaned up first. Unless a recreate or a switch to lite is under way, the ad provider and
     * EasyBLE are destroyed and the process exits with code 0.
     */
    override fun onDestroy() {
        viewModel.stopScanSafely()
        BuglyHelper.cancelDownload()
        bannerAd?.destroy()
        EventBus.getDefault().unregister(this)
        DataCleaner.cleanInternalCache(this)
        super.onDestroy()
        if (!recreating && !switchingToLite) {
            MyApplication.instance.adProvider?.destroy()
            MyApplication.instance.killProcess()
            EasyBLE.getInstance().destroy()
            exitProcess(0)
        }
    }

    /**
     * After handling its own items, the method still lets drawerToggle consume the item, which
     * covers the navigation icon.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuPlus -> menuDialog!!.show()
            R.id.menuQuick -> if (AppHelper.ensureNetworkOrWarn(this)) reconnectLastDevice()
        }
        return if (drawerToggle?.onOptionsItemSelected(item) == true) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Scanning stops whenever the screen leaves the foreground; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopScanSafely()
        bannerAd?.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the requester can deliver results to the callback set in
        // requestLocationPermissionDialog.
        permissionsRequester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // A banner whose load failed is destroyed instead of resumed.
        if (bannerAd != null && bannerAd!!.isLoadFailed()) {
            bannerAd?.destroy()
        } else {
            bannerAd?.resume()
        }
        if (firstResume) {
            firstResume = false
            // The first resume forces a fresh scan; later resumes call tryStartScan, which is also
            // the call made after permission is granted.
            viewModel.startScan(true)
        } else {
            viewModel.tryStartScan()
        }
    }

    private fun setupTabs() {
        // The page order must match the tabs array, because each title's index is used to set
        // currentItem.
        binding.viewPager.adapter = BaseFragmentPagerAdapter(
            supportFragmentManager, listOf(scanFragment, activeConnectionFragment)
        )
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        val tabs = arrayOf(getString(R.string.available_devices), getString(R.string.connections))
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabs.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    lineHeight = UiUtils.dp2pxF(2f)
                    setColors(AppHelper.resolveColorAttr(context, R.attr.colorPrimary))
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    selectedColor = AppHelper.resolveColorAttr(context, R.attr.colorPrimary)
                    normalColor = ContextCompat.getColor(context, R.color.subTextColor)
                    text = tabs[index]
                    setOnClickListener { binding.viewPager.currentItem = index }
                }
            }

        }
        binding.magicIndicator.navigator = commonNavigator
        // Binding keeps the indicator in step with swipes of the pager.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }

    /**
     * Reports page start and end to analytics as the drawer opens and closes, and performs the
     * recreate that onActionEvent deferred.
     */
    private inner class DrawerToggle(activity: Activity?, layout: DrawerLayout?, toolbar: Toolbar?,
                                     @StringRes openRes: Int, @StringRes closeRes: Int) : ActionBarDrawerToggle(
        activity, layout, toolbar, openRes, closeRes
    ) {
        override fun onDrawerClosed(drawerView: View) {
            MobclickAgent.onPageEnd("MainSlideMenuFragment")
            if (recreating) {
                recreate()
            }
        }

        override fun onDrawerOpened(drawerView: View) {
            MobclickAgent.onPageStart("MainSlideMenuFragment")
        }
    }

    companion object {
        /**
         * The two request codes are distinct from each other and from the two codes that
         * onActivityResult forwards to EventBus.
         */
        private const val requestEnableCode = 100
        private const val requestScanQrCode = 101
    }
}
