/*
 * Backs a screen that lists log dates, lets the user check some in an edit mode, and deletes,
 * shares or exports the checked ones. The items list and selectedCount together hold the
 * selection, and onItemClick, setAllChecked and loadDates keep the count in step with the checked
 * flags. An export runs ExportTask on an IO thread, which asks LogsSource for each checked date.
 * Each ExportCallback writes one text file and then calls zipAndDeliver, which zips the folder
 * once the last date is removed from a shared list. The archive is then shared, or copied into the
 * chosen document folder, with UI updates posted to the main thread.
 */
package cn.wandersnail.bleutility.presenter

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.bleutility.provider.DataSourceProvider
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.helper.ZipHelper
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.Deflater
import navovo.blehelper.R

class LogsManagePresenter(view: LogsManageContract.LogsManageView, model: LogsManageContract.LogsManageModel) :
    BasePresenter<LogsManageContract.LogsManageView, LogsManageContract.LogsManageModel>(
        view,
        model
    ), LogsManageContract.Presenter {
    /**
     * Holds one entry per date string from the model, and the checked flags mark the selection
     * that delete, share and export act on.
     */
    private val items = ArrayList<CheckableItem<String>>()
    /**
     * Kept in step by hand instead of recounted, so every change to a checked flag must adjust it;
     * toggleSelectAll compares it with items.size to pick a direction.
     */
    private var selectedCount = 0
    private var editMode = false

    /**
     * Called from IO threads, so hiding the loading view and showing the toast are posted to the
     * main thread.
     */
    private fun showExportFailed() {
        AndroidSchedulers.mainThread().scheduleDirect {
            view?.hideLoading()
            ToastUtils.showShort(R.string.export_fail)
        }
    }

    override fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        view?.setEditable(editMode)
    }

    /**
     * The same iterator deletes through the model and removes from the list, which keeps removal
     * during the loop legal. Afterwards edit mode ends, and setAllChecked(false) resets
     * selectedCount to 0 and redraws the list.
     */
    override fun deleteSelected() {
        val it = items.iterator()
        while (it.hasNext()) {
            val item = it.next()
            if (item.isChecked) {
                model!!.deleteLogsOf(item.data!!)
                it.remove()
            }
        }
        editMode = false
        view?.setEditable(false)
        if (items.isEmpty()) {
            view?.setEmptyVisible(true)
        }
        setAllChecked(false)
        view?.showDates(items)
    }

    override fun hasSelection(): Boolean {
        return selectedCount > 0
    }

    override fun isEditMode(): Boolean {
        return editMode
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Unlike shareSelected, this does not check selectedCount before starting.
     */
    override fun exportTo(context: Context, dir: DocumentFile) {
        startExport(context, dir)
    }

    /**
     * A null DocumentFile tells zipAndDeliver to share the archive instead of copying it into a
     * folder.
     */
    override fun shareSelected(context: Context) {
        if (selectedCount > 0) {
            startExport(context, null)
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    /**
     * In edit mode a click toggles the item and moves selectedCount by one. For example, with 3
     * items and 2 checked, checking the third makes the count 3, and select-all is no longer
     * offered. Outside edit mode the click opens that date's logs.
     */
    override fun onItemClick(position: Int) {
        if (editMode) {
            if (position >= 0 && position < items.size) {
                val checked = items[position].isChecked
                items[position].isChecked = !checked
                selectedCount = if (checked) {
                    selectedCount - 1
                } else {
                    selectedCount + 1
                }
                view?.setSelectAllOffered(selectedCount != items.size)
                view?.showDates(items)
                if (items.isEmpty()) {
                    view?.setEmptyVisible(true)
                }
            }
        } else {
            view?.showDailyLogs(items[position].data!!)
        }
    }

    override fun confirmDeleteSelected() {
        if (selectedCount > 0) {
            view?.confirmDelete()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    /**
     * Checks every item unless all are already checked, in which case it clears them all.
     */
    override fun toggleSelectAll() {
        setAllChecked(selectedCount != items.size)
    }

    /**
     * The empty view is hidden from onValue and shown from onComplete.
     */
    override fun loadDates() {
        NativeLib.checkAppLegality()
        model!!.loadDates(object : ValueCallback<List<String>> {
            override fun onValue(value: List<String>) {
                view?.setEmptyVisible(false)
                // Replaces the list wholesale, so every rebuilt item starts unchecked and
                // selectedCount starts again from 0.
                items.clear()
                selectedCount = 0
                for (date in value) {
                    items.add(CheckableItem(date))
                }
                view?.showDates(items)
            }

            override fun onComplete() {
                view?.setEmptyVisible(true)
            }
        })
    }

    /**
     * 导出并压缩
     */
    private fun zipAndDeliver(
        context: Context,
        logsSource: LogsSource,
        dir: File,
        dates: MutableList<String>,
        date: String,
        documentFile: DocumentFile?
    ) {
        // Each finished date is removed from the shared list, under its lock, as dates finish
        // on different IO threads. Removing a date that is already gone does nothing, and the
        // zip is built only by the call that empties the list, after the last date.
        if (synchronized(dates) { dates.remove(date) && dates.isEmpty() }) {
            // Clears the logs source only after every selected date has been written out.
            logsSource.clear()
            // The archive is named after the export folder and kept in the cache, and any older
            // copy is deleted before zipping.
            val zipFile = File(context.cacheDir, "${dir.name}.zip")
            if (zipFile.exists()) {
                zipFile.delete()
            }
            // Zips the whole folder at maximum compression; both delivery branches treat a null or
            // missing result as failure.
            val file =
                ZipHelper.zip().addSourceFile(dir).setReplace(true).setLevel(Deflater.BEST_COMPRESSION)
                    .setTarget(context.cacheDir.absolutePath, dir.name).execute()
            if (documentFile == null) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    view?.hideLoading()
                    if (file != null && file.exists()) {
                        SysShareUtils.shareFile(
                            context,
                            context.getString(R.string.share),
                            file
                        )
                        setAllChecked(false)
                    } else {
                        ToastUtils.showShort(R.string.sharing_failed)
                    }
                }
            } else {
                // Copies the zip into a new file in the chosen document tree, 10240 bytes at a
                // time. A null from createFile or openOutputStream throws through !! and, like any
                // IO exception, ends at showExportFailed.
                if (file != null && file.exists()) {
                    try {
                        val newFile = documentFile.createFile("application/zip", file.name)!!
                        val outputStream = BufferedOutputStream(
                            context.contentResolver.openOutputStream(newFile.uri)!!
                        )
                        val inputStream = FileInputStream(file)
                        inputStream.use {
                            outputStream.use {
                                val bytes = ByteArray(10240)
                                var len: Int
                                while (inputStream.read(bytes).also { len = it } != -1) {
                                    outputStream.write(bytes, 0, len)
                                }
                            }
                        }
                        AndroidSchedulers.mainThread().scheduleDirect {
                            view?.hideLoading()
                            setAllChecked(false)
                            ToastUtils.showLong(context.getString(R.string.export_success) + ": ${newFile.name}")
                        }
                        // Returning here keeps the success path from reaching showExportFailed
                        // below.
                        return
                    } catch (ignored: Exception) {
                    }
                }
                showExportFailed()
            }
        }
    }

    /**
     * Select-all is offered only after clearing. For example, checking all of 4 items sets
     * selectedCount to 4 and hides the offer.
     */
    private fun setAllChecked(checked: Boolean) {
        for (item in items) {
            item.isChecked = checked
        }
        selectedCount = if (checked) items.size else 0
        view?.showDates(items)
        view?.setSelectAllOffered(!checked)
    }

    /**
     * The work runs on an IO thread, and hideLoading comes later from zipAndDeliver or
     * showExportFailed.
     */
    private fun startExport(context: Context, documentFile: DocumentFile?) {
        view?.showLoading()
        Schedulers.io().scheduleDirect(ExportTask(context, documentFile))
    }

    private inner class ExportTask(
        private val context: Context,
        private val documentFile: DocumentFile?
    ) : Runnable {
        override fun run() {
            // Reuses one folder in the cache and empties it first, so files from an earlier export
            // do not end up in the new archive.
            val dir = File(context.cacheDir, context.getString(R.string.app_name) + "-logs")
            if (dir.exists()) {
                FileUtils.emptyDir(dir)
            } else {
                dir.mkdir()
            }
            val logsSource = DataSourceProvider().getDataSource(LogsSource::class.java)
            // The full date list is built before any query starts, so an early callback cannot
            // empty it and trigger the zip while other dates are still pending.
            val dates: MutableList<String> = ArrayList()
            for (item in items) {
                if (item.isChecked) {
                    dates.add(item.data!!)
                }
            }
            for (item in items) {
                if (item.isChecked) {
                    // All callbacks share the same dates list and dir, which lets zipAndDeliver
                    // tell when the last date has finished.
                    logsSource.getByDate(item.data!!, ExportCallback(item, logsSource, dir, dates))
                }
            }
        }

        /**
         * There is one callback per checked date, and it carries that date's item together with
         * the shared dates list and folder.
         */
        inner class ExportCallback(
            private val item: CheckableItem<String>,
            private val logsSource: LogsSource,
            private val dir: File,
            private val dates: MutableList<String>
        ) : ValueCallback<List<Logs>> {
            override fun onValue(value: List<Logs>) {
                writeLogs(value)
            }

            /**
             * Reports the date as done through zipAndDeliver directly, without writing a file for
             * it.
             */
            override fun onComplete() {
                zipAndDeliver(context, logsSource, dir, dates, item.data!!, documentFile)
            }

            /**
             * 输出到文件
             */
            fun writeLogs(logList: List<Logs>) {
                // Writes on an IO thread and then reports this date as done. A write that throws
                // fails the export instead: the date stays in the list, so no archive is built
                // without its logs.
                Schedulers.io().scheduleDirect {
                    try {
                        // Writes one text file per date, named after the item's data, inside the
                        // export folder.
                        val file = File(dir, "${item.data}.txt")
                        val outputStream = BufferedOutputStream(
                            FileOutputStream(file)
                        )
                        // Each log becomes one line: the time with milliseconds, "> ", the content
                        // and a newline, for example "14:03:07.250> text".
                        var builder: StringBuilder
                        outputStream.use {
                            for (logs in logList) {
                                builder = StringBuilder()
                                builder.append(
                                    SimpleDateFormat(
                                        "HH:mm:ss.SSS",
                                        Locale.ENGLISH
                                    ).format(logs.createTime)
                                ).append(">").append(" ").append(logs.content).append("\n")
                                outputStream.write(builder.toString().toByteArray())
                            }
                        }
                    } catch (e: Exception) {
                        showExportFailed()
                        return@scheduleDirect
                    }
                    // Only a successful write reaches this call, which removes the date from the
                    // shared list.
                    zipAndDeliver(context, logsSource, dir, dates, item.data!!, documentFile)
                }
            }
        }
    }
}
