/*
 * Shows one pet's public profile by building its fragment from the petId intent extra as the
 * container's root.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.PublicPetProfileFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

class PublicPetProfileActivity : FragmentContainerActivity() {
    @Arg
    var petId: String by argExtra()

    override var canGoBackFromRootFragment = true

    /**
     * Each read creates a new fragment.
     */
    override val rootFragment: Fragment
        get() {
            return PublicPetProfileFragmentStarter.newInstance(petId)
        }
}
