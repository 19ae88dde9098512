/*
 * A collapsible panel of scan filter inputs that slides in and out by animating its negative top
 * margin. bindFilter loads a ScanFilter into the inputs. Hiding the panel reads the inputs back
 * into that same ScanFilter object and notifies the listener only if something changed. The RSSI
 * seek bar stores the threshold offset by 100.
 */
package cn.wandersnail.bleutility.ui.lite

import android.animation.ValueAnimator
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import cn.wandersnail.bleutility.entity.ScanFilter
import cn.wandersnail.widget.textview.ClearEditText

import navovo.blehelper.R

/**
 * description: 扫描详细过滤条件输入框
 */
class ScanDetailFilterView : FrameLayout {
    /**
     * Mirrors the last setVisible call, not the animation's progress.
     */
    private var visible = false
    /**
     * Replaced by bindFilter. notifyFilterChanged then mutates that caller-supplied instance in
     * place.
     */
    private var filter = ScanFilter()
    private var animator: ValueAnimator? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * The panel's natural height, measured once at construction. Its negative is the top margin
     * that hides the panel fully above its anchor.
     */
    private var panelHeight = 0
    var onFilterChangeListener: OnFilterChangeListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_detail_scan_filter, this)
        inputMethodManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // UNSPECIFIED lets the panel measure to its content height.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        panelHeight = measuredHeight
        findViewById<SeekBar>(R.id.sbRssi).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
                // Shows the RSSI as progress minus 100. For example, progress 30 displays -70.
                findViewById<TextView>(R.id.tvRssi).text = (findViewById<SeekBar>(R.id.sbRssi).progress - 100).toString()
            }

            override fun onStartTrackingTouch(sb: SeekBar?) {}

            override fun onStopTrackingTouch(sb: SeekBar?) {}
        })
        // Caps the UUID field at 8 characters.
        findViewById<EditText>(R.id.etUuid).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
    }

    /**
     * Walks the view tree recursively and hides the soft keyboard for whichever EditText currently
     * has focus.
     */
    private fun hideKeyboardIn(parent: ViewGroup) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is ViewGroup) {
                hideKeyboardIn(child)
            } else if (child is EditText && child.isFocused) {
                inputMethodManager?.hideSoftInputFromWindow(child.windowToken, 0)
            }
        }
    }

    private fun notifyFilterChanged() {
        // The name is trimmed, but the UUID is compared and stored as typed.
        val name = findViewById<ClearEditText>(R.id.etNameOrAddr).text?.toString()?.trim() ?: ""
        val uuid = findViewById<ClearEditText>(R.id.etUuid).text?.toString() ?: ""
        val rssi = findViewById<SeekBar>(R.id.sbRssi).progress - 100
        // Returns without notifying when every input matches the current filter. Repeated hides
        // with no edits therefore fire no callback.
        if (filter.onlyFavor == findViewById<CheckBox>(R.id.chkOnlyFavorites).isChecked
            && filter.onlyBle == findViewById<CheckBox>(R.id.chkOnlyBle).isChecked
            && filter.nameOrAddr == name && filter.uuid == uuid && filter.rssi == rssi
            && filter.onlyNameNonnull == findViewById<CheckBox>(R.id.chkOnlyNameNonnull).isChecked) {
            return
        }
        filter.nameOrAddr = name
        filter.uuid = uuid
        filter.onlyFavor = findViewById<CheckBox>(R.id.chkOnlyFavorites).isChecked
        filter.onlyBle = findViewById<CheckBox>(R.id.chkOnlyBle).isChecked
        filter.onlyNameNonnull = findViewById<CheckBox>(R.id.chkOnlyNameNonnull).isChecked
        filter.rssi = rssi
        onFilterChangeListener?.onFilterChanged(filter)
    }

    fun bindFilter(filter: ScanFilter) {
        this.filter = filter
        findViewById<ClearEditText>(R.id.etNameOrAddr).setText(filter.nameOrAddr)
        findViewById<ClearEditText>(R.id.etNameOrAddr).setSelection(filter.nameOrAddr.length)
        findViewById<ClearEditText>(R.id.etUuid).setText(filter.uuid)
        findViewById<ClearEditText>(R.id.etUuid).setSelection(filter.uuid.length)
        findViewById<CheckBox>(R.id.chkOnlyFavorites).isChecked = filter.onlyFavor
        findViewById<CheckBox>(R.id.chkOnlyBle).isChecked = filter.onlyBle
        findViewById<CheckBox>(R.id.chkOnlyNameNonnull).isChecked = filter.onlyNameNonnull
        // Clamps the progress to 0..60, so the bound RSSI is limited to -100..-40. For example,
        // -30 becomes 60, which displays -40, and -120 becomes 0.
        findViewById<SeekBar>(R.id.sbRssi).progress = if (filter.rssi + 100 > 60) 60 else if (filter.rssi + 100 < 0) 0 else filter.rssi + 100
    }

    fun isVisible(): Boolean {
        return visible
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        // Detaching the old listeners keeps a still-running previous animation from fighting the
        // new one over the margin.
        animator?.removeAllUpdateListeners()
        // Showing animates the top margin from -panelHeight to 0, and hiding animates it back.
        animator = ValueAnimator.ofInt(if (visible) -panelHeight else 0, if (visible) 0 else -panelHeight)
        animator?.addUpdateListener {
            // Requires the panel to sit in a RelativeLayout. Any other parent's params would throw
            // here.
            val params = this.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = it.animatedValue as Int
            // The params must be reassigned so the layout change is applied.
            layoutParams = params
        }
        animator?.duration = 200
        // The overshoot lets the slide run slightly past its end before settling.
        animator?.setInterpolator(OvershootInterpolator(1f))
        animator?.start()
        // On hide only, the keyboard is dismissed and the edited values are committed.
        if (!visible) {
            hideKeyboardIn(this)
            notifyFilterChanged()
        }
    }

    interface OnFilterChangeListener {
        fun onFilterChanged(filter: ScanFilter)
    }
}
