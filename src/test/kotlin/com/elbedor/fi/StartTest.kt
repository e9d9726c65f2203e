package com.elbedor.fi

import com.elbedor.fi.activity.LandingActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: the launcher reaches the landing screen when nobody is logged in; its picture goes to target/screens/start.png. */
@RunWith(FiTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @Test
    fun start() {
        val screen = AppStart.launch()
        AppStart.screenshot(screen, "start")
        assertTrue(screen is LandingActivity)
    }
}
