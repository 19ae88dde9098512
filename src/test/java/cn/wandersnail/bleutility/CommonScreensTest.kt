/*
 * Exercises the app's common screens under Robolectric: the QR scanner, About, More settings with
 * its language and theme choices, and the web page screen. Each test builds a screen and acts on
 * rows of its settings list or on dialogs. It then reads back the activity the screen started, the
 * toast it showed, the MMKV value it stored or whether it was recreated. Rows are matched by their
 * SettingItem content against the same string resources the screens use. CommonUi lets tests in
 * both list and screen classes press a dialog entry by its exact text.
 */
package cn.wandersnail.bleutility

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.ui.common.activity.AboutActivity
import cn.wandersnail.bleutility.ui.common.activity.FeedbackActivity
import cn.wandersnail.bleutility.ui.common.activity.MoreSettingsActivity
import cn.wandersnail.bleutility.ui.common.activity.ScanQrCodeActivity
import cn.wandersnail.bleutility.ui.common.activity.WebViewActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.tencent.mmkv.MMKV
import navovo.blehelper.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** Helpers of the Common* tests. */
object CommonUi {
    /** Clicks the view showing this text in the latest dialog. */
    fun clickInDialog(text: String) {
        // Throws a NullPointerException, failing the test, when no view in the latest dialog shows
        // exactly that text.
        find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == text }!!.performClick()
    }
}

class CommonScreensTest : AppTest() {
    private fun clickRow(activity: Activity, text: String) {
        val lv = activity.findViewById<ListView>(R.id.lv)!!
        // first throws when no row's content matches, which fails the test.
        val position = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as SettingItem).content == text }
        lv.performItemClick(null, position, 0)
        // Gives whatever the click started a second of run time before the caller checks its
        // result.
        runFor(1000)
    }

    private fun rows(activity: Activity): List<SettingItem> {
        val lv = activity.findViewById<ListView>(R.id.lv)!!
        return (0 until lv.adapter.count).map { lv.adapter.getItem(it) as SettingItem }
    }

    /**
     * nextStartedActivity takes the intent off the queue, so each call sees the next one. Links
     * are compared by their data string and screens by class name, and the result is null when
     * nothing was started.
     */
    private fun viewed(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.let { it.dataString ?: it.component?.className }

    @Test
    fun qrScreenAsksForTheCameraAndGivesTheDecodedMacBack() {
        // The MAC is encoded as a 240×240 matrix and copied into the bitmap pixel by pixel, black
        // for set modules, then saved as PNG.
        val matrix = QRCodeWriter().encode("5A:00:00:00:00:0B", BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val png = File(app.cacheDir, "qr.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The PNG's path is held in a system property during the test, and the finally block
        // clears it even when an assertion fails.
        System.setProperty("bleutility.qrcode.image", png.path)
        try {
            val activity = Robolectric.buildActivity(ScanQrCodeActivity::class.java, Intent(app, ScanQrCodeActivity::class.java)).setup().get()
            // Creating the screen must request exactly the camera permission. Granting it and
            // passing PERMISSION_GRANTED back lets the scan run, after which the screen finishes
            // with RESULT_OK and the decoded text under "result".
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            waitUntil { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals("5A:00:00:00:00:0B", shadowOf(activity).resultIntent.getStringExtra("result"))
        } finally {
            System.clearProperty("bleutility.qrcode.image")
        }
    }

    @Test
    fun aboutShowsTheVersionAndItsRowsOpenTheirPages() {
        // The is_current_lite flag and a market package are both in place before the screen is
        // built.
        MMKV.defaultMMKV().encode("is_current_lite", true)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.market" })
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("Version 1.0.0", activity.findViewById<TextView>(R.id.tvVersion)!!.text.toString())
        clickRow(activity, activity.getString(R.string.website))
        assertEquals("https://www.studio.example", viewed(activity))
        clickRow(activity, activity.getString(R.string.go_score))
        assertEquals("market://details?id=navovo.blehelper", viewed(activity))
        clickRow(activity, activity.getString(R.string.go_source_star))
        assertEquals("https://github.com/example-user/easyble-x", viewed(activity))
        // The share row starts a chooser whose EXTRA_INTENT is an ACTION_SEND intent.
        clickRow(activity, activity.getString(R.string.share_app, activity.getString(R.string.app_name)))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The version check ends with the current_version_new toast, which is awaited rather than
        // read at once.
        clickRow(activity, activity.getString(R.string.get_new_ver))
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.current_version_new) }
    }

    @Test
    fun sixteenQuickTapsOnTheAboutIconTurnOnDebugLogging() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val icon = activity.findViewById<View>(R.id.ivIcon)!!
        // Fifteen taps leave the stored counter at 0. The sixteenth stores 2, turns isDebug on and
        // adds a suffix to the version line.
        repeat(15) { icon.performClick() }
        assertEquals(0, MMKV.defaultMMKV().decodeInt("log_enable_count"))
        icon.performClick()
        assertEquals(2, MMKV.defaultMMKV().decodeInt("log_enable_count"))
        assertTrue(app.isDebug)
        assertEquals("Version 1.0.0 xiaomi", activity.findViewById<TextView>(R.id.tvVersion)!!.text.toString())
    }

    @Test
    fun moreSettingsRowsOpenTheirPagesAndCleanTheCache() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.market" })
        // 2048 bytes in cacheDir show on the clean-cache row as 2048 / 1024 = 2.00 KB. Cleaning
        // empties cacheDir, and the row then reads 0 B.
        File(app.cacheDir, "old.bin").writeBytes(ByteArray(2048))
        val activity = Robolectric.buildActivity(MoreSettingsActivity::class.java).setup().get()
        val cache = activity.getString(R.string.clean_cache)
        waitUntil { rows(activity).first { it.content == cache }.value == "2.00 KB" }
        clickRow(activity, cache)
        waitUntil { rows(activity).first { it.content == cache }.value == "0 B" }
        assertEquals(0, app.cacheDir.list()!!.size)
        clickRow(activity, activity.getString(R.string.feedback))
        assertEquals(FeedbackActivity::class.java.name, viewed(activity))
        clickRow(activity, activity.getString(R.string.about))
        assertEquals(AboutActivity::class.java.name, viewed(activity))
        clickRow(activity, activity.getString(R.string.go_score))
        assertEquals("market://details?id=navovo.blehelper", viewed(activity))
        clickRow(activity, activity.getString(R.string.go_source_star))
        assertEquals("https://github.com/example-dev/easyble-x", viewed(activity))
        // This row opens a dialog list, and tapping its item at position 1 starts a view of a
        // link.
        clickRow(activity, activity.getString(R.string.hao_to_use))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        assertEquals("https://youtu.be/LJLM4v5Ui4A", viewed(activity))
        clickRow(activity, activity.getString(R.string.share_app, activity.getString(R.string.app_name)))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Here the intent the share row starts is itself the chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aChosenLanguageIsSavedAndTheScreenRecreatedInIt() {
        val controller = Robolectric.buildActivity(MoreSettingsActivity::class.java).setup()
        val first = controller.get()
        clickRow(first, first.getString(R.string.language))
        // Picks item 2 of the language dialog. The choice is saved under "language", and the
        // controller's activity is replaced by one whose first locale is simplified Chinese.
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv)!!.performItemClick(null, 2, 0)
        runFor(100)
        assertEquals(2, MMKV.defaultMMKV().decodeInt("language"))
        assertNotSame(first, controller.get())
        assertEquals(Locale.SIMPLIFIED_CHINESE, controller.get().resources.configuration.locales[0])
    }

    @Test
    fun aThemeIsChosenAfterTheRewardVideoAndTheScreenRecreatedInIt() {
        // The video path needs the ad provider initialized before the screen is built.
        waitUntil { app.adProvider!!.isInitialized() }
        val controller = Robolectric.buildActivity(MoreSettingsActivity::class.java).setup()
        val first = controller.get()
        clickRow(first, first.getString(R.string.switch_theme))
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gv)!!
        // the wine-red cell
        val position = AppHelper.getThemeIds().indexOf(11)
        // The cell view and theme id are captured before the click so they can be compared with
        // the recreated screen's colour.
        val cell = grid.adapter.getView(position, null, grid).findViewById<View>(R.id.view)!!
        val theme = grid.adapter.getItem(position) as Int
        grid.performItemClick(null, position, 0)
        CommonUi.clickInDialog(first.getString(R.string.watch))
        // After 5.1 s of the video the theme is still unset, so decodeInt returns its default of
        // -1. Only the next dialog click stores the theme and recreates the screen.
        runFor(5100)
        assertEquals(-1, MMKV.defaultMMKV().decodeInt("app_theme", -1))
        CommonUi.clickInDialog("\u00D7")
        runFor(100)
        assertEquals(theme, MMKV.defaultMMKV().decodeInt("app_theme"))
        assertNotSame(first, controller.get())
        // the cell showed the colour that the screen now has
        assertEquals((cell.background as ColorDrawable).color, AppHelper.resolveColorAttr(controller.get(), R.attr.colorPrimary))
    }

    @Test
    fun aThemeIsChosenAtOnceWhenNoAdProviderIsThere() {
        // With adProvider null, tapping the cell for theme id 11 stores it without the video step.
        app.adProvider = null
        val activity = Robolectric.buildActivity(MoreSettingsActivity::class.java).setup().get()
        clickRow(activity, activity.getString(R.string.switch_theme))
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gv)!!
        grid.performItemClick(null, AppHelper.getThemeIds().indexOf(11), 0)
        runFor(100)
        assertEquals(11, MMKV.defaultMMKV().decodeInt("app_theme", -1))
    }

    @Test
    fun aboutsPrivacyPolicyOpensInTheWebPageScreenAndBackGoesThroughItsLinks() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        clickRow(about, about.getString(R.string.privacy_policy))
        // The intent the About row started launches the web screen, which takes the row text as
        // its title.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        assertEquals(about.getString(R.string.privacy_policy), activity.title)
        val web = activity.findViewById<WebView>(R.id.webView)!!
        assertEquals("http://pages.vendor.example/privatepolicy/naww/app-policy.html", web.url)
        // A link followed inside the view
        shadowOf(web).pushEntryToHistory(web.url)
        shadowOf(web).pushEntryToHistory("http://pages.vendor.example/terms.html")
        // With two history entries, back returns to the policy page and the screen stays. With one
        // entry left, back finishes the screen.
        activity.onBackPressed()
        assertEquals("http://pages.vendor.example/privatepolicy/naww/app-policy.html", web.url)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
