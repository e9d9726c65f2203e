package com.elbedor.fi.jobs

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.find
import com.elbedor.fi.AppStart.phoneReady
import com.elbedor.fi.AppStart.press
import com.elbedor.fi.AppStart.tab
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppTest
import com.elbedor.fi.R
import com.elbedor.fi.activity.PetProfileActivity
import com.elbedor.fi.view.BottomTabBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Pet profile jobs, from the main screen of a user with dogs. */
class PetTest : AppTest() {
    private fun mainAs(email: String): Activity {
        phoneReady()
        return AppStart.launchAs(email)
    }

    @Test
    fun createPet() {
        val main = mainAs("maya.chen@example.com")
        // The dog tab, held, opens the pet selector.
        main.tab(5).performLongClick()
        AppStart.settle(1.0)
        val create = main.press("Add a dog")
        create.type(" ", "Rufus")
        create.tap("Continue")
        create.tap("Boy")
        create.tap("Mixed")
        create.press("Beagle Mix")
        create.type("YYYY", "2022")
        create.type("MM", "6")
        create.tap("Continue")
        create.type(" ", "44")
        val next = create.tap("Continue")

        val pet = AppStart.server.store.pets.single { it.name == "Rufus" }
        assertEquals("MALE", pet.gender)
        assertEquals("breed-beagle", pet.breedId)
        assertEquals(false, pet.purebred)
        assertEquals(2022, pet.year)
        assertEquals(6, pet.month)
        assertEquals(20.0, pet.weight, 0.1)
        assertTrue(next is PetProfileActivity)
    }

    @Test
    fun editPet() {
        val main = mainAs("maya.chen@example.com").apply { tab(5).performClick(); AppStart.follow(this) }
        val edit = main.tap("Edit Profile")
        val biscuit = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }
        edit.type("Dog Name", "Biscuit Jr")
        AppStart.settle(2.0)
        edit.tap("Gender")
        edit.tap("Girl")

        assertEquals("Biscuit Jr", biscuit.name)
        assertEquals("FEMALE", biscuit.gender)
    }

    /** Holds a finger on the view for a moment, as on the goal's +/- buttons. */
    private fun View.press() {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        AppStart.settle(0.2)
        dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppStart.settle(0.5)
    }

    @Test
    fun setStepGoal() {
        val biscuit = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }
        biscuit.stepGoal = 7000
        val main = mainAs("maya.chen@example.com").apply { tab(4).performClick(); AppStart.follow(this) }
        val goal = main.press("Edit Goal")
        // The + button beside the goal (the toolbar's right button comes first): 500 steps a press.
        val plus = views(goal.window.decorView).filter { it.id == R.id.rightImageButton }.last()
        plus.press()
        plus.press()
        goal.tap("Save")

        assertEquals(8000, biscuit.stepGoal)
        assertTrue(goal.isFinishing)
    }

    @Test
    fun leavePack() {
        val ranks = mainAs("maya.chen@example.com").press("Rank")
        val pack = ranks.press("Labrador Retrievers")
        pack.findViewById<View>(R.id.rightImageButton)!!.performClick()
        AppStart.settle(1.0)
        ShadowDialog.getLatestDialog().tap("Leave Ranking")

        val biscuit = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }
        val labradors = AppStart.server.store.packs.single { it.name == "Labrador Retrievers" }
        assertTrue(biscuit.id in labradors.left)
        assertTrue(pack.isFinishing)
    }
}
