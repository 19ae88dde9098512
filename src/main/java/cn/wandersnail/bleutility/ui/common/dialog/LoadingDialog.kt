/*
 * Non-cancelable loading dialog, a fixed 120 dp square over a dimmed backdrop, with an optional
 * message line that starts hidden.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import navovo.blehelper.R

class LoadingDialog(activity: Activity) : BaseDialog<LoadingDialog>(activity, R.layout.dialog_load) {
    /**
     * Declared before init so that it is already assigned when init calls hideMessage.
     */
    private val messageView: TextView = view.findViewById(R.id.tvMsg)
    init {
        val sideSize = UiUtils.dp2px(120f)
        setSize(sideSize, sideSize)
        setDimAmount(0.3f)
        setCancelable(false)
        hideMessage()
    }

    fun hideMessage() {
        messageView.visibility = View.GONE
    }

    /**
     * Takes a string resource id. Both show methods make the hidden line visible again.
     */
    fun showMessageRes(textRes: Int) {
        messageView.setText(textRes)
        messageView.visibility = View.VISIBLE
    }

    fun showMessage(text: CharSequence) {
        messageView.text = text
        messageView.visibility = View.VISIBLE
    }
}
