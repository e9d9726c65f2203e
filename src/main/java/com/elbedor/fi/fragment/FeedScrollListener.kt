package com.elbedor.fi.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.isToday
import com.elbedor.fi.extensions.isYesterday
import java.util.Date

internal class FeedScrollListener(private val linearLayoutManager: LinearLayoutManager,
                                  private val fragment: FeedFragment) : RecyclerView.OnScrollListener() {
  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    super.onScrolled(recyclerView, dx, dy)

    // Load more data once the last visible item is past the middle of the loaded feed items
    val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
    // Adapter positions include pet rows, so with 40 feed items a fetch starts once the last
    // visible position passes 20. This runs on every scroll event past that point, not once.
    if (lastVisibleItemPosition > fragment.feedItems.size / 2) {
      fragment.fetchMoreFeedItems()
    }

    // Then update the title and subtitle with the date of the first visible item; pet items at the top count as today
    val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
    if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
      val date = if (firstVisibleItemPosition < fragment.pets.size) {
        Date()
      } else {
        // Pets fill the first pets.size positions, so with 2 pets, position 5 maps to
        // feedItems[3].
        fragment.feedItems[firstVisibleItemPosition - fragment.pets.size].timestamp
      }

      val today = date.isToday()
      val yesterday = date.isYesterday()
      fragment.titleTextView.text = when {
        today -> "Today"
        yesterday -> "Yesterday"
        else -> fragment.dateYearFormatter.format(date)
      }

      fragment.subtitleTextView.text = if (today || yesterday) {
        fragment.dateFormatter.format(date)
      } else {
        fragment.dayOfWeekFormatter.format(date)
      }

      val noActiveSubscription = !fragment.pets.any { pet -> pet.device!!.hasActiveSubscription }
      // Skipping while the animator runs avoids restarting a fade midway. The alpha checks only
      // act when the view is fully shown or fully hidden.
      if (noActiveSubscription && !fragment.subscriptionBlockerAlphaAnimator.isRunning) {
        // If no active subscriptions, hide the visible subscription blocker view while the first visible item is
        // from today; otherwise show it again if it is hidden
        if (today && fragment.subscriptionBlockerView.alpha == 1f) {
          fragment.subscriptionBlockerAlphaAnimator.reverse()
        } else if (!today && fragment.subscriptionBlockerView.alpha == 0f) {
          fragment.subscriptionBlockerAlphaAnimator.start()
        }
      }
    }
  }
}
