package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.contract.DailyLogsContract
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.provider.DataSourceProvider

class DailyLogsModel : DailyLogsContract.DailyLogsLoader {
    private val dataSource = DataSourceProvider().getDataSource(LogsSource::class.java)

    /**
     * Clears the shared data source, so results still pending after this should not be expected.
     */
    override fun destory() {
        dataSource.clear()
    }

    override fun loadLogsByDate(date: String, callback: ValueCallback<List<Logs>>) {
        dataSource.getByDate(date, callback)
    }

    /**
     * The date and keyword are passed straight to search, which yields the lines of that day
     * containing the keyword.
     */
    override fun searchLogs(date:String, keyword: String, callback: ValueCallback<List<Logs>>) {
        dataSource.search(date, keyword, callback)
    }
}
