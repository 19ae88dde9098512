/*
 * Shows an exit confirmation dialog that may embed a native ad, with at most one ad load every two
 * minutes across the app. show() asks loadAdIfDue() whether to request an ad. If it does, both
 * buttons are hidden and a 2000 ms timeout shows them again; otherwise they appear at once. The ad
 * listener's onLoad records the load time, cancels that timeout and reveals the buttons 500 ms
 * later, while onFail reveals them at once. onDismiss removes both pending callbacks from the
 * container so neither runs after the dialog closes.
 */
package cn.wandersnail.bleutility.ui.standard.others

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.NativeAd
import cn.wandersnail.widget.dialog.BaseDialog
import com.tencent.mmkv.MMKV
import navovo.blehelper.R

class ExitAdDialog(
    activity: Activity,
    private val eventName: String
) : BaseDialog<ExitAdDialog>(activity, R.layout.exit_alert_dialog) {

    /**
     * Replaced on each load, and loadAd destroys the previous instance first.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Set only by onLoad and never cleared here, so once an ad has loaded this dialog instance
     * will not request another.
     */
    private var adLoaded = false
    private val negativeText: TextView = view.findViewById(R.id.tvNegative)
    private val positiveText: TextView = view.findViewById(R.id.tvPositive)
    private val container: ViewGroup = view.findViewById(R.id.container)

    /**
     * These are two separate Runnable instances doing the same work, so onLoad can cancel the
     * 2-second timeout without also cancelling the 500 ms reveal it posts.
     */
    private val showButtonsDelayed = Runnable { showButtons() }
    private val showButtonsTimeout = Runnable { showButtons() }

    init {
        // Width is 84% of the screen, e.g. 1080 px gives 907 px. Installing a null negative
        // listener still makes the negative button dismiss the dialog when callers set none.
        setSize((UiUtils.getDisplayScreenWidth() * 0.84).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setNegativeClickListener(null)
    }

    private fun shouldShowAd(): Boolean {
        // 避免太频繁展示广告.
        val mmkv = MMKV.defaultMMKV()
        val lastAdShowingMillis = mmkv.decodeLong("last_exit_dialog_ad_showing_millis")
        // Due only when ads are allowed app-wide and more than 120000 ms have passed since the
        // last recorded load; e.g. a load at t and a show at t+90 s gives false.
        return MyApplication.getInstance().canAdShow() &&
            System.currentTimeMillis() - lastAdShowingMillis > 120_000L
    }

    private fun loadAdIfDue(): Boolean {
        // Returns whether a load was started, which show() uses to decide whether to hide the
        // buttons.
        val shouldShow = shouldShowAd() && !adLoaded
        if (shouldShow) {
            loadAd()
        }
        return shouldShow
    }

    private fun loadAd() {
        nativeAd?.destroy()
        // The ad width is the dialog width minus 8 dp, e.g. 907 px minus 24 px at density 3 gives
        // 883 px.
        nativeAd = AdHelper.getNativeAd(
            activity,
            eventName,
            container,
            (UiUtils.getDisplayScreenWidth() * 0.84).toInt() - UiUtils.dp2px(8f)
        )
        nativeAd?.listener = (object : NativeAd.Listener {
            override fun onClicked() {
                container.visibility = View.INVISIBLE
            }

            override fun onClosed() {
                container.visibility = View.INVISIBLE
            }

            override fun onFail() {
                container.visibility = View.INVISIBLE
                showButtons()
            }

            override fun onLoad() {
                adLoaded = true
                // The timestamp is written on load rather than on show, so failed loads never
                // start the two-minute gap.
                MMKV.defaultMMKV().encode(
                    "last_exit_dialog_ad_showing_millis",
                    System.currentTimeMillis()
                )
                container.removeCallbacks(showButtonsTimeout)
                container.postDelayed(showButtonsDelayed, 500)
            }
        })
        nativeAd?.load()
    }

    private fun showButtons() {
        negativeText.visibility = View.VISIBLE
        positiveText.visibility = View.VISIBLE
    }

    fun destroyAd() {
        nativeAd?.destroy()
    }

    fun isAdLoaded(): Boolean {
        return adLoaded
    }

    fun setNegativeClickListener(clickListener: View.OnClickListener?) {
        negativeText.setOnClickListener {
            dismiss()
            clickListener?.onClick(it)
        }
    }

    fun setNegativeText(resId: Int) {
        negativeText.setText(resId)
    }

    fun setPositiveClickListener(clickListener: View.OnClickListener?) {
        positiveText.setOnClickListener {
            dismiss()
            clickListener?.onClick(it)
        }
    }

    override fun onDismiss() {
        container.removeCallbacks(showButtonsDelayed)
        container.removeCallbacks(showButtonsTimeout)
    }

    fun setPositiveText(resId: Int) {
        positiveText.setText(resId)
    }

    /**
     * The negative button becomes "exit" and runs the action after the dialog closes.
     */
    fun setOnExitListener(listener: () -> Unit) {
        setNegativeText(R.string.exit)
        setNegativeClickListener { listener() }
    }

    /**
     * The positive button becomes "disconnect and exit" and runs the action after the dialog
     * closes.
     */
    fun setOnDisconnectExitListener(listener: () -> Unit) {
        setPositiveText(R.string.disconnect_and_exit)
        setPositiveClickListener { listener() }
    }

    /**
     * For the owner's onDestroy: closes the dialog, drops the pending button reveals and releases
     * the native ad.
     */
    fun destroy() {
        if (isShowing) {
            dismiss()
        }
        onDismiss()
        destroyAd()
        nativeAd = null
    }

    override fun show(): ExitAdDialog {
        if (loadAdIfDue()) {
            // 等待广告加载一会，之后关闭按钮显示出来.
            negativeText.visibility = View.GONE
            positiveText.visibility = View.GONE
            container.postDelayed(showButtonsTimeout, 2000)
        } else {
            showButtons()
        }
        return super.show()
    }
}
