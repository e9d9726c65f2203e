/*
 * Keeps cursor-based paging state for activity feeds; clearing resets it so the next load starts
 * from the first page.
 */
package com.elbedor.fi.pager

import com.elbedor.fi.adapter.Diffable

abstract class ActivityPager<T: Diffable> : FeedPager<T>() {
    protected var nextCursor: String? = null
    protected var hasNext: Boolean = true

    override val hasNextPage: Boolean
        get() = hasNext

    override fun onCleared() {
        hasNext = true
        nextCursor = null
    }

    open suspend fun refreshFirstPage() {}
}
