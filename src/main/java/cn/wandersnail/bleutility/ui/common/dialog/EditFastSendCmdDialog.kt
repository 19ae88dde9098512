/*
 * Edits a quick-send command's name, encoding and value, or creates a new one when no command is
 * passed in. There are two value fields: a hex field and a text field. Only one is visible at a
 * time, and the label tvEncoding chooses which. The label's text is the shared state: both Save
 * and the conversion logic read it back. Save passes the fields to the presenter, calling
 * saveCommand with the original command when editing and importCommand when creating. Tapping the
 * label opens an encoding picker, and convertText then re-encodes the value between hex and text
 * and swaps the two fields.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.widget.dialog.BaseDialog
import com.umeng.analytics.MobclickAgent
import navovo.blehelper.R

class EditFastSendCmdDialog(
    activity: Activity, presenter: FastSendCmdContract.Presenter, cmd: FastSendCmd2?
) : BaseDialog<EditFastSendCmdDialog>(activity, R.layout.dialog_edit_fast_send_cmd) {
    override fun onDismiss() {
        MobclickAgent.onPageEnd("EditFastSendCmdDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("EditFastSendCmdDialog")
    }
    
    /**
     * Holds either "hex" or a charset name. No separate field stores the current encoding.
     */
    private val encodingView: TextView = view.findViewById(R.id.tvEncoding)
    private val hexValueEdit: EditText = view.findViewById(R.id.etHexValue)
    private val asciiValueEdit: EditText = view.findViewById(R.id.etAsciiValue)
    private val nameEdit: EditText = view.findViewById(R.id.etName)
    
    init {
        // A null cmd means a new command.
        if (cmd != null) {
            encodingView.text = cmd.encoding
            val editText: EditText
            // The hex branch leaves the fields as the layout declares them, and only other
            // encodings swap which field is shown.
            if (cmd.encoding == "hex") {
                hexValueEdit.setText(cmd.cmd)
                editText = hexValueEdit
            } else {
                hexValueEdit.visibility = View.INVISIBLE
                asciiValueEdit.visibility = View.VISIBLE
                asciiValueEdit.setText(cmd.cmd)
                editText = asciiValueEdit
            }
            // Puts the caret at the end of the loaded value and name.
            editText.setSelection(cmd.cmd.length)
            nameEdit.setText(cmd.name)
            nameEdit.setSelection(cmd.name.length)
        } else {
            // New commands start in hex.
            encodingView.text = "hex"
        }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            // The field is picked from the label, so whatever the hidden field holds is ignored on
            // save.
            val valueEdit = if (encodingView.text.toString() == "hex") hexValueEdit else asciiValueEdit
            val encoding = encodingView.text.toString()
            val value = valueEdit.text.toString()
            val name = nameEdit.text.toString()
            // This handler does not dismiss the dialog itself.
            if (cmd != null) {
                presenter.saveCommand(name, encoding, value, cmd)
            } else {
                presenter.importCommand(name, encoding, value)
            }
        }
        encodingView.setOnClickListener {
            var checkedEncoding = encodingView.text.toString()
            // An encoding AppHelper does not support is treated as hex, both for preselection and
            // as the old encoding passed to convertText.
            if (!AppHelper.isSupportedCharset(checkedEncoding)) {
                checkedEncoding = "hex"
            }
            AppHelper.showEncodingDialog(activity, checkedEncoding) {
                //如果旧编码格式与新编码格式一致，则不转换
                encodingView.text = it
                // The label already shows the new encoding, so the old one comes from
                // checkedEncoding, captured before the picker opened.
                convertText(checkedEncoding, it)
            }
        }
    }
    
    /**
     * Does nothing for equal encodings. Text to hex encodes the text in the old charset. Hex to
     * text decodes the bytes in the new charset. For example, "AB" in UTF-8 becomes bytes 0x41
     * 0x42, written as hex digits with no separator. After converting, it shows the field that
     * matches the new encoding.
     */
    private fun convertText(oldEncoding: String, newEncoding: String) {
        if (oldEncoding == newEncoding) {
            return
        }
        // oldEncoding cannot be "hex" here, because equal encodings returned early. An empty text
        // field leaves the hex field untouched.
        if (newEncoding == "hex" && asciiValueEdit.text?.isNotEmpty() == true) {
            val value = asciiValueEdit.text.toString()
            // charset() throws for a name the runtime does not recognise.
            val charset = charset(oldEncoding)
            val bytes = value.toByteArray(charset)
            val hex = StringUtils.toHex(bytes, "")
            hexValueEdit.setText(hex)
            hexValueEdit.setSelection(hex.length)
        } else if (oldEncoding == "hex") {
            // Spaces are stripped, so "41 42" parses the same as "4142".
            val value = hexValueEdit.text.toString().replace(" ", "")
            if (value.isNotEmpty()) {
                val bytes = StringUtils.toByteArray(value, "")
                val charset = charset(newEncoding)
                // Bytes that are invalid in the new charset are decoded as replacement characters,
                // not rejected.
                val text = bytes.toString(charset)
                asciiValueEdit.setText(text)
                asciiValueEdit.setSelection(text.length)
            }
        }
        // The fields swap even when there was no text to convert.
        if (newEncoding == "hex") {
            hexValueEdit.visibility = View.VISIBLE
            asciiValueEdit.visibility = View.INVISIBLE
        } else {
            hexValueEdit.visibility = View.INVISIBLE
            asciiValueEdit.visibility = View.VISIBLE
        }
    }
}
