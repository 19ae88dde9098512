/*
 * Dialog that wraps a numeric progress bar, with fluent setters that return the dialog so calls
 * can be chained. Background color and corner radius are kept in fields, so changing either one
 * rebuilds the rounded background from both values.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import androidx.annotation.ColorInt
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.NumberProgressBar
import cn.wandersnail.widget.dialog.BaseDialog
import kotlin.ranges.coerceAtMost
import navovo.blehelper.R

class ProgressDialog(activity: Activity) : BaseDialog<ProgressDialog>(activity, R.layout.dialog_progress) {
    /**
     * Defaults to 1 dp. The background is only built by setColor or setCornerRadius, so these
     * defaults have no effect until one of them runs.
     */
    private var cornerRadius = UiUtils.dp2px(1f)
    private var color = Color.WHITE
    val progressBar: NumberProgressBar

    init {
        this.progressBar = view.findViewById(R.id.progressBar)
        // Width is 85 percent of the shorter screen side, so 1080 by 2340 px gives 918 px and the
        // dialog fits in either orientation.
        setSize((UiUtils.getDisplayScreenWidth().coerceAtMost(UiUtils.getDisplayScreenHeight()) * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun getColorStateList(normalColor: Int, pressedColor: Int): ColorStateList {
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        val colors = intArrayOf(pressedColor, normalColor)
        return ColorStateList(states, colors)
    }
    
    fun setColor(@ColorInt color: Int): ProgressDialog {
        this.color = color
        view.background = SolidDrawableBuilder().setNormalColor(color).round(cornerRadius).build()
        return this
    }

    fun setCornerRadius(cornerRadius: Int): ProgressDialog {
        this.cornerRadius = cornerRadius
        // Reapplies the stored color so the new radius takes effect immediately.
        setColor(color)
        return this
    }

    fun setMax(max: Int): ProgressDialog {
        progressBar.setMax(max)
        return this
    }

    fun setProgress(progress: Int): ProgressDialog {
        progressBar.setProgress(progress)
        return this
    }
}
