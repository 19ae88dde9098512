/*
 * Builds the settings rows of a side menu and handles taps on them. onViewCreated makes the
 * adapter over the shared items list, registers with the default EventBus, fills the rows through
 * addSettingItems and then attaches the adapter and a click listener to the ListView. A tap either
 * opens another activity or shows a single-choice dialog. The dialog's pick is saved to MMKV or
 * BleConnConfigMgr, then written back into the matching row with an adapter refresh, or an
 * EventBus action is posted. Recommend-app rows are added once, either while the rows are filled
 * or later when the recommend-app action arrives on the main thread.
 */
package cn.wandersnail.bleutility.ui.lite

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.fragment.app.Fragment

import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.remote.entity.RecommendApp
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.entity.StringValue
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.ui.common.activity.AboutActivity
import cn.wandersnail.bleutility.ui.common.activity.LogsManageActivity
import cn.wandersnail.bleutility.ui.common.activity.MoreSettingsActivity
import cn.wandersnail.bleutility.ui.common.activity.MyFavorActivity
import cn.wandersnail.bleutility.ui.common.adapter.SettingAdapter
import cn.wandersnail.bleutility.ui.common.dialog.SingleChoiceDialog
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.listener.RejectableItemClickCallback

import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import java.util.Locale

import navovo.blehelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeftMenuFragment : Fragment() {
    /**
     * Rows shown by the adapter. Row text is the key both for findItemByContent and for choosing a
     * click branch, so two rows with the same content would resolve to the first one.
     */
    private val items = ArrayList<SettingItem>()
    private var adapter: SettingAdapter? = null
    /**
     * Guards against adding the recommend block twice; addSettingItems resets it along with the
     * rows.
     */
    private var recommendAdded = false
    private var loadingDialog: LoadingDialog? = null

    /**
     * notify is false while rows are built before the adapter is attached, and true when called
     * from onAction, where the list is already on screen.
     */
    private fun addRecommendApps(notify: Boolean) {
        val recommendApps = MyApplication.instance.netInfo.recommendApps ?: ArrayList()
        // With a null or empty list nothing is added and the flag stays false, so a later
        // recommend-app action can still add the block.
        if (!recommendAdded && recommendApps.isNotEmpty()) {
            items.add(SettingItem(getString(R.string.app_recommend)).makeItTitle())
            recommendApps.forEach {
                // A Chinese default locale gets descriptionCn and every other locale gets
                // descriptionEn, or descriptionCn when it has none; the config keeps only apps
                // with a descriptionCn.
                val desc = if (Locale.CHINESE.language == Locale.getDefault().language) it.descriptionCn else it.descriptionEn ?: it.descriptionCn
                // Each app row carries its RecommendApp as data, which the click handler checks
                // before opening the app.
                items.add(SettingItem(desc!!, "", true).makeItRecommendApp().setData(it))
            }
            recommendAdded = true
            if (notify) {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Linear search returning the first row whose content matches, or null; callers use ?. so a
     * missing row just skips the update.
     */
    private fun findItemByContent(content: String): SettingItem? {
        for (item in items) {
            if (item.content == content) {
                return item
            }
        }
        return null
    }

    private fun addSettingItems() {
        // A view made again for the same fragment starts the rows anew, recommend rows included.
        items.clear()
        recommendAdded = false
        val scannerName = AppHelper.getScannerTypeName(requireContext(), AppHelper.scannerType)
        items.add(SettingItem(getString(R.string.ble_scanner), scannerName))
        // The scan period is read with a default of 12, so with nothing stored the row shows 12s;
        // the scan period dialog writes the same key.
        items.add(SettingItem(getString(R.string.scan_period), "${MMKV.defaultMMKV().decodeInt("scan_period", 12)}s"))
        val isCyclic = MMKV.defaultMMKV().decodeBool("cyclic_scan", false)
        items.add(SettingItem(getString(R.string.cyclic_scan), "", false, true, isCyclic))
        items.add(SettingItem(getString(R.string.transport), BleConnConfigMgr.getTransportString(requireContext(), BleConnConfigMgr.transport)))
        items.add(SettingItem(getString(R.string.view_log), "", true))
        items.add(SettingItem(getString(R.string.my_favor), "", true))
        items.add(SettingItem(getString(R.string.more_settings), "", true))
        items.add(SettingItem(getString(R.string.switch_to_standard_edition), "", true))
        items.add(SettingItem(getString(R.string.about), getString(R.string.version_pattern, "1.0.0"), true))
        items.add(SettingItem())
        addRecommendApps(false)
    }

    /**
     * Dialog entry for one period; its text is shown in the dialog and also copied into the scan
     * period row, e.g. 7 gives 7s.
     */
    private class ScanPeriodItem(var seconds: Int) : IText {
        override fun getText(): String {
            return "${seconds}s"
        }
    }

    /**
     * Receives every String posted on the default bus, delivered on the main thread; only the
     * recommend-app action is acted on and all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAction(action: String) {
        when(action) {
            "cn.wandersnail.bleutility.ACTION_RECOMMEND_APP_GOT" -> {
                addRecommendApps(true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.listview_no_divider, container, false)

    /**
     * Unregistering waits for onDestroy, so the subscription outlives a destroyed view; that is
     * why onViewCreated checks isRegistered when the view is made again.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = SettingAdapter(context!!, items)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loadingDialog = LoadingDialog(activity!!)
        loadingDialog?.hideMessage()
        addSettingItems()
        // The adapter is attached only after the rows exist, so the first fill needs no refresh
        // call.
        requireView().findViewById<ListView>(R.id.lv).adapter = adapter
        // Taps let through by the listener reach onAccept; rejected taps reach the empty onReject.
        requireView().findViewById<ListView>(R.id.lv).onItemClickListener = RejectFastItemClickListener(object : RejectableItemClickCallback {
            override fun onAccept(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val item = items[position]
                // Branches compare the row text with localized strings, so title and recommend
                // rows match none and fall through to the recommend check at the end.
                when (item.content) {
                    getString(R.string.view_log) -> {
                        startActivity(Intent(context, LogsManageActivity::class.java))
                    }
                    // The transport can be chosen only from Android M; below that the tap does
                    // nothing. It returns early so that the recommend-app check below is skipped.
                    getString(R.string.transport) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val selectedTransport = BleConnConfigMgr.getTransportString(context!!, BleConnConfigMgr.transport)
                            val list = ArrayList<CheckableItem<StringValue>>()
                            list.add(CheckableItem(StringValue(getString(R.string.trans_auto)), true))
                            list.add(CheckableItem(StringValue(getString(R.string.trans_le))))
                            list.add(CheckableItem(StringValue(getString(R.string.trans_bredr))))
                            // The checked entry is found by matching display strings. If the
                            // current transport string equals trans_le, index becomes 1; with no
                            // match the dialog opens on auto at index 0.
                            var index = 0
                            for (i in 0 until list.size) {
                                if (list[i].data!!.value == selectedTransport) {
                                    index = i
                                    break
                                }
                            }
                            val transportDialog = SingleChoiceDialog(activity!!, list)
                            transportDialog.setTitleRes(R.string.select_transport)
                            transportDialog.setCheckedIndex(index)
                            transportDialog.setItemClickListener { _, _, which, _ ->
                                transportDialog.dismiss()
                                // List order is auto, LE, BR/EDR
                                val transport = when (which) {
                                    0 -> BluetoothDevice.TRANSPORT_AUTO
                                    1 -> BluetoothDevice.TRANSPORT_LE
                                    else -> BluetoothDevice.TRANSPORT_BREDR
                                }
                                BleConnConfigMgr.transport = transport
                                // Only the row's text is refreshed from the new transport, so the
                                // menu matches without rebuilding items.
                                findItemByContent(getString(R.string.transport))?.value = BleConnConfigMgr.getTransportString(context!!, transport)
                                adapter?.notifyDataSetChanged()
                            }
                            transportDialog.show()
                        }
                        return
                    }
                    getString(R.string.ble_scanner) -> {
                        val list = ArrayList<CheckableItem<StringValue>>()
                        list.add(CheckableItem(StringValue(getString(R.string.auto))))
                        list.add(CheckableItem(StringValue(getString(R.string.legacy))))
                        list.add(CheckableItem(StringValue(getString(R.string.le_scanner))))
                        list.add(CheckableItem(StringValue(getString(R.string.classic_bluetooth))))
                        val scannerDialog = SingleChoiceDialog(activity!!, list)
                        scannerDialog.setTitleRes(R.string.select_scanner)
                        // The current scanner type is used directly as a position, so the list
                        // order auto, legacy, LE scanner, classic has to stay aligned with those
                        // type values.
                        scannerDialog.setCheckedIndex(AppHelper.scannerType)
                        scannerDialog.setItemClickListener { _, _, which, _ ->
                            scannerDialog.dismiss()
                            // The position is stored as scanner_type and the row is not touched
                            // here; a recreate-activity action is posted instead.
                            MMKV.defaultMMKV().encode("scanner_type", which)
                            EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY")
                        }
                        scannerDialog.show()
                    }
                    getString(R.string.my_favor) -> {
                        startActivity(Intent(context, MyFavorActivity::class.java))
                    }
                    getString(R.string.scan_period) -> {
                        val seconds = MMKV.defaultMMKV().decodeInt("scan_period", 12)
                        val periodList = ArrayList<CheckableItem<ScanPeriodItem>>()
                        // 57 entries for 3 to 59 seconds. Position i holds i + 3 seconds, so
                        // tapping position 9 stores 12. A stored value outside this range leaves
                        // no entry checked.
                        for (i in 3..59) {
                            periodList.add(CheckableItem(ScanPeriodItem(i), seconds == i))
                        }
                        val scanPeriodDialog = SingleChoiceDialog(requireActivity(), periodList)
                        scanPeriodDialog.setItemClickListener { _, _, i, _ ->
                            scanPeriodDialog.dismiss()
                            MMKV.defaultMMKV().encode("scan_period", periodList[i].data.seconds)
                            findItemByContent(getString(R.string.scan_period))?.value = periodList[i].data.text
                            adapter?.notifyDataSetChanged()
                            // After the value is saved and the row refreshed, a rescan action is
                            // posted on the default bus.
                            EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RESCAN")
                        }
                        scanPeriodDialog.show()
                    }
                    getString(R.string.switch_to_standard_edition) -> {
                        // The lite flag is cleared before the switch action is posted, so the
                        // stored flag already reads false when the action goes out.
                        MMKV.defaultMMKV().encode("is_current_lite", false)
                        EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_SWITCH_APP_TO_STANDARD_EDITION")
                    }
                    getString(R.string.more_settings) -> {
                        startActivity(Intent(activity!!, MoreSettingsActivity::class.java))
                    }
                    getString(R.string.about) -> {
                        startActivity(Intent(activity!!, AboutActivity::class.java))
                    }
                }
                // Recommend rows reach this point because no branch above matched them. The type
                // check guards the casts below, and an analytics event is logged before the app is
                // opened.
                if (item.isRecommendApp && item.getData() is RecommendApp) {
                    MobclickAgent.onEvent(activity!!, "ad_click", "recommend_app")
                    AppHelper.openRecommendApp(requireContext(), item.getData() as RecommendApp)
                }
            }

            override fun onReject(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }
        })
    }
}
