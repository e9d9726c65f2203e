/*
 * Hosts a fragment built from the petId and activityId extras. Back navigation from that root
 * fragment is allowed, and each read of rootFragment creates a new instance.
 */
package com.elbedor.fi.activity

import activitystarter.Arg

import androidx.fragment.app.Fragment

import com.elbedor.fi.fragment.PetActivityDetailsFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

class PetActivityDetailsActivity : FragmentContainerActivity() {
    @Arg
    val petId: String by argExtra()

    @Arg
    val activityId: String by argExtra()

    override var canGoBackFromRootFragment = true

    override val rootFragment: Fragment get() {
        return PetActivityDetailsFragmentStarter.newInstance(petId, activityId)
    }
}
