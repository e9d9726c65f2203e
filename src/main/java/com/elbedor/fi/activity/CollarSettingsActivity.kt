/*
 * Hosts the collar settings screen for one pet and routes the settings fragment's choices to other
 * screens. The pet comes in as an argument and builds the root fragment. Changes made on other
 * screens flow back through onActivityResult, which replaces the pet's device and passes the new
 * pet to the fragment it captured in onAttachFragment. Subscription plan and alert settings open
 * as fragments pushed inside this activity. Plan activation, LED colour and phone number open
 * separate activities.
 */
package com.elbedor.fi.activity

import activitystarter.Arg

import android.content.Intent

import androidx.fragment.app.Fragment

import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.BaseFragment
import com.elbedor.fi.fragment.CollarSettingsFragment
import com.elbedor.fi.fragment.CollarSettingsFragmentStarter
import com.elbedor.fi.fragment.CurrentPlanFragmentStarter
import com.elbedor.fi.fragment.EditNotificationsFragment
import com.elbedor.fi.fragment.EditNotificationsFragmentStarter
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.PetModel
import com.marcinmoskala.activitystarter.argExtra

class CollarSettingsActivity : FragmentContainerActivity(), CollarSettingsFragment.Listener {

    companion object {
        val TAG = "CollarSettingsActivity"
    }

    @Arg var pet: PetModel by argExtra()
    override var canGoBackFromRootFragment = true
    /**
     * A getter, so each read builds a new settings fragment from whatever pet currently holds,
     * including a device applied by onActivityResult.
     */
    override val rootFragment get() = CollarSettingsFragmentStarter.newInstance(pet)

    // Listener

    private var collarSettingsFragment: CollarSettingsFragment? = null
    /**
     * The fragment is kept so that onActivityResult can pass it the updated pet; until a settings
     * fragment attaches, that update is skipped.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is CollarSettingsFragment) {
            fragment.listener = this
            collarSettingsFragment = fragment
        }
    }

    /**
     * Neither requestCode nor resultCode is checked, so any returning activity whose data carries
     * UPDATED_DEVICE is applied. ColorSelectionActivity, for example, returns the device with its
     * new ledColor.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child activity may return an updated DeviceModel to apply to the PetModel
        val updatedDevice = data?.getSerializableExtra(BundleKey.UPDATED_DEVICE) as? DeviceModel
        if (updatedDevice != null) {
            // Update the pet object with the updated device
            pet = pet.copy(device = updatedDevice)
            collarSettingsFragment?.setUpdatedPet(pet)
        }
    }

    override fun onViewSubscriptionSelected(pet: PetModel) {
        // If the pet has no device or the device has no moduleId, nothing is pushed.
        pet.device?.moduleId?.let {
            val fragment = CurrentPlanFragmentStarter.newInstance(it)
            pushFragment(fragment)
        }
    }

    override fun onActivateSubscriptionSelected(pet: PetModel) {
        PlanActivationActivityStarter.startForResult(this, pet.device!!.moduleId, 0)
    }

    override fun onAlertSettingsSelected(pet: PetModel) {
        var fragment = EditNotificationsFragmentStarter.newInstance(null, pet.id)
        pushFragment(fragment)
    }

    override fun onLightColorSelected(pet: PetModel) {
        ColorSelectionActivityStarter.startForResult(this, pet, 0)
    }

    /**
     * The settings screen is finished after opening the pet profile, so back does not return to
     * settings for a collar that is no longer assigned.
     */
    override fun onDeviceUnassigned() {
        PetProfileActivityStarter.start(this, pet.id)
        finish()
    }

    /**
     * Only SetPhoneNumber is handled; any other fragment action is ignored here.
     */
    override fun handleFragmentAction(action: BaseFragment.FragmentAction) {
        if (action is EditNotificationsFragment.SetPhoneNumber) {
            PhoneNumberActivityStarter.start(this, false)
        }
    }
}
