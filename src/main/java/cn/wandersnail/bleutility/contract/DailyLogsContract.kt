/*
 * Declares the MVP contract for viewing one day's logs: the presenter filters by a date and an
 * optional keyword, the loader returns matching Logs through a ValueCallback, and the view shows
 * the list and the outcome of exporting.
 */
package cn.wandersnail.bleutility.contract

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView
import java.io.FileNotFoundException

interface DailyLogsContract {

    interface DailyLogsView : MvpView {
        fun showLogs(logs: List<Logs>)
        fun showExportResult(success: Boolean, fileName: String)
    }

    interface Presenter : IPresenter<DailyLogsView> {
        fun shareLogs(context: Context)
        /**
         * The keyword may be null here, while DailyLogsLoader.searchLogs needs a non-null one and
         * loadLogsByDate takes only the date.
         */
        fun filterLogs(date: String, keyword: String?)

        @Throws(FileNotFoundException::class)
        fun exportTo(context: Context, dir: DocumentFile)
    }

    interface DailyLogsLoader : cn.wandersnail.bleutility.mvp.IModel {
        fun searchLogs(date: String, keyword: String, callback: cn.wandersnail.bleutility.callback.ValueCallback<List<cn.wandersnail.bleutility.data.local.entity.Logs>>)
        fun loadLogsByDate(date: String, callback: cn.wandersnail.bleutility.callback.ValueCallback<List<cn.wandersnail.bleutility.data.local.entity.Logs>>)
    }
}
