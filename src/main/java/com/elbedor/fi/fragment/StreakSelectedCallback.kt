/*
 * Passes a selected streak item's id to the fragment's listener, if one is set.
 */
package com.elbedor.fi.fragment

internal class StreakSelectedCallback(private val fragment: FeedFragment) :
    (String) -> Unit {
  override fun invoke(id: String) {
    fragment.listener?.onStreakFeedItemSelected(id)
  }
}
