/*
 * End-to-end Robolectric tests of account jobs. Each test drives the app through the AppStart
 * helpers (launch, tap, type, touch, follow) against the stub server, then checks both the screen
 * it reached and what the server stored. AppTest's @Before resets the server to its seed and
 * grants install-time permissions, so no test depends on another's changes.
 */
package com.elbedor.fi.jobs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.children
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.dialogText
import com.elbedor.fi.AppStart.openMenu
import com.elbedor.fi.AppStart.phoneReady
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppTest
import com.elbedor.fi.R
import com.elbedor.fi.activity.AccountActivity
import com.elbedor.fi.activity.LandingActivity
import com.elbedor.fi.activity.MainActivity
import com.elbedor.fi.activity.PhoneNumberActivity
import com.elbedor.fi.activity.SplashActivity
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BottomTabItemView
import com.elbedor.fi.view.SwitchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Invite
import java.time.Duration

/** Account and session jobs, from the landing screen. */
class AccountTest : AppTest() {
    @Test
    fun signUp() {
        val email = "jo.bloggs@example.com"
        val getStarted = AppStart.launch().tap("Get Started")
        getStarted.type("Enter your email address", email)
        val signUp = getStarted.tap("Continue")
        signUp.type("Password (must be at least 8 characters)", "walkies123")
        signUp.type("Full Name", "Jo Bloggs")
        // tap follows every activity the app starts, so next is the screen the app settles on
        // after signing up.
        val next = signUp.tap("Sign Up")

        assertTrue(Utils.isLoggedIn)
        // The typed full name is stored split, and its first word becomes firstName.
        assertEquals("Jo", AppStart.server.store.user(email)!!.firstName)
        // A new account has no phone number yet: the app asks for one first.
        assertTrue(next is PhoneNumberActivity)
    }

    @Test
    fun logInAfterPasswordReset() {
        val email = "sam.rivera@example.com"
        val sam = AppStart.server.store.user(email)!!
        // Read before the reset so the test can check that the count rose by exactly one.
        val resets = sam.passwordResets
        // Bluetooth, location and runtime permissions are readied before launch, as mainAs does,
        // because this login is expected to reach MainActivity.
        phoneReady()
        val getStarted = AppStart.launch().tap("Get Started")
        getStarted.type("Enter your email address", email)
        val login = getStarted.tap("Continue")
        login.tap("Forgot password?")
        // Closes the dialog that confirms the reset, so that the password field can be reached
        // again.
        ShadowDialog.getLatestDialog().tap("OK")
        assertEquals(resets + 1, sam.passwordResets)

        login.type("Password", "walkies123")
        val next = login.tap("Log In")

        // The session id the app kept must map, on the server, to the same seeded user.
        assertEquals(sam, AppStart.server.store.sessions[Utils.sessionId])
        assertTrue(next is MainActivity)
    }

    @Test
    fun signOut() {
        val main = openMenu("maya.chen@example.com")
        main.tap("Sign Out")
        // Sign-out asks for confirmation; tapping Yes settles for three seconds before the checks.
        ShadowDialog.getLatestDialog().tap("Yes")

        assertFalse(Utils.isLoggedIn)
        // follow lets the app start the landing screen once the session is gone.
        assertTrue(AppStart.follow(main) is LandingActivity)
    }

    @Test
    fun editAccountSettings() {
        val email = "ava.patel@example.com"
        val account = openMenu(email).tap("Account Settings")
        assertTrue(account is AccountActivity)
        account.type("Full Name", "Ava Patel Shah")
        // Lets the name edit settle before Save is tapped.
        AppStart.settle(1.0)
        account.tap("Save")
        // The destructuring takes the first two switches shown, in layout order. The checks below
        // treat the first as the newsletter setting and the second as the household opt-out.
        val (news, social) = views(account.window.decorView).filterIsInstance<SwitchView>().filter { it.isShown }.toList()
        news.touch()
        social.touch()
        AppStart.settle(3.0)

        val ava = AppStart.server.store.user(email)!!
        assertEquals("Ava" to "Patel Shah", ava.firstName to ava.lastName)
        assertFalse(ava.news)
        // single() fails the test if the user belongs to more than one household.
        assertTrue(AppStart.server.store.householdsOf(ava).single().optedOut)
    }

    @Test
    fun addPhoneNumber() {
        val email = "noah.kim@example.com"
        phoneReady()
        // A password login leaves this mark: a user without a number is asked for one.
        Utils.sharedPreferences.edit().putBoolean("needsPhoneNumber", true).apply()
        val phone = AppStart.launchAs(email)
        assertTrue(phone is PhoneNumberActivity)
        // The number field is found by its hint, which is a single space.
        phone.type(" ", "5125550177")
        // A code that can't be sent leaves the number's screen up, with word of it.
        AppStart.server.stop()
        phone.tap("Continue")
        // The server comes back before the retry, so the second Continue can send the code.
        AppStart.server.start()
        assertEquals("Could not send the verification code. Please try again.", ShadowToast.getTextOfLatestToast())
        phone.tap("Continue")
        // The code is read from the stub server, standing in for the SMS the user would receive.
        phone.type(" ", AppStart.server.verificationCode(email)!!)
        val next = phone.tap("Verify")

        // Only the digits are compared, and only as a suffix, so a country code or formatting
        // added on the way still passes.
        assertTrue(AppStart.server.store.user(email)!!.phone!!.filter(Char::isDigit).endsWith("5125550177"))
        assertTrue(next is MainActivity)
    }

    @Test
    fun acceptHouseholdInvite() {
        val store = AppStart.server.store
        val leo = store.user("leo.chen@example.com")!!
        val samsHome = store.householdsOf(store.user("sam.rivera@example.com")!!).single()
        // Seeds an invite to that household under the code JOIN42, valid for one day, changing the
        // list while holding the store's lock.
        synchronized(store) { samsHome.invites += Invite("JOIN42", samsHome, "CARETAKER", "+12125550199", "Leo", "Chen", store.now().plus(Duration.ofDays(1))) }
        phoneReady()
        // Starts a session directly instead of logging in, then opens each deep link through
        // SplashActivity as a tapped link would.
        Utils.startSession(AppStart.server.newSession(leo.email))
        val app = RuntimeEnvironment.getApplication()
        // A code the server doesn't know leaves word of it on the main screen.
        AppStart.follow(AppStart.start(Intent(app, SplashActivity::class.java).setData(Uri.parse("fi://join?code=NOPE42"))))
        assertTrue(dialogText().contains("Unable to accept the invite"))
        // The valid code comes after the failed one, so the same session also covers the success
        // path.
        val main = AppStart.follow(AppStart.start(Intent(app, SplashActivity::class.java).setData(Uri.parse("fi://join?code=JOIN42"))))

        assertTrue(leo in samsHome.roles)
        assertTrue(main is MainActivity)
        assertTrue(dialogText().contains("successfully added to your account"))
    }
}
