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
    private val items = ArrayList<CheckableItem<String>>()
    private var selectedCount = 0
    private var editMode = false

    /**
     * Posted to the main thread because the export runs on an IO thread and the view and toasts
     * need the UI thread.
     */
    private fun showExportFailed() {
        AndroidSchedulers.mainThread().scheduleDirect {
            view?.hideLoading()
            ToastUtils.showShort(R.string.export_fail)
        }
    }

    override fun selectAll(editMode: Boolean) {
        this.editMode = editMode
        view?.setEditable(editMode)
    }

    override fun shareSelected() {
        // Walks with an explicit iterator so checked entries can be removed during the loop
        // without a ConcurrentModificationException.
        val it = items.iterator()
        while (it.hasNext()) {
            val item = it.next()
            if (item.isChecked) {
                model!!.deleteLogFile(item.data!!)
                it.remove()
            }
        }
        editMode = false
        view?.setEditable(false)
        if (items.isEmpty()) {
            view?.setSelectMode(true)
        }
        // Resets every remaining item to unchecked, so selectedCount returns to 0 after the
        // removal.
        setAllChecked(false)
        view?.showFiles(items)
    }

    override fun isAllSelected(): Boolean {
        return selectedCount > 0
    }

    override fun isEditMode(): Boolean {
        return editMode
    }

    override fun getSelectedCount(): Int {
        return items.size
    }

    override fun exportTo(context: Context, dir: DocumentFile) {
        startExport(context, dir)
    }

    override fun loadFiles(context: Context) {
        if (selectedCount > 0) {
            startExport(context, null)
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun toggleItem(position: Int) {
        if (editMode) {
            // The bounds check applies only in edit mode; the other branch indexes items directly.
            if (position >= 0 && position < items.size) {
                val checked = items[position].isChecked
                items[position].isChecked = !checked
                // Keeps selectedCount equal to the number of checked items by adjusting it by one
                // per toggle.
                selectedCount = if (checked) {
                    selectedCount - 1
                } else {
                    selectedCount + 1
                }
                view?.setAllSelected(selectedCount != items.size)
                view?.showFiles(items)
                if (items.isEmpty()) {
                    view?.setSelectMode(true)
                }
            }
        } else {
            view?.showFileName(items[position].data!!)
        }
    }

    override fun refreshFiles() {
        if (selectedCount > 0) {
            view?.dismissDialog()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun cancelEdit() {
        // If everything is checked, this clears all; otherwise it checks all.
        setAllChecked(selectedCount != items.size)
    }

    override fun deleteSelected() {
        NativeLib.checkAppLegality()
        model!!.loadLogFiles(object : ValueCallback<List<String>> {
            override fun onValue(value: List<String>) {
                val files = value as MutableList<String>
                view?.setSelectMode(false)
                // Replaces the list wholesale, so every rebuilt item starts unchecked and
                // selectedCount starts again from 0.
                items.clear()
                selectedCount = 0
                for (file in files) {
                    items.add(CheckableItem(file))
                }
                view?.showFiles(items)
            }

            override fun onComplete() {
                view?.setSelectMode(true)
            }
        })
    }

    /**
     * 导出并压缩
     */
    private fun zipAndDeliver(
        context: Context,
        logsModel: LogsSource,
        dir: File,
        devices: MutableList<String>,
        device: String,
        documentFile: DocumentFile?
    ) {
        // Each finished device is removed from the shared list, under its lock, as devices finish
        // on different IO threads. Removing a device that is already gone does nothing, and the
        // zip is built only by the call that empties the list, after the last device.
        if (synchronized(devices) { devices.remove(device) && devices.isEmpty() }) {
            // Clears the logs source only after every selected device has been written out.
            logsModel.clear()
            val zipFile = File(context.cacheDir, "${dir.name}.zip")
            // Deletes any previous archive with the same name before zipping, so an old result is
            // not delivered.
            if (zipFile.exists()) {
                zipFile.delete()
            }
            val file =
                ZipHelper.zip().addSourceFile(dir).setReplace(true).setLevel(Deflater.BEST_COMPRESSION)
                    .setTarget(context.cacheDir.absolutePath, dir.name).execute()
            // A null target means share the archive; otherwise it is copied into the chosen
            // document directory.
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
                if (file != null && file.exists()) {
                    try {
                        val newFile = documentFile.createFile("application/zip", file.name)!!
                        val outputStream = BufferedOutputStream(
                            context.contentResolver.openOutputStream(newFile.uri)!!
                        )
                        val inputStream = FileInputStream(file)
                        inputStream.use {
                            outputStream.use {
                                // Copies the archive in 10240-byte chunks. Both streams are closed
                                // by the nested use blocks.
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
                        // Returns early so the failure path below runs only when the archive is
                        // missing or the copy throws.
                        return
                    } catch (ignored: Exception) {
                    }
                }
                showExportFailed()
            }
        }
    }

    private fun setAllChecked(checked: Boolean) {
        for (item in items) {
            item.isChecked = checked
        }
        // After this, selectedCount is either items.size or 0, matching the flags just set.
        selectedCount = if (checked) items.size else 0
        view?.showFiles(items)
        view?.setAllSelected(!checked)
    }

    private fun startExport(context: Context, documentFile: DocumentFile?) {
        view?.showLoading()
        Schedulers.io().scheduleDirect(ExportTask(context, documentFile))
    }

    private inner class ExportTask(
        private val context: Context,
        private val documentFile: DocumentFile?
    ) : Runnable {
        override fun run() {
            // Uses a fixed folder under cacheDir, emptied first so files from an earlier export do
            // not end up in the new archive.
            val dir = File(context.cacheDir, context.getString(R.string.app_name) + "-logs")
            if (dir.exists()) {
                FileUtils.emptyDir(dir)
            } else {
                dir.mkdir()
            }
            val logsModel = DataSourceProvider().getDataSource(LogsSource::class.java)
            // The full device list is built before any query starts, so an early callback cannot
            // empty it and trigger the zip while other devices are still pending.
            val devices: MutableList<String> = ArrayList()
            for (item in items) {
                if (item.isChecked) {
                    devices.add(item.data!!)
                }
            }
            for (item in items) {
                if (item.isChecked) {
                    // All callbacks share the same devices list and dir, which lets zipAndDeliver
                    // tell when the last device has finished.
                    logsModel.getByDate(item.data!!, ExportCallback(item, logsModel, dir, devices))
                }
            }
        }

        inner class ExportCallback(
            private val item: CheckableItem<String>,
            private val logsModel: LogsSource,
            private val dir: File,
            private val devices: MutableList<String>
        ) : ValueCallback<List<Logs>> {
            override fun onValue(value: List<Logs>) {
                writeLogs(value as MutableList<Logs>)
            }

            override fun onComplete() {
                zipAndDeliver(context, logsModel, dir, devices, item.data!!, documentFile)
            }

            /**
             * 输出到文件
             */
            fun writeLogs(logList: MutableList<Logs>) {
                // Writes on an IO thread and then reports this device as done. A write that throws
                // fails the export instead: the device stays in the list, so no archive is built
                // without its logs.
                Schedulers.io().scheduleDirect {
                    try {
                        // Writes one text file per device, named after the item's data, inside the
                        // export folder.
                        val file = File(dir, "${item.data}.txt")
                        val outputStream = BufferedOutputStream(
                            FileOutputStream(file)
                        )
                        var builder: StringBuilder
                        outputStream.use {
                            for (logs in logList) {
                                builder = StringBuilder()
                                // Each line is the time, ">" and a space, the content, then a
                                // newline. For example, 2:03:07.25 pm gives "14:03:07.250> content".
                                // The English locale keeps the digits ASCII.
                                builder.append(
                                    SimpleDateFormat(
                                        "HH:mm:ss.SSS",
                                        Locale.ENGLISH
                                    ).format(logs.createTime)
                                ).append(">").append(" ").append(logs.content).append("\n")
                                // Kotlin's toByteArray() encodes as UTF-8.
                                outputStream.write(builder.toString().toByteArray())
                            }
                        }
                    } catch (e: Exception) {
                        showExportFailed()
                        return@scheduleDirect
                    }
                    zipAndDeliver(context, logsModel, dir, devices, item.data!!, documentFile)
                }
            }
        }
    }
}
