/*
 * Hosts a pet's profile fragment and routes its requests. Viewing a photo opens the photos list at
 * that photo, and editing starts the edit screen for a result. Adding a collar picks its next
 * screen by location permission. If any returned result holds a deleted pet, it is passed up to
 * the caller with RESULT_OK and the activity closes.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.PetProfileFragment
import com.elbedor.fi.fragment.PetProfileFragmentStarter
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.utils.Utils
import com.marcinmoskala.activitystarter.argExtra

class PetProfileActivity() :
    FragmentContainerActivity(),
    PetProfileFragment.Listener {
    @Arg val petId by argExtra<String>()

    override var canGoBackFromRootFragment = true

    override val rootFragment: Fragment get() {
        return PetProfileFragmentStarter.newInstance(petId, true)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is PetProfileFragment) {
            fragment.listener = this
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        data?.let {
            // Request and result codes are not checked; only the presence of this extra decides
            // whether the activity closes.
            val petToReturn = it.getSerializableExtra(BundleKey.DELETED_PET)

            petToReturn?.let {
                val intent = Intent()
                intent.putExtra(BundleKey.DELETED_PET, petToReturn)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onRequestViewPhoto(photoId: String) {
        PetPhotosListActivityStarter.start(this, petId, photoId)
    }

    override fun onRequestEditProfile(pet: PetModel) {
        EditPetProfileActivityStarter.startForResult(this, pet, 0)
    }

    override fun onRequestAddCollar(pet: PetModel) {
        // Without background location access the user is sent to the blocker screen, and module
        // activation is not started.
        if (!Utils.canAccessBackgroundLocation()) {
            LocationBlockerActivityStarter.start(this)
        } else {
            ModuleActivationActivityStarter.start(this, pet)
        }
    }

    companion object {
        val TAG = "PetProfileActivity"
    }
}
