/*
 * Presenter for the daily log screen that loads the entries of one day from the model, optionally
 * only those containing a keyword, and keeps the last result to write out as text. filterLogs must
 * run first, because it stores the date and the list that exportTo and shareLogs format. Each
 * entry becomes one line holding the time as HH:mm:ss.SSS, a "> " separator and the content.
 * exportTo writes into a file created in a chosen document directory, while shareLogs writes into
 * the app cache directory and shares that file. Both name the file from the app name, "_log_" and
 * the date with its dashes removed.
 */
package cn.wandersnail.bleutility.presenter

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.contract.DailyLogsContract
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.http.util.SchedulerUtils
import navovo.blehelper.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class DailyLogsPresenter(view: DailyLogsContract.DailyLogsView, model: DailyLogsContract.DailyLogsLoader) :
    BasePresenter<DailyLogsContract.DailyLogsView, DailyLogsContract.DailyLogsLoader>(view, model), DailyLogsContract.Presenter {
    private var date = ""
    private var logs : List<Logs>? = null
    
    override fun exportTo(context: Context, dir: DocumentFile) {
        val fileName = context.getString(R.string.app_name) + "_log_" + date.replace("-", "") + ".txt"
        // createFile returns null when the directory cannot create the file, and then nothing is
        // written and the view is not touched.
        val file = dir.createFile("text/plain", fileName) ?: return
        view?.showLoading()
        val os = MyApplication.getInstance().contentResolver.openOutputStream(file.uri)
        // The write runs on the schedulers set by applyGeneralObservableSchedulers. The result,
        // true on success or false for any exception, reaches the view together with the file
        // name.
        Observable.create<Boolean> {
            try {
                // Closed by use also when a write throws.
                BufferedOutputStream(os).use { os ->
                    logs?.forEach {
                        os.write("${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.createTime)}> ${it.content}\n".toByteArray())
                    }
                }
                it.onNext(true)
            } catch (e: Exception) {
                it.onNext(false)
            }
        }.compose(SchedulerUtils.applyGeneralObservableSchedulers()).subscribe {
            view?.hideLoading()
            view?.showExportResult(it, file.name!!)
        }
    }

    override fun shareLogs(context: Context) {
        view?.showLoading()
        Schedulers.io().scheduleDirect {
            val fileName = context.getString(R.string.app_name) + "_log_" + date.replace("-", "") + ".txt"
            val file = File(context.cacheDir, fileName)
            if (file.exists()) {
                file.delete()
            }
            val os = file.outputStream().buffered()
            logs?.forEach {
                os.write("${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.createTime)}> ${it.content}\n".toByteArray())
            }
            os.close()

            AndroidSchedulers.mainThread().scheduleDirect {
                view?.hideLoading()
                //在主线程上分享文件
                if (file.exists()){
                    SysShareUtils.shareFile(context, context.getString(navovo.blehelper.R.string.share), file)
                } else {
                    ToastUtils.showShort(navovo.blehelper.R.string.sharing_failed)
                }
            }
        }
    }

    override fun filterLogs(date: String, keyword: String?) {
        NativeLib.checkAppLegality()
        this.date = date
        view?.showLoading()
        val callback = object : ValueCallback<List<Logs>> {
            override fun onValue(value: List<Logs>) {
                logs = value
                view?.showLogs(value)
                view?.hideLoading()
            }

            override fun onComplete() {
                view?.hideLoading()
            }
        }
        // A null or empty keyword loads the whole day. Otherwise only the lines of that day
        // containing the keyword are loaded.
        if (keyword.isNullOrEmpty()) {
            model!!.loadLogsByDate(this.date, callback)
        } else {
            model!!.searchLogs(this.date, keyword, callback)
        }
    }
}
