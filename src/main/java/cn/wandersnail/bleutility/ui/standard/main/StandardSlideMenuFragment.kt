/*
 * Drives a slide-out menu that shows a list of settings, text banners and recommended apps,
 * together with the login and VIP entry points. reloadSettings rebuilds the shared items list from
 * MMKV values, application state and network-supplied ads, then notifies the SettingAdapter that
 * wraps that same list. Clicks are matched by row text: setting rows open single-choice dialogs
 * that write MMKV, update the row and sometimes post EventBus string actions, while banner and
 * recommend-app rows open links or apps. Login state comes from the view model's LiveData, and
 * waitingForLogin carries a VIP-button click across an asynchronous login so the VIP page can open
 * afterwards.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.remote.entity.RecommendApp
import cn.wandersnail.bleutility.data.remote.entity.TextBanner
import cn.wandersnail.bleutility.databinding.StandardSlideMenuFragmentBinding
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.entity.StringValue
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.ui.common.activity.LogsManageActivity
import cn.wandersnail.bleutility.ui.common.activity.MoreSettingsActivity
import cn.wandersnail.bleutility.ui.common.activity.MyFavorActivity
import cn.wandersnail.bleutility.ui.common.adapter.SettingAdapter
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.common.dialog.SingleChoiceDialog
import cn.wandersnail.bleutility.ui.standard.BaseBindingFragment
import cn.wandersnail.bleutility.ui.standard.EventObserver
import cn.wandersnail.bleutility.ui.standard.vip.VipActiveActivity
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.listener.RejectableItemClickCallback
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.standard_slide_menu_fragment.*
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class StandardSlideMenuFragment : BaseBindingFragment<StandardSlideMenuViewModel, StandardSlideMenuFragmentBinding>() {
    /**
     * Scan period option shown in the choice dialog; getText renders 12 as "12s", the same form
     * reloadSettings uses for the row.
     */
    private class ScanPeriodItem(var seconds: Int) : IText {
        override fun getText(): String {
            return "${seconds}s"
        }
    }

    private var loginDialog: LoadingDialog? = null
    private var adapter: SettingAdapter? = null
    /**
     * Set only by onVipButtonClick and cleared by the loggedIn observer, so only a login started
     * from the VIP button leads on to the VIP page.
     */
    private var waitingForLogin = false
    /**
     * The same instance is handed to SettingAdapter, so it is changed in place and then
     * notifyDataSetChanged is called; the click handler indexes it by list position.
     */
    private val items = ArrayList<SettingItem>()
    /**
     * Built on first use, which happens in onActivityCreated when its listeners are set, so the
     * activity is attached by then.
     */
    private val meDialog by lazy {
        SlideMenuDialog(requireActivity(), viewModel)
    }
    override fun getViewModelClass() = StandardSlideMenuViewModel::class.java

    override fun getLayoutId() = R.layout.standard_slide_menu_fragment

    /**
     * Adds the banner at pos only when ads may show and pos is a valid index; with a single
     * banner, pos 0 is added and pos 1 is skipped.
     */
    private fun addTextBannerAt(pos: Int) {
        val app = MyApplication.instance
        val list = app.netInfo.textBanners ?: ArrayList()
        if (app.canAdShow() && list.isNotEmpty() && pos >= 0 && pos < list.size) {
            addTextBanner(list[pos])
        }
    }

    /**
     * Row labels serve as keys; returns the first match, or null when the row is absent, such as
     * transport below API 23.
     */
    private fun findItemByContent(content: String): SettingItem? {
        return items.find { it.content == content }
    }

    /**
     * Maps the stored line_break value to its display text; 0 and any unknown value show the
     * "none" string.
     */
    private fun lineBreakLabel(type: Int): String {
        return when (type) {
            1 -> "\\r\\n (0x0D0A)"
            2 -> "\\n (0x0A)"
            else -> getString(R.string.none)
        }
    }

    /**
     * Rebuilds every row from scratch in this order: banner 0, scanner, scan period, cyclic scan,
     * banner 1, line break, transport on API 23 and later, logs, favourites, the lite switch while
     * ads show, more settings, then recommended apps. Scan period falls back to 12, shown as
     * "12s".
     */
    private fun reloadSettings() {
        items.clear()
        addTextBannerAt(0)
        items.add(
            SettingItem(
                getString(R.string.ble_scanner),
                AppHelper.getScannerTypeName(requireContext(), AppHelper.scannerType)
            )
        )
        items.add(
            SettingItem(
                getString(R.string.scan_period),
                MMKV.defaultMMKV().decodeInt("scan_period", 12).toString() + "s"
            )
        )
        val isCyclicScan = MMKV.defaultMMKV().decodeBool("cyclic_scan", false)
        items.add(SettingItem(getString(R.string.cyclic_scan), "", false, true, isCyclicScan))
        addTextBannerAt(1)
        items.add(
            SettingItem(
                getString(R.string.line_break),
                lineBreakLabel(MMKV.defaultMMKV().decodeInt("line_break", 0))
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) items.add(SettingItem(getString(R.string.transport), BleConnConfigMgr.getTransportString(requireContext(), BleConnConfigMgr.transport)))
        items.add(SettingItem(getString(R.string.view_log), "", true))
        items.add(SettingItem(getString(R.string.my_favor), "", true))
        if (MyApplication.instance.canAdShow()) items.add(SettingItem(getString(R.string.switch_to_lite_no_ads), "", true))
        items.add(SettingItem(getString(R.string.more_settings), "", true))
        // 添加推荐app
        addRecommendApps()
        // adapter already exists on the first call because onActivityCreated creates it before
        // calling this.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 添加推荐应用的条目
     */
    private fun addRecommendApps() {
        // A missing list is treated as empty, so neither the section title nor any app rows are
        // added.
        val list = MyApplication.instance.netInfo.recommendApps ?: ArrayList()
        if (list.isNotEmpty()) {
            // Section header placed before the app rows.
            items.add(SettingItem(getString(R.string.app_recommend)).makeItTitle())
            list.forEach {
                // Chooses the Chinese description when the device language is Chinese or the app
                // has no English one; the config keeps only apps with a Chinese description.
                val title = if (Locale.CHINESE.language == Locale.getDefault().language) {
                    it.descriptionCn!!
                } else {
                    it.descriptionEn ?: it.descriptionCn!!
                }
                // The RecommendApp is attached as data, and the click handler checks for it before
                // opening the app.
                items.add(SettingItem(title, "", true).makeItRecommendApp().setData(it))
            }
        }
    }

    /**
     * The row's data is the detail URL, or an empty string when there is none, which the click
     * handler treats as nothing to open; a null title throws here.
     */
    private fun addTextBanner(banner: TextBanner) {
        items.add(
            SettingItem(banner.title!!, "", false, false, false, 0, true).setData(banner.detailUrl ?: "")
        )
    }

    /**
     * When logged in, starts a user-info fetch if none is cached and opens the VIP page at once.
     * Otherwise it flags waitingForLogin and starts login, and the loggedIn observer finishes the
     * flow.
     */
    fun onVipButtonClick() {
        if (viewModel.loggedIn.value == true) {
            if (viewModel.getUserInfo2() == null) {
                viewModel.getUserInfo()
            }
            AppHelper.startActivityIfNotRunning(requireContext(), Intent(requireContext(), VipActiveActivity::class.java))
        } else {
            waitingForLogin = true
            viewModel.login(requireActivity())
        }
    }

    /**
     * EventBus string events on the main thread; only these three actions rebuild the list, and
     * every other string, including the ones this fragment posts, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionReceived(action: String) {
        if (action == "cn.wandersnail.router.ACTION_CLOSE_ALL_AD" || action == "cn.wandersnail.bleutility.ACTION_RECOMMEND_APP_GOT" || action == "cn.wandersnail.bleutility.ACTION_TEXT_BANNER_GOT") {
            reloadSettings()
        }
    }

    /**
     * The adapter must exist before reloadSettings fills items and before it is set on the list
     * view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.viewModel = viewModel
        loginDialog = LoadingDialog(requireActivity())
        loginDialog?.hideMessage()
        adapter = SettingAdapter(requireActivity(), items)
        // EventBus rejects registering the same subscriber twice, and this can run again for a
        // fragment instance that is still registered, because unregistering waits for onDestroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        reloadSettings()
        lv.adapter = adapter
        // Clicks pass through RejectFastItemClickListener with an argument of 600; onAccept
        // handles the ones it lets through.
        lv.onItemClickListener =
            RejectFastItemClickListener(600, object : RejectableItemClickCallback {
                override fun onAccept(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                    val item = items[position]
                    // Rows are identified by their text rather than position, because the ad and
                    // transport rows move the others around. Banner and recommend-app rows usually
                    // match no branch here.
                    when (item.content) {
                        getString(R.string.view_log) -> {
                            startActivity(Intent(activity!!, LogsManageActivity::class.java))
                        }
                        getString(R.string.more_settings) -> {
                            startActivity(Intent(activity!!, MoreSettingsActivity::class.java))
                        }
                        getString(R.string.ble_scanner) -> {
                            // This local list shadows the field. Its positions are stored directly
                            // as scanner_type, so the order auto, legacy, LE, classic must match
                            // the index AppHelper.scannerType uses for the checked entry.
                            val items = ArrayList<CheckableItem<StringValue>>()
                            items.add(CheckableItem(StringValue(getString(R.string.auto))))
                            items.add(CheckableItem(StringValue(getString(R.string.legacy))))
                            items.add(CheckableItem(StringValue(getString(R.string.le_scanner))))
                            items.add(CheckableItem(StringValue(getString(R.string.classic_bluetooth))))
                            val dialog = SingleChoiceDialog<StringValue>(activity!!, items)
                            dialog.setTitleRes(R.string.select_scanner)
                            dialog.setCheckedIndex(AppHelper.scannerType)
                            dialog.setItemClickListener { _, _, position, _ ->
                                dialog.dismiss()
                                MMKV.defaultMMKV().encode("scanner_type", position)
                                // The row is not updated here; the posted action asks for the
                                // activity to be recreated.
                                EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY")
                            }
                            dialog.show()
                        }
                        getString(R.string.transport) -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val transport = BleConnConfigMgr.getTransportString(
                                    activity!!,
                                    BleConnConfigMgr.transport
                                )
                                // If getTransportString returns the text of one of the three
                                // entries, that index is checked; otherwise the first entry stays
                                // checked.
                                var checkedIndex = 0
                                val dataList = ArrayList<CheckableItem<StringValue>>()
                                dataList.add(CheckableItem(StringValue(getString(R.string.trans_auto)), true))
                                dataList.add(CheckableItem(StringValue(getString(R.string.trans_le))))
                                dataList.add(CheckableItem(StringValue(getString(R.string.trans_bredr))))
                                for (i in dataList.indices) {
                                    if (dataList[i].data.value == transport) {
                                        checkedIndex = i
                                        break
                                    }
                                }
                                val singleChoiceDialog = SingleChoiceDialog<StringValue>(activity!!, dataList)
                                singleChoiceDialog.setTitleRes(R.string.select_transport)
                                singleChoiceDialog.setCheckedIndex(checkedIndex)
                                singleChoiceDialog.setItemClickListener { _, _, position, _ ->
                                    singleChoiceDialog.dismiss()
                                    // list order is auto, LE, BR/EDR
                                    val transportType = when (position) {
                                        0 -> BluetoothDevice.TRANSPORT_AUTO
                                        1 -> BluetoothDevice.TRANSPORT_LE
                                        else -> BluetoothDevice.TRANSPORT_BREDR
                                    }
                                    BleConnConfigMgr.transport = transportType
                                    // Updates the visible row in place instead of rebuilding the
                                    // whole list.
                                    findItemByContent(getString(R.string.transport))?.value =
                                        BleConnConfigMgr.getTransportString(activity!!, transportType)
                                    adapter?.notifyDataSetChanged()
                                }
                                singleChoiceDialog.show()
                            }
                            // Leaves onAccept so the banner and recommend-app check below does not
                            // run for this row.
                            return
                        }
                        getString(R.string.scan_period) -> {
                            // Offers 3 to 59 seconds, 57 entries, because until excludes 60. The
                            // stored default of 12 checks position 9, and a stored value outside
                            // the range leaves nothing checked.
                            val period = MMKV.defaultMMKV().decodeInt("scan_period", 12)
                            val list = ArrayList<CheckableItem<ScanPeriodItem>>()
                            for (i in 3 until 60) {
                                list.add(CheckableItem(ScanPeriodItem(i), period == i))
                            }
                            val dialog = SingleChoiceDialog<ScanPeriodItem>(activity!!, list)
                            dialog.setItemClickListener { _, _, position, _ ->
                                dialog.dismiss()
                                // position indexes the same list, so position 0 stores 3; the
                                // RESCAN action then lets the scan restart with the new period.
                                MMKV.defaultMMKV().encode("scan_period", list[position].data.seconds)
                                findItemByContent(getString(R.string.scan_period))?.value = list[position].data.getText()
                                adapter?.notifyDataSetChanged()
                                EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RESCAN")
                            }
                            dialog.show()
                        }
                        getString(R.string.line_break) -> {
                            // Position maps to the same stored value, so position 2 stores 2 and
                            // shows lineBreakLabel(2); the stored value is also used directly as
                            // the checked index.
                            val breaks = arrayOf(0, 1, 2)
                            val breakList = ArrayList<CheckableItem<StringValue>>()
                            breakList.add(CheckableItem(StringValue(lineBreakLabel(0))))
                            breakList.add(CheckableItem(StringValue(lineBreakLabel(1))))
                            breakList.add(CheckableItem(StringValue(lineBreakLabel(2))))
                            val dialog = SingleChoiceDialog<StringValue>(activity!!, breakList)
                            dialog.setTitleRes(R.string.set_line_break)
                            dialog.setCheckedIndex(MMKV.defaultMMKV().decodeInt("line_break", 0))
                            dialog.setItemClickListener { _, _, position, _ ->
                                dialog.dismiss()
                                MMKV.defaultMMKV().encode("line_break", breaks[position])
                                findItemByContent(getString(R.string.line_break))?.value = lineBreakLabel(breaks[position])
                                adapter?.notifyDataSetChanged()
                            }
                            dialog.show()
                        }
                        getString(R.string.switch_to_lite_no_ads) -> {
                            // The flag is persisted before the switch action is posted.
                            MMKV.defaultMMKV().encode("is_current_lite", true)
                            EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_SWITCH_APP_TO_LITE_EDITION")
                        }
                        getString(R.string.my_favor) -> {
                            startActivity(Intent(activity!!, MyFavorActivity::class.java))
                        }
                    }
                    // Runs after the label dispatch, so a banner or recommend-app entry whose text
                    // equals a setting label would do both actions.
                    // A banner without a link (empty data) has nothing to open.
                    if (item.isAd() && (item.getData() as? String)?.isNotEmpty() == true) {
                        MobclickAgent.onEvent(activity!!, "ad_click", "banner")
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.getData() as String)))
                    } else if (item.isRecommendApp && item.getData() is RecommendApp) {
                        MobclickAgent.onEvent(activity!!, "ad_click", "recommend_app")
                        AppHelper.openRecommendApp(requireContext(), item.getData() as RecommendApp)
                    }
                }
            })
        // Unlike onVipButtonClick, this login does not set waitingForLogin, so the VIP page will
        // not open after it.
        binding.rootLayout.setOnClickListener {
            if (viewModel.loggedIn.value == true) {
                if (viewModel.getUserInfo2() == null) {
                    viewModel.getUserInfo()
                }
                meDialog.show()
            } else {
                viewModel.login(requireActivity())
            }
        }

        // Observers are tied to the view lifecycle, so delivery stops once the view is destroyed.
        viewModel.avatarEvent.observe(viewLifecycleOwner, EventObserver {
            Glide.with(requireContext()).load(it).into(binding.avatarImage)
        })
        viewModel.loginFailEvent.observe(viewLifecycleOwner, EventObserver {
            ToastUtils.showShort(R.string.login_failed)
        })
        viewModel.init(requireActivity())
        // Logout also resets the avatar to the default and rebuilds the menu.
        meDialog.setLogoutListener {
            viewModel.clearLoginState()
            binding.avatarImage.setImageResource(R.drawable.default_avatar)
            reloadSettings()
            meDialog.dismiss()
        }
        // An empty token means the server could not be reached. The token is requested again, the
        // user is told, and the VIP page is not opened; the dialog closes in both cases.
        meDialog.setOpenVipListener {
            val source = DataSourceProvider.userTokenDataSource
            if (source.getToken().isEmpty()) {
                source.initToken()
                ToastUtils.showShort(R.string.server_connect_failed)
            } else {
                AppHelper.startActivityIfNotRunning(
                    requireContext(),
                    Intent(requireContext(), VipActiveActivity::class.java)
                )
            }
            meDialog.dismiss()
        }
        // The loading dialog follows the user-info loading state exactly.
        viewModel.userInfoLoading.observe(viewLifecycleOwner, { if (it == true) loginDialog?.show() else loginDialog?.dismiss() })
        // LiveData also calls this when it is first attached, but waitingForLogin is false then.
        // Clearing the flag first makes later loggedIn changes skip this path. The VIP page opens
        // only if user info had to be fetched and the user is not VIP.
        viewModel.loggedIn.observe(viewLifecycleOwner, {
            if (waitingForLogin) {
                waitingForLogin = false
                viewModel.checkUserToken {
                    if (viewModel.getUserInfo2() == null) {
                        viewModel.getUserInfo {
                            if (!AppHelper.isVip()) {
                                AppHelper.startActivityIfNotRunning(
                                    requireContext(),
                                    Intent(requireContext(), VipActiveActivity::class.java)
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Unregistering here rather than in onDestroyView keeps the subscription across view
     * recreation, matching the isRegistered check in onActivityCreated.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
