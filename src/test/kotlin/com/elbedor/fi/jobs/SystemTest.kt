/*
 * Exercises the app's system-level behaviour: Bluetooth and location blockers, deep links entered
 * through SplashActivity, push messages and tokens, log upload, the rate prompt and impersonation.
 * Robolectric shadows play the platform's part: Bluetooth state broadcasts, permission grants,
 * notification pending intents and single-top new intents. Each test then checks the screen that
 * follows or the test server's store. deepLink readies the phone, starts a session, launches the
 * splash screen with the link as data and follows to the activity it opens.
 */
package com.elbedor.fi.jobs

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.dialogText
import com.elbedor.fi.AppStart.find
import com.elbedor.fi.AppStart.phoneReady
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppTest
import com.elbedor.fi.activity.BluetoothBlockerActivity
import com.elbedor.fi.activity.ChargingBaseActivity
import com.elbedor.fi.activity.LocationBlockerActivity
import com.elbedor.fi.activity.MainActivity
import com.elbedor.fi.activity.PublicPetProfileActivity
import com.elbedor.fi.activity.SplashActivity
import com.elbedor.fi.activity.WebViewActivity
import com.elbedor.fi.database.FiLog
import com.elbedor.fi.database.FiLogDao
import com.elbedor.fi.log.LogUploadWorker
import com.elbedor.fi.service.FiFirebaseMessagingService
import com.elbedor.fi.utils.Utils
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import kotlin.concurrent.thread

/** Permission blockers, deep links, push messages, log upload and staff tools: the app's system-level jobs. */
class SystemTest : AppTest() {
    private val sam = "sam.rivera@example.com"
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = AppStart.server.store

    @Test
    fun bluetoothBlockerClearsWhenTurnedOn() {
        phoneReady()
        // The adapter is turned off before launch, so that launch lands on the blocker.
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(false)
        val blocker = AppStart.launchAs(sam)
        assertTrue(blocker is BluetoothBlockerActivity)

        shadowOf(adapter).setEnabled(true)
        // setEnabled alone sends nothing, so the system's state broadcast is sent by hand.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        AppStart.settle(1.0)
        assertTrue(blocker.isFinishing)
    }

    /** Back on a blocker keeps it away for a minute: the app started again opens on the main screen. */
    @Test
    fun dismissedBlockerWaits() {
        phoneReady()
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(false)
        (AppStart.launchAs(sam) as BluetoothBlockerActivity).onBackPressed()

        // Bluetooth is still off, yet the second launch must reach the main screen.
        assertTrue(AppStart.launch() is MainActivity)
    }

    @Test
    fun locationBlockerClearsWhenGranted() {
        phoneReady()
        // Both permissions are denied, so launch lands on the location blocker.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val blocker = AppStart.launchAs(sam)
        assertTrue(blocker is LocationBlockerActivity)

        blocker.find("Enable").touch()
        // This grants the first request, for fine location.
        blocker.allow()
        // Fine location first, then "Allow all the time".
        ShadowDialog.getLatestDialog().tap("Let's do it")
        // The second allow answers the request made after the dialog, for background location.
        blocker.allow()
        assertTrue(blocker.isFinishing)
    }

    @Test
    fun webPageFromDeepLinkThenClosed() {
        val web = deepLink("fi://webview?title=News&url=" + Uri.encode("https://shop.petcollar.example/news"))
        assertTrue(web is WebViewActivity)
        val page = views(web.window.decorView).filterIsInstance<WebView>().first()
        val url = shadowOf(page).lastLoadedUrl
        // The address is also the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith("https://shop.petcollar.example/news?") && "platform=android" in url)
        // orEmpty turns a missing cookie into a failed assertion instead of a null error.
        assertTrue(CookieManager.getInstance().getCookie("https://petcollar.example").orEmpty().contains("fi_session_id=${Utils.sessionId}"))

        // The page's own close link.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request("fi://closeappview"))
        AppStart.settle(1.0)
        // The close link starts the same activity again, which is delivered to the running one as
        // a single-top new intent.
        web.receive(shadowOf(app).nextStartedActivity)
        assertTrue(web.isFinishing)
    }

    @Test
    fun referralShareBySms() {
        deepLink("fi://referral_share?target=sms")

        // The only outside intent is a chooser; the send itself is wrapped in EXTRA_INTENT.
        val share = AppStart.outside.single().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The digits of the user id are padded to five with zeros ("u42" gives "DOG00042");
        // padStart never shortens a longer number.
        val code = "DOG" + store.user(sam)!!.id.filter(Char::isDigit).padStart(5, '0')
        assertEquals("Sam invites you to get a smart collar for your dog. Use code $code at checkout.", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun baseLocationDeepLink() {
        AppStart.server.addBase("SYSBASE7788")
        // Under the lock, the base is given to the user's only household; single fails if there is
        // not exactly one.
        synchronized(store) { store.bases["SYSBASE7788"]!!.household = store.householdsOf(store.user(sam)!!).single() }
        val base = deepLink("fi://baselocation?id=SYSBASE7788")

        assertTrue(base is ChargingBaseActivity)
        assertTrue(base.find("Charging Base 7788").isShown)
    }

    @Test
    fun rateTheApp() {
        AppStart.mainAs(sam)
        // Opening the main screen as this user must bring up the rating prompt.
        assertTrue(dialogText().contains("Are you enjoying Fi?"))
        ShadowDialog.getLatestDialog().tap("Rate it")

        val listing = shadowOf(app).nextStartedActivity
        // The listing must open in the Play Store app, not a browser.
        assertEquals(Intent.ACTION_VIEW to "com.android.vending", listing.action to listing.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.elbedor.fi", listing.dataString)
    }

    @Test
    fun impersonateUser() {
        val main = AppStart.openMenu("ava.patel@example.com")
        main.tap("Impersonate")
        // The surrounding spaces must be trimmed before the session switches.
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText(" noah.kim@example.com ")
        ShadowDialog.getLatestDialog().tap("Impersonate")
        val next = AppStart.follow(main)

        // The session id stays the same, but the session it names now belongs to the other user.
        assertEquals("noah.kim@example.com", store.sessions[Utils.sessionId]!!.email)
        assertTrue(next is MainActivity)
    }

    @Test
    fun pushMessageOpensPetProfile() {
        phoneReady()
        // A live session must exist before the notification's link opens a profile.
        Utils.startSession(AppStart.server.newSession(sam))
        val biscuit = store.pets.first { it.name == "Biscuit" }
        val service = Robolectric.buildService(FiFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("fcm").addData("title", "New follower")
            .addData("message", "Biscuit follows Juniper").addData("deeplink", "fi://petprofile?id=${biscuit.id}").build())

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .first { it.extras.getString(Notification.EXTRA_TEXT) == "Biscuit follows Juniper" }
        // The notification's saved intent is started by hand, the way a tap on it would start it.
        val profile = AppStart.follow(AppStart.start(shadowOf(shown.contentIntent).savedIntent))
        assertTrue(profile is PublicPetProfileActivity)
        assertTrue(profile.find("Biscuit").isShown)
    }

    @Test
    fun newPushTokenRegistersHandset() {
        AppStart.mainAs(sam)
        // The token reaches the server asynchronously, hence the settle that follows.
        Robolectric.buildService(FiFirebaseMessagingService::class.java).create().get().onNewToken("push-token-4711")
        AppStart.settle(3.0)

        assertTrue("push-token-4711" in store.user(sam)!!.handsets)
    }

    @Test
    fun logUpload() {
        AppStart.mainAs(sam)
        // The DAO comes from the app's Koin container, so it uses the same database as the worker.
        val logs = GlobalContext.get().get<FiLogDao>()
        // Room keeps the database off the main thread.
        fun stored() = mutableListOf<FiLog>().also { thread { it += logs.getAll(3000) }.join() }.filter { it.message == "log line 4711" }
        // The insert waits via join, so the row exists before the worker is queued.
        thread { logs.insert(FiLog(level = "INFO", tag = "SystemTest", message = "log line 4711")) }.join()
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(LogUploadWorker::class.java))
        // Polls up to 50 times at 0.2 s each, 10 s at most, and settles only while the row is
        // still stored.
        repeat(50) { if (stored().isNotEmpty()) AppStart.settle(0.2) }

        // The server receives each line as JSON that includes the tag field.
        assertTrue(store.logLines.any { "log line 4711" in it && "\"tag\":\"SystemTest\"" in it })
        // Uploaded rows must be deleted locally.
        assertTrue(stored().isEmpty())
    }

    /** Sam, logged in on a ready phone, opens the link from outside the app. */
    private fun deepLink(link: String): Activity {
        phoneReady()
        Utils.startSession(AppStart.server.newSession(sam))
        // follow steps past the splash screen to whatever activity the link opens.
        return AppStart.follow(AppStart.start(Intent(app, SplashActivity::class.java).setData(Uri.parse(link))))
    }

    /** Answers the permission request the activity made last as the user does: Allow. */
    private fun Activity.allow() {
        val request = shadowOf(this).lastRequestedPermission
        // The shadow grant makes later permission checks agree with the result passed below.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Every requested permission is answered as granted, one result each.
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        AppStart.settle(1.0)
    }

    /** What Android does with an intent for the activity on top when its launch mode is singleTop: hands it to that activity. */
    private fun Activity.receive(intent: Intent) {
        // The intent must target this activity's own class.
        assertEquals(javaClass.name, intent.component!!.className)
        // The manifest must declare singleTop, or Android would not hand the intent over this way.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.packageManager.getActivityInfo(ComponentName(app, javaClass), 0).launchMode)
        // onNewIntent is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod<Any>(this, "onNewIntent", ClassParameter.from(Intent::class.java, intent))
    }

    /**
     * A plain tapped link: not a redirect, made with a gesture.
     */
    private fun request(link: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
