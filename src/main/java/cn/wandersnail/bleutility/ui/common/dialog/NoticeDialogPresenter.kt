/*
 * Presents a notice in a data-bound dialog. The notice fields are copied into LiveData properties,
 * which the layout binds through its model variable. The image is loaded with Glide only when a
 * URL is present. Users cannot cancel the dialog, so dismiss must be called explicitly, and the
 * detail action opens the notice link in another app.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.remote.entity.Notice
import cn.wandersnail.bleutility.databinding.NoticeDialogBinding
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import com.bumptech.glide.Glide

/**
 * The default argument requires the application's net info to already hold a notice; otherwise the
 * not-null assertion throws.
 */
class NoticeDialogPresenter(activity: Activity, private val notice: Notice = MyApplication.instance.netInfo.notice!!) {
    private val dialog: BaseDialog<*>
    val titleData = MutableLiveData<String>()
    val msgData = MutableLiveData<String>()
    val imgUrlData = MutableLiveData<String>()
    val detailUrlData = MutableLiveData<String>()
    val adFlagData = MutableLiveData<Boolean>()

    init {
        // Null fields become empty strings, so the bindings never receive null.
        titleData.value = notice.title ?: ""
        msgData.value = notice.msg ?: ""
        imgUrlData.value = notice.imgUrl ?: ""
        detailUrlData.value = notice.detailUrl ?: ""
        // True only when the type is exactly the string ad.
        adFlagData.value = notice.type == "ad"
        val binding = NoticeDialogBinding.inflate(activity.layoutInflater, null, false)
        binding.model = this
        dialog = BaseDialog<BaseDialog<*>>(activity, binding.root)
        dialog.setSize((UiUtils.getDisplayScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        // The image load is skipped when the URL is empty, leaving whatever the layout shows in
        // the icon.
        if (imgUrlData.value!!.isNotEmpty()) {
            Glide.with(activity).load(imgUrlData.value).into(binding.icon)
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }

    fun onDetailClick(v: View) {
        try {
            // Any exception is swallowed, for example when no app can handle the link, and the
            // click then does nothing.
            dialog.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notice.detailUrl)))
        } catch (ignore: Exception) {
        }
    }
}
