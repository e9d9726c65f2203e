/*
 * Checks the activity summaries (steps by day, week and month, hourly and nightly rest, walk
 * details) and the share sheets against numbers computed directly by the server's Api. computed
 * runs Api functions under the store's lock, with a context for the first user in the phone's
 * default zone, so the values match what the app is sent. Each value is then formatted the way the
 * screen labels it and looked for in shown text. Share tests register a system chooser, so that
 * ACTION_CHOOSER resolves. share() then unwraps the offered intent and reads the PNG it points to.
 */
package com.elbedor.fi.jobs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.find
import com.elbedor.fi.AppStart.phoneReady
import com.elbedor.fi.AppStart.tab
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppTest
import com.elbedor.fi.R
import com.elbedor.fi.activity.PetActivityDetailsActivity
import com.elbedor.fi.view.HourlyRestMultiBarView
import org.hamcrest.CoreMatchers.containsString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThat
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.gms.PlayServices
import stubs.server.Api
import stubs.server.Ctx
import stubs.server.StubServer
import stubs.server.distance
import stubs.server.goal
import stubs.server.overnight
import stubs.server.rested
import stubs.server.segments
import stubs.server.span
import stubs.server.stepsIn
import stubs.server.within
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.TimeZone

/** Activity summaries (steps, rest) and the share sheets, for Maya's dog Biscuit. */
@Config(shadows = [PlayServices.Map::class, PlayServices.FusedLocation::class])
class SummaryTest : AppTest() {
    private val maya = "maya.chen@example.com"
    private val sam = "sam.rivera@example.com"
    private val biscuit get() = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }

    /** What the server stand-in computes, in the phone's time zone (the one the app sends). */
    private fun <T> computed(block: Api.() -> T): T = synchronized(AppStart.server.store) {
        // The Api instance is not reachable from outside StubServer, so it is read by reflection.
        val api = StubServer::class.java.getDeclaredField("api").apply { isAccessible = true }.get(AppStart.server) as Api
        // The context is set for the first user and the default zone each time, before the block
        // runs.
        api.ctx = Ctx(AppStart.server.store.user(maya)!!, null, TimeZone.getDefault().toZoneId(), "")
        api.block()
    }

    /**
     * Joining shown texts in tree order with " | " lets containsString check that labels sit next
     * to each other.
     */
    private fun texts(a: Activity) = views(a.window.decorView).filter { it.isShown && it is TextView }.joinToString(" | ") { (it as TextView).text }

    /** Steps as the bars label them: 7.1k, 11.2k (rounded down). */
    private fun bar(steps: Int) = if (steps < 1000) "%,d".format(steps) else DecimalFormat("#.#").apply { roundingMode = RoundingMode.DOWN }.format(steps / 1000.0) + "k"

    /** The phone's own share chooser, which the app's share intents go to. */
    private fun phoneReadyToShare() {
        phoneReady()
        // The component is the system chooser that the app's createChooser intents resolve to.
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(chooser)
            // Without the ACTION_CHOOSER filter, the chooser intent would not resolve to this
            // activity.
            addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    private fun activityTab(): Activity {
        phoneReadyToShare()
        // A paid plan and the sleep flag are set before launch, so the summary screens open
        // unlocked.
        AppStart.server.setSubscriptionPaid(maya, true, "plan-monthly")
        AppStart.server.setFlag("sleepSummaryEnabled", true)
        return AppStart.launchAs(maya).apply { tab(4).touch(); AppStart.follow(this) }
    }

    @Test
    fun stepSummaries() {
        val main = activityTab()
        val zone = TimeZone.getDefault().toZoneId()
        val today = LocalDate.now(zone)
        val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        // Counts steps from the start of day a up to the start of day b, both in the phone's zone.
        fun steps(a: LocalDate, b: LocalDate) = computed { stepsIn(biscuit, a.atStartOfDay(zone), b.atStartOfDay(zone)) }

        val todaySteps = steps(today, today.plusDays(1))
        // Unlike the bars, this label only abbreviates from 10000, with default rounding: 9876
        // gives "9,876" and 12345 gives "12.3k".
        main.find(if (todaySteps < 10000) "%,d".format(todaySteps) else DecimalFormat("#.#").format(todaySteps / 1000.0) + "k")
        // The goal uses a capital K: 8000 gives "8K".
        main.find(DecimalFormat("#.#").format(computed { goal(biscuit) } / 1000.0) + "K")

        main.tap("Daily")
        val week = (0L..6L).map { monday.plusDays(it) }
        // When Monday and Sunday share a month, the header reads like "Mar 3 - 9"; otherwise both
        // ends carry a month.
        main.find("${monday.format(DateTimeFormatter.ofPattern("MMM d"))} - ${week.last().format(DateTimeFormatter.ofPattern(if (week.last().month == monday.month) "d" else "MMM d"))}")
        // Each day's bar label is followed by its weekday initial, Monday to Sunday, like "7.1k |
        // M | 11.2k | T".
        assertThat(texts(main), containsString(week.joinToString(" | ") { d -> "${bar(steps(d, d.plusDays(1)))} | ${d.dayOfWeek.name.first()}" }))
        main.tap("Weekly")
        // The week runs from Monday up to the end of today.
        main.find(bar(steps(monday, today.plusDays(1))))
        main.tap("Monthly")
        // The month runs from the first of the month up to the end of today.
        main.find(bar(steps(today.withDayOfMonth(1), today.plusDays(1))))
    }

    @Test
    fun restSummaryAndShareSleep() {
        val main = activityTab()
        main.tap("Rest")
        val today = LocalDate.now(TimeZone.getDefault().toZoneId())
        val asleep = (computed { overnight(biscuit, today) }["sleepSeconds"] as Int) / 60
        // 450 minutes gives "7hr 30min", 480 gives "8hr " and 45 gives "45min".
        assertThat(texts(main), containsString((if (asleep >= 60) "${asleep / 60}hr " else "") + (if (asleep % 60 > 0) "${asleep % 60}min" else "")))

        // By the hour, the cursor stands on today's hour with the most rest.
        main.tap("Hourly")
        val midnight = today.atStartOfDay(TimeZone.getDefault().toZoneId())
        // Minutes rested in each of today's 24 hours: the seconds of the rest intervals in that
        // hour, summed and divided by 60, truncated.
        val hours = (0L until 24L).map { h -> computed { rested(biscuit, midnight.plusHours(h).toInstant(), midnight.plusHours(h + 1).toInstant()).sumOf { it.seconds } / 60 }.toInt() }
        val cursor = views(main.window.decorView).filterIsInstance<HourlyRestMultiBarView>().single { it.isShown }.cursorTextView
        // Only hours above 20 minutes count, shown like "47m"; if no hour passes 20, the cursor
        // must be hidden, and both sides are null.
        assertEquals(hours.filter { it > 20 }.maxOrNull()?.let { "${it}m" }, cursor.takeIf { it.isShown }?.text?.toString())
        main.tap("Daily")
        main.tap("Share")
        assertThat(AppStart.dialogText(), containsString("Biscuit's Sleep"))
        val sent = share()
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/*", sent.type)
    }

    /** Taps the share sheet's generic option: the app starts the chooser; returns the intent it offers. */
    private fun share(): Intent {
        ShadowDialog.getLatestDialog().let { with(AppStart) { it.tap("Share to IG Feed & more") } }
        // The next started activity must be the chooser itself, not the send intent.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val sent = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val image = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.elbedor.fi.provider", image.authority)
        // The file is found by the uri's last segment in the app's external images directory.
        val png = File(RuntimeEnvironment.getApplication().getExternalFilesDir("images"), image.lastPathSegment!!).readBytes()
        // Bytes 1 to 3 of a PNG file's signature spell "PNG".
        assertEquals("PNG", String(png, 1, 3))
        return sent
    }

    @Test
    fun walkDetailsAndShare() {
        phoneReadyToShare()
        val main = AppStart.launchAs(maya).apply { tab(0).touch(); AppStart.follow(this) }
        // The last segment of kind Walk is the walk the test expects on the screen.
        val walk = computed { segments(biscuit).last { it.kind == "Walk" } }
        // Metres become miles at 1609.344 metres to the mile.
        val miles = computed { distance(biscuit.locs.within(walk.start, walk.end)) } / 1609.344

        val details = main.tap("%,d".format(walk.steps))
        assertTrue(details is PetActivityDetailsActivity)
        details.find("%,d".format(walk.steps))
        // "0.##" gives 1.234 as "1.23" and 2.5 as "2.5".
        details.find(DecimalFormat("0.##").format(miles))
        details.tap("SHARE")
        assertEquals(Intent.ACTION_SEND, share().action)
    }

    @Test
    fun packRankTabsAndShareRank() {
        phoneReadyToShare()
        AppStart.server.setSubscriptionPaid(sam, true, "plan-monthly")
        // Each tap returns the activity it started: the rankings screen, then the pack.
        val pack = AppStart.launchAs(sam).tap("Rank").tap("All Dogs")
        // Juniper's age rank is shown: the tab of her age group (Adults) is styled as chosen, as the first is.
        pack.find("Rank: Adults")
        assertEquals(pack.getColor(R.color.black), pack.find("All").currentTextColor)
        assertEquals(pack.getColor(R.color.black), pack.find("Adults").currentTextColor)

        pack.tap("SHARE")
        assertThat(AppStart.dialogText(), containsString("Juniper"))
        assertEquals(Intent.ACTION_SEND, share().action)
    }
}
