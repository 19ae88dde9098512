/*
 * Robolectric tests of the VIP card activation screen run against a local HTTP server. Before each
 * test, the user is signed in so requests carry a server token. The tests check the goods listing,
 * a refused card and an accepted card. For the accepted card, they also check the posted form, the
 * token header, the toast and the EventBus event.
 */
package cn.wandersnail.bleutility

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.ui.standard.vip.VipActiveActivity
import com.tencent.mmkv.MMKV
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Servers

class VipTest : AppTest() {
    /** Signed in as the drawer signs in after QQ: the server token comes through UserTokenDataSource. */
    @Before
    fun signIn() {
        // An access token is stored in the default MMKV store first; initToken presumably
        // exchanges it for a server token and passes that to the callback.
        MMKV.defaultMMKV().encode("qq_access_token", "qq-access-token")
        var token: String? = null
        DataSourceProvider.userTokenDataSource.initToken { token = it }
        // The token arrives through a callback, so the test waits for it before any screen makes
        // requests.
        waitUntil { token != null }
    }

    private fun openScreen() = Robolectric.buildActivity(VipActiveActivity::class.java).setup().get()

    /** Types a card number and password and taps the activation button. */
    private fun activate(screen: VipActiveActivity, card: String, password: String) {
        val (cardEdit, passwordEdit) = listOf(R.id.etCardNum, R.id.etCardPassword).map { screen.requireViewById<EditText>(it) }
        // The button must be disabled while both fields are still empty.
        assertFalse(screen.binding.buyButton.isEnabled)
        cardEdit.setText(card)
        passwordEdit.setText(password)
        // Gives the screen time to react to the typed text before the button's enabled state is
        // checked.
        runFor(50)
        assertTrue(screen.binding.buyButton.isEnabled)
        screen.binding.buyButton.performClick()
    }

    @Test
    fun goodsAreListedFromTheServerAndARowOpensItsLink() {
        val screen = openScreen()
        val list = screen.binding.goodsList
        // Goods without a link (the gift card) are left out.
        waitUntil { list.count == 2 && hasText(list, "VIP 1 year") }
        assertTrue(hasText(list, "VIP 1 month"))
        // Clicking position 1 must open that row's link as an ACTION_VIEW intent.
        list.performItemClick(null, 1, 1)
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(Uri.parse("https://shop.example.com/goods/2"), open.data)
    }

    @Test
    fun aCardIsPostedForActivationAndTheRefusalIsShown() {
        val screen = openScreen()
        activate(screen, "CARD-0001", "secret")
        // The refusal text comes from the server's default response, shown in a toast.
        waitUntil { ShadowToast.getTextOfLatestToast()?.toString()?.contains("The card is not valid") == true }
        // After a refusal, activating returns to false and the screen stays open for another try.
        assertEquals(false, screen.viewModel.activating.value)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anAcceptedCardIsAnnouncedAndClosesTheScreen() {
        val posted = ArrayList<Map<String, String?>>()
        // Replaces the route with one that records the form fields plus the token header, so the
        // test can check exactly what was posted.
        Servers.route("/web/vip/cdkey/recharge") { exchange ->
            posted += Servers.form(exchange) + ("token" to exchange.requestHeaders.getFirst("token"))
            Servers.respond(exchange, 200, """{"code": 200, "msg": ""}""")
        }
        // The events collector is unregistered in finally, so a failed assertion does not leave it
        // on the default bus.
        val events = AppStartTest.Events()
        EventBus.getDefault().register(events)
        try {
            val screen = openScreen()
            activate(screen, "CARD-0002", "paid")
            waitUntil { screen.isFinishing }
            assertEquals(listOf(mapOf("cardId" to "CARD-0002", "cardPassword" to "paid",
                "token" to DataSourceProvider.userTokenDataSource.getToken())), posted)
            assertEquals(app.getString(R.string.activation_success), ShadowToast.getTextOfLatestToast())
            assertTrue(events.received.contains(AppConstants.actionOnVipCardActivationSuccess))
        } finally {
            EventBus.getDefault().unregister(events)
            // Back to the stand-in's own routes for the other tests.
            Servers.stop()
            Servers.start()
        }
    }
}
