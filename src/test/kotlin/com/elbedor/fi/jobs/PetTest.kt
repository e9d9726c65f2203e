package com.elbedor.fi.jobs

import android.view.View
import com.elbedor.fi.AppStart
import com.elbedor.fi.AppStart.mainAs
import com.elbedor.fi.AppStart.tab
import com.elbedor.fi.AppStart.tap
import com.elbedor.fi.AppStart.touch
import com.elbedor.fi.AppStart.type
import com.elbedor.fi.AppStart.views
import com.elbedor.fi.AppTest
import com.elbedor.fi.R
import com.elbedor.fi.activity.PetProfileActivity
import com.elbedor.fi.view.BottomTabItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Pet profile jobs, from the main screen of a user with dogs. */
class PetTest : AppTest() {
    @Test
    fun createPet() {
        val main = mainAs("maya.chen@example.com")
        // The dog tab, held, opens the pet selector.
        main.tab(5).touch(hold = 1.0)
        val create = main.tap("Add a dog")
        create.type(" ", "Rufus")
        create.tap("Continue")
        create.tap("Boy")
        create.tap("Mixed")
        create.tap("Beagle Mix")
        // The phone turns at the birthday step; the answers given so far stay.
        val turned = AppStart.recreate(create)
        turned.type("YYYY", "2022")
        turned.type("MM", "6")
        turned.tap("Continue")
        turned.type(" ", "44")
        val next = turned.tap("Continue")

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
        val main = mainAs("maya.chen@example.com")
        // A freshly started main screen takes the touch on its tab.
        main.tab(5).touch()
        AppStart.follow(main)
        assertTrue((main.tab(5) as BottomTabItemView).isActive)
        val edit = main.tap("Edit Profile")
        val biscuit = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }
        edit.type("Dog Name", "Biscuit Jr")
        AppStart.settle(2.0)
        edit.tap("Gender")
        edit.tap("Girl")

        assertEquals("Biscuit Jr", biscuit.name)
        assertEquals("FEMALE", biscuit.gender)
        // The weight field, left as it shows (whole pounds), keeps the stored kilograms.
        assertEquals(31.5, biscuit.weight, 1e-9)
    }

    @Test
    fun setStepGoal() {
        val biscuit = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }
        biscuit.stepGoal = 7000
        val main = mainAs("maya.chen@example.com").apply { tab(4).touch(); AppStart.follow(this) }
        val goal = main.tap("Edit Goal")
        // The + button beside the goal (the toolbar's right button comes first): 500 steps a press, held for a moment.
        val plus = views(goal.window.decorView).filter { it.id == R.id.rightImageButton }.last()
        plus.touch(hold = 0.2)
        plus.touch(hold = 0.2)
        goal.tap("Save")

        assertEquals(8000, biscuit.stepGoal)
        assertTrue(goal.isFinishing)
    }

    @Test
    fun leavePack() {
        val ranks = mainAs("maya.chen@example.com").tap("Rank")
        val pack = ranks.tap("Labrador Retrievers")
        pack.findViewById<View>(R.id.rightImageButton)!!.touch()
        ShadowDialog.getLatestDialog().tap("Leave Ranking")

        val biscuit = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }
        val labradors = AppStart.server.store.packs.single { it.name == "Labrador Retrievers" }
        assertTrue(biscuit.id in labradors.left)
        assertTrue(pack.isFinishing)
    }
}
