/*
 * Callback that applies one PetStateModel to the LiveFragment: it always sets the pet and, only
 * when an activity is ongoing, also updates the activity and lost-dog panels.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.model.PetStateModel
import com.elbedor.fi.view.LiveActivityPanelView

class PetStateUpdateAction(private val fragment: LiveFragment, private val petState: PetStateModel) : () -> Unit {
    override fun invoke() {
        fragment.setUpdatedPet(petState.pet)

        val activity = petState.ongoingActivity
        // With no ongoing activity, both panels keep whatever state they already had.
        if (activity != null) {
            fragment.setOngoingActivity(activity)
            fragment.activityPanelView.state = when {
                // A single trail point shows a place name; lastOnline is set only while the pet is
                // offline.
                activity.locationTrail.size == 1 -> LiveActivityPanelView.State.Location(
                        locationName = activity.locationName ?: "Unknown location",
                        isOutOfBattery = petState.isOutOfBattery,
                        lastOnline = if (petState.isOffline) activity.lastReportTimestamp else null)
                // Two or more points show walk stats, and an empty trail falls through to Loading.
                activity.locationTrail.size > 1 -> LiveActivityPanelView.State.Walk(
                        steps = activity.steps,
                        durationMinutes = activity.durationMinutes,
                        distanceMiles = activity.distanceMiles)
                else -> LiveActivityPanelView.State.Loading
            }
            fragment.lostDogPanelView.petState = petState
        }
    }
}
