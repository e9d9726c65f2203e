/*
 * Shows a fixed list of pets under a titled toolbar and reports which pet was chosen, or that "add
 * pet" was tapped, to an optional Listener. The view is built in code with Anko from three
 * arguments: the pets, the title and whether adding a pet is allowed. The selector is kept
 * permanently expanded and has no menu.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.widget.LinearLayout
import com.elbedor.fi.R
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.PetSelectorView
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.verticalLayout

class PetSelectionFragment : BaseFragment() {

    // region Interfaces

    interface Listener {
        fun onPetSelected(pet: PetModel)
        fun onAddPetSelected()
    }

    // endregion

    // region Properties

    @Arg
    val pets: ArrayList<PetModel> by argExtra()

    @Arg
    val title: String by argExtra()

    @Arg
    val addPetAllowed: Boolean by argExtra()

    var listener: Listener? = null

    // endregion

    // region Fragment

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout {
        with(ankoContext) {
            return verticalLayout {
                backgroundColor = context.getColor(R.color.light_gray)

                addView(GenericToolbar(context, title).apply {
                    backgroundColor = context.getColor(R.color.light_gray)
                })

                // The menu button is hidden, so onMenuClicked below is deliberately a no-op.
                addView(PetSelectorView(context, addPetAllowed, false).apply {
                    isMenuButtonShown = false
                    isNeverCollapsed = true
                    // The qualified this is needed because PetSelectorView is the receiver inside
                    // apply; an unqualified name would resolve against the view first.
                    setPets(this@PetSelectionFragment.pets)
                    listener = object : PetSelectorView.Listener {
                        override fun onPetSelected(pet: PetModel) {
                            // This forwards to the fragment's listener, not the selector's own
                            // listener field that is being assigned here.
                            this@PetSelectionFragment.listener?.onPetSelected(pet)
                        }

                        override fun onAddPetSelected() {
                            this@PetSelectionFragment.listener?.onAddPetSelected()
                        }

                        override fun onMenuClicked() {
                            //NOP
                        }
                    }
                })
            }
        }
    }

    // endregion
}
