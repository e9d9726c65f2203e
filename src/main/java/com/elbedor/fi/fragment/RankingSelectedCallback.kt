/*
 * Passes a selected ranking item's id to the fragment's listener, if one is set.
 */
package com.elbedor.fi.fragment

internal class RankingSelectedCallback(private val fragment: FeedFragment) :
    (String) -> Unit {
  override fun invoke(id: String) {
    fragment.listener?.onRankingFeedItemSelected(id)
  }
}
