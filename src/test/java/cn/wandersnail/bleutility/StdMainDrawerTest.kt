package cn.wandersnail.bleutility

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import androidx.core.view.GravityCompat
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.remote.entity.RecommendApp
import cn.wandersnail.bleutility.entity.ActivityResultEvent
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.ui.common.activity.LogsManageActivity
import cn.wandersnail.bleutility.ui.common.activity.MoreSettingsActivity
import cn.wandersnail.bleutility.ui.common.activity.MyFavorActivity
import cn.wandersnail.bleutility.ui.common.activity.SplashActivity
import cn.wandersnail.bleutility.ui.lite.ScanActivity
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.bleutility.ui.standard.main.StandardSlideMenuFragment
import cn.wandersnail.bleutility.ui.standard.vip.VipActiveActivity
import cn.wandersnail.commons.base.AppHolder
import com.tencent.mmkv.MMKV
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Servers

/** The drawer of the standard edition's main screen (settings and account), and the network gate. */
class StdMainDrawerTest : StdMainScreen() {
    private fun drawer(activity: MainActivity) =
        activity.supportFragmentManager.fragments.first { it is StandardSlideMenuFragment } as StandardSlideMenuFragment

    private fun rows(activity: MainActivity): ListView = drawer(activity).requireView().findViewById(R.id.lv)!!

    private fun items(activity: MainActivity) = rows(activity).let { list -> (0 until list.adapter.count).map { list.adapter.getItem(it) as SettingItem } }

    private fun tapRow(activity: MainActivity, text: String) {
        runFor(700) // the list takes no tap within 600 ms of the last one
        val list = rows(activity)
        val position = items(activity).indexOfFirst { it.content == text }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    private fun tapRow(activity: MainActivity, textId: Int) = tapRow(activity, app.getString(textId))

    /** Picks an entry of the choice dialog now showing. */
    private fun choose(position: Int) {
        val list = findList(ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView)!!
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity

    @Test
    fun settingRowsSaveTheChoiceAndApplyIt() {
        val activity = open()
        tapRow(activity, R.string.scan_period)
        choose(0)
        assertEquals(3, MMKV.defaultMMKV().decodeInt("scan_period"))
        assertTrue(items(activity).any { it.content == app.getString(R.string.scan_period) && it.value == "3s" })
        // the scan starts again with the new period
        waitUntil { EasyBLE.getInstance().scanConfiguration.scanPeriodMillis == 3000 && activity.viewModel.scanning.value!! }
        val cyclic = items(activity).indexOfFirst { it.content == app.getString(R.string.cyclic_scan) }
        rows(activity).adapter.getView(cyclic, null, rows(activity)).findViewById<CompoundButton>(R.id.sbtn)!!.isChecked = true
        assertTrue(MMKV.defaultMMKV().decodeBool("cyclic_scan"))
        tapRow(activity, R.string.line_break)
        choose(1)
        assertEquals(1, MMKV.defaultMMKV().decodeInt("line_break"))
        tapRow(activity, R.string.transport)
        choose(1)
        assertEquals(2, BleConnConfigMgr.transport)
        assertTrue(items(activity).any { it.value == app.getString(R.string.trans_le) })
        // a new scanner: the drawer closes, then the screen is made anew (EasyBLE with that scanner)
        val drawerLayout = activity.binding.drawerLayout
        drawerLayout.openDrawer(GravityCompat.START, false)
        tapRow(activity, R.string.ble_scanner)
        choose(2)
        assertEquals(2, MMKV.defaultMMKV().decodeInt("scanner_type"))
        // computeScroll moves the drawer as drawing would, which the host does not do
        waitUntil { drawerLayout.computeScroll(); activity.isDestroyed }
        assertTrue(AppHolder.getInstance().topActivity is MainActivity)
    }

    @Test
    fun rowsOpenTheirScreensBannersAndRecommendedApps() {
        waitUntil { app.netInfo.recommendApps != null }
        // an app that the config describes in Chinese alone
        app.netInfo.recommendApps = app.netInfo.recommendApps!! + RecommendApp().apply {
            descriptionCn = "串口助手"; packageName = "com.example.cn"; detailUrl = "https://www.example.com/cn"
        }
        val activity = open()
        tapRow(activity, R.string.view_log)
        assertEquals(LogsManageActivity::class.java.name, started(activity).component!!.className)
        tapRow(activity, R.string.my_favor)
        assertEquals(MyFavorActivity::class.java.name, started(activity).component!!.className)
        tapRow(activity, R.string.more_settings)
        assertEquals(MoreSettingsActivity::class.java.name, started(activity).component!!.className)
        // the remote config's text banners and recommended apps come as rows
        waitUntil { items(activity).any { it.content == "Serial port tool" } }
        tapRow(activity, "Read the BLE guide")
        assertEquals("https://www.example.com/guide", started(activity).dataString)
        tapRow(activity, "Serial port tool")
        assertEquals(Intent.ACTION_VIEW, started(activity).action)
        tapRow(activity, "串口助手")
        assertEquals("https://www.example.com/cn", started(activity).dataString)
    }

    @Test
    fun switchingToLiteFromTheDrawerIsRemembered() {
        val activity = open()
        tapRow(activity, R.string.switch_to_lite_no_ads)
        assertTrue(MMKV.defaultMMKV().decodeBool("is_current_lite"))
        assertEquals(ScanActivity::class.java.name, started(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun qqSignInShowsTheUserAndVipStateAndSignOutForgetsThem() {
        val activity = open()
        val menu = drawer(activity)
        runFor(100) // the stored session is checked first
        menu.binding.rootLayout.performClick()
        // an answer without a token ends that sign-in: the spinner stops
        EventBus.getDefault().post(ActivityResultEvent(11101, Activity.RESULT_OK,
            Intent().putExtra("key_response", """{"ret": 0, "access_token": "", "expires_in": "", "openid": ""}""")))
        assertFalse(menu.viewModel.qqLoginLoading.value!!)
        waitUntil { menu.viewModel.getUserInfo2() != null }
        val header = menu.binding.rootLayout
        menu.binding.executePendingBindings()
        assertTrue(hasText(header, "QQ user") && hasText(header, app.getString(R.string.open_vip_remove_ads)))
        assertFalse(MMKV.defaultMMKV().decodeBool("is_vip"))
        // signed in: the header opens the account dialog, "open VIP" the VIP screen
        header.performClick()
        dialog(R.string.open_vip_remove_ads).findViewById<View>(R.id.tvOpenVip)!!.performClick()
        assertEquals(VipActiveActivity::class.java.name, started(activity).component!!.className)
        try {
            // a card activated on the VIP screen: the user info is fetched again, now paid
            Servers.route("/web/user/info") { Servers.respond(it, 200, """{"code": 200, "data": {"vipLevel": 1, "vipExpiresTime": 1893499200000}}""") }
            EventBus.getDefault().post(AppConstants.actionOnVipCardActivationSuccess)
            waitUntil { menu.binding.executePendingBindings(); hasText(header, app.getString(R.string.vip_expires_pattern, "2030/01/01")) }
            assertTrue(MMKV.defaultMMKV().decodeBool("is_vip"))
            // ads are closed: no banner and no switch-to-lite row in the drawer
            assertFalse(items(activity).any { it.content == app.getString(R.string.switch_to_lite_no_ads) })
        } finally {
            Servers.stop()
            Servers.start()
        }
        header.performClick()
        dialog(R.string.open_vip_remove_ads).findViewById<View>(R.id.tvLogout)!!.performClick()
        menu.binding.executePendingBindings()
        assertTrue(hasText(header, app.getString(R.string.not_logged_in)))
        assertFalse(MMKV.defaultMMKV().decodeBool("is_vip"))
        assertEquals("", DataSourceProvider.userTokenDataSource.getToken())
        // set up again on the same model, the drawer finds no session to restore
        menu.viewModel.init(activity)
        runFor(200)
        assertFalse(menu.viewModel.loggedIn.value!!)
    }

    @Test
    fun offlineAGatedActionOffersNetworkSettingsOrLite() {
        // a standard-edition user backs out of the launch while the process lives on, then launches again
        MMKV.defaultMMKV().encode("is_current_lite", false)
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        val activity = open()
        try {
            Servers.stop()
            // the probe runs every 30 s and takes three failures for "offline"
            waitUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30)); !app.noNetworkChecker.isNetworkAvailable() }
            plusMenu(activity, 1)
            click(dialog(R.string.standard_edition_no_net_warn), R.string.go_settings)
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started(activity).action)
            plusMenu(activity, 1)
            click(dialog(R.string.standard_edition_no_net_warn), R.string.switch_to_lite)
            assertTrue(MMKV.defaultMMKV().decodeBool("is_current_lite"))
            assertEquals(ScanActivity::class.java.name, started(activity).component!!.className)
            assertTrue(activity.isFinishing)
        } finally {
            Servers.start()
        }
    }
}
