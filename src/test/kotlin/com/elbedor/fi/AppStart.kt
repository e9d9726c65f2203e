package com.elbedor.fi

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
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

    private val installTimePermissions = setOf("INTERNET", "ACCESS_NETWORK_STATE", "ACCESS_WIFI_STATE", "BLUETOOTH", "BLUETOOTH_ADMIN",
        "FOREGROUND_SERVICE", "FOREGROUND_SERVICE_CONNECTED_DEVICE", "FOREGROUND_SERVICE_LOCATION")

    fun launch(): Activity {
        server
        val app = RuntimeEnvironment.getApplication()
        // Android grants the manifest's install-time permissions when it installs the app.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions!!.filter { it.substringAfterLast('.') in installTimePermissions }.toTypedArray())
        // The host's media player plays the landing video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/${R.raw.landing_background}")),
            ShadowMediaPlayer.MediaInfo(2000, 0))
        return follow(start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Lets the main thread and the network settle, then starts what the activity started, until it starts none. */
    fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            settle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return current
            current = start(next)
        }
    }

    fun settle(seconds: Int = 3) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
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
