package cn.wandersnail.bleutility.entity

import java.util.Properties

/**
 * A mail to send by SMTP. The system property "bleutility.smtp" (or the environment variable
 * BLEUTILITY_SMTP), as host:port, points sending at another SMTP server, e.g. one on this machine.
 */
class MailInfo {
    var mailServerHost = ""
    var userName = ""
    var password = ""
    var fromAddress = ""
    var toAddress = ""
    var subject = ""
    var content = ""

    val properties: Properties
        get() {
            val server = System.getProperty("bleutility.smtp") ?: System.getenv("BLEUTILITY_SMTP")
            return Properties().apply {
                put("mail.transport.protocol", "smtp")
                put("mail.smtp.host", server?.substringBeforeLast(':') ?: mailServerHost)
                server?.let { put("mail.smtp.port", it.substringAfterLast(':')) }
                put("mail.smtp.auth", "true")
            }
        }
}
