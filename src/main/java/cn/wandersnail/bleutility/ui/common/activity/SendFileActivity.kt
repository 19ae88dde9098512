/*
 * Streams a user-picked file of up to 5 MiB to one GATT characteristic of a connected BLE device.
 * The chooser result stores either selectedDocument or selectedFile. The send button then reads
 * the whole file on a worker thread into dataQueue in MTU-sized chunks and writes only the first
 * chunk. Each acknowledged write in observer dequeues and writes the next chunk after the
 * configured delay, so only one write is outstanding at a time. sendTag filters callbacks to this
 * screen's writes, and the shared sending flag stops reading, chaining and retrying once it is
 * cleared by a disconnect, a back press or repeated failures.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.text.Editable
import android.text.TextWatcher
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.RequestType
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.router.BannerAd
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import kotlinx.android.synthetic.main.activity_send_file.*
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import navovo.blehelper.R

class SendFileActivity : BaseActivity() {
    private var device: Device? = null
    private var writeService: ParcelUuid? = null
    private var writeCharacteristic: ParcelUuid? = null
    private var connection: Connection? = null
    private var selectedDocument: DocumentFile? = null
    private var selectedFile: File? = null
    /**
     * Set when Send is pressed from whichever source was chosen; it is the denominator for
     * progress, and sentBytes reaching it ends the send.
     */
    private var fileLength = 0L
    /**
     * Written from the UI thread, the worker thread and observer callbacks; clearing it stops the
     * read loop and makes later write callbacks and failures be ignored.
     */
    private var sending = false
    /**
     * Grows by the size of each acknowledged write.
     */
    private var sentBytes = 0L
    /**
     * Set once ACTION_OPEN_DOCUMENT cannot be launched, so onActivityResult resolves a file system
     * path instead of a DocumentFile.
     */
    private var useRealPath = false
    private var bannerAd: BannerAd? = null
    /**
     * Milliseconds slept before each chained write, taken from etDelay; 0 sends chunks back to
     * back.
     */
    private var delay = 0L
    /**
     * Consecutive failed writes, reset on every success.
     */
    private var failCount = 0
    /**
     * Concurrent because the worker thread fills it while background write callbacks drain it.
     */
    private val dataQueue = ConcurrentLinkedQueue<ByteArray>()
    // 用于识别本页面发出的写请求
    private val sendTag = "[T:HEX]${UUID.randomUUID()}"
    private var writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT

    private val observer = object : EventObserver {
        @RunOn(ThreadMode.BACKGROUND)
        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            // Only writes carrying this screen's tag, and only while a send is active, advance the
            // queue.
            if (sending && sendTag == request.tag) {
                failCount = 0
                sentBytes += value.size
                // The next chunk goes out only after the previous one is acknowledged, and its
                // package size is set to that chunk's own length.
                if (dataQueue.isNotEmpty()) {
                    val chunk = dataQueue.remove()
                    val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(writeService!!.uuid, writeCharacteristic!!.uuid, chunk).setTag(sendTag)
                    builder.setWriteOptions(WriteOptions.Builder().setPackageSize(chunk.size).setWriteType(writeType).build())
                    Logger.d(TAG, "当前delay = $delay")
                    try {
                        // Blocks this background callback thread for delay ms to space out writes.
                        Thread.sleep(delay)
                    } catch (ignore: Exception) {
                    }
                    connection?.execute(builder.build())
                } else {
                    // Buttons are not re-enabled here; updateProgress below does that once
                    // sentBytes equals fileLength.
                    runOnUiThread { tvState.setText(R.string.send_complete) }
                }
                updateProgress(sentBytes)
            }
        }

        @RunOn(ThreadMode.MAIN)
        override fun onConnectionStateChanged(device: Device) {
            // Any state of this screen's device other than SERVICE_DISCOVERED clears sending, so
            // later write callbacks no longer chain chunks; a send cut off this way frees both
            // buttons so the file can be sent again. Other devices' events are ignored.
            if (device == this@SendFileActivity.device && device.connectionState != ConnectionState.SERVICE_DISCOVERED) {
                tvState.setText(R.string.disconnected)
                if (sending) {
                    btnSend.isEnabled = true
                    btnSelectFile.isEnabled = true
                }
                sending = false
            }
        }

        override fun onRequestFailed(request: Request, status: Int, data: Any?) {
            if (sending && sendTag == request.tag && request.type == RequestType.WRITE_CHARACTERISTIC && data is ByteArray) {
                // The comparison uses the value before the increment, so failures with the old
                // count at 0 to 3 are retried and the fifth consecutive failure (old count 4)
                // abandons the send.
                if (failCount++ > 3) {
                    runOnUiThread { 
                        sending = false
                        btnSend.isEnabled = true
                        btnSelectFile.isEnabled = true
                        tvState.setText(R.string.send_fail_continuous_write_fail)
                    }
                } else {
                    // Resends the same failed bytes with the tag and the same write options, so a
                    // success resumes the chain in onCharacteristicWrite.
                    val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(writeService!!.uuid, writeCharacteristic!!.uuid, data).setTag(sendTag)
                    builder.setWriteOptions(WriteOptions.Builder().setPackageSize(data.size).setWriteType(writeType).build())
                    connection?.execute(builder.build())
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_file)
        setTitle(R.string.transfer_file)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        device = intent.getParcelableExtra("device")
        writeService = intent.getParcelableExtra("writeService")
        writeCharacteristic = intent.getParcelableExtra("writeCharacteristic")
        writeType = intent.getIntExtra("wirteType", BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
        // All three extras are required; the screen closes at once if any is missing.
        if (device == null || writeService == null || writeCharacteristic == null) {
            finish()
            return
        }
        if (MyApplication.instance.canAdShow()) {
            bannerAd = AdHelper.getBannerAd(this, container, "send_file_banner")
        }
        connection = EasyBLE.getInstance().getConnection(device!!)
        EasyBLE.getInstance().registerObserver(observer)
        // A max of 10000 gives 0.01% steps, matching the two decimals shown in tvPercent.
        progressBar.max = 10000
        btnSelectFile.setOnClickListener {
            if (!openFileChooser(Intent.ACTION_OPEN_DOCUMENT)) {
                // 打开失败时改用GET_CONTENT，并按真实路径读取文件
                useRealPath = true
                if (!openFileChooser(Intent.ACTION_GET_CONTENT)) {
                    ToastUtils.showShort(R.string.miss_sys_components)
                }
            }
        }
        btnSend.setOnClickListener {
            // Both buttons stay disabled until completion, abandonment, a disconnection or a
            // failure to open the stream or to read anything from it.
            btnSend.isEnabled = false
            progressBar.progress = 0
            sentBytes = 0
            dataQueue.clear()
            btnSelectFile.isEnabled = false
            // selectedDocument takes precedence when both sources are set.
            fileLength = if (selectedDocument != null) selectedDocument!!.length() else selectedFile!!.length()
            sending = true
            // Reading the file is blocking I/O, so it runs off the UI thread.
            thread {
                val inputStream: InputStream? = if (selectedDocument != null) {
                    contentResolver.openInputStream(selectedDocument!!.uri)
                } else {
                    FileInputStream(selectedFile!!)
                }
                if (inputStream == null) {
                    runOnUiThread { 
                        sending = false
                        btnSend.isEnabled = true
                        btnSelectFile.isEnabled = true
                    }
                    return@thread
                }
                // Subtracts the 3-byte ATT header from the MTU; the fallback of 23 gives 20-byte
                // chunks, and an MTU of 247 gives 244. A full 5 MiB file at 20 bytes makes 262,144
                // queued chunks.
                val packageSize = (connection?.mtu ?: 23) - 3
                // The buffer is reused on every read; copyOf(len) gives each queued chunk its own
                // array trimmed to the bytes actually read. For example, a 45-byte file becomes
                // chunks of 20, 20 and 5 bytes.
                val bytes = ByteArray(packageSize)
                var len: Int
                while (true) {
                    len = inputStream.read(bytes)
                    // Stops at end of stream, or early if sending was cleared while reading.
                    if (!sending || len == -1) {
                        break
                    } else {
                        dataQueue.add(bytes.copyOf(len))
                    }
                }
                inputStream.close()
                // Only the first chunk is written here; every later one is issued from
                // onCharacteristicWrite.
                if (dataQueue.isNotEmpty()) {
                    failCount = 0
                    val data = dataQueue.remove()
                    Logger.d(TAG, "queue bytes.size = ${data.size}")
                    val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(writeService!!.uuid, writeCharacteristic!!.uuid, data).setTag(sendTag)
                    builder.setWriteOptions(WriteOptions.Builder().setPackageSize(packageSize).setWriteType(writeType).build())
                    connection?.execute(builder.build())
                } else {
                    // Nothing was read (an empty file), so no write will end the send: it ends
                    // here and frees the buttons.
                    runOnUiThread {
                        sending = false
                        btnSend.isEnabled = true
                        btnSelectFile.isEnabled = true
                    }
                }
            }
        }
        etDelay.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field leaves the previous delay in place.
                if (etDelay.text.isNotEmpty()) {
                    delay = etDelay.text.toString().toLong()
                    Logger.d(TAG, "delay = $delay")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
    
    /**
     * Returns false when launching the chooser throws, letting the caller fall back to another
     * action.
     */
    private fun openFileChooser(action: String): Boolean {
        return try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            startActivityForResult(intent, REQUEST_CODE)
            true
        } catch (ignore: Exception) {
            false
        }
    }
    
    /**
     * Posts to the UI thread because it is called from background write callbacks. For example,
     * 1000 of 4000 bytes gives 0.25, which shows as "25.00%" and sets the bar to 2500. The send
     * ends only when sent equals fileLength exactly.
     */
    private fun updateProgress(sent: Long) {
        runOnUiThread {
            tvProgress.text = "${sent}/${fileLength}"
            val progress = sent.toFloat() / fileLength
            tvPercent.text = "${DecimalFormat("#0.00").format(progress * 100)}%"
            progressBar.progress = (progress * progressBar.max).toInt()
            if (sent == fileLength) {
                sending = false
                btnSend.isEnabled = true
                btnSelectFile.isEnabled = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both paths accept only files of up to 5 MiB (5,242,880 bytes), and return silently when
        // the path or document cannot be resolved.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            if (useRealPath) {
                val file = FileUtils.getFileRealPath(this, data.data!!)?.let { File(it) } ?: return
                if (file.length() <= 1024 * 1024 * 5) {
                    tvPath.text = file.name
                    btnSend.isEnabled = true
                    selectedFile = file
                } else {
                    ToastUtils.showShort(R.string.file_too_large)
                }
            } else {
                val document = DocumentFile.fromSingleUri(this, data.data!!) ?: return
                if (document.length() <= 1024 * 1024 * 5) {
                    tvPath.text = document.name
                    btnSend.isEnabled = true
                    selectedDocument = document
                } else {
                    ToastUtils.showShort(R.string.file_too_large)
                }
            }
        }
    }

    override fun onBackPressed() {
        if (sending) {
            DefaultAlertDialog(this)
                .setMessage(R.string.stop_sending_and_exit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) {
                    // Clears the flag and the queue before leaving, so pending callbacks chain no
                    // further writes.
                    sending = false
                    dataQueue.clear()
                    super.onBackPressed()
                }
                .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        bannerAd?.pause()
        super.onPause()
    }

    override fun onResume() {
        bannerAd?.resume()
        super.onResume()
    }

    override fun onDestroy() {
        // Unregisters the observer so its callbacks stop touching this activity's views after it
        // is destroyed.
        EasyBLE.getInstance().unregisterObserver(observer)
        bannerAd?.destroy()
        super.onDestroy()
    }
    
    companion object {
        private const val REQUEST_CODE = 100
        private const val TAG = "SendFileActivity"
    }
}
