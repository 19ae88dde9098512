package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.provider.DataSourceProvider

class LogsManageModel : LogsManageContract.LogsManageModel {
    
    /**
     * Each model builds its own data source through the provider and clears it in destory.
     */
    private val logsDao = DataSourceProvider().getDataSource(LogsSource::class.java)

    override fun deleteLogFile(date: String) {
        // The argument is passed to deleteByDate, so the log files are keyed by the value
        // loadLogFiles returns.
        logsDao.deleteByDate(date)
    }

    override fun destory() {
        logsDao.clear()
    }

    override fun loadLogFiles(callback: ValueCallback<List<String>>) {
        logsDao.getDates(callback)
    }
}
