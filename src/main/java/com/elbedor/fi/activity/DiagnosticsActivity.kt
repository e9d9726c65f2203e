/*
 * Opens collar diagnostics, either directly or after the user picks a pet. With several pets, a
 * selection fragment comes first and its onPetSelected callback pushes diagnostics for the chosen
 * pet. The same charging bases list is passed to every diagnostics fragment.
 */
package com.elbedor.fi.activity

import activitystarter.Arg

import androidx.fragment.app.Fragment

import com.elbedor.fi.fragment.DiagnosticsFragmentStarter
import com.elbedor.fi.fragment.PetSelectionFragment
import com.elbedor.fi.fragment.PetSelectionFragmentStarter
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.model.PetModel
import com.marcinmoskala.activitystarter.argExtra

class DiagnosticsActivity : FragmentContainerActivity(), PetSelectionFragment.Listener {

    override var canGoBackFromRootFragment = true
    @Arg val pets: ArrayList<PetModel> by argExtra()
    @Arg val bases: ArrayList<ChargingBaseModel> by argExtra()
    /**
     * With two or more pets the picker is the root. With exactly one pet, diagnostics opens
     * straight away. An empty list makes first() throw NoSuchElementException.
     */
    override val rootFragment: Fragment get() =
        if (pets.size > 1)
            PetSelectionFragmentStarter.newInstance(pets, "Choose Collar", false)
        else
            DiagnosticsFragmentStarter.newInstance(pets.first(), bases)

    // PetSelectionFragment.Listener
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is PetSelectionFragment) {
            fragment.listener = this
        }
    }
    /**
     * The diagnostics fragment is pushed on top of the picker, so back returns to the pet list.
     */
    override fun onPetSelected(pet: PetModel) {
        val fragment = DiagnosticsFragmentStarter.newInstance(pet, bases)
        pushFragment(fragment)
    }

    override fun onAddPetSelected() {
        // N/A
    }
}
