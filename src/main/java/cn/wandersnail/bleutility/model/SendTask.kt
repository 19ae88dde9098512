/*
 * Sends a mail with only an HTML body; FeedbackModel runs it as a Runnable on the io scheduler
 * when there are no attachments. It builds the message from the MailInfo, connects with the
 * account credentials, sends and closes the transport. It then posts the Boolean result to the
 * callback on the main thread.
 */
package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.entity.MailInfo
import cn.wandersnail.commons.util.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import javax.mail.Message
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

internal class SendTask(private val info: MailInfo, private val callback: (Boolean) -> Unit) : Runnable {
    override fun run() {
        // Session.getInstance makes a new session from info.properties on each run rather than
        // sharing a default one.
        val session = Session.getInstance(info.properties)
        var result = true
        try {
            val msg = MimeMessage(session)
            // 设置发件人
            msg.setFrom(InternetAddress(info.fromAddress))
            // 设置收件人
            msg.setRecipient(Message.RecipientType.TO, InternetAddress(info.toAddress))
            // 设置邮件标题
            msg.subject = info.subject
            // 设置邮件的发送时间,默认立即发送
            msg.sentDate = Date()
            // 向multipart对象中添加邮件的文本内容
            val mailMain = MimeBodyPart()
            // 设置HTML内容
            mailMain.setContent(info.content, "text/html;charset=UTF-8")
            val mailMultipart = MimeMultipart()
            mailMultipart.addBodyPart(mailMain)
            // 将MimeMultipart对象设置为邮件内容
            msg.setContent(mailMultipart)
            // 发送邮件
            val transport = session.transport
            try {
                transport.connect(info.userName, info.password)
                // allRecipients here is the single TO address set above.
                transport.sendMessage(msg, msg.allRecipients)
            } finally {
                // Closed also when connecting or sending fails.
                transport.close()
            }
        } catch (e: Exception) {
            Logger.e("FeedbackModel", e.message, e)
            // Any failure, including one in connect, marks the result false; the callback still
            // fires once.
            result = false
        }
        AndroidSchedulers.mainThread().scheduleDirect {
            callback.invoke(result)
        }
    }
}
