/*
 * Holds a list of saved commands and writes them, in order, to one characteristic of a connected
 * BLE device. loadCmds fills cmds in the order of the given ids. device, service and
 * characteristics are lateinit, so they must be set before sendCommands runs. sendCommands runs on
 * the application executor, where each command is turned into bytes, given the stored line ending
 * and queued on the connection, with an optional pause between commands. The pass repeats while
 * loopingLiveData is true, and onDestroy sets it false so a running loop stops after its current
 * pass.
 */
package cn.wandersnail.bleutility.ui.standard.fastsend

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.succeeded
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.ui.standard.BaseViewModel
import com.tencent.mmkv.MMKV
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MultiFastSendViewModel: BaseViewModel() {
    private val dataSource = DataSourceProvider.fastSendCmd2DataSource
    /**
     * Filled by loadCmds and read by sendCommands; it is never cleared here, so a second load
     * appends.
     */
    val cmds = ArrayList<FastSendCmd2>()
    val intervalLiveData = MutableLiveData<String>()
    /**
     * Starts false, so the list is sent once unless looping is switched on.
     */
    val loopingLiveData = MutableLiveData<Boolean>().apply { value = false }
    
    fun loadCmds(ids: LongArray?) {
        // One coroutine loads the ids in turn, so cmds keeps the order of ids.
        GlobalScope.launch {
            ids?.forEach {
                val result = dataSource.selectOneById(it)
                if (result.succeeded) {
                    cmds.add((result as Result.Success).data!!)
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        loopingLiveData.value = false
    }

    lateinit var device: BleDevice
    lateinit var service: UUID
    lateinit var characteristics: UUID

    fun sendCommands() {
        // With no connection for the device, nothing is sent.
        val connection = EasyBLE.getInstance().getConnection(device) ?: return
        MyApplication.instance.executor.execute {
            do {
                cmds.forEach {
                    val data = if ("hex" == it.encoding) {
                        // Hex text loses its spaces and gets a leading 0 if its length is odd,
                        // e.g. "A 1B" becomes "A1B", then "0A1B", giving the bytes 0x0A and 0x1B.
                        var temp = it.cmd.replace(" ", "")
                        if (temp.length % 2 != 0) {
                            temp = "0$temp"
                        }
                        ByteArray(temp.length / 2).apply {
                            for (i in indices) {
                                this[i] = Integer.valueOf(temp.substring(i * 2, i * 2 + 2), 16).toByte()
                            }
                        }
                    } else {
                        // Any other encoding value is used as a charset name.
                        it.cmd.toByteArray(charset(it.encoding))
                    }    
                    // Line break mode: 2 appends LF, 1 appends CRLF, anything else appends nothing
                    val type = MMKV.defaultMMKV().decodeInt("line_break", 0)
                    val finalData = when(type) {
                        2 -> data.copyOf(data.size + 1).apply {
                            set(this.size - 1, 0x0A)
                        }
                        1 -> data.copyOf(data.size + 2).apply {
                            set(this.size - 2, 0x0D)
                            set(this.size - 1, 0x0A)
                        }
                        else -> data
                    }
                    val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(
                        service,
                        characteristics,
                        finalData
                    ).setTag(it.encoding) 
                    // The packet size is the MTU minus 3, e.g. an MTU of 23 splits the data into
                    // 20-byte packets.
                    val packageSize = connection.mtu - 3
                    builder.setWriteOptions(WriteOptions.Builder().setPackageSize(packageSize).build())
                    connection.execute(builder.build())
                    // The interval is text parsed as milliseconds; an unset or empty value means
                    // no pause.
                    intervalLiveData.value?.let { s ->
                        if (s.isNotEmpty()) {
                            Thread.sleep(s.toLong())
                        }
                    }
                }
            } while (loopingLiveData.value == true)
        }
    }
}
