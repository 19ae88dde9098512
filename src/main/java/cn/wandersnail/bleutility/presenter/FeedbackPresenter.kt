/*
 * Collects up to five user-picked images and a feedback message, then emails them through the
 * model on RxJava's io scheduler. Each picked image is copied into the app cache directory, and
 * the view is asked to refresh whenever the list may have changed. On submit, every copy is
 * re-encoded as a JPEG, bounded by the screen resolution read in onAttach and aimed at 100 KB, and
 * the results are sent as attachments. If a valid reply address was entered, a confirmation mail
 * is sent before success is shown, and release deletes the cached files.
 */
package cn.wandersnail.bleutility.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.contract.FeedbackContract
import cn.wandersnail.bleutility.entity.MailInfo
import cn.wandersnail.bleutility.model.FeedbackModel
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.commons.util.ImageUtils
import cn.wandersnail.commons.util.StringUtils
import navovo.blehelper.R
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

class FeedbackPresenter(view: FeedbackContract.FeedbackView, model: FeedbackModel) :
    BasePresenter<FeedbackContract.FeedbackView, FeedbackContract.FeedbackModel>(view, model), FeedbackContract.Presenter {
    /**
     * Absolute paths of the cached copies, index-aligned with uris.
     */
    private val paths = ArrayList<String>()
    private val uris = ArrayList<Uri>()
    /**
     * Holds both the picked-image copies and the compressed JPEGs.
     */
    private var cacheDir = MyApplication.getInstance().cacheDir
    private val compressedFiles = ArrayList<File>()
    /**
     * Width and height bound for decoding, 720x1280 until onAttach replaces it with the screen
     * resolution.
     */
    private var imageSize = intArrayOf(720, 1280)

    /**
     * Reacts only to a successful result of the picker opened by pickPicture, and copies the image
     * on the io scheduler rather than the calling thread.
     */
    override fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode && PICK_REQUEST_CODE == requestCode) {
            Schedulers.io().scheduleDirect {
                try {
                    val uri = data!!.data!!
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        val file = File(cacheDir, StringUtils.randomUuid())
                        FileOutputStream(file).use { output ->
                            input.copyTo(output)
                            // A picture picked again is not attached twice; paths follows
                            // uris, so both keep the same indexes for removePicture.
                            if (!uris.contains(uri)) {
                                uris.add(uri)
                                paths.add(file.absolutePath)
                            }
                            // Runs even when the uri was already recorded.
                            view?.refreshPictures()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onAttach() {
        super.onAttach()
        // submitFeedback only uses the screen bound if this has run first.
        imageSize = view!!.getScreenResolution()
    }

    override fun pickPicture(fragment: Fragment) {
        // Once five pictures are held, the picker is not opened.
        if (paths.size >= 5) {
            view?.showTooManyPictures()
        } else {
            fragment.startActivityForResult(Intent(Intent.ACTION_PICK).apply {
                type = "image/*"
            }, PICK_REQUEST_CODE)
        }
    }

    override fun getPictureCount(): Int {
        return paths.size
    }

    /**
     * position must be within 0 until getPictureCount(), or an IndexOutOfBoundsException is
     * thrown.
     */
    override fun getPicturePath(position: Int): String? {
        return paths[position]
    }

    /**
     * Removing at the same index in both lists lets that image be picked again later.
     */
    override fun removePicture(position: Int) {
        val path = paths.removeAt(position)
        File(path).delete()
        uris.removeAt(position)
        view?.refreshPictures()
    }

    override fun submitFeedback(mail: String, content: String) {
        val mailInfo = MailInfo()
        mailInfo.userName = "feedback_sender"
        mailInfo.password = NativeLib.getEmailPassword()
        mailInfo.fromAddress = "feedback_sender@mail.example"
        mailInfo.toAddress = "feedback_sender@mail.example"
        mailInfo.mailServerHost = "smtp.163.com"
        mailInfo.subject = "建议反馈"
        // For example, a 9-character message gets showContentTooShort, and no loading indicator or
        // mail follows.
        if (content.length < 10) {
            view?.showContentTooShort()
        } else {
            view?.showLoading()
            mailInfo.content = "反馈来源：${MyApplication.getInstance().getString(R.string.app_name)}<br>版本：1.0.0<br>反馈人邮箱：$mail<br>反馈内容：$content"
            Schedulers.io().scheduleDirect {
                // Cleared so that a repeated submit attaches only this attempt's files.
                compressedFiles.clear()
                for (path in paths) {
                    // The target is 100 * 1024 = 102400 bytes per attachment.
                    compressedFiles.add(compressToFile(path, 100 * 1024))
                }
                // On failure, loading is hidden and false is reported. On success, the flow either
                // sends a confirmation or finishes straight away.
                model!!.sendMail(mailInfo, compressedFiles) { success ->
                    if (success) {
                        if (mail.isNotEmpty() && isValidMail(mail)) {
                            //给反馈人发送确认邮件
                            val replyInfo = MailInfo()
                            replyInfo.userName = "feedback_sender"
                            replyInfo.password = NativeLib.getEmailPassword()
                            replyInfo.fromAddress = "feedback_sender@mail.example"
                            replyInfo.toAddress = mail
                            replyInfo.mailServerHost = "smtp.163.com"
                            replyInfo.subject = "回复：${MyApplication.getInstance().getString(R.string.app_name)}建议反馈"
                            replyInfo.content = "建议反馈已收到，作者会尽量确认并处理。谢谢您的支持！"
                            // The confirmation's outcome is not checked, so success is shown
                            // either way.
                            model!!.sendMail(replyInfo, null){
                                onMailSent()
                            }
                        } else {
                            onMailSent()
                        }
                    } else {
                        //发送出错
                        view?.hideLoading()
                        view?.showSubmitResult(false)
                    }
                }
            }
        }
    }

    private fun isValidMail(mail: String): Boolean {
        val regex = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$".toRegex()
        return regex.matches(mail)
    }

    /**
     * Shared end of both success paths.
     */
    private fun onMailSent() {
        view?.hideLoading()
        view?.showSubmitResult(true)
    }

    /**
     * Deletes files on disk but leaves the lists unchanged.
     */
    override fun release() {
        for (path in paths) {
            File(path).delete()
        }
        for (file in compressedFiles) {
            file.delete()
        }
    }

    /**
     * Renders the image at most imageSize in each dimension, then re-encodes it as JPEG, lowering
     * quality by 10 per pass until the file is at most limit bytes or quality 0 has been used; the
     * first pass always runs at quality 100.
     */
    private fun compressToFile(path: String, limit: Long): File {
        var quality = 100
        // Decoded once and reused for every encoding pass.
        val bitmap = ImageUtils.getBitmap(path, imageSize[0], imageSize[1])
        val file = File(cacheDir, StringUtils.randomUuid() + ".jpg")
        // There are at most eleven passes, at quality 100, 90, and so on down to 0. For example, a
        // 150 KB result at 100 followed by 95 KB at 90 stops after two passes.
        do {
            ImageUtils.toFile(bitmap, file, quality, Bitmap.CompressFormat.JPEG)
            quality -= 10
        } while (file.length() > limit && quality >= 0)
        bitmap.recycle()
        return file
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the picker's result.
         */
        private const val PICK_REQUEST_CODE = 10
    }
}
