package com.elbedor.fi

import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.elbedor.fi.apollo.Apollo
import android.content.Context
import com.elbedor.fi.ble.scanner.FiScanner
import com.elbedor.fi.utils.SingletonHolder
import com.elbedor.fi.di.AppState
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.log.FiLogger
import kotlinx.coroutines.cancel
import com.elbedor.fi.log.ILogger
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.model.DeviceConnectionStateModel
import org.junit.After
import org.koin.core.context.GlobalContext
import kotlin.reflect.KClass
import org.junit.Before
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import stubs.server.string
import java.util.TimeZone

/** A test of the app on its host: installed first, then started by the test (AppStart), on a phone-sized screen. */
@RunWith(FiTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppTest {
    /** The app is installed on a new phone, set to the time zone its seeded users live in; its server holds what it was seeded with. */
    @Before
    fun install() {
        AppStart.server.reset()
        TimeZone.setDefault(TimeZone.getTimeZone(AppStart.server.store.seed.string("seedTimeZone")))
        AppStart.install()
    }

    /**
     * The process ends with the test: its Koin context goes with it, and so does what the app's static holders took from
     * it (the host keeps their classes loaded), so that the next start resolves its own.
     */
    @After
    fun end() {
        // Its pet state polling (on threads of its own) stops too.
        FiApplication.instance.petStateManager.cancel()
        stopKoin()
        Apollo.resetClient()
        forget(Apollo::class.java, "appState", AppState::class)
        forget(FiLogger::class.java, "logger", ILogger::class)
        forget(DeviceConnectionStateModel::class.java, "householdManager", HouseholdManager::class)
        val scanner = FiScanner::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(FiScanner, null)
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }.set(FiScanner, { c: Context -> scanner.newInstance(c) })
        WorkManagerImpl::class.java.declaredFields.filter { it.type == WorkManagerImpl::class.java }.forEach { it.isAccessible = true; it.set(null, null) }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** Empties the static `by inject()` property of [holder] (an object, or a class with a companion). */
    private fun forget(holder: Class<*>, property: String, type: KClass<*>) {
        val lazy = holder.getDeclaredField("$property\$delegate").apply { isAccessible = true }.get(null)
        val field = { name: String -> lazy.javaClass.getDeclaredField(name).apply { isAccessible = true } }
        field("initializer").set(lazy, { GlobalContext.get().get<Any>(type) })
        field("_value").set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
    }
}
