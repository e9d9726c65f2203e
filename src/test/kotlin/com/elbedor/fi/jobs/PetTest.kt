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
    /** The phone as its user has it: Bluetooth and location on, the app's runtime permissions granted. */
    private fun mainAs(email: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        return AppStart.launchAs(email)
    }

    private fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.children ?: emptySequence()).flatMap { views(it) }

    /** Taps the row (the nearest clickable view) holding the text. */
    private fun Activity.tapRow(text: String): Activity {
        var view: View = find(text)
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        return AppStart.follow(this)
    }

    @Test
    fun createPet() {
        val main = mainAs("maya.chen@example.com")
        // The dog tab, held, opens the pet selector.
        main.tab(5).performLongClick()
        AppStart.settle(1.0)
        val create = main.tapRow("Add a dog")
        create.type(" ", "Rufus")
        create.tap("Continue")
        create.tap("Boy")
        create.tap("Mixed")
        create.tapRow("Beagle Mix")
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

    /** Taps the text in the dialog the app shows last, then follows what the app does. */
    private fun Activity.tapInDialog(text: String): Activity {
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == text }.performClick()
        return AppStart.follow(this)
    }

    /** The tab bar's tab, in its order (feed, discover, live, rank, activity, profile, menu): activity and profile show no fixed title. */
    private fun Activity.tab(index: Int): View {
        return (views(window.decorView).first { it is BottomTabBarView } as ViewGroup).getChildAt(index)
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
        val main = mainAs("maya.chen@example.com").apply { tab(4).performClick(); AppStart.follow(this) }
        val goal = main.tapRow("Edit Goal")
        // The + button beside the goal (the toolbar's right button comes first): 500 steps a press.
        val plus = views(goal.window.decorView).filter { it.id == R.id.rightImageButton }.last()
        val before = (goal.find("Weekly").parent as ViewGroup).getChildAt(1).let { (it as TextView).text.toString().replace(",", "").toInt() / 7 }
        plus.press()
        plus.press()
        goal.tap("Save")

        assertEquals(before + 1000, biscuit.stepGoal)
        assertTrue(goal.isFinishing)
    }

    @Test
    fun leavePack() {
        val ranks = mainAs("maya.chen@example.com").tapRow("Rank")
        val pack = ranks.tapRow("Labrador Retrievers")
        pack.findViewById<View>(R.id.rightImageButton)!!.performClick()
        AppStart.settle(1.0)
        pack.tapInDialog("Leave Ranking")

        val biscuit = AppStart.server.store.pets.single { it.fiHandle == "biscuit_the_lab" }
        val labradors = AppStart.server.store.packs.single { it.name == "Labrador Retrievers" }
        assertTrue(biscuit.id in labradors.left)
        assertTrue(pack.isFinishing)
    }
}
