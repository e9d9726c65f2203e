/*
 * Forwards a selected activity feed item to the fragment, which shows the details of that pet
 * activity.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.graphql.fragment.FiFeedItemDetails

internal class ActivityItemSelectedCallback(private val fragment: FeedFragment) :
    (FiFeedItemDetails.AsFiFeedActivityItem) -> Unit {
  override fun invoke(item: FiFeedItemDetails.AsFiFeedActivityItem) {
    fragment.showPetActivityDetails(item)
  }
}
