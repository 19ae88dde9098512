package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.provider.DataSourceProvider

class LogsManageModel : LogsManageContract.LogsManageModel {
    
    /**
     * Each model builds its own data source through the provider and clears it in destory.
     */
    private val logsSource = DataSourceProvider().getDataSource(LogsSource::class.java)

    override fun deleteLogsOf(date: String) {
        // The argument is passed to deleteByDate, so the logs are keyed by the value loadDates
        // returns.
        logsSource.deleteByDate(date)
    }

    override fun destory() {
        logsSource.clear()
    }

    override fun loadDates(callback: ValueCallback<List<String>>) {
        logsSource.getDates(callback)
    }
}
