/*
 * Bottom sheet dialog offering logout and open-VIP actions. Callers attach click handlers through
 * the two setters. Each show call recomputes whether the VIP entry is visible, so it reflects the
 * current membership and user info.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.widget.dialog.BaseDialog
import navovo.blehelper.R

class SlideMenuDialog(
    activity: Activity,
    private val viewModel: StandardSlideMenuViewModel
) : BaseDialog<SlideMenuDialog>(
    activity,
    R.layout.me_dialog
) {
    private val logoutView: TextView
    private val openVipView: TextView

    init {
        logoutView = view.findViewById(R.id.tvLogout)
        openVipView = view.findViewById(R.id.tvOpenVip)
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.BOTTOM)
        setAnimation(R.style.DialogAnimFromBottom)
    }

    fun setLogoutListener(listener: View.OnClickListener?) {
        logoutView.setOnClickListener(listener)
    }

    fun setOpenVipListener(listener: View.OnClickListener?) {
        openVipView.setOnClickListener(listener)
    }

    override fun show(): SlideMenuDialog {
        // The entry is visible only when the user is not VIP and getUserInfo2 returns a value.
        openVipView.visibility = if (!AppHelper.isVip() && viewModel.getUserInfo2() != null) View.VISIBLE else View.GONE
        return super.show()
    }
}
