package com.elbedor.fi.jobs

import android.app.Activity
import android.graphics.Point
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.dialogText
import com.elbedor.fi.AppStart.find
import com.elbedor.fi.AppStart.mainAs
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppTest
import com.elbedor.fi.R
import com.elbedor.fi.activity.LiveActivity
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.fragment.LiveFragment
import com.elbedor.fi.fragment.PetLocationMapFragment
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.ClappableWalkFeedItemView
import com.elbedor.fi.view.LiveActivityPanelView
import com.elbedor.fi.view.OngoingActivityFeedItemView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.gms.PlayServices
import stubs.server.distance
import stubs.server.within
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** Live tracking jobs, from the owner's feed tab (the main screen's first tab). */
@Config(shadows = [PlayServices.Map::class, PlayServices.FusedLocation::class])
class LiveTest : AppTest() {
    private val store get() = AppStart.server.store

    /** Taps the pet's row at the top of the feed: its live screen. */
    private fun Activity.openLive(): LiveFragment {
        val row = views(window.decorView).first { it is OngoingActivityFeedItemView }
        views(row).first { it.hasOnClickListeners() }.touch()
        val live = AppStart.follow(this) as LiveActivity
        AppStart.settle(6.0)
        return live.supportFragmentManager.fragments.filterIsInstance<LiveFragment>().single()
    }

    /** Scrolls the feed down until [until] holds. */
    private fun Activity.scrollFeed(until: () -> Boolean) {
        val list = views(window.decorView).first { it is RecyclerView && it.isShown } as RecyclerView
        repeat(40) { if (until()) return; list.scrollBy(0, 300); AppStart.settle(0.5) }
    }

    @Test
    fun homeFeed() {
        val main = mainAs("maya.chen@example.com")
        AppStart.settle(6.0)
        // A row for each of Maya's dogs, then the feed.
        assertEquals(2, views(main.window.decorView).count { it is OngoingActivityFeedItemView })
        val biscuit = store.pets.single { it.fiHandle == "biscuit_the_lab" }
        val collar = store.deviceOf(biscuit)!!
        // The latest walk the server found in Biscuit's step and position records is a feed item.
        val walk = store.segCache[biscuit]!!.second.last { it.kind == "Walk" }
        val miles = DecimalFormat("0.##").format(distance(biscuit.locs.within(walk.start, walk.end)).metersToMiles())
        main.scrollFeed { runCatching { main.find("Biscuit was on a $miles mile walk") }.isSuccess }
        main.find("Biscuit was on a $miles mile walk")

        val ledOn = collar.ledOn
        val light = views(main.window.decorView).filterIsInstance<ImageButton>()
            .first { it.isShown && shadowOf(it.drawable).createdFromResId in listOf(R.drawable.ic_light, R.drawable.ic_light_off) }
        // The switch shows the collar's light as the polled pet state tells it.
        val shown = { shadowOf(light.drawable).createdFromResId == R.drawable.ic_light }
        repeat(20) { if (shown() != ledOn) AppStart.settle(1.0) }
        light.touch()
        // The app sends the change once the light has been left alone for 600 ms (real time).
        repeat(20) { if (collar.ledOn == ledOn) AppStart.settle(1.0) }
        assertEquals(!ledOn, collar.ledOn)
    }

    @Test
    fun feedTitleFollowsScroll() {
        // The phone's clock shows the time of day (the host's framework clock starts elsewhere).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // Noah has no subscription: past today's items the feed is dated and the blocker fades in.
        val main = mainAs("noah.kim@example.com")
        AppStart.settle(6.0)
        val title = views(main.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() in listOf("Today", "Yesterday") }
        main.scrollFeed { title.text.toString() !in listOf("Today", "Yesterday") }
        AppStart.settle(1.0)

        val day = SimpleDateFormat("MMM d ''yy", Locale.getDefault()).parse(title.text.toString())!!
        assertEquals(SimpleDateFormat("EEEE", Locale.getDefault()).format(day), ((title.parent as ViewGroup).getChildAt(0) as TextView).text.toString())
        val blocker = main.find("Unlock the full feed by upgrading to a GPS\u00A0Subscription.")
        assertEquals(1f, generateSequence(blocker as View) { it.parent as? View }.first { it is BlockerView }.alpha)
    }

    @Test
    fun liveLocation() {
        AppStart.server.setSubscriptionPaid("sam.rivera@example.com", true, "plan-monthly")
        val main = mainAs("sam.rivera@example.com")
        // Juniper's collar is online: once her state comes, her row's status pulses (moves off its first frame).
        val pulsed = { views(main.window.decorView).filterIsInstance<OngoingActivityFeedItemView>().flatMap { views(it) }.any { it is LottieAnimationView && it.isShown && it.progress > 0f } }
        repeat(20) { if (!pulsed()) AppStart.settle(1.0) }
        assertTrue(pulsed())
        val live = main.openLive()
        val juniper = store.pets.single { it.fiHandle == "juniper_runs" }
        val map = live.childFragmentManager.fragments.filterIsInstance<PetLocationMapFragment>().single()

        assertEquals(juniper.locs.last().lat, map.locationTrail.last().latitude, 1e-6)
        assertEquals(juniper.locs.last().lon, map.locationTrail.last().longitude, 1e-6)
        assertNotEquals(LiveActivityPanelView.State.Loading, live.activityPanelView.state)
        val window = live.requireActivity().window.decorView
        assertTrue(views(window).none { it is TextView && it.isShown && it.text.contains("Google Play services") })

        // A finger on Juniper's marker, where the map's projection puts her: the collar's connection bubble shows.
        var marker: Point? = null
        map.getMapAsync { marker = it.projection.toScreenLocation(LatLng(juniper.locs.last().lat, juniper.locs.last().lon)) }
        AppStart.settle(0.5)
        val at = IntArray(2).also { map.requireView().getLocationInWindow(it) }
        AppStart.touchAt(window, (at[0] + marker!!.x).toFloat(), (at[1] + marker!!.y).toFloat())
        AppStart.settle(0.5)
        val bubble = PetLocationMapFragment::class.java.getDeclaredField("connectionStatusMarker").apply { isAccessible = true }
        assertTrue((bubble.get(map) as Marker).isVisible)
    }

    @Test
    fun lostDogMode() {
        AppStart.server.setSubscriptionPaid("sam.rivera@example.com", true, "plan-monthly")
        val live = mainAs("sam.rivera@example.com").openLive()
        val collar = store.deviceOf(store.pets.single { it.fiHandle == "juniper_runs" })!!
        live.requireActivity().tap("LOST")
        repeat(20) { if (collar.mode != "LOST_DOG") AppStart.settle(1.0) }
        assertEquals("LOST_DOG", collar.mode)

        // The phone's GPS finds Sam.
        AppStart.phoneAt(40.6712, -73.9690)
        assertEquals(40.6712, store.user("sam.rivera@example.com")!!.lastLoc!!.lat, 1e-6)

        views(live.lostDogPanelView).filterIsInstance<ImageButton>().first { it.hasOnClickListeners() }.touch()
        ShadowDialog.getLatestDialog().tap("Disable")
        repeat(20) { if (collar.mode != "NORMAL") AppStart.settle(1.0) }
        assertEquals("NORMAL", collar.mode)
    }

    @Test
    fun lostDogModeNeedsSubscription() {
        val live = mainAs("noah.kim@example.com").openLive()
        live.requireActivity().tap("LOST")

        assertTrue(dialogText().contains("Lost Dog Mode is only available with a GPS\u00a0Subscription."))
        assertEquals("NORMAL", store.deviceOf(store.pets.single { it.fiHandle == "tank_atx" })!!.mode)
    }

    @Test
    fun clapWalk() {
        AppStart.server.setFlag("walkClapsEnabled", true)
        // Maya's plan shows her whole feed. Biscuit follows Juniper: her walks can be clapped there.
        AppStart.server.setSubscriptionPaid("maya.chen@example.com", true, "plan-monthly")
        val main = mainAs("maya.chen@example.com")
        AppStart.settle(6.0)
        // Scrolled up to the upper half of the screen, clear of the buttons that float over the feed's foot.
        val clappable = { views(main.window.decorView).filterIsInstance<ClappableWalkFeedItemView>()
            .firstOrNull { it.isShown && IntArray(2).also(it::getLocationInWindow)[1] in 0..640 } }
        main.scrollFeed { clappable() != null }
        clappable()!!.clapTouchTarget.touch()
        AppStart.settle(3.0)

        val juniper = store.pets.single { it.fiHandle == "juniper_runs" }
        val mine = store.petsOf(store.user("maya.chen@example.com")!!).map { it.id }
        assertTrue(store.claps.filterKeys { it.startsWith("walk-${juniper.id}-") }.values.any { claps -> claps.keys.any { it in mine } })
    }
}
