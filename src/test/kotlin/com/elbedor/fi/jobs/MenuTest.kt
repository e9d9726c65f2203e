/*
 * Opens screens from the Menu drawer through AppStart.openMenu and checks what each action leaves
 * in the stub server's store or on screen. Seeded data is added straight to the store or to Maya's
 * household before the menu opens, so the list screens show it when they load. Some items appear
 * only once a server flag is set, and the plan tests first mark a user's subscription as paid.
 * Tests that need another user pass that user's email to openMenu.
 */
package com.elbedor.fi.jobs

import android.webkit.WebView
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.dialogText
import com.elbedor.fi.AppStart.find
import com.elbedor.fi.AppStart.removeRow
import com.elbedor.fi.AppStart.rows
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppTest
import com.elbedor.fi.activity.PhoneNumberActivity
import com.elbedor.fi.activity.WebViewActivity
import com.elbedor.fi.view.LabeledSwitchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import stubs.server.Place
import stubs.server.Wifi
import zendesk.support.guide.HelpCenterActivity

/** Jobs reached from the Menu drawer of MainActivity, for Maya, a seeded owner with two collared dogs. */
class MenuTest : AppTest() {
    /**
     * The default login for openMenu and household(), so the screens opened and the household
     * checked belong to Maya.
     */
    private val email = "maya.chen@example.com"

    @Test
    fun inviteDogWalker() {
        val household = openMenu().tap("Owners / Dog Walkers")
        val invite = household.tap("Send an invite")
        // Types into the field whose hint is the sample number.
        invite.type("(123) 456-7890", "7185550144")
        invite.tap("DOG WALKER")
        invite.tap("Invite")

        val sent = household().invites.last()
        // Choosing DOG WALKER is stored as the role CARETAKER.
        assertEquals("CARETAKER", sent.role)
        // Strips formatting and keeps the last ten digits. A stored +1 (718) 555-0144 would give
        // 7185550144, so a prefix or punctuation added by the app does not matter.
        assertEquals("7185550144", sent.phone.filter(Char::isDigit).takeLast(10))
        assertTrue(dialogText().contains("Successfully added Sam as a walker."))
    }

    @Test
    fun removeSafeZone() {
        val store = AppStart.server.store
        // The place is put in the store before the menu opens, so the Safe Zones list loads it.
        store.places += Place(store.newId("place"), household(), "Dog Park").apply { lat = 40.7812; lon = -73.9665 }
        val zones = openMenu().tap("Safe Zones")
        zones.tap("Remove")
        // Remove is tapped first, then the row is removed by name. Both the store and the shown
        // rows must lose it.
        zones.removeRow("Dog Park")

        assertTrue(store.places.none { it.name == "Dog Park" })
        assertTrue(zones.rows().none { it == "Dog Park" })
    }

    @Test
    fun removeWifiNetwork() {
        // Added to the household returned by household(); the check below looks the household up
        // again by email.
        household().wifi += Wifi("Chen Home", "biscuit2019", false, 40.7831, -73.9741)
        val networks = openMenu().tap("Wifi Networks")
        networks.tap("Remove")
        networks.removeRow("Chen Home")

        assertTrue(household().wifi.none { it.ssid == "Chen Home" })
        assertTrue(networks.rows().none { it == "Chen Home" })
    }

    @Test
    fun turnOffNewsNotifications() {
        // The Notifications menu item is tapped only after this server flag is set.
        AppStart.server.setFlag("notificationsMenuItemEnabled", true)
        val notifications = openMenu().tap("Notifications")
        // first throws if no shown switch carries that label; the switch inside it is touched.
        views(notifications.window.decorView).filterIsInstance<LabeledSwitchView>().first { it.isShown && it.labelView.text == "Fi News Notification" }
            .switchView.touch()
        AppStart.settle(3.0)

        // The user's news setting on the server must now be false.
        assertEquals(false, AppStart.server.store.user(email)!!.news)
    }

    @Test
    fun smsAlertsAskForPhoneNumber() {
        AppStart.server.setFlag("notificationsMenuItemEnabled", true)
        // Noah has no phone number yet.
        val alerts = openMenu("noah.kim@example.com").tap("Notifications").tap("Collar Alerts")
        alerts.tap("Push + SMS")
        assertTrue(dialogText().contains("A valid phone number is required to enable this setting."))
        // Answering Yes must lead to the phone-number screen, which follow returns.
        ShadowDialog.getLatestDialog().tap("Yes")

        assertTrue(AppStart.follow(alerts) is PhoneNumberActivity)
    }

    @Test
    fun viewCurrentPlan() {
        val sam = "sam.rivera@example.com"
        // Sam's paid yearly plan must show on Plan Details as Yearly at $99.
        AppStart.server.setSubscriptionPaid(sam, true, "plan-yearly")
        val plan = openMenu(sam).tap("Collars").tap("Juniper").tap("Plan Details")

        assertTrue(plan.find("Yearly").isShown)
        assertTrue(plan.find("$99").isShown)
    }

    /** The billing stand-in tokenizes no card: the order stops at the payment method, unpaid. */
    @Test
    fun checkoutUnpaid() {
        val checkout = openMenu().tap("Collars").tap("Biscuit").tap("Activate Subscription")
        checkout.tap("Choose a Plan")
        checkout.tap("Yearly")
        // Each hint and text pair is typed in order. Expiration Date gets 0 before MM and YYYY are
        // filled with 12 and 2030.
        listOf("First Name" to "Maya", "Last Name" to "Chen", "Credit Card Number" to "4111111111111111", "Expiration Date" to "0",
            "MM" to "12", "YYYY" to "2030", "CVV" to "123", "Address" to "45 West 81st Street", "City" to "New York", "State" to "NY",
            "Zip" to "10024").forEach { (hint, text) -> checkout.type(hint, text) }
        checkout.tap("Done")

        assertTrue(dialogText().contains("We're unable to set your payment method."))
        assertEquals(null, AppStart.server.store.user(email)!!.billing?.token)
        // Neither a billing token for Maya nor a subscription on the SEEDMOD0001 device may be
        // stored after the refused payment.
        assertEquals(null, AppStart.server.store.devices["SEEDMOD0001"]!!.sub)
    }

    @Test
    fun referralPage() {
        val web = openMenu().tap("Share Fi")

        assertTrue(web is WebViewActivity)
        // lastLoadedUrl comes from the first WebView in the window; the URL is also the assertion
        // message, so a failure prints it.
        val url = shadowOf(views(web.window.decorView).filterIsInstance<WebView>().first()).lastLoadedUrl
        assertTrue(url, url.startsWith("https://shop.collars.example/referrals/?") && "platform=android" in url)
    }

    @Test
    fun helpCenter() {
        assertTrue(openMenu().tap("Help Center") is HelpCenterActivity)
    }

    private fun household() = AppStart.household(email)

    /**
     * Defaults to Maya's email; tests for other users pass theirs.
     */
    private fun openMenu(email: String = this.email) = AppStart.openMenu(email)
}
