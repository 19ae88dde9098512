/*
 * Sends user-entered text or hex to a chosen BLE characteristic, once or repeatedly, on a
 * background handler thread. writeData turns the input into bytes, sets writing and posts a
 * WriteRunnable, which executes a write request and re-posts itself while the view's loop option
 * is checked. onStart must run before writing, since it registers the observer and creates the
 * handler, and onStop undoes both. The observer, the runnable and the view-facing methods share
 * writing, device, the selected UUIDs and writeType, and isWritable combines them to enable the
 * Write button.
 */
package cn.wandersnail.bleutility.presenter

import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.LifecycleOwner
import android.os.ParcelUuid
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.RequestType
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.bleutility.contract.WriteContract
import cn.wandersnail.bleutility.exception.FormatException
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.mvp.IModel
import cn.wandersnail.bleutility.native_.NativeLib
import io.reactivex.android.schedulers.AndroidSchedulers
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID

class WritePresenter(view: WriteContract.WriteView) : BasePresenter<WriteContract.WriteView, IModel>(view, null), WriteContract.Presenter {
    private var serviceUuid: UUID? = null
    private var characteristicUuid: UUID? = null
    private var device: Device? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Write type taken from the characteristic or set by the view; 0 means none is known, and
     * writeData then leaves the write type out of the options.
     */
    private var writeType = 0

    /**
     * While this is true, isWritable returns false and the Write button stays disabled.
     */
    private var writing = false

    //是否允许循环发送
    private fun isWritable(): Boolean {
        //正在写入时不允许
        return !writing && device?.isConnected == true && serviceUuid != null && characteristicUuid != null
    }

    /**
     * Keeps device current from connection events. After service discovery it refreshes writeType
     * from the selected characteristic, and a missing connection, characteristic or type leaves
     * the earlier value.
     */
    private val observer = object : EventObserver {
        override fun onConnectionStateChanged(device: Device) {
            this@WritePresenter.device = device
            this@WritePresenter.view?.setWriteEnabled(isWritable())
            if (device.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                val serviceUuid = serviceUuid
                val characteristicUuid = characteristicUuid
                if (serviceUuid != null && characteristicUuid != null) {
                    //获取特征的写入类型，获取不到时为0
                    val type = EasyBLE.getInstance().getConnection(device)?.getCharacteristic(serviceUuid, characteristicUuid)?.writeType ?: 0
                    if (type > 0) {
                        writeType = type
                        this@WritePresenter.view?.onWriteTypeRead(type)
                    }
                }
            } else {
                // Any state other than SERVICE_DISCOVERED drops the writes still pending on the
                // write thread, and with them the writing state they would have ended.
                handler?.removeCallbacksAndMessages(null)
                writing = false
                this@WritePresenter.view?.onLoopCancelled()
            }
        }
    }

    /**
     * One write step posted to handler. The bytes and options are fixed when it is created, while
     * the UUIDs are read fresh on each run.
     */
    private inner class WriteRunnable(
        val connection: Connection,
        //用作请求的标签
        val encoding: String,
        val bytes: ByteArray,
        val writeOptions: WriteOptions,
        val writeInterval: Long
    ) : Runnable {
        override fun run() {
            val serviceUuid = serviceUuid
            val characteristicUuid = characteristicUuid
            if (serviceUuid != null && characteristicUuid != null) {
                //写数据请求
                val request = RequestBuilderFactory().getWriteCharacteristicBuilder(serviceUuid, characteristicUuid, bytes)
                    .setWriteOptions(writeOptions)
                    .setTag(encoding)//以编码格式作为标签
                    .build()
                connection.execute(request)
                
                // Re-posting this same runnable keeps the loop going until the box is unchecked or
                // stopLoop, selectCharacteristic or a connection change clears handler.
                if (view?.isLoopChecked() == true) {
                    handler?.postDelayed(this, writeInterval)
                } else {
                    //写入结束，恢复状态并更新界面
                    AndroidSchedulers.mainThread().scheduleDirect {
                        writing = false
                        view?.setWriteEnabled(isWritable())
                    }
                }
            }
        }
    }

    override fun writeData(encoding: String, data: String) {
        val view = view ?: return
        try {
            // The 5 ms floor applies only to looping, since a single write ignores the interval.
            if (view.isLoopChecked()) {
                val interval = view.getWriteInterval()
                //循环发送间隔过小时不发送
                if (interval < 5) {
                    view.showIntervalTooShort()
                    return
                }
            }
            // 转换数据格式
            var realData = data
            val valueBytes: ByteArray = if (encoding == "hex") {
                // Example: "a bc" becomes "abc", is padded to "0abc" and shown back, and gives
                // bytes 0x0A and 0xBC with realData "0ABC". A non-hex pair makes toInt(16) throw,
                // which lands in the catch below.
                realData = realData.replace(" ".toRegex(), "")
                //如果数据是奇数个字符，则在最前面加个0，转换成字节时不会错
                if (realData.length % 2 != 0) {
                    realData = "0$realData"
                    view.showData(realData)
                }
                val bytes = ByteArray(realData.length / 2)
                var i = 0
                var j = 0
                while (i < bytes.size) {
                    bytes[i] = realData.substring(j, j + 2).toInt(16).toByte()
                    j += 2
                    i++
                }
                realData = realData.toUpperCase(Locale.ENGLISH)
                bytes
            } else {
                // Any other encoding is used as a charset name, and an unknown name throws and is
                // reported through onError.
                val charset = Charset.forName(encoding)
                realData.toByteArray(charset)
            }
            // Empty input, including hex that was only spaces, throws so that it is reported as a
            // format error instead of being sent.
            if (realData.isEmpty()) throw Exception()
            val connection = EasyBLE.getInstance().getConnection(device!!)!!
            // Package size is the MTU minus the 3-byte ATT header, so an MTU of 23 gives 20 bytes
            // per package.
            val options = WriteOptions.Builder().setPackageSize(connection.mtu - 3)
            if (writeType > 0) options.setWriteType(writeType)
            // writing is set before posting, so the button is already disabled while the step
            // waits in the queue.
            writing = true
            view.setWriteEnabled(isWritable())

            // When not looping, the interval is 0 and the runnable sends only once, because
            // isLoopChecked is false.
            handler?.post(WriteRunnable(connection, encoding, valueBytes, options.build(), if (view.isLoopChecked()) view.getWriteInterval() else 0))
        } catch (e: Throwable) {
            view.onError(FormatException(e))
        }
    }

    /**
     * Each start creates a new write thread and handler, and before the first start handler is
     * null, so nothing is posted.
     */
    override fun onStart(owner: LifecycleOwner) {
        super<BasePresenter>.onStart(owner)
        NativeLib.checkAppLegality()
        EasyBLE.getInstance().registerObserver(observer)
        handlerThread = HandlerThread("write_thread")
        handlerThread?.start()
        handler = Handler(handlerThread!!.looper)
    }

    override fun onStop(owner: LifecycleOwner) {
        super<BasePresenter>.onStop(owner)
        EasyBLE.getInstance().unregisterObserver(observer)
        // Quitting the looper stops further steps, and pending runnables are cleared as well.
        handlerThread?.quit()
        handler?.removeCallbacksAndMessages(null)
        handlerThread = null
    }

    override fun setWriteType(writeType: Int) {
        //修改写入类型
        this.writeType = writeType
    }

    override fun putWriteTarget(intent: Intent) {
        intent.putExtra("device", device)
        intent.putExtra("writeService", ParcelUuid(serviceUuid))
        intent.putExtra("writeCharacteristic", ParcelUuid(characteristicUuid))
    }

    override fun selectCharacteristic(serviceUuid: UUID, characteristicUuid: UUID) {
        this.serviceUuid = serviceUuid
        this.characteristicUuid = characteristicUuid
        // A null connection or missing characteristic gives 0 here, which keeps the earlier
        // writeType.
        val type = EasyBLE.getInstance().getConnection(device)
                ?.getCharacteristic(serviceUuid, characteristicUuid)
                ?.writeType ?: 0
        if (type > 0) {
            writeType = type
            view?.onWriteTypeRead(type)
        }
        // Changing the target cancels any running loop and its pending steps, so a loop does not
        // carry on to the new characteristic.
        handler?.removeCallbacksAndMessages(null)
        writing = false
        view?.onLoopCancelled()
        view?.setWriteEnabled(isWritable())
    }

    override fun stopLoop() {
        handler?.removeCallbacksAndMessages(null)
        // Along with pending steps on handler, write requests already queued in the connection are
        // dropped, so sending stops promptly.
        EasyBLE.getInstance().getConnection(device!!)?.clearRequestQueueByType(RequestType.WRITE_CHARACTERISTIC)
        //延迟后在主线程重置写入状态并更新界面
        handler?.postDelayed({
            AndroidSchedulers.mainThread().scheduleDirect {
                writing = false
                view?.setWriteEnabled(isWritable())
            }
        }, 100)

    }
}
