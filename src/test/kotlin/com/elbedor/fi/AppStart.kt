package com.elbedor.fi

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.widget.ImageButton
import android.graphics.Bitmap
import android.graphics.Canvas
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
        StubServer.on(URI(setting.groupValues[1]).port)
    }

    private val installTimePermissions = listOf("INTERNET", "ACCESS_NETWORK_STATE", "ACCESS_WIFI_STATE", "BLUETOOTH", "BLUETOOTH_ADMIN",
        "FOREGROUND_SERVICE", "FOREGROUND_SERVICE_CONNECTED_DEVICE", "FOREGROUND_SERVICE_LOCATION").map { "android.permission.$it" }

    /** What Android does when it installs the app: it grants the install-time permissions, before the app first runs. */
    fun install() {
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

    /** Lets the main thread and the network run, starting what the activity starts, until nothing new starts for a while. */
    fun follow(activity: Activity, seconds: Int = 12): Activity {
        var current = activity
        var quiet = 0
        while (quiet < seconds * 10) {
            settle(0.1)
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next == null) quiet++ else { current = start(next); quiet = 0 }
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

    /** Taps the view with the text, then follows what the app does. */
    fun Activity.tap(text: String): Activity {
        find(text).performClick()
        return follow(this)
    }

    /** Taps the text as a finger does: the touch goes to the nearest view that takes clicks (a list row, say); then follows what the app does. */
    fun Activity.press(text: String): Activity {
        find(text).clickHolder().performClick()
        return follow(this)
    }

    private fun View.clickHolder(): View = if (isClickable || parent !is View) this else (parent as View).clickHolder()

    /** The words of the dialog shown last. */
    fun dialogText(): String =
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().joinToString(" ") { it.text }

    /** Taps the text in the dialog shown last, as a finger does. */
    fun Dialog.tap(text: String) {
        views(window!!.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString().equals(text, true) }.clickHolder().performClick()
        settle(3.0)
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
        phoneReady()
        val main = launchAs(email)
        views(main.window.decorView).filterIsInstance<BottomTabItemView>().last { it.isShown }.performClick()
        settle(1.0)
        views(main.window.decorView).filterIsInstance<ImageButton>()
            .first { it.isShown && shadowOf(it.drawable).createdFromResId == R.drawable.ic_menu }.performClick()
        // The drawer slides in as frames are drawn (the host draws none by itself).
        repeat(50) {
            if (views(main.window.decorView).none { it is TextView && it.isShown && it.text.toString() == "Sign Out" }) {
                main.window.decorView.draw(Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)))
                settle(0.2)
            }
        }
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
