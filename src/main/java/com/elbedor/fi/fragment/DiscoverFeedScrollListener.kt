/*
 * Copies the position of the last visible row into the fragment view model's pager after every
 * scroll event. It skips NO_POSITION, which the layout manager returns when no item is laid out.
 */
package com.elbedor.fi.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DiscoverFeedScrollListener(
    private val linearLayoutManager: LinearLayoutManager,
    private val fragment: DiscoverFeedFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
        if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
            fragment.viewModel.pager.positionOnView = lastVisibleItemPosition
        }
    }
}
