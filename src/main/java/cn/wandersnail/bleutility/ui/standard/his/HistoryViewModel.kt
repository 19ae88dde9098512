/*
 * Exposes a live list of write-history records capped at 200 entries. It also deletes single
 * records or all records, launching each deletion in a background coroutine so callers return at
 * once.
 */
package cn.wandersnail.bleutility.ui.standard.his

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.ui.standard.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HistoryViewModel : BaseViewModel() {
    private val dataSource = DataSourceProvider.writeHistory2DataSource
    val histories: LiveData<List<WriteHistory2>> = dataSource.observeHistories(200)

    fun clear() {
        // Runs deleteAll on the IO dispatcher to keep the bulk delete off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            dataSource.deleteAll()
        }
    }

    fun deleteHistory(history: WriteHistory2) {
        GlobalScope.launch {
            dataSource.delete(history)
        }
    }
}
