package com.elbedor.fi

import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/** A test of the app on its host: installed first, then started by the test (AppStart), on a phone-sized screen. */
@RunWith(FiTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppTest {
    @Before
    fun install() = AppStart.install()

    /** The process ends with the test: its Koin context goes with it. */
    @After
    fun end() = stopKoin()
}
