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
        fun setSendEnabled(enabled: Boolean)
        fun showSending()
        fun clearInput()
        /**
         * Returns the indices of the chosen options, as read from the view at submit time.
         */
        fun getSelectedItems(): IntArray
        fun attachFiles()
    }

    interface Presenter : IPresenter<FeedbackView> {
        fun submitFeedback(content: String, contact: String)
        fun getOptionCount(): Int
        fun getOptionText(index: Int): String?
        fun selectOption(index: Int)
        fun pickAttachment(fragment: Fragment)
        /**
         * Forwards the activity result so the presenter can pick up files chosen through
         * pickAttachment.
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
