/*
 * Shows the app's theme colors as a grid of swatches in a dialog 278dp wide. Tapping a swatch
 * calls AdHelper.showRewardVideoAd, and its callback closes the dialog, saves that swatch's theme
 * id under "app_theme" in the default MMKV store, and posts a recreate event on the default
 * EventBus. ThemeAdapter turns each theme id into a color resource through AppHelper and paints
 * one view per cell. onShow and onDismiss report page start and end to analytics under the
 * dialog's name.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.core.content.ContextCompat
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import navovo.blehelper.R

class ChooseThemeDialog(activity: Activity) : BaseDialog<ChooseThemeDialog>(activity, R.layout.dialog_choose_theme) {
    override fun onDismiss() {
        MobclickAgent.onPageEnd("ChooseThemeDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("ChooseThemeDialog")
    }

    init {
        // Width is 278dp converted to pixels, and height wraps the grid's content.
        setSize(UiUtils.dp2px(278f), ViewGroup.LayoutParams.WRAP_CONTENT)
        val adapter = ThemeAdapter(activity, AppHelper.getThemeIds())
        val gv = view.findViewById<GridView>(R.id.gv)
        gv.adapter = adapter
        // position indexes the same list given to the adapter, so adapter.getItem(position) is the
        // theme id of the tapped cell.
        gv.setOnItemClickListener { _, _, position, _ ->
            AdHelper.showRewardVideoAd(activity, "change_theme_video") {
                // Runs only inside the ad callback, so nothing is saved or broadcast unless
                // AdHelper invokes it.
                dismiss()
                val mmkv = MMKV.defaultMMKV()
                // The stored value is the theme id from AppHelper.getThemeIds, not the resolved
                // color.
                mmkv.encode("app_theme", adapter.getItem(position))
                //发送此广播使应用重建所有已打开界面
                EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY")
            }
        }
    }
    
    private class ThemeAdapter(context: Context, list: List<Int>) : BaseListAdapter<Int>(context, list) {
        override fun createViewHolder(viewType: Int): BaseViewHolder<Int> {
            return object : BaseViewHolder<Int>() {
                /**
                 * Set in createView and read in bindColor, so a holder must have created its view
                 * before it is bound.
                 */
                private var ivView: View? = null
    
                override fun createView(): View {
                    val view = View.inflate(context, R.layout.item_theme, null)
                    ivView = view.findViewById(R.id.view)
                    return view
                }
    
                override fun onBind(item: Int, position: Int) {
                    bindColor(item, position)
                }
    
                private fun bindColor(theme: Int, position: Int) {
                    // The item is a theme id: AppHelper.getThemeColor maps it to a color resource,
                    // and ContextCompat resolves that for this context.
                    val color = ContextCompat.getColor(context, AppHelper.getThemeColor(theme))
                    ivView!!.setBackgroundColor(color)
                }
            }
        }
    }
}
