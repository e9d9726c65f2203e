/*
 * Hands a selected pet feed item to the fragment's listener; nothing happens when none is set.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.model.PetModel

internal class PetSelectedCallback(private val fragment: FeedFragment) : (PetModel) -> Unit {
  override fun invoke(pet: PetModel) {
    fragment.listener?.onPetFeedItemSelected(pet)
  }
}
