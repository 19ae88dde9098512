package cn.wandersnail.bleutility.contract

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.wandersnail.bleutility.entity.MailInfo
import cn.wandersnail.bleutility.mvp.IPresenter
import cn.wandersnail.bleutility.mvp.MvpView
import java.io.File

/**
 * Contract for sending feedback by mail with optional file attachments.
 */
interface FeedbackContract {

    interface FeedbackView : MvpView {
        fun showSubmitResult(success: Boolean)
        fun refreshPictures()
        fun showContentTooShort()
        /**
         * Returns the real screen resolution, read when the presenter attaches to size the
         * pictures.
         */
        fun getScreenResolution(): IntArray
        fun showTooManyPictures()
    }

    interface Presenter : IPresenter<FeedbackView> {
        fun submitFeedback(mail: String, content: String)
        fun getPictureCount(): Int
        fun getPicturePath(index: Int): String?
        fun removePicture(index: Int)
        fun pickPicture(fragment: Fragment)
        /**
         * Forwards the activity result so the presenter can pick up files chosen through
         * pickPicture.
         */
        fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?)
        fun release()
    }

    interface FeedbackModel : cn.wandersnail.bleutility.mvp.IModel {
        /**
         * A null file list means the mail is sent without attachments; the callback gets the
         * success flag.
         */
        fun sendMail(mailInfo: MailInfo, files: List<File>?, callback: (Boolean) -> Unit)
    }
}
