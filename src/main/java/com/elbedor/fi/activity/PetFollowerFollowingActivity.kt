/*
 * Hosts one root fragment built from the petId and initialMode extras, and allows going back from
 * it.
 */
package com.elbedor.fi.activity

import activitystarter.Arg

import androidx.fragment.app.Fragment

import com.elbedor.fi.fragment.PetFollowerFollowingFragmentStarter
import com.elbedor.fi.fragment.SocialPetsListFragment
import com.marcinmoskala.activitystarter.argExtra

class PetFollowerFollowingActivity : FragmentContainerActivity() {
    @get:Arg
    val petId: String by argExtra()
    @get:Arg
    val initialMode: SocialPetsListFragment.Mode by argExtra()

    override val canGoBackFromRootFragment = true

    /**
     * This getter creates a new fragment on every read.
     */
    override val rootFragment: Fragment
        get() = PetFollowerFollowingFragmentStarter.newInstance(petId, initialMode)
}
