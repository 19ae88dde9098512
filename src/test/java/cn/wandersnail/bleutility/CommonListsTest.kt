/*
 * Drives the favourite-device list, the log manager and the one-day log screen through
 * Robolectric. Each test seeds data straight into the app's data sources, acts on the screen, then
 * checks what it shows and what the store holds afterwards. CommonFolderProvider plays the
 * documents provider behind the system folder picker. Its pick call registers it under one
 * authority and returns a tree Uri, so files that an export creates under that Uri land in an
 * ordinary folder the test reads back. The helpers add logs at a given minute of a day, find
 * laid-out rows by text, swipe a row, and run an export from the menu through to its success
 * toast.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.source.FavorDeviceSource
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.provider.DataSourceProvider
import cn.wandersnail.bleutility.ui.common.activity.DailyLogsActivity
import cn.wandersnail.bleutility.ui.common.activity.LogsManageActivity
import cn.wandersnail.bleutility.ui.common.activity.MyFavorActivity
import cn.wandersnail.bleutility.ui.common.adapter.MyFavorDeviceRecyclerAdapter
import cn.wandersnail.commons.base.entity.CheckableItem
import navovo.blehelper.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipFile

/**
 * A folder the user picks through the system's document picker, kept in [dir]: what DocumentFile
 * asks of a documents provider (the document's columns, creating a document, writing it).
 */
class CommonFolderProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Every document Uri yields one row built from the columns the caller asks for, and columns
     * missing from the map come back as null. The id also serves as the display name. ROOT reports
     * the directory MIME type and any other id reports text/plain, and both flags let a caller
     * create children and write content.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val id = DocumentsContract.getDocumentId(uri)
        val values = mapOf(
            Document.COLUMN_DOCUMENT_ID to id, Document.COLUMN_DISPLAY_NAME to id,
            Document.COLUMN_MIME_TYPE to if (id == ROOT) Document.MIME_TYPE_DIR else "text/plain",
            Document.COLUMN_FLAGS to (Document.FLAG_DIR_SUPPORTS_CREATE or Document.FLAG_SUPPORTS_WRITE)
        )
        // The row follows the projection's order, so each value lines up with the column the
        // caller named.
        return MatrixCursor(projection).apply { addRow(projection!!.map { values[it] }) }
    }

    /**
     * Serves document creation: the display name from the extras becomes an empty file in dir and
     * also the new document's id. The returned Uri is built on the parent tree Uri passed under
     * the "uri" key, so a later openFile on it resolves to that same file. The method name and any
     * other extras are not read.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val name = extras!!.getString(Document.COLUMN_DISPLAY_NAME)!!
        File(dir, name).createNewFile()
        val parent = extras.getParcelable<Uri>("uri")!!
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, name)) }
    }

    /**
     * The document id is taken as a file name inside dir; parseMode turns mode strings such as "w"
     * or "rwt" into open flags.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    /**
     * The remaining operations answer with null or zero rows changed.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Document id of the picked folder itself; query reports a directory MIME type for it.
         */
        const val ROOT = "root"
        /**
         * Folder backing every document. It lives in the companion object, so it is shared by all
         * provider instances, and pick must set it before any call reaches the provider.
         */
        lateinit var dir: File

        /** Makes the provider and gives the picker's answer: the folder's tree Uri. */
        fun pick(into: File): Intent {
            // mkdirs creates the folder if it is missing, so the first created document can be
            // written straight away.
            dir = into.apply { mkdirs() }
            // Registers the provider under the same authority the returned tree Uri names, so
            // resolver calls on that Uri reach this provider.
            Robolectric.buildContentProvider(CommonFolderProvider::class.java).create("test.documents")
            return Intent().setData(DocumentsContract.buildTreeDocumentUri("test.documents", ROOT))
        }
    }
}

class CommonListsTest : AppTest() {
    /**
     * A getter, so the data source is looked up again on every access.
     */
    private val logs get() = DataSourceProvider().getDataSource(LogsSource::class.java)

    private fun addLog(date: String, minute: Int, content: String) {
        // Day start in the default time zone plus whole minutes: minute 61 gives 61 × 60,000 =
        // 3,660,000 ms after midnight, which the log exports print as 01:01:00.000.
        val start = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date)!!.time
        logs.insert(Logs(start + minute * 60_000L, 0, content))
    }

    /** The days the log store holds, as the log manager loads them. */
    private fun storedDays(): List<String> {
        // Null means no answer yet, which is the condition waitUntil watches for.
        var days: List<String>? = null
        logs.getDates(object : ValueCallback<List<String>> {
            override fun onValue(value: List<String>) { days = value }
            override fun onComplete() { days = emptyList() }
        })
        waitUntil { days != null }
        return days!!
    }

    /**
     * Only rows laid out as children of the RecyclerView are searched, so an item scrolled out of
     * view is not found; null when no child shows the text.
     */
    private fun rowOf(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { hasText(it, text) }

    private fun swipe(list: RecyclerView, row: View) {
        // Every event of the gesture touches the row's vertical centre.
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20f, y, 0))
        // Ten moves of 60 px take the finger from x 20 to x 620, and runFor(10) spaces them in
        // time. The up event ends at 620, making a 600 px drag to the right.
        for (step in 1..10) {
            runFor(10)
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 20f + step * 60, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 620f, y, 0))
    }

    /** Exports through the menu into a folder the user picks; returns the folder. */
    private fun exportFrom(activity: Activity): File {
        // The export menu item must open the folder picker first; the test checks that request and
        // then answers it itself.
        shadowOf(activity).clickMenuItem(R.id.menuExport)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        val folder = File(app.filesDir, "exported")
        // Delivers RESULT_OK with the provider's tree Uri as if the user had chosen
        // app.filesDir/exported, so the export writes there.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, CommonFolderProvider.pick(folder))
        // Only the prefix is compared, so any text appended after export_success still matches.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(activity.getString(R.string.export_success)) == true }
        return folder
    }

    @Test
    fun favouritesAreListedEditedAndSwipedAway() {
        // Two favourites are seeded. The first is edited and swiped away, and the second must
        // survive and is deleted at the end.
        val favourites = DataSourceProvider().getDataSource(FavorDeviceSource::class.java)
        favourites.insert(FavorDevice("5A:00:00:00:00:1A", "Thermometer", "", false))
        favourites.insert(FavorDevice("5A:00:00:00:00:1B", "Scale", "", false))
        val activity = Robolectric.buildActivity(MyFavorActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { rowOf(list, "5A:00:00:00:00:1A") != null }
        // Tapping the row's content area opens the edit dialog, whose alias and auto-connect
        // fields are filled next.
        rowOf(list, "5A:00:00:00:00:1A")!!.findViewById<View>(R.id.layoutContent)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etAlias)!!.setText("Kitchen")
        dialog.findViewById<CheckBox>(R.id.chkAutoConnect)!!.isChecked = true
        CommonUi.clickInDialog(activity.getString(R.string.ok))
        // The edited row is then found by its new alias, and its auto-connect marker must be
        // visible.
        waitUntil { rowOf(list, "Kitchen") != null }
        assertEquals(View.VISIBLE, rowOf(list, "Kitchen")!!.findViewById<View>(R.id.tvAutoConnect)!!.visibility)
        swipe(list, rowOf(list, "Kitchen")!!)
        // Gone from the store as well: a new screen lists the other favourite only
        val again = Robolectric.buildActivity(MyFavorActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)!!
        // Reads the adapter's items rather than laid-out rows, so the check does not depend on
        // which rows are on screen.
        val listed = { (again.adapter as MyFavorDeviceRecyclerAdapter).items.map { it.addr } }
        waitUntil { "5A:00:00:00:00:1B" in listed() && "5A:00:00:00:00:1A" !in listed() }
        favourites.delete("5A:00:00:00:00:1B")
    }

    @Test
    fun theLogManagerOpensADayAndSharesOrExportsTheSelectedDaysAsAZip() {
        // Two days with one entry each, at 01:01 and 01:02.
        addLog("2031-05-01", 61, "connected to 5A:00:00:00:00:2A")
        addLog("2031-05-02", 62, "write 01 02")
        val activity = Robolectric.buildActivity(LogsManageActivity::class.java).setup().get()
        val lv = activity.findViewById<ListView>(R.id.lv)!!
        // Searches the adapter items by their CheckableItem data and gives null while a day is not
        // listed, which lets waitUntil wait until both days have loaded.
        fun position(day: String) = (0 until lv.adapter.count).firstOrNull { (lv.adapter.getItem(it) as CheckableItem<*>).data == day }
        waitUntil { position("2031-05-01") != null && position("2031-05-02") != null }
        // Outside edit mode, a tap opens that day's log screen and passes the day under
        // EXTRA_DATE.
        lv.performItemClick(null, position("2031-05-01")!!, 0)
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(DailyLogsActivity::class.java.name, open.component!!.className)
        assertEquals("2031-05-01", open.getStringExtra(DailyLogsActivity.EXTRA_DATE))
        // After menuEdit, taps tick days instead of opening them, and both days are ticked here.
        shadowOf(activity).clickMenuItem(R.id.menuEdit)
        lv.performItemClick(null, position("2031-05-01")!!, 0)
        lv.performItemClick(null, position("2031-05-02")!!, 0)
        shadowOf(activity).clickMenuItem(R.id.menuShare)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Sharing starts a chooser whose EXTRA_INTENT carries the archive Uri, and the zip is
        // looked up in cacheDir by that Uri's last path segment.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val zip = File(app.cacheDir, share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!)
        // Entries are compared by base name only, so any folder the archive nests them in does not
        // matter.
        ZipFile(zip).use { file ->
            val names = file.entries().toList().filterNot { it.isDirectory }.map { it.name.substringAfterLast('/') }.sorted()
            assertEquals(listOf("2031-05-01.txt", "2031-05-02.txt"), names)
            val entry = file.entries().toList().first { it.name.endsWith("2031-05-01.txt") }
            // Each line is the entry's time of day with milliseconds, "> " and the content,
            // followed by a newline.
            assertEquals("01:01:00.000> connected to 5A:00:00:00:00:2A\n", file.getInputStream(entry).reader().readText())
        }
        // One more tap on the second day, after which the archive exported to the picked folder
        // under the shared archive's name must hold that day alone.
        lv.performItemClick(null, position("2031-05-02")!!, 0)
        ZipFile(File(exportFrom(activity), zip.name)).use { file ->
            assertEquals(listOf("2031-05-02.txt"), file.entries().toList().filterNot { it.isDirectory }.map { it.name.substringAfterLast('/') })
        }
        // a day ticked, then the list loaded again: no day is ticked, so sharing asks for one
        lv.performItemClick(null, position("2031-05-01")!!, 0)
        // commitNow runs each transaction at once, so the fragment's view is torn down and rebuilt
        // before the list is looked up again.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The ListView is fetched again because the earlier one belonged to the discarded view.
        val reloaded = activity.findViewById<ListView>(R.id.lv)!!
        waitUntil { reloaded.adapter.count >= 2 }
        shadowOf(activity).clickMenuItem(R.id.menuShare)
        assertEquals(activity.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLogManagerDeletesTheSelectedDays() {
        addLog("2031-06-01", 1, "disconnected")
        val activity = Robolectric.buildActivity(LogsManageActivity::class.java).setup().get()
        val lv = activity.findViewById<ListView>(R.id.lv)!!
        fun position(day: String) = (0 until lv.adapter.count).firstOrNull { (lv.adapter.getItem(it) as CheckableItem<*>).data == day }
        waitUntil { position("2031-06-01") != null }
        shadowOf(activity).clickMenuItem(R.id.menuEdit)
        lv.performItemClick(null, position("2031-06-01")!!, 0)
        // Deleting asks for confirmation. Once OK is clicked the day leaves the list at once,
        // while its removal from the store is awaited separately.
        shadowOf(activity).clickMenuItem(R.id.menuDelete)
        CommonUi.clickInDialog(activity.getString(R.string.ok))
        assertEquals(null, position("2031-06-01"))
        waitUntil { "2031-06-01" !in storedDays() }
    }

    @Test
    fun aDaysLogIsShownSearchedSharedAndExported() {
        addLog("2031-07-01", 1, "connected")
        addLog("2031-07-01", 2, "write 0A 0B")
        addLog("2031-07-01", 3, "write 0C")
        // Opens the screen directly for one day that holds three entries, at minutes 1, 2 and 3.
        val intent = Intent(app, DailyLogsActivity::class.java).putExtra(DailyLogsActivity.EXTRA_DATE, "2031-07-01")
        val activity = Robolectric.buildActivity(DailyLogsActivity::class.java, intent).setup().get()
        val lv = activity.findViewById<ListView>(R.id.lv)!!
        waitUntil { lv.adapter.count == 3 }
        // Typing into the search box leaves the two entries that contain "write".
        activity.findViewById<EditText>(R.id.etSearch)!!.setText("write")
        waitUntil { lv.adapter.count == 2 }
        shadowOf(activity).clickMenuItem(R.id.menuShare)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Sharing writes the filtered entries to a text file in cacheDir named after the app, with
        // the day written as yyyyMMdd.
        val text = File(app.cacheDir, "${app.getString(R.string.app_name)}_log_20310701.txt").readText()
        // Split on newlines, the text gives the two entries plus an empty string from the trailing
        // newline, and sorting makes the check independent of line order.
        assertEquals(listOf("", "00:02:00.000> write 0A 0B", "00:03:00.000> write 0C"), text.split("\n").sorted())
        // Exporting writes a file of the same name with identical text into the picked folder.
        assertEquals(text, File(exportFrom(activity), "${app.getString(R.string.app_name)}_log_20310701.txt").readText())
    }
}
