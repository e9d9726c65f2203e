package com.elbedor.fi

import com.elbedor.fi.activity.LandingActivity
import org.junit.Assert.assertTrue
import org.junit.Test

/** The start: the launcher reaches the landing screen when nobody is logged in; its picture goes to target/screens/start.png. */
class StartTest : AppTest() {
    @Test
    fun start() {
        val screen = AppStart.launch()
        AppStart.screenshot(screen, "start")
        assertTrue(screen is LandingActivity)
    }
}
