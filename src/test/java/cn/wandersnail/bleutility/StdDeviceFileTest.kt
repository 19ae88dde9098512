/*
 * Drives the send-file and DFU screens that the device screen's menu starts, checking each
 * screen's visible state against what BleDevices received and against the service intent and
 * broadcasts. Each screen is built from the intent the menu produced, so the screen under test
 * gets the same extras. Files come in through a simulated document-picker result. For DFU, the
 * real Nordic service is run once to reach its error path, and then progress, completion and abort
 * are driven by posting the service's local broadcasts.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.wandersnail.bleutility.ui.common.activity.SendFileActivity
import cn.wandersnail.bleutility.ui.service.DfuService
import cn.wandersnail.bleutility.ui.standard.dev.DeviceActivity
import cn.wandersnail.bleutility.ui.standard.others.DfuActivity
import navovo.blehelper.R
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.BleDevices
import standin.BleDevices.ADDRESS_A
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Send file and DFU, opened from the device screen's menu. */
class StdDeviceFileTest : StdDeviceScreen() {
    /**
     * Waits until the menu item is visible before clicking it, then checks that the started intent
     * targets T and builds T from that intent, so T receives the menu's extras.
     */
    private inline fun <reified T : Activity> startedFromMenu(a: DeviceActivity, item: Int): T {
        waitUntil { menuItem(a, item).isVisible }
        shadowOf(a).clickMenuItem(item)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Answers the screen's file picker with the document. */
    private fun pick(screen: Activity, button: Int, document: Uri) {
        screen.v<View>(button).performClick()
        // Takes the pending start-for-result request and checks that it is an open-document
        // request before answering it.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Delivers RESULT_OK with the document URI as the data of the result, which is what a
        // picker would return.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(document))
    }

    @Test
    fun aFileUpTo5MiBIsSentInChunksWithProgressRetriedAndAskedAboutWhenLeaving() {
        val a = openReady().get()
        val screen = startedFromMenu<SendFileActivity>(a, R.id.menuSendFile)
        // A file of 5 × 1024 × 1024 + 1 = 5,242,881 bytes is one byte over the limit; it is
        // refused with a toast, and Send stays disabled.
        pick(screen, R.id.btnSelectFile, document("big.bin", ByteArray(5 * 1024 * 1024 + 1)))
        assertEquals(app.getString(R.string.file_too_large), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.v<View>(R.id.btnSend).isEnabled)
        // The bytes 0..999 are wrapped to a byte each, so any reordering or loss of chunks shows
        // up in the comparison below.
        val bytes = ByteArray(1000) { it.toByte() }
        pick(screen, R.id.btnSelectFile, document("data.bin", bytes))
        assertEquals("data.bin", screen.v<TextView>(R.id.tvPath).text.toString())
        screen.v<EditText>(R.id.etDelay).setText("2")
        screen.v<View>(R.id.btnSend).performClick()
        waitUntil { screen.v<TextView>(R.id.tvState).text == app.getString(R.string.send_complete) && screen.v<View>(R.id.btnSend).isEnabled }
        assertEquals("1000/1000", screen.v<TextView>(R.id.tvProgress).text.toString())
        assertEquals("100.00%", screen.v<TextView>(R.id.tvPercent).text.toString())
        val received = BleDevices.received(ADDRESS_A)
        // Chunks are at most 20 bytes, so the 1000 bytes took at least 50 writes.
        assertTrue(received.all { it.size <= 20 })
        // Joining the chunks in the order they arrived must give back the original file.
        assertArrayEquals(bytes, received.fold(ByteArray(0)) { all, it -> all + it })
        // a second file is sent from its own start
        pick(screen, R.id.btnSelectFile, document("small.bin", ByteArray(45)))
        screen.v<View>(R.id.btnSend).performClick()
        waitUntil { screen.v<TextView>(R.id.tvProgress).text.toString() == "45/45" && screen.v<View>(R.id.btnSend).isEnabled }
        // a refused chunk is tried 5 times, then the send fails
        BleDevices.refuseWrites(ADDRESS_A, true)
        screen.v<View>(R.id.btnSend).performClick()
        waitUntil { screen.v<TextView>(R.id.tvState).text == app.getString(R.string.send_fail_continuous_write_fail) }
        // The device screen's log cell counts the refused writes, one for each try.
        assertEquals(5, a.page.logCell.failCount)
        // leaving while sending asks first
        BleDevices.refuseWrites(ADDRESS_A, false)
        // A 50 ms delay between chunks keeps the send running long enough for the back press to
        // land during it.
        screen.v<EditText>(R.id.etDelay).setText("50")
        screen.v<View>(R.id.btnSend).performClick()
        // Waits until the device has more chunks than it had after the first file, so the send is
        // known to be under way.
        waitUntil { BleDevices.received(ADDRESS_A).size > received.size }
        screen.onBackPressed()
        // The screen stays open while the confirmation dialog is up; only the OK press finishes
        // it.
        assertFalse(screen.isFinishing)
        dialogClick(app.getString(R.string.ok))
        assertTrue(screen.isFinishing)
    }

    /**
     * use closes the ZipOutputStream before toByteArray runs, so the central directory is written
     * and the bytes form a complete archive.
     */
    private fun zip(vararg entries: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> entries.forEach { (name, data) -> zip.putNextEntry(ZipEntry(name)); zip.write(data); zip.closeEntry() } }
    }.toByteArray()

    /** A report of the DFU service, sent as the Nordic service sends it. */
    private fun report(intent: Intent) {
        // Every report carries ADDRESS_A as the device address.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS_A))
        // LocalBroadcastManager delivers through a handler on the main looper, so the looper is
        // given 50 ms before the screen is checked.
        runFor(50)
    }

    private fun progress(percent: Int) = Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, percent)

    @Test
    fun theDfuScreenStartsTheNordicServiceWithTheChosenZipAndShowsItsProgressLogEndErrorAndAbort() {
        val device = open(dfu = true).get()
        waitUntil { discovered(device) }
        val screen = startedFromMenu<DfuActivity>(device, R.id.menuDfu)
        assertFalse(screen.v<View>(R.id.btnStart).isEnabled)
        // A zip made of a 4096-byte application.bin and a 64-byte application.dat.
        val zip = document("fw.zip", zip("application.bin" to ByteArray(4096) { it.toByte() }, "application.dat" to ByteArray(64)))
        pick(screen, R.id.btnSelectFile, zip)
        assertEquals("fw.zip", screen.v<TextView>(R.id.tvPath).text.toString())
        screen.v<View>(R.id.btnStart).performClick()
        // The start button starts a service rather than an activity; the service intent is taken
        // from the application shadow.
        val start = shadowOf(app).nextStartedService
        assertEquals(DfuService::class.java.name, start.component!!.className)
        assertEquals(ADDRESS_A, start.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        assertEquals(zip, start.getParcelableExtra<Uri>(DfuBaseService.EXTRA_FILE_URI))
        assertFalse(screen.v<View>(R.id.btnStart).isEnabled)
        val progressDialog = ShadowDialog.getLatestDialog()
        assertTrue(progressDialog.isShowing)
        // The Nordic service reads the zip, connects to the device and finds no DFU service on it:
        // the stand-in devices have no bootloader, so the update ends there with its error.
        Robolectric.buildService(DfuService::class.java, start).create().startCommand(0, 1)
        // The name view shows the error as "error=<code>"; only the prefix with the code is
        // matched.
        waitUntil { screen.v<TextView>(R.id.tvName).text.startsWith("error=${DfuBaseService.ERROR_SERVICE_NOT_FOUND}") }
        assertTrue(screen.v<TextView>(R.id.tvLog).text.contains(ADDRESS_A))
        assertFalse(progressDialog.isShowing)
        assertTrue(screen.v<View>(R.id.btnStart).isEnabled)
        // what a bootloader would report: progress, then the end
        screen.v<View>(R.id.btnStart).performClick()
        report(progress(40))
        // Reads the "progress" field of the progressBar view in the latest dialog; 40 is the
        // percent the report just sent.
        assertEquals(40, ReflectionHelpers.getField<Int>(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar), "progress"))
        report(progress(DfuBaseService.PROGRESS_COMPLETED))
        assertEquals(app.getString(R.string.dfu_success), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // leaving while updating asks, then tells the service to abort
        val actions = ArrayList<Int>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                actions.add(intent.getIntExtra(DfuBaseService.EXTRA_ACTION, 0))
            }
        }, IntentFilter(DfuBaseService.BROADCAST_ACTION))
        screen.v<View>(R.id.btnStart).performClick()
        screen.onBackPressed()
        dialogClick(app.getString(R.string.ok))
        // Exactly one action must have been sent, and that action must be ACTION_ABORT.
        assertEquals(listOf(DfuBaseService.ACTION_ABORT), actions)
        assertTrue(screen.isFinishing)
    }
}
