package com.elbedor.fi

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.widget.ImageButton
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.content.Intent
import android.location.Location
import android.os.SystemClock
import android.view.MotionEvent
import com.elbedor.fi.view.GenericItemView
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.textfield.TextInputLayout
import android.os.Looper
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BottomTabBarView
import com.elbedor.fi.view.BottomTabItemView
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowMediaPlayer
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.shadows.util.DataSource
import stubs.server.StubServer
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * Starts the app the way Android does, under Robolectric: the server stand-in on the address of the app's
 * api_url setting, then (FiApplication.onCreate having run) the launcher activity read from the manifest,
 * following each activity it starts.
 */
object AppStart {
    val server: StubServer by lazy {
        val setting = Regex("name=\"api_url\"[^>]*>([^<]+)<").find(File("src/main/res/values/strings.xml").readText())!!
        StubServer.onPort(URI(setting.groupValues[1]).port)
    }

    private val installTimePermissions = listOf("INTERNET", "ACCESS_NETWORK_STATE", "ACCESS_WIFI_STATE", "BLUETOOTH", "BLUETOOTH_ADMIN",
        "FOREGROUND_SERVICE", "FOREGROUND_SERVICE_CONNECTED_DEVICE", "FOREGROUND_SERVICE_LOCATION").map { "android.permission.$it" }

    /** Intents the app started for other apps (a share, an SMS, a store listing), as Android hands them on. */
    val outside = mutableListOf<Intent>()

    /** What Android does when it installs the app: it grants the install-time permissions, before the app first runs. */
    fun install() {
        outside.clear()
        val instrumentation = Shadow.extract<ShadowInstrumentation>(InstrumentationRegistry.getInstrumentation())
        ShadowInstrumentation::class.java.getDeclaredMethod("grantPermissions", Array<String>::class.java)
            .apply { isAccessible = true }.invoke(instrumentation, installTimePermissions.toTypedArray())
    }

    fun launch(): Activity {
        server
        val app = RuntimeEnvironment.getApplication()
        // The host's media player plays the landing video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/${R.raw.landing_background}")),
            ShadowMediaPlayer.MediaInfo(2000, 0))
        return follow(start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
    }

    /** The start for a user who logged in before: the session the server gave them is in the app's preferences. */
    fun launchAs(email: String): Activity {
        RuntimeEnvironment.getApplication()
        Utils.startSession(server.newSession(email))
        return launch()
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** What Android does when the phone turns: the activity goes, and a new one is built from the state it saved. */
    fun recreate(activity: Activity): Activity {
        val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(shadowOf(activity))
        return (controller as ActivityController<*>).recreate().get().also { settle(1.0) }
    }

    /** The main screen for a logged-in user on a ready phone. */
    fun mainAs(email: String): Activity {
        phoneReady()
        return launchAs(email)
    }

    /**
     * Lets the main thread and the network run, starting what the activity starts, until nothing new starts for a while:
     * the screens a batch (startActivities) opens are stacked in the order started, and intents for other apps go to [outside].
     */
    fun follow(activity: Activity, seconds: Int = 12): Activity {
        var current = activity
        var quiet = 0
        while (quiet < seconds * 10) {
            settle(0.1)
            // The host hands back the newest start first.
            val batch = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().reversed()
            if (batch.isEmpty()) quiet++ else quiet = 0
            batch.forEach { if (it.component == null) outside += it else current = start(it) }
        }
        return current
    }

    fun settle(seconds: Double = 3.0) = repeat((seconds * 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /** The shown view whose text or hint is [text] (as the user reads it: case aside), in the activity's window. */
    fun Activity.find(text: String): TextView = views(window.decorView).filter { it.isShown }.firstNotNullOf {
        when {
            it is TextInputLayout && it.hint?.toString().equals(text, true) -> it.editText
            it is TextView && (it.text.toString().equals(text, true) || it.hint?.toString().equals(text, true)) -> it
            else -> null
        }
    }

    fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())

    fun Activity.type(hint: String, text: String) = find(hint).setText(text)

    /** A frame of the window that [root] is the top of: the host draws none by itself, and drawers, sheets and scrolls move only as frames are drawn. */
    fun drawFrame(root: View) = root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))

    /**
     * A finger on the window that [root] is the top of, at (x, y), on what the screen shows: down, held for [hold] seconds,
     * then up. The window's own handler (the activity or dialog) dispatches it, so a view covered by another gets nothing.
     */
    fun touchAt(root: View, x: Float, y: Float, hold: Double = 0.0) {
        drawFrame(root)
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (hold > 0) settle(hold)
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Touches the view as a finger does: scrolled into sight, then at its centre once the screen shows it standing still
     * (frames drawn until it stops moving), through its window; a [hold] makes it a long press.
     */
    fun View.touch(hold: Double = 0.0) {
        // A view just shown has its place only once laid out.
        settle(0.1)
        requestRectangleOnScreen(Rect(0, 0, width, height), true)
        var area: Rect? = null
        for (frame in 1..50) {
            drawFrame(rootView)
            settle(0.1)
            // Where the window's top view has it (the window's own pan for the keyboard aside, as for the frames drawn here).
            val at = IntArray(2).also { getLocationInWindow(it) }
            val top = IntArray(2).also { rootView.getLocationInWindow(it) }
            val now = Rect(0, 0, width, height).apply { offset(at[0] - top[0], at[1] - top[1]) }
            if (now == area) break
            area = now
        }
        touchAt(rootView, area!!.exactCenterX(), area.exactCenterY(), hold)
        settle(0.5)
    }

    /** Touches the text (the view that takes the touch may be its list row), then follows what the app does. */
    fun Activity.tap(text: String): Activity {
        find(text).touch()
        return follow(this)
    }

    /** The words of the dialog shown last. */
    fun dialogText(): String =
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().joinToString(" ") { it.text }

    /** Touches the text in the dialog shown last. */
    fun Dialog.tap(text: String) {
        views(window!!.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString().equals(text, true) }.touch()
        settle(3.0)
    }

    /** Draws frames until [done] holds (a drawer slid in, or out). */
    fun Activity.drawUntil(done: () -> Boolean) {
        for (frame in 1..50) {
            drawFrame(window.decorView)
            settle(0.2)
            if (done()) return
        }
    }

    /** The titles of a list's rows. */
    fun Activity.rows() = views(window.decorView).filterIsInstance<GenericItemView>().filter { it.isShown }.map { it.titleTextView.text.toString() }.toList()

    /** Touches the delete icon of a list's row, then Yes. */
    fun Activity.removeRow(title: String) {
        views(window.decorView).filterIsInstance<GenericItemView>().first { it.isShown && it.titleTextView.text == title }.rightImageView.touch()
        ShadowDialog.getLatestDialog().tap("Yes")
    }

    /** The first household of the user, in the server stand-in. */
    fun household(email: String) = server.store.user(email)!!.let { user -> server.store.households.first { user in it.roles } }

    /** The phone's GPS fix, as its location provider reports it. */
    fun phoneAt(lat: Double, lon: Double) {
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; accuracy = 10f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        settle(2.0)
    }

    /** The phone as its owner keeps it: Bluetooth and location on, the app's runtime permissions granted. */
    fun phoneReady() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS)
    }

    /** The main screen's tab, in its order (feed, discover, live, rank, activity, profile, menu). */
    fun Activity.tab(index: Int): View = (views(window.decorView).first { it is BottomTabBarView } as ViewGroup).getChildAt(index)

    /** The app for a logged-in user on a ready phone, its profile tab, then the Menu drawer (once drawn). */
    fun openMenu(email: String): Activity {
        val main = mainAs(email)
        views(main.window.decorView).filterIsInstance<BottomTabItemView>().last { it.isShown }.touch()
        views(main.window.decorView).filterIsInstance<ImageButton>()
            .first { it.isShown && shadowOf(it.drawable).createdFromResId == R.drawable.ic_menu }.touch()
        main.drawUntil { views(main.window.decorView).any { it is TextView && it.isShown && it.text.toString() == "Sign Out" } }
        return main
    }

    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return File("target/screens/$name.png").apply {
            parentFile.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
