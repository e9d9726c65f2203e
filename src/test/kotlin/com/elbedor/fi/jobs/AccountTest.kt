package com.elbedor.fi.jobs

import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppTest
import com.elbedor.fi.activity.PhoneNumberActivity
import com.elbedor.fi.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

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
        val next = signUp.tap("Sign Up")

        assertTrue(Utils.isLoggedIn)
        assertEquals("Jo", AppStart.server.store.user(email)!!.firstName)
        // A new account has no phone number yet: the app asks for one first.
        assertTrue(next is PhoneNumberActivity)
    }
}
