/*
 * Applies a clap toggle on a walk feed item. It swaps in a copy of the item with the new clapped
 * state, stores that copy at the same feed index, updates the view and reports the walk's id.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import com.elbedor.fi.view.ClappableWalkFeedItemView
import kotlin.jvm.internal.Ref

internal class ClapCallback(private val holderItem: Ref.ObjectRef<FiFeedItemDetails.AsFiFeedClappableWalkItem>,
                            private val fragment: FeedFragment,
                            private val index: Int,
                            private val feedItem: FeedFragment.FeedItem<*>,
                            private val itemView: ClappableWalkFeedItemView) : (Boolean) -> Unit {
  override fun invoke(clapped: Boolean) {
    // The shared reference is updated first, so the stored feed entry and the reported id both
    // come from the new copy.
    holderItem.element = fragment.copyWithClappedAs(holderItem.element, clapped)
    // The original timestamp and type are kept; only the item itself changes.
    fragment.feedItems[index] = FeedFragment.FeedItem(holderItem.element, feedItem.timestamp, feedItem.type)
    itemView.setClapped(clapped, true)
    fragment.handleClap(holderItem.element.walk.fragments.strangerWalk.id, clapped)
  }
}
