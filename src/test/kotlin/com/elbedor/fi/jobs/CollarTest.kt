/*
 * Each test seeds its own owner, household and dog through owner, which runs under the store's
 * lock and can register a collar and assign it to the dog, so no two tests share a user.
 * bluetoothOn marks the phone ready and broadcasts Bluetooth as on. menuNear also puts a
 * StubCollar in range, opens the owner's menu and waits for the stub to report a connection. Tests
 * wait on store or stub state in AppStart.settle(1.0) loops capped by a repeat count, then assert.
 * A wait that runs out therefore ends in a failed assertion, not a hang.
 */
package com.elbedor.fi.jobs

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.phoneReady
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.devices.Airwaves
import stubs.devices.StubCollar
import stubs.devices.cellularLink
import stubs.server.Household
import stubs.server.Pet
import stubs.server.User

/** Collar jobs over Bluetooth LE, each for an owner of its own: activation, light, diagnostics, settings, the collar's reports. */
class CollarTest : AppTest() {
    /**
     * A getter, so each use reads the current server's store rather than one captured when the
     * test object was built.
     */
    private val store get() = AppStart.server.store

    /** A new owner with a dog, and the dog's collar when a serial is given: returns the owner's email. */
    private fun owner(name: String, dog: String, serial: String? = null): String = synchronized(store) {
        val user = User(store.newId("user"), "$name@example.com", "walkies123", name, "Tester").also { store.users += it }
        val home = Household(store.newId("household")).also { it.roles[user] = "OWNER"; store.households += it }
        val pet = Pet(store.newId("pet"), home, dog, store.now()).also { it.breedId = "breed-mixed"; store.pets += it }
        // getValue throws if addCollar did not create a device under that serial; the device is
        // then linked to the new pet.
        serial?.let { AppStart.server.addCollar(it); store.devices.getValue(it).pet = pet }
        // The email is the value of the synchronized block and so the function's result.
        user.email
    }

    /** The phone ready and Bluetooth on, the system telling the app so (the app's process began before). */
    private fun bluetoothOn() {
        phoneReady()
        // STATE_ON travels in EXTRA_STATE, the extra that receivers of ACTION_STATE_CHANGED read.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
    }

    /** The Menu drawer of an owner whose collar is in range, once the phone has connected to it. */
    private fun menuNear(email: String, collar: StubCollar): Activity {
        bluetoothOn()
        Airwaves().putInRange(collar)
        val main = AppStart.openMenu(email)
        // At most 60 settle steps. Once connected, each remaining iteration does nothing, and the
        // menu is returned whether or not a connection came.
        repeat(60) { if (!collar.isConnected) AppStart.settle(1.0) }
        return main
    }

    private fun Activity.shows(text: String) = views(window.decorView).any { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun collarStepsReachServer() {
        val email = owner("steps", "Scout", "STEPMOD001")
        // The single household of this owner and the single pet in it; single throws if owner
        // seeded more than one of either.
        val scout = store.pets.single { it.household == store.householdsOf(store.user(email)!!).single() }
        bluetoothOn()
        AppStart.launchAs(email)
        val collar = StubCollar("STEPMOD001")
        Airwaves().putInRange(collar)
        // The stub walks 1234 steps. The loop waits until the pet gets any step entry, and the sum
        // of all entries must then be exactly 1234.
        collar.walk(1234)
        repeat(60) { if (scout.steps.isEmpty()) AppStart.settle(1.0) }

        assertEquals(1234, scout.steps.sumOf { it.steps })
    }

    @Test
    fun activateCollar() {
        val email = owner("activate", "Bolt", "ACTMOD0000")
        // Adds a second dog, Nala, with no collar. Bolt keeps ACTMOD0000, and ACTMOD0001 is
        // registered but unassigned, so tapping Nala activates that collar for her.
        synchronized(store) { store.pets += Pet(store.newId("pet"), store.householdsOf(store.user(email)!!).single(), "Nala", store.now()).apply { breedId = "breed-mixed" } }
        AppStart.server.addCollar("ACTMOD0001")
        val collars = run { bluetoothOn(); AppStart.openMenu(email) }.tap("Collars")
        Airwaves().putInRange(StubCollar("ACTMOD0001"))
        val activation = collars.tap("Nala")
        // Waits up to 30 settle steps for the new collar's pet to be set on the server.
        repeat(30) { if (store.devices.getValue("ACTMOD0001").pet == null) AppStart.settle(1.0) }

        assertEquals("Nala", store.devices.getValue("ACTMOD0001").pet?.name)
        // Two more seconds of settling before checking that the success text is on screen.
        AppStart.settle(2.0)
        assertTrue(activation.shows("Collar activated!"))
    }

    @Test
    fun chooseLightColour() {
        val collar = StubCollar("LEDMOD0001")
        val colours = menuNear(owner("light", "Luna", "LEDMOD0001"), collar).tap("Collars").tap("Luna").tap("Light Color")
        // The user swipes to Green (the fourth colour).
        views(colours.window.decorView).filterIsInstance<ViewPager>().first().currentItem = 3
        AppStart.settle(3.0)

        // Page index 3 was set, and both the store and the stub expect colour code 4, one above
        // the index.
        assertEquals(4, store.devices.getValue("LEDMOD0001").led)
        assertEquals(4, collar.ledColorCode)
    }

    @Test
    fun testGpsAndLte() {
        val email = owner("gps", "Rocket", "GPSMOD0001")
        // The stub's position is set before cellularLink joins it to the server for this owner.
        val collar = StubCollar("GPSMOD0001").apply { moveTo(40.7794, -73.9632); cellular = AppStart.server.cellularLink(this, email) }
        val diagnostics = menuNear(email, collar).tap("System Diagnostics").tap("Rocket")
        diagnostics.tap("Test GPS & LTE")
        ShadowDialog.getLatestDialog().tap("Start Test")
        val rocket = store.pets.single { it.name == "Rocket" }
        val healthy = "Your GPS signal is healthy and we can get an accurate location."
        // Up to 150 one-second settles for the healthy message to appear.
        repeat(150) { if (!diagnostics.shows(healthy)) AppStart.settle(1.0) }

        // Exactly one stored location must have via GPS, and its latitude must match the stub's.
        assertEquals(40.7794, rocket.locs.single { it.via == "GPS" }.lat, 1e-6)
        assertTrue(diagnostics.shows(healthy))
    }

    @Test
    fun deactivateCollar() {
        // No collar is put in range and no connection is awaited; confirming with Yes must clear
        // the device's pet link on the server.
        val settings = run { bluetoothOn(); AppStart.openMenu(owner("deactivate", "Milo", "DEACMOD001")) }.tap("Collars").tap("Milo")
        settings.tap("Deactivate Collar")
        ShadowDialog.getLatestDialog().tap("Yes")

        assertNull(store.devices.getValue("DEACMOD001").pet)
    }
}
