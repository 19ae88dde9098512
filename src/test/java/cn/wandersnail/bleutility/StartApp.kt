/*
 * Starts the app through its manifest launcher intent, lets it run for 500 ms, and then records
 * the screen in two forms. A recursive walk collects the visible text for the printout; the decor
 * view is drawn into a bitmap, and every dialog still showing is drawn over it, centred on a dim
 * layer. The PNG is written under the Maven base directory, and BleDevices is started first and
 * stopped at the end.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import standin.BleDevices
import java.io.File

/**
 * The start: runs the app in its host, Robolectric, as a user starts it: MyApplication and the
 * manifest's launcher activity, with the stand-in BLE devices and servers up. Prints what the screen
 * shows and saves it as target/screenshots/start.png. Run with `mvn -q test -Dtest=StartApp`.
 */
class StartApp : AppTest() {
    /**
     * Walks the view tree depth first; an invisible view ends the walk for its whole subtree, and
     * only TextViews with non-blank text are collected.
     */
    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it), out) }
    }

    @Test
    fun start() {
        BleDevices.start()
        // The launcher intent names the activity class, so the test needs no hard-coded screen.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        runFor(500)
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which exists only because setup() and
        // runFor have already run.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val shown = mutableListOf<String>()
        texts(root, shown)
        println("Screen: ${activity.javaClass.name}")
        println("  " + shown.joinToString(" | "))
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val view = dialog.window!!.decorView
            val lines = mutableListOf<String>()
            texts(view, lines)
            println("Dialog: " + lines.joinToString(" | "))
            canvas.save()
            // Centres the dialog on the screen: for a 1080 px wide root and an 800 px wide dialog,
            // the shift is (1080 - 800) / 2 = 140 px.
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            // Fills the canvas with a translucent black wash before the dialog is drawn, much as a
            // dimmed dialog background looks.
            canvas.drawColor(0x66000000)
            view.draw(canvas)
            canvas.restore()
        }
        // If basedir is not set, File with a null parent takes the child path alone, so the file
        // lands relative to the working directory.
        val file = File(System.getProperty("basedir"), "target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
        BleDevices.stop()
    }
}
