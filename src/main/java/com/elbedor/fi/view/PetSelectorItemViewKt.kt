/*
 * Anko DSL builder that adds a PetSelectorItemView inside any ViewManager.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.petSelectorItemView(init: PetSelectorItemView.() -> Unit = {}) = ankoView({ PetSelectorItemView(it) }, theme = 0, init = init)
