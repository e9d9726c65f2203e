/*
 * Shows a pet's photos in one hosted fragment and acts as that fragment's listener. A profile
 * request opens the profile screen for a result. If that result holds a deleted pet, it is passed
 * up to this activity's caller with RESULT_OK before the activity closes.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.PetPhotosListFragment
import com.elbedor.fi.fragment.PetPhotosListFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

class PetPhotosListActivity() :
    FragmentContainerActivity(),
    PetPhotosListFragment.Listener {

    @Arg
    var petId by argExtra<String>()

    @Arg
    val initialPhotoId by argExtra<String?>()

    override var canGoBackFromRootFragment = true

    override val rootFragment: Fragment get() {
        return PetPhotosListFragmentStarter.newInstance(petId, initialPhotoId)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is PetPhotosListFragment) {
            // Set on each attach, including fragments the system restores, so the profile request
            // reaches this activity.
            fragment.listener = this
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        data?.let {
            // Handled whatever the request or result code; a result without this extra leaves the
            // screen open.
            val petToReturn = it.getSerializableExtra(BundleKey.DELETED_PET)

            petToReturn?.let {
                val intent = Intent()
                intent.putExtra(BundleKey.DELETED_PET, petToReturn)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onRequestProfile() {
        startActivityForResult(PetProfileActivityStarter.getIntent(this, petId), 0)
    }
}
