package com.elbedor.fi.fragment

import com.elbedor.fi.model.FeedRankModel

internal class FeedRankShareCallback(private val fragment: FeedFragment) : (FeedRankModel) -> Unit {
  override fun invoke(rank: FeedRankModel) {
    // Shown as a dialog in the child fragment manager, with no tag.
    ShareFeedRankFragmentStarter.newInstance(rank).show(fragment.childFragmentManager, null)
  }
}
