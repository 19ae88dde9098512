/*
 * Alert dialog that shows text in a selectable TextView, so the user can long-press and copy part
 * of it. The same dialog and view are reused on every showText call.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import cn.wandersnail.commons.util.UiUtils
import navovo.blehelper.R

class TextSelectDialog(activity: Activity){
    private val textView: TextView
    private val dialog: AlertDialog

    init {
        textView = TextView(activity).apply {
            setTextIsSelectable(true)
            setTextColor(ContextCompat.getColor(activity, R.color.textColor))
            val dp8 = UiUtils.dp2px(8f)
            // Left padding is 16 dp, top and right padding are 8 dp, and bottom padding is 0.
            setPadding(dp8 * 2, dp8, dp8, 0)
        }
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.long_press_to_select_text)
            .setView(textView)
            .setPositiveButton(R.string.close, null)
            .create()
    }

    fun showText(text: String) {
        textView.text = text
        dialog.show()
    }
}
