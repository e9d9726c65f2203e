/*
 * Anko DSL builder that adds a PetSelectorView, passing both flags to its constructor.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.petSelectorView(addPetAllowed: Boolean, emphasizeFirstItem: Boolean, init: PetSelectorView.() -> Unit = {}) = ankoView({ PetSelectorView(it, addPetAllowed, emphasizeFirstItem) }, theme = 0, init = init)
