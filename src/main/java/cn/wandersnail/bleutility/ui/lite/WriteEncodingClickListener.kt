/*
 * Opens the encoding chooser for WriteFragment's send encoding. On a selection, it updates the
 * encoding label and tells the fragment which encoding it is changing from and to.
 */
package cn.wandersnail.bleutility.ui.lite

import android.view.View

import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.widget.textview.RoundTextView

import navovo.blehelper.R

/**
 * description: 用于WriteFragment的发送编码点击
 */
internal class WriteEncodingClickListener(private val fragment: WriteFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val view = fragment.requireView()
        val encodingView = view.findViewById<RoundTextView>(R.id.tvWriteEncoding)
        // Falls back to "hex" when the label is not a supported charset.
        val encoding = if (AppHelper.isSupportedCharset(encodingView.text.toString())) encodingView.text.toString() else "hex"
        AppHelper.showEncodingDialog(fragment.requireActivity(), encoding, {
            view.findViewById<RoundTextView>(R.id.tvWriteEncoding).text = it
            // Here encoding is the previous value captured before the dialog opened, and it is the
            // new choice.
            fragment.changeWriteEncoding(encoding, it)
        })
    }
}
