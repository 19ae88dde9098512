/*
 * Validates, stores, orders and sends quick BLE commands. saveCommand and importCommand normalize
 * hex input and ask the model whether the command is a duplicate, then insert it from inside the
 * model's callback, while observeData tracks the stored list and its size. setWriteTarget records
 * a device, service and characteristic. sendCommand later uses them to turn a command into bytes,
 * append the configured line break and queue a write on the connection. Write results reach the
 * view through an EasyBLE observer that is registered in onResume and removed in onPause, and the
 * resumed flag limits view updates to that window.
 */
package cn.wandersnail.bleutility.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.bleutility.callback.ValueCallback
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.commons.util.StringUtils
import com.tencent.mmkv.MMKV
import java.nio.charset.Charset
import java.util.UUID

class FastSendCmdPresenter(
    view: FastSendCmdContract.FastSendCmdView, model: FastSendCmdContract.FastSendCmdModel
) : BasePresenter<FastSendCmdContract.FastSendCmdView, FastSendCmdContract.FastSendCmdModel>(view, model),
    FastSendCmdContract.Presenter {
    /**
     * Size of the latest observed command list; importCommand uses it as the index of a new
     * command, so with three stored commands an import gets index 3.
     */
    private var count = 0
    private var resumed = false
    private var device: Device? = null
    private var serviceUuid: UUID? = null
    private var characteristicUuid: UUID? = null
    /**
     * This observer receives every EasyBLE event it overrides. Both callbacks report to the view
     * only while resumed is true, so a result arriving after onPause is dropped.
     */
    private val eventObserver = object : EventObserver {
        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            if (resumed) {
                this@FastSendCmdPresenter.view?.showWriteResult(true)
            }
        }

        override fun onRequestFailed(request: Request, code: Int, result: Any?) {
            if (resumed) {
                this@FastSendCmdPresenter.view?.showWriteResult(false)
            }
        }
    }

    /**
     * Only spaces are stripped before the emptiness check, so a name of three spaces fails while
     * one holding a tab passes.
     */
    private fun isInputValid(name: String, cmd: String) =
        name.replace(" ", "").isNotEmpty() && cmd.replace(" ", "").isNotEmpty()

    /**
     * For hex, spaces are removed, an odd-length string is left-padded with 0 and each character
     * pair is parsed base 16. For example, "A BC" becomes "0ABC", giving bytes 0x0A and 0xBC,
     * which StringUtils.toHex renders again. A pair that is not hex makes toInt throw. Any other
     * encoding returns the text unchanged.
     */
    private fun encodeCmd(encoding: String, cmd: String): String {
        return if (encoding == "hex") {
            val temp = cmd.replace(" ", "")
            val newCmd = if (temp.length % 2 != 0) "0$temp" else temp
            val byteArray = ByteArray(newCmd.length / 2)
            var index = 0
            byteArray.forEachIndexed { i, _ ->
                val value = newCmd.substring(index, index + 2)
                index += 2
                // toByte keeps the low 8 bits of the parsed value, so "FF" becomes the signed byte
                // -1.
                byteArray[i] = value.toInt(16).toByte()
            }
            StringUtils.toHex(byteArray)
        } else {
            cmd
        }
    }


    /**
     * The passed entity is changed before the duplicate check, so it holds the new values even
     * when the duplicate warning is shown. Its own id goes to checkDuplicate, whereas
     * importCommand passes null.
     */
    override fun saveCommand(name: String, encoding: String, cmd: String, fastSendCmd: FastSendCmd2) {
        if (isInputValid(name, cmd)) {
            fastSendCmd.name = name
            fastSendCmd.encoding = encoding
            fastSendCmd.cmd = encodeCmd(encoding, cmd)
            model!!.checkDuplicate(fastSendCmd.id, encoding, fastSendCmd.cmd, object : ValueCallback<Boolean> {
                override fun onValue(value: Boolean) {
                    if (value) {
                        view?.showDuplicateWarning()
                    } else {
                        model!!.insertCommand(fastSendCmd)
                        view?.hideEditor()
                    }
                }

                override fun onComplete() {
                    model!!.insertCommand(fastSendCmd)
                    view?.hideEditor()
                }
            })
        } else {
            view?.showFormatError()
        }
    }

    override fun loadCommands() {
        model!!.loadCommands()
    }

    /**
     * After the delete, saveOrder rewrites every index from the view's current list.
     */
    override fun deleteCommand(id: Long) {
        model!!.deleteCommand(id)
        saveOrder()
    }

    /**
     * Only records the write target; bytes go out later in sendCommand.
     */
    override fun setWriteTarget(device: Device, service: UUID, characteristics: UUID) {
        this.device = device
        this.serviceUuid = service
        this.characteristicUuid = characteristics
    }

    fun registerEventObserver() {
        NativeLib.checkAppLegality()
        EasyBLE.getInstance().registerObserver(eventObserver)
    }

    fun unregisterEventObserver() {
        EasyBLE.getInstance().unregisterObserver(eventObserver)
    }

    override fun observeData(activity: FragmentActivity) {
        model!!.observeCommands(activity, Observer {
            // count is refreshed on each emission before the view is updated.
            count = it.size
            if (it.isEmpty()) {
                view?.showNoRecord()
            } else {
                view?.showCommands(it)
            }
        })
    }

    /**
     * Hex commands are parsed into raw bytes the same way as in encodeCmd. Any other encoding
     * value is used as a charset name, so an unknown name makes Charset.forName throw.
     */
    override fun sendCommand(fastSendCmd: FastSendCmd2) {
        // If no connection exists for the stored device, including before setWriteTarget has run,
        // nothing is sent.
        EasyBLE.getInstance().getConnection(device)?.let { connection ->
            var byteArray = if (fastSendCmd.encoding == "hex") {
                val temp = fastSendCmd.cmd.replace(" ", "")
                val newCmd = if (temp.length % 2 != 0) "0$temp" else temp
                val byteArray = ByteArray(newCmd.length / 2)
                var index = 0
                byteArray.forEachIndexed { i, _ ->
                    val value = newCmd.substring(index, index + 2)
                    index += 2
                    byteArray[i] = value.toInt(16).toByte()
                }
                byteArray
            } else {
                fastSendCmd.cmd.toByteArray(charset = Charset.forName(fastSendCmd.encoding))
            }
            // Line break mode: 1 appends CR LF, 2 appends LF
            when (MMKV.defaultMMKV().decodeInt("line_break", 0)) {
                1 -> {
                    byteArray = byteArray.copyOf(byteArray.size + 2)
                    byteArray[byteArray.size - 2] = 13
                    byteArray[byteArray.size - 1] = 10
                }
                2 -> {
                    byteArray = byteArray.copyOf(byteArray.size + 1)
                    byteArray[byteArray.size - 1] = 10
                }
            }
            // If either UUID is missing, the bytes are built but no request is queued.
            if (serviceUuid != null && characteristicUuid != null) {
                val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(serviceUuid!!, characteristicUuid!!, byteArray).setTag(fastSendCmd.encoding)
                // The package size is the MTU minus the 3-byte ATT write header, so the default
                // MTU of 23 gives 20-byte chunks.
                builder.setWriteOptions(WriteOptions.Builder().setPackageSize(connection.mtu - 3).build())
                connection.execute(builder.build())
            }
        }
    }

    /**
     * Works like saveCommand but builds a fresh FastSendCmd2 with index count, so the new command
     * is placed after the ones already stored.
     */
    override fun importCommand(name: String, encoding: String, cmd: String) {
        if (isInputValid(name, cmd)) {
            val newCmd = encodeCmd(encoding, cmd)
            model!!.checkDuplicate(null, encoding, newCmd, object : ValueCallback<Boolean> {
                override fun onValue(value: Boolean) {
                    if (value) {
                        view?.showDuplicateWarning()
                    } else {
                        model!!.insertCommand(FastSendCmd2(name, encoding, newCmd, count))
                        view?.hideEditor()
                    }
                }

                override fun onComplete() {
                    model!!.insertCommand(FastSendCmd2(name, encoding, newCmd, count))
                    view?.hideEditor()
                }
            })
        } else {
            view?.showFormatError()
        }
    }

    /**
     * resumed is set before registering, so results arriving right after registration reach the
     * view.
     */
    override fun onResume(owner: LifecycleOwner) {
        super<BasePresenter>.onResume(owner)
        resumed = true
        registerEventObserver()
    }

    override fun onPause(owner: LifecycleOwner) {
        super<BasePresenter>.onPause(owner)
        resumed = false
        unregisterEventObserver()
    }

    /**
     * Each item's index is set to its position in the view's list and written back through
     * insertCommand, so the stored order follows the view. If the view is null, nothing is
     * written.
     */
    override fun saveOrder() {
        view?.apply {
            getData().forEachIndexed { index, checkableItem ->
                checkableItem.data.index = index
                model?.insertCommand(checkableItem.data)
            }
        }
    }

}
