/*
 * Non-cancelable privacy consent dialog with agree and refuse buttons and a tappable policy link.
 * Tapping the link passes through a click filter and opens an in-app web page. The buttons report
 * the user's choice through a callback set by setChoiceCallback, then close the dialog.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wandersnail.bleutility.ui.common.activity.WebViewActivity
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listener.RejectFastViewClickListener
import cn.wandersnail.widget.listener.RejectableViewClickCallback
import navovo.blehelper.R

class PrivacyPolicyDialog(activity: Activity) : BaseDialog<PrivacyPolicyDialog>(activity, R.layout.privacy_policy_dialog) {
    private val policyView: TextView = view.findViewById(R.id.tvPolicy)
    private val agreeButton: TextView = view.findViewById(R.id.btnAgree)
    private val refuseButton: TextView = view.findViewById(R.id.btnRefuse)

    init {
        setSize((UiUtils.getDisplayScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        view.background = SolidDrawableBuilder()
            .setNormalColor(Color.WHITE)
            .round(UiUtils.dp2pxF(18f))
            .build()
        // The click goes through RejectFastViewClickListener with a 1000 argument. Only onAccept
        // opens the page; onReject does nothing.
        policyView.setOnClickListener(RejectFastViewClickListener(1000, PrivacyPolicyCallback(activity)))
    }
    
    /**
     * Until this is called neither button has a listener, and because the dialog is not cancelable
     * the user cannot close it. The callback gets true for agree and false for refuse, before
     * dismiss runs. Calling this again replaces both listeners.
     */
    fun setChoiceCallback(callback: (Boolean) -> Unit) {
        agreeButton.setOnClickListener {
            callback.invoke(true)
            dismiss()
        }
        refuseButton.setOnClickListener {
            callback.invoke(false)
            dismiss()
        }
    }

    private class PrivacyPolicyCallback(private val activity: Activity) : RejectableViewClickCallback {
        override fun onAccept(view: View?) {
            // Passes the localized title and the policy address as the title and url extras.
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", activity.getString(R.string.privacy_policy))
            intent.putExtra("url", "http://apps.example/privatepolicy/app-policy.html")
            activity.startActivity(intent)
        }

        override fun onReject(view: View?) {

        }
    }
}
