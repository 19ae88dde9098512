/*
 * The write panel of the lite device screen, below the pager. It writes the typed data to the
 * characteristic chosen on the service page, through the device's connection. WritePresenter does
 * the conversion, the write type and the looping; this fragment is its view. The send encoding is
 * chosen through WriteEncodingClickListener, which calls changeWriteEncoding.
 */
package cn.wandersnail.bleutility.ui.lite

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.bleutility.contract.WriteContract
import cn.wandersnail.bleutility.exception.FormatException
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.WritePresenter
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.textview.ClearEditText
import cn.wandersnail.widget.textview.RoundButton
import cn.wandersnail.widget.textview.RoundTextView
import java.nio.charset.Charset
import java.util.UUID
import navovo.blehelper.R

class WriteFragment : BaseMvpFragment<WriteContract.WriteView, WriteContract.Presenter>(), WriteContract.WriteView {
    /**
     * The write type of the writes, also handed to the send-file screen. The write-type tabs set
     * it, and so does the presenter when it reads the chosen characteristic's own type.
     */
    var writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        private set
    /**
     * Chooses the characteristic that the panel writes to.
     */
    val selector = Selector()
    /**
     * Mirrors the loop check box. The presenter reads it through isLoopChecked on its write thread.
     */
    @Volatile
    private var loop = false
    /**
     * True from a write started with the loop box ticked until the loop stops, so that unticking
     * stops only a loop that runs.
     */
    private var looping = false

    inner class Selector {
        fun select(service: UUID, characteristic: UUID) {
            presenter.selectCharacteristic(service, characteristic)
        }
    }

    override fun createPresenter(): WriteContract.Presenter = WritePresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_write

    override fun getToolbar(): Toolbar? = null

    override fun isToolbarEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RoundTextView>(R.id.tvWriteEncoding).setOnClickListener(WriteEncodingClickListener(this))
        view.findViewById<RoundTextView>(R.id.tvDefault).setOnClickListener { setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) }
        view.findViewById<RoundTextView>(R.id.tvNoResponse).setOnClickListener { setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) }
        view.findViewById<RoundTextView>(R.id.tvSigned).setOnClickListener { setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED) }
        view.findViewById<CheckBox>(R.id.chkLoop).setOnCheckedChangeListener { _, isChecked ->
            loop = isChecked
            // Unticking stops a running loop at once; pending writes of the loop are dropped.
            if (!isChecked && looping) {
                looping = false
                presenter.stopLoop()
            }
        }
        view.findViewById<RoundButton>(R.id.btnWrite).setOnClickListener {
            looping = loop
            val encoding = view.findViewById<RoundTextView>(R.id.tvWriteEncoding).text.toString()
            presenter.writeData(encoding, view.findViewById<ClearEditText>(R.id.etValue).text.toString())
        }
    }

    private fun setWriteType(type: Int) {
        writeType = type
        presenter.setWriteType(type)
        updateWriteTypeTabs()
    }

    private fun updateWriteTypeTabs() {
        view?.findViewById<RoundTextView>(R.id.tvDefault)?.isSelected = writeType == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        view?.findViewById<RoundTextView>(R.id.tvNoResponse)?.isSelected = writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        view?.findViewById<RoundTextView>(R.id.tvSigned)?.isSelected = writeType == BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
    }

    /**
     * Readies the panel for a new characteristic: a running loop stops and the write type returns
     * to the default until the presenter reports the new characteristic's own type. The typed data
     * stays.
     */
    fun reset() {
        view?.findViewById<CheckBox>(R.id.chkLoop)?.isChecked = false
        writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        presenter.setWriteType(writeType)
        updateWriteTypeTabs()
    }

    /**
     * Converts the typed data when the send encoding changes between hex and a charset, so that
     * the same bytes are written. For example "AB" in utf-8 becomes "4142". Between two charsets
     * the text stays, and text that is not valid hex is left as typed.
     */
    fun changeWriteEncoding(oldEncoding: String, newEncoding: String) {
        val editText = view?.findViewById<ClearEditText>(R.id.etValue) ?: return
        val text = editText.text.toString()
        if (oldEncoding == newEncoding || text.isEmpty()) return
        val converted = try {
            when {
                newEncoding == "hex" -> StringUtils.toHex(text.toByteArray(Charset.forName(oldEncoding)), "")
                oldEncoding == "hex" -> String(StringUtils.toByteArray(text.replace(" ", ""), ""), Charset.forName(newEncoding))
                else -> return
            }
        } catch (e: Exception) {
            return
        }
        editText.setText(converted)
        editText.setSelection(converted.length)
    }

    override fun showData(data: String) {
        view?.findViewById<ClearEditText>(R.id.etValue)?.apply {
            setText(data)
            setSelection(data.length)
        }
    }

    /**
     * The presenter dropped the pending writes (the connection changed or a new characteristic was
     * chosen), so the loop is over.
     */
    override fun onLoopCancelled() {
        looping = false
        view?.findViewById<CheckBox>(R.id.chkLoop)?.isChecked = false
    }

    /**
     * Writing is possible when the device is connected, a characteristic is chosen and no loop
     * runs.
     */
    override fun setWriteEnabled(enabled: Boolean) {
        view?.findViewById<RoundButton>(R.id.btnWrite)?.isEnabled = enabled
    }

    /**
     * The loop delay was below the 5 ms minimum, so nothing was written.
     */
    override fun showIntervalTooShort() {
        looping = false
        DefaultAlertDialog(requireActivity())
            .setMessage(getString(R.string.loop_at_least_delay_pattern, 5))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * The presenter read the write type of the chosen characteristic.
     */
    override fun onWriteTypeRead(writeType: Int) {
        this.writeType = writeType
        updateWriteTypeTabs()
    }

    override fun onError(e: Throwable) {
        looping = false
        if (e is FormatException) {
            ToastUtils.showShort(R.string.error_format)
        }
    }

    override fun getWriteInterval(): Long {
        return view?.findViewById<EditText>(R.id.etDelay)?.text?.toString()?.toLongOrNull() ?: 0L
    }

    override fun isLoopChecked(): Boolean = loop

    // WritePresenter shows no progress.
    override fun showLoading() {}

    override fun hideLoading() {}
}
