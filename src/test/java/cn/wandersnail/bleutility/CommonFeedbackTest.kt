/*
 * Drives FeedbackActivity against a GreenMail SMTP server on a free local port; the app is pointed
 * at it through the bleutility.smtp system property. Pictures go in through the picker result, and
 * the form is sent with the toolbar action. The tests check four things: at most five pictures are
 * attached, as .jpg; a valid user address gets a confirmation mail; a bad address gets none; and
 * text that is too short, or a server that cannot be reached, keeps the activity open.
 */
package cn.wandersnail.bleutility

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.ui.common.activity.FeedbackActivity
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.internet.MimeMessage
import navovo.blehelper.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class CommonFeedbackTest : AppTest() {
    /**
     * dynamicPort picks a free port, which setUp reads back to build the property.
     */
    private val smtp = GreenMail(ServerSetupTest.SMTP.dynamicPort())
    private lateinit var activity: FeedbackActivity

    @Before
    fun setUp() {
        smtp.start()
        // The app signs in as feedback_sender with the password the native library gives it.
        smtp.setUser("feedback_sender@mail.example", "feedback_sender", System.getenv("BLEUTILITY_EMAIL_PASSWORD") ?: "")
        System.setProperty("bleutility.smtp", "127.0.0.1:${smtp.smtp.port}")
        activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Gives the activity's start-up work time to finish before the test acts.
        runFor(100)
    }

    @After
    fun tearDown() {
        System.clearProperty("bleutility.smtp")
        // Port 1, as in the failing-send test, makes any later send fail to connect.
        System.setProperty("bleutility.smtp", "127.0.0.1:1")
    }

    private fun pictures() = activity.findViewById<RecyclerView>(R.id.recyclerView)!!

    /** Taps the trailing "add" cell; a picker that opens gets a picture back. */
    private fun addPicture(color: Int, added: Int = 1) {
        // The add cell is always last; it is scrolled into view first so that its view holder
        // exists.
        val last = pictures().adapter!!.itemCount - 1
        pictures().scrollToPosition(last)
        runFor(50)
        val cell = pictures().findViewHolderForAdapterPosition(last)!!.itemView
        cell.findViewById<android.view.View>(R.id.iv)!!.performClick()
        // When no picker starts, for example after five pictures, the helper returns without
        // adding anything.
        val pick = shadowOf(activity).nextStartedActivityForResult ?: return
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // The file is named after the color, so picking the same color again hands back the same
        // URI.
        val file = File(app.filesDir, "picture$color.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val count = pictures().adapter!!.itemCount
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // With added = 0 the wait ends at once, which is why callers adding a duplicate let time
        // pass afterwards.
        waitUntil { pictures().adapter!!.itemCount >= count + added }
    }

    private fun submit(mail: String, content: String) {
        activity.findViewById<EditText>(R.id.etMail)!!.setText(mail)
        activity.findViewById<EditText>(R.id.etContent)!!.setText(content)
        shadowOf(activity).clickMenuItem(R.id.menuAction)
    }

    private fun attachments(message: MimeMessage): List<String> {
        val parts = message.content as Multipart
        // Only parts with an attachment disposition count, so the HTML body is left out.
        return (0 until parts.count).map { parts.getBodyPart(it) }.filter { Part.ATTACHMENT == it.disposition }.map { it.fileName }
    }

    @Test
    fun feedbackWithFivePicturesIsMailedAndTheSenderGetsAConfirmation() {
        // the same picture picked again is not attached twice
        addPicture(Color.RED)
        addPicture(Color.RED, added = 0)
        runFor(200)
        // The list holds one picture plus the add cell: the repeated red was not added again.
        assertEquals(2, pictures().adapter!!.itemCount)
        listOf(Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA).forEach { addPicture(it) }
        assertEquals(activity.getString(R.string.at_most_five), ShadowToast.getTextOfLatestToast())
        // The list holds five pictures plus the add cell; the magenta pick opened no picker and
        // showed the limit toast instead.
        assertEquals(6, pictures().adapter!!.itemCount)
        submit("user@example.org", "The scan list stops after a minute.")
        waitUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.submitted_successfully), ShadowToast.getTextOfLatestToast())
        // Each message has a single recipient, so keying by it separates the feedback mail from
        // the user's confirmation.
        val byRecipient = smtp.receivedMessages.associateBy { it.allRecipients.single().toString() }
        assertEquals(setOf("feedback_sender@mail.example", "user@example.org"), byRecipient.keys)
        val feedback = byRecipient.getValue("feedback_sender@mail.example")
        val html = (feedback.content as Multipart).getBodyPart(0).content.toString()
        assertTrue(html.contains("user@example.org") && html.contains("The scan list stops after a minute."))
        assertEquals(5, attachments(feedback).size)
        // The pictures were saved as PNG, yet every attachment carries a .jpg name.
        assertTrue(attachments(feedback).all { it.endsWith(".jpg") })
    }

    @Test
    fun feedbackFromABadAddressGetsNoConfirmation() {
        submit("not an address", "Connecting takes too long here.")
        waitUntil { activity.isFinishing }
        // Only the feedback mail arrives; an invalid address gets no confirmation.
        assertEquals(1, smtp.receivedMessages.size)
        assertEquals("feedback_sender@mail.example", smtp.receivedMessages[0].allRecipients.single().toString())
    }

    @Test
    fun tooShortFeedbackIsNotSentAndAFailedSendKeepsTheForm() {
        submit("user@example.org", "too short")
        // "too short" has 9 characters, below the 10 the form requires, so nothing is sent.
        assertEquals(activity.getString(R.string.at_least_10_char), ShadowToast.getTextOfLatestToast())
        System.setProperty("bleutility.smtp", "127.0.0.1:1")
        submit("user@example.org", "The server is down for this one.")
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.submitted_failed) }
        // A failed send leaves the form open, with no dialog showing and no mail delivered.
        assertFalse(activity.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(smtp.receivedMessages.isEmpty())
    }
}
