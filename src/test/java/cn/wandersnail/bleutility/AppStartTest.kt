/*
 * Checks app start-up through MyApplication. It covers the router's ad provider, MMKV storage and
 * the network check. It covers the remote config from Servers being cached, parsed into netInfo
 * and the ad settings, and announced on EventBus. It covers a minVersion that blocks the splash
 * screen. It covers ads that follow the config's account and stop for VIP users. Tests that read
 * config-derived values first wait until the ad provider reports it is initialized.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.widget.FrameLayout
import cn.wandersnail.adprovider.ByteDanceSplashAd
import cn.wandersnail.adprovider.TencentNativeAd
import cn.wandersnail.adprovider.TencentSplashAd
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.bleutility.model.NetInfoHandler
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.bleutility.ui.standard.main.SplashAdActivity
import cn.wandersnail.router.NativeAd
import com.tencent.mmkv.MMKV
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import standin.Servers

class AppStartTest : AppTest() {
    /**
     * Collects every String event posted on the default bus while registered, so the test can
     * check which config actions arrived.
     */
    class Events {
        val received = ArrayList<String>()

        @Subscribe
        fun onEvent(action: String) {
            received.add(action)
        }
    }

    @Test
    fun appStartsWithRouterStorageNativeLibAndNetworkCheck() {
        assertNotNull(app.adProvider)
        // The check passes as long as this call returns without throwing.
        NativeLib.checkAppLegality()
        MMKV.defaultMMKV().encode("scan_period", 20)
        // The default 12 comes back only for a missing key, so reading 20 shows the write was
        // stored.
        assertEquals(20, MMKV.defaultMMKV().decodeInt("scan_period", 12))
        assertTrue(app.noNetworkChecker.isNetworkAvailable())
    }

    @Test
    fun remoteConfigIsFetchedCachedParsedAndApplied() {
        val events = Events()
        EventBus.getDefault().register(events)
        try {
            // waitUntil gives up after 10 s if the provider never initializes.
            waitUntil { app.adProvider!!.isInitialized() }
            // The raw config text must be cached unchanged under app_config.
            assertEquals(Servers.config(), MMKV.defaultMMKV().decodeString("app_config"))
            val netInfo = app.netInfo
            assertTrue(netInfo.available && netInfo.canShowAd)
            assertEquals("tencent", netInfo.adAccount!!.adPlatform)
            assertEquals("3000000001", app.adConfig().account!!.posids!!.splash)
            assertEquals(60000L, app.adConfig().showInterval!!.splash)
            assertEquals("Welcome", netInfo.notice!!.title)
            assertEquals(listOf("Read the BLE guide"), netInfo.textBanners!!.map { it.title })
            assertEquals(listOf("com.example.serialtool"), netInfo.recommendApps!!.map { it.packageName })
            assertTrue(events.received.containsAll(listOf(AppConstants.actionTextBannerGot, AppConstants.actionRecommendAppGot)))
            assertFalse(app.needUpdate)
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this subscriber on
            // the bus.
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun minVersionAboveTheAppsShowsTheBlockingUpdateDialog() {
        // A config holding only minVersion 2 must set needUpdate; the test relies on 2 being above
        // the app's own version.
        NetInfoHandler.parseConfig(app.netInfo, """{"minVersion": 2}""")
        assertTrue(app.needUpdate)
        // create() alone is enough, because the blocking dialog must already be showing once the
        // splash activity is created.
        Robolectric.buildActivity(SplashAdActivity::class.java).create()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(hasText(dialog.window!!.decorView, app.getString(R.string.need_to_update_app_msg)))
    }

    @Test
    fun adsFollowTheConfigsAccountAndStopForVip() {
        waitUntil { app.adProvider!!.isInitialized() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        // With the config's account the splash slot is served by the Tencent implementation.
        assertTrue(AdHelper.getSplashAd(activity, container, 800) is TencentSplashAd)
        // a native ad that loads but fails to render reports the failure
        var failed = false
        val native = AdHelper.getNativeAd(activity, "exit", container, 800) as TencentNativeAd
        native.listener = object : NativeAd.Listener {
            override fun onLoad() {}
            override fun onFail() { failed = true }
            override fun onClicked() {}
            override fun onClosed() {}
        }
        // Calls the render-failure callback directly, with a null view, to check that it reaches
        // the listener's onFail.
        native.onRenderFail(null)
        assertTrue(failed)
        // Changing availableAds from "2" to "1" in the same config switches the account, so the
        // splash now comes from ByteDance.
        NetInfoHandler.parseConfig(app.netInfo, Servers.config().replace("\"availableAds\": \"2\"", "\"availableAds\": \"1\""))
        assertTrue(AdHelper.getSplashAd(activity, container, 800) is ByteDanceSplashAd)
        // VIP: no ad is requested, the splash ends at once
        MMKV.defaultMMKV().encode("is_vip", true)
        assertFalse(app.canAdShow())
        var ended = false
        val vipContainer = FrameLayout(activity)
        // With is_vip set, show calls its callback before returning, so ended is already true and
        // the container has been made invisible.
        AdHelper.getSplashAd(activity, vipContainer, 800)!!.show { ended = true }
        assertTrue(ended)
        assertEquals(android.view.View.INVISIBLE, vipContainer.visibility)
    }
}
