/*
 * Sends feedback mail through JavaMail off the main thread and reports success as a Boolean on the
 * main thread. sendMail picks the path by attachments: with none, the work goes to SendTask;
 * otherwise buildMessage assembles an HTML body plus one part per file, and an io-thread block
 * connects with the mail account, sends and closes the transport. Each path invokes the callback
 * once, with false after any exception.
 */
package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.contract.FeedbackContract
import cn.wandersnail.bleutility.entity.MailInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Address
import javax.mail.Message
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.internet.MimeUtility

class FeedbackModel : FeedbackContract.FeedbackModel {

    // 构建失败时返回null
    private fun buildMessage(info: MailInfo, session: Session, files: List<File>): Message? {
        // Builds a multipart/mixed message whose first part is the HTML body and whose following
        // parts each hold one file; any exception is printed and turns into null.
        try {
            val mailMessage = MimeMessage(session)
            mailMessage.setFrom(InternetAddress(info.fromAddress))
            mailMessage.setRecipient(Message.RecipientType.TO, InternetAddress(info.toAddress))
            //设置邮件标题
            mailMessage.subject = info.subject
            //设置邮件的发送时间，默认立即发送
            mailMessage.sentDate = Date()
            // 向multipart对象中添加邮件的各个部分内容，包括文本内容和附件
            val mailMain = MimeBodyPart()
            // 设置HTML内容
            mailMain.setContent(info.content, "text/html;charset=UTF-8")
            val mailMultipart = MimeMultipart()
            mailMultipart.addBodyPart(mailMain)
            files.forEach {
                val mailContent = MimeBodyPart()
                // 根据附件路径获取附件
                val handler = DataHandler(FileDataSource(it))
                mailContent.setDataHandler(handler)
                // 设置附件的文件名（需要编码）
                mailContent.fileName = MimeUtility.encodeText(handler.name)
                mailMultipart.addBodyPart(mailContent)
            }
            // 设置邮件的MIME类型
            mailMultipart.setSubType("mixed")
            // 将MimeMultipart对象设置为邮件内容
            mailMessage.setContent(mailMultipart)
            // 保存邮件
            mailMessage.saveChanges()
            return mailMessage
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    
    private fun sendWithAttachments(info: MailInfo, files: List<File>, callback: (Boolean) -> Unit) {
        // Network I/O runs on an io thread, since Android rejects it on the main thread.
        Schedulers.io().scheduleDirect {
            val session = Session.getInstance(info.properties)
            var result = true
            try {
                val message = buildMessage(info, session, files)
                // 发送邮件
                val transport = session.transport
                try {
                    transport.connect(info.userName, info.password)
                    // The recipient is passed explicitly: the same toAddress that the TO header
                    // holds.
                    transport.sendMessage(message, arrayOf<Address>(InternetAddress(info.toAddress)))
                } finally {
                    // Closed also when connect or sendMessage throws.
                    transport.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }
            // The callback runs on the main thread, so callers may update UI from it.
            AndroidSchedulers.mainThread().scheduleDirect {
                callback.invoke(result)
            }
        }
    }
    
    private fun sendWithoutAttachments(info: MailInfo, callback: (Boolean) -> Unit) {
        Schedulers.io().scheduleDirect(SendTask(info, callback))
    }

    override fun sendMail(info: MailInfo, files: List<File>?, callback: (Boolean) -> Unit) {
        // Null and an empty list both take the path that adds no attachment parts.
        if (files.isNullOrEmpty()) {
            sendWithoutAttachments(info, callback)
        } else {
            sendWithAttachments(info, files, callback)
        }
    }

    override fun destory() {
    }
}
