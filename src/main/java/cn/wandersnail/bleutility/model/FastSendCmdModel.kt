/*
 * Keeps quick-send commands in a local data source. Inserts, updates and deletes run as
 * fire-and-forget coroutines on GlobalScope. Reads come from one LiveData taken from selectAll
 * when the model is built, which feeds both observeCommands and checkDuplicate.
 */
package cn.wandersnail.bleutility.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FastSendCmdModel : FastSendCmdContract.FastSendCmdModel {
    private val dataSource = DataSourceProvider.fastSendCmd2DataSource
    /**
     * Queried once and shared, so observers and the duplicate check see the same list.
     */
    private val cmdsLiveData = dataSource.selectAll()

    fun deleteAll() {
        GlobalScope.launch { dataSource.deleteAll() }
    }

    override fun deleteCommand(id: Long) {
        GlobalScope.launch { dataSource.delete(id) }
    }

    override fun observeCommands(owner: FragmentActivity, observer: Observer<List<FastSendCmd2>>) {
        cmdsLiveData.observe(owner, observer)
    }

    override fun insertCommand(fastSendCmd: FastSendCmd2) {
        // Returns before the write finishes, so callers cannot tell when the row is stored.
        GlobalScope.launch { dataSource.insert(fastSendCmd) }
    }

    override fun checkDuplicate(id: Long?, encoding: String, cmd: String, callback: ValueCallback<Boolean>) {
        // Example: a stored command with id 5 matches; checking with id 5 (editing itself) reports
        // false, while null or 7 reports true.
        val returnValue = cmdsLiveData.value?.firstOrNull { it.encoding == encoding && it.cmd == cmd }?.let {
            callback.onValue(id != it.id)
        }
        // 没有同名命令
        if (returnValue == null) {
            // Runs when no stored command matches, or when the LiveData has not delivered a list
            // yet.
            callback.onComplete()
        }
    }

    override fun updateCommand(fastSendCmd: FastSendCmd2) {
        GlobalScope.launch { dataSource.update(fastSendCmd) }
    }

    // The commands arrive through the LiveData given to observeCommands, which Room refreshes.
    override fun loadCommands() {
    }

    override fun destory() {

    }
}
