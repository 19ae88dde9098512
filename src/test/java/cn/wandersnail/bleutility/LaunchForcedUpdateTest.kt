/*
 * Checks that raising minVersion from 1 to 2 in the server config makes the app require an update.
 * The splash screen must then show exactly one update dialog and stay open.
 */
package cn.wandersnail.bleutility

import cn.wandersnail.bleutility.ui.common.activity.SplashActivity
import navovo.blehelper.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import standin.Servers

class LaunchForcedUpdateTest : AppTest() {
    @Test
    fun aMinVersionAboveTheAppsInTheServersConfigBlocksWithTheUpdateDialog() {
        waitUntil { app.needUpdate }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val update = ShadowDialog.getShownDialogs().single { hasText(it.window!!.decorView, app.getString(R.string.need_to_update_app_msg)) }
        assertTrue(update.isShowing)
        assertFalse(splash.isFinishing)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun newerAppRequired() {
            Servers.setConfig(Servers.config().replace("\"minVersion\": 1", "\"minVersion\": 2"))
        }
    }
}
