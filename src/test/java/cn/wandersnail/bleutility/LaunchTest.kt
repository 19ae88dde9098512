/*
 * Runs the app's launch path under Robolectric. Each test builds and sets up a SplashActivity,
 * finds dialogs through ShadowDialog and clicks buttons by their text. Permission results are
 * handed back by hand. The tests cover the first-launch order (privacy policy, permission
 * declaration, splash ad, then an edition), refusing the policy or a permission, and moving rows
 * from the old tables into the new ones at launch. They also cover the remembered edition and the
 * splash ad shown when the app returns after a long absence. Flags kept in MMKV, such as
 * privacy_policy_shown and is_current_lite, decide which steps a launch goes through.
 */
package cn.wandersnail.bleutility

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd
import cn.wandersnail.bleutility.data.local.entity.WriteHistory
import cn.wandersnail.bleutility.ui.common.activity.SplashActivity
import cn.wandersnail.bleutility.ui.common.activity.WebViewActivity
import cn.wandersnail.bleutility.ui.lite.ScanActivity
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.bleutility.ui.standard.main.SplashAdActivity
import com.tencent.mmkv.MMKV
import io.reactivex.schedulers.Schedulers
import navovo.blehelper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class LaunchTest : AppTest() {
    /**
     * Each call builds a new SplashActivity, so a test can launch more than once and see the flags
     * stored by the previous launch.
     */
    private fun launch(): ActivityController<SplashActivity> = Robolectric.buildActivity(SplashActivity::class.java).setup()

    private fun dialogShowing(textRes: Int): Boolean {
        // Looks only at the latest dialog, so an earlier dialog that is still showing does not
        // count.
        val dialog = ShadowDialog.getLatestDialog() ?: return false
        return dialog.isShowing && hasText(dialog.window!!.decorView, app.getString(textRes))
    }

    private fun click(dialogText: String) {
        // Clicks the first TextView whose text matches exactly. If none is found, nothing is
        // clicked, and the assertions that follow fail instead.
        find(ShadowDialog.getLatestDialog().window!!.decorView) { it is android.widget.TextView && it.text.toString() == dialogText }?.performClick()
        waitUntil { true }
    }

    /** Grants what the screen asked for and hands the result back as the system does. */
    private fun grantRequested(activity: Activity) {
        // Robolectric records the request but does not answer it, so both the grant and the
        // callback are done here.
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    @Test
    fun firstLaunchShowsThePolicyThenThePermissionsThenTheAdThenTheLiteEdition() {
        // The ad step comes later in this test, so the ad provider must be ready before the splash
        // starts.
        waitUntil { app.adProvider!!.isInitialized() }
        val splash = launch().get()
        assertTrue(dialogShowing(R.string.privacy_policy))
        // The policy link opens WebViewActivity while the dialog stays, so Agree can be clicked
        // next.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvPolicy)!!.performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        click("Agree")
        assertTrue(dialogShowing(R.string.permissions_declaration))
        click(app.getString(R.string.ok))
        grantRequested(splash)
        // the splash ad shows in the container, then the remembered edition opens: lite at first
        waitUntil { hasText(splash.window.decorView, "AD") }
        waitUntil { splash.isFinishing }
        assertEquals(ScanActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Agreeing is stored under privacy_policy_shown. Other tests set this flag directly to
        // skip the policy dialog.
        assertTrue(MMKV.defaultMMKV().decodeBool("privacy_policy_shown"))
    }

    @Test
    fun refusingThePolicyClosesAndARefusedPermissionIsAskedAgain() {
        val refused = launch().get()
        click("Refuse")
        assertTrue(refused.isFinishing)
        // With the policy marked as shown, the next launch starts at the permission declaration.
        MMKV.defaultMMKV().encode("privacy_policy_shown", true)
        val splash = launch().get()
        click(app.getString(R.string.ok))
        val request = shadowOf(splash).lastRequestedPermission
        // Every requested permission is denied, which is expected to bring up the lack_permissions
        // dialog with a button to ask again.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(dialogShowing(R.string.lack_permissions))
        click(app.getString(R.string.request_permission))
        grantRequested(splash)
        waitUntil { splash.isFinishing }
    }

    @Test
    fun oldFastSendCommandsAndWriteHistoryMoveIntoTheNewTables() {
        val db = AppDatabase.instance
        // The old rows are written and awaited on the io scheduler before launch, so the move at
        // launch finds them.
        db.fastSendCmdDao().insert(FastSendCmd("old text", false, "AT", 3)).subscribeOn(Schedulers.io()).blockingAwait()
        db.writeHistoryDao().insert(WriteHistory(true, "01 02", 42)).subscribeOn(Schedulers.io()).blockingAwait()
        launch()
        val commands = DataSourceProvider.fastSendCmd2DataSource.selectAll()
        var moved = emptyList<String>()
        commands.observeForever { list -> moved = list.map { "${it.name}/${it.encoding}/${it.cmd}/${it.index}" } }
        // The old command's false flag is expected to become the us-ascii encoding, while the
        // name, the command and the index 3 are kept.
        waitUntil { moved.contains("old text/us-ascii/AT/3") }
        val history = DataSourceProvider.writeHistory2DataSource.observeHistories(200)
        var values = emptyList<String>()
        history.observeForever { list -> values = list.map { "${it.encoding}/${it.value}/${it.updateTime}" } }
        // The old history row's true flag is expected to become hex, and the value and update time
        // 42 are kept.
        waitUntil { values.contains("hex/01 02/42") }
    }

    @Test
    fun theEditionChosenWithTheSwitchOpensOnTheNextLaunch() {
        MMKV.defaultMMKV().encode("privacy_policy_shown", true)
        // With the policy shown and these permissions granted, the splash goes straight on to the
        // remembered edition.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // lite -> standard with the left menu's switch, then a new launch
        MMKV.defaultMMKV().encode("is_current_lite", false)
        var splash = launch().get()
        waitUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // standard -> lite
        MMKV.defaultMMKV().encode("is_current_lite", true)
        splash = launch().get()
        waitUntil { splash.isFinishing }
        assertEquals(ScanActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun backInTheForegroundAfterMoreThanTwoMinutesShowsTheSplashAd() {
        // lastSwitchTime is private in MyApplication, so it is set through reflection to fake how
        // long the app was away.
        val lastSwitch = MyApplication::class.java.getDeclaredField("lastSwitchTime").apply { isAccessible = true }
        // Stopping this activity sends the app to the background.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        lastSwitch.setLong(app, System.currentTimeMillis() - 60_000)
        // An absence of 60 s is too short, so coming back starts no activity.
        val soon = Robolectric.buildActivity(Activity::class.java).setup()
        assertNull(shadowOf(soon.get()).nextStartedActivity)
        soon.pause().stop()
        // 121 s is past two minutes, so the next activity is expected to start SplashAdActivity.
        lastSwitch.setLong(app, System.currentTimeMillis() - 121_000)
        val late = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(SplashAdActivity::class.java.name, shadowOf(late).nextStartedActivity.component!!.className)
    }

}
