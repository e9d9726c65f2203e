/*
 * Drives the app's charging-base screens against a stub base and a stub server, then checks the
 * server's store and the stub itself. Most tests call plugIn first, which registers the serial
 * with the server and puts a StubBase in range. They then open the bases list with openBases and
 * touch the household header's plus button through addBase. joinNetwork carries on from there
 * through choosing a network and typing its password. The header is found by a title starting with
 * Biscuit, so these helpers need Maya's seeded dog. Assertions read AppStart.server.store
 * directly, comparing against the household that household() looks up again by email.
 */
package com.elbedor.fi.jobs

import android.app.Activity
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.dialogText
import com.elbedor.fi.AppStart.find
import com.elbedor.fi.AppStart.phoneAt
import com.elbedor.fi.AppStart.removeRow
import com.elbedor.fi.AppStart.rows
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppTest
import com.elbedor.fi.activity.OnboardingActivity
import com.elbedor.fi.view.GenericItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.devices.Airwaves
import stubs.devices.StubBase
import stubs.devices.StubCollar
import stubs.gms.PlayServices
import stubs.server.Household
import stubs.server.Pet
import stubs.server.User

/** Charging base jobs, from Menu > Bases, for Maya, a seeded owner whose household has no base yet. */
@Config(shadows = [PlayServices.Map::class, PlayServices.FusedLocation::class])
class BaseTest : AppTest() {
    /**
     * The seeded owner's login, shared by openBases and household(), so the screens opened and the
     * household asserted on belong to the same user.
     */
    private val email = "maya.chen@example.com"

    @Test
    fun activateBase() {
        val base = plugIn("BASEJ9000009")
        // The base was registered with no household, so a successful activation shows up as Maya's
        // household being set on its store entry.
        val config = openBases().addBase()

        assertTrue(config.find("Base activated").isShown)
        assertEquals(household(), AppStart.server.store.bases[base.serial]!!.household)
    }

    /** A base another household owns is not taken: the scan passes it by until activation gives up. */
    @Test
    fun activateBaseOfAnotherHousehold() {
        val store = AppStart.server.store
        // Finds Sam's household by scanning each household's role map for a user with Sam's email;
        // first throws if no such household is seeded.
        val sams = store.households.first { h -> h.roles.keys.any { it.email == "sam.rivera@example.com" } }
        // The owner is assigned in the store after plugIn registered the serial, so the app meets
        // a base that already belongs to Sam.
        val base = plugIn("BASEJ9000019").also { store.bases[it.serial]!!.household = sams }
        val config = openBases().addBase()
        // Follows the same screen again, with 150 where addBase passes 30, before the failure text
        // is checked.
        AppStart.follow(config, 150)

        assertTrue(config.find("Base activation failed").isShown)
        // Ownership must still be Sam's: the failed activation must not move the base to Maya's
        // household.
        assertEquals(sams, store.bases[base.serial]!!.household)
    }

    @Test
    fun configureBaseWifiAndLocation() {
        // The base sees one network whose password is biscuit2019, and joinNetwork types that same
        // password, so the join succeeds.
        val base = plugIn("BASEJ10000010").apply { networksAround += StubBase.Network("Chen Home", "biscuit2019") }
        val config = joinNetwork("Chen Home", "biscuit2019")
        assertEquals("Chen Home", base.connectedSsid)
        // The phone's position is set after the network step and before Save; the asserts below
        // expect exactly these coordinates.
        phoneAt(40.7831, -73.9741)
        config.tap("Save")

        // Save must reach three places: the base record in the store (lat and lon within 1e-4),
        // the household's wifi list, and the stub base. On the stub, the first two location
        // entries are the coordinates as strings, and the decoded credential pack carries the psk
        // as JSON.
        val stored = AppStart.server.store.bases[base.serial]!!
        assertEquals(40.7831, stored.lat!!, 1e-4)
        assertEquals(-73.9741, stored.lon!!, 1e-4)
        assertEquals("biscuit2019", household().wifi.single { it.ssid == "Chen Home" }.psk)
        assertEquals(listOf("40.7831", "-73.9741"), base.location?.take(2))
        assertTrue(base.credentialPack!!.decodeToString().contains("\"psk\":\"biscuit2019\""))
        // isFinishing shows that the config screen closed itself after saving.
        assertTrue(config.isFinishing)
    }

    /** The base refuses a wrong password: the app says so and stays on the password screen, saving nothing. */
    @Test
    fun baseWifiWrongPassword() {
        val base = plugIn("BASEJ10000011").apply { networksAround += StubBase.Network("Chen Guest", "guest2019") }
        // The base knows guest2019 but guest2018 is typed, so the stub refuses the join.
        val config = joinNetwork("Chen Guest", "guest2018")

        assertTrue(dialogText().contains("Unable to connect to Chen Guest. Please try again."))
        assertEquals(null, base.connectedSsid)
        assertTrue(config.find("Join Network").isShown)
        assertTrue(household().wifi.none { it.ssid == "Chen Guest" })
    }

    @Test
    fun renameAndRemoveBase() {
        val store = AppStart.server.store
        val serial = "BASEJ42000042"
        // Registers the base and gives it to Maya's household directly in the store before the
        // list opens, so no activation is needed.
        AppStart.server.addBase(serial)
        store.bases[serial]!!.household = household()
        val bases = openBases()
        // The row is found by its default title before any rename.
        val details = bases.tap("Charging Base 0042")
        details.type("Name", "Kitchen Base")
        details.tap("Save")
        assertEquals("Kitchen Base", store.bases[serial]!!.name)

        // Finishing the details screen returns to the bases list, whose Remove button is tapped
        // next.
        details.finish()
        bases.tap("Remove")
        // removeRow gets the title from before the rename; the final check accepts neither the old
        // title nor the new one in the list.
        bases.removeRow("Charging Base 0042")
        // Removal only clears the household link: the store entry remains, so the non-null
        // assertion still holds.
        assertEquals(null, store.bases[serial]!!.household)
        assertTrue(bases.rows().none { it == "Kitchen Base" || it == "Charging Base 0042" })
    }

    /** Onboarding for a new owner whose dog has no collar yet: the base, its Wi-Fi, the first safe zone, then the collar. */
    @Test
    fun onboardingBaseSteps() {
        val store = AppStart.server.store
        // Olga is created straight in the store with no base or collar, and logging in as her must
        // land on OnboardingActivity.
        val olga = User(store.newId("user"), "olga.berg@example.com", "walkies123", "Olga", "Berg")
        val home = Household(store.newId("household")).also { it.roles[olga] = "OWNER" }
        // Users, households and pets are added inside one block synchronized on the store.
        synchronized(store) { store.users += olga; store.households += home; store.pets += Pet(store.newId("pet"), home, "Rufus", store.now()).apply { breedId = "breed-beagle" } }
        val base = plugIn("BASEJ8000008").apply { networksAround += StubBase.Network("Berg Home", "rufus2024") }
        val onboarding = AppStart.mainAs(olga.email)
        assertTrue(onboarding is OnboardingActivity)

        onboarding.tap("Activate Collar")
        AppStart.follow(onboarding, 30)
        // Activate Collar has activated the base in range first: it now belongs to Olga's
        // household.
        assertEquals(home, store.bases[base.serial]!!.household)
        onboarding.tap("Continue")
        onboarding.tap("Berg Home")
        onboarding.type("Password", "rufus2024")
        onboarding.tap("Submit")

        assertEquals("Berg Home", base.connectedSsid)
        onboarding.tap("Continue")
        onboarding.tap("Create Safe Zone")
        phoneAt(40.6712, -73.9630)
        // The collar is registered and put in range only after the safe-zone step, just before
        // Save.
        val collar = StubCollar("MODJ8000008").also { AppStart.server.addCollar(it.serial); Airwaves().putInRange(it) }
        onboarding.tap("Save")
        AppStart.follow(onboarding, 30)

        assertEquals(40.6712, store.places.single { it.household == home }.lat, 1e-4)
        // The safe zone's latitude is also written to the base, so both records carry 40.6712.
        assertEquals(40.6712, store.bases[base.serial]!!.lat!!, 1e-4)
        assertEquals("rufus2024", home.wifi.single { it.ssid == "Berg Home" }.psk)
        assertEquals("Rufus", store.devices[collar.serial]!!.pet?.name)
        assertTrue(onboarding.find("Collar activated!").isShown)
    }

    /** A base on power, in range of the phone, that the server knows and no household owns. */
    private fun plugIn(serial: String) = StubBase(serial).also {
        // Registers the serial with the server before the stub is put in range.
        AppStart.server.addBase(serial)
        Airwaves().putInRange(it)
    }

    /**
     * Logs in as Maya, taps Bases in the menu and returns the resulting activity.
     */
    private fun openBases() = AppStart.openMenu(email).tap("Bases")

    /** Activates the base in range, then picks the network it sees and submits the password: the screen after the base answers. */
    private fun joinNetwork(ssid: String, password: String): Activity = openBases().addBase().apply {
        // Continue moves from the activation result to the network list, where the row named by
        // the SSID is tapped.
        tap("Continue")
        tap(ssid)
        type("Password", password)
        tap("Submit")
    }

    /** Touches the "+" on the household's header (titled with its dogs' names). */
    private fun Activity.addBase(): Activity {
        // Walks every view under the window and takes the first shown GenericItemView whose title
        // starts with Biscuit, throwing if there is none. Its right image is the plus that gets
        // touched.
        views(window.decorView).filterIsInstance<GenericItemView>().first { it.isShown && it.titleTextView.text.startsWith("Biscuit") }
            .rightImageView.touch()
        // Returns the activity that follow yields after the touch; callers assert on it or keep
        // tapping through it.
        return AppStart.follow(this, 30)
    }

    private fun household() = AppStart.household(email)
}
