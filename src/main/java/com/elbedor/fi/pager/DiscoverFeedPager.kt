/*
 * Loads the discover feed one page at a time from the GraphQL API and turns each page's feed items
 * into view models. Each load queries with the stored paging instruction, reads the first result
 * to record the cursor and whether more pages exist, then returns a flow of mapped item lists.
 * onCleared resets that state so the next load starts from the first page.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.fragment.DiscoverFeedFragment
import com.elbedor.fi.graphql.DiscoverFeedQuery
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.type.PagingDirection
import com.elbedor.fi.graphql.type.PagingInstruction
import com.elbedor.fi.view.DiscoverFeedPhotoItemView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class DiscoverFeedPager : FeedPager<DiscoverFeedPhotoItemView.Model>() {

    /**
     * Null means no cursor yet, so the query is sent without one and fetches the first page.
     */
    private var nextPagingInstruction: PagingInstruction? = null

    /**
     * Starts true so the first load is allowed before any page info exists.
     */
    private var hasNext = true

    override suspend fun loadInitialPage() = loadNextPage()

    override suspend fun loadNextPage(): Flow<List<DiscoverFeedPhotoItemView.Model>> {
        val feed = networkFirstQueryThenWatch(
            apolloClient = Apollo.client,
            query = DiscoverFeedQuery(
                pagingInstruction = Input.fromNullable(nextPagingInstruction)
            )
        )
            .toFlow()
            .mapNotNull { it.data?.currentUser?.discoverFeed }

        // The first emission only sets up paging for the following page.
        feed.first().let {
            prepareNextPage(it.pageInfo.fragments.pageInfoDetails)
        }

        // The returned flow emits a new model list each time the feed emission changes, after
        // paging state has already been updated above.
        return feed.map { processItems(it.feedItems) }
    }

    override val hasNextPage: Boolean
        get() = hasNext

    override fun onCleared() {
        hasNext = true
        // Clearing the cursor makes the next query start again from the beginning of the feed.
        nextPagingInstruction = null
    }

    private fun prepareNextPage(fromPageInfo: PageInfoDetails) {
        // More pages are reported only with a cursor to follow, e.g. hasNextPage true but
        // endCursor null gives false.
        hasNext = fromPageInfo.hasNextPage && fromPageInfo.endCursor != null
        nextPagingInstruction = if (fromPageInfo.endCursor == null) null else
            PagingInstruction(fromPageInfo.endCursor!!, PagingDirection.BACKWARD)
    }

    fun processItems(items: List<DiscoverFeedQuery.FeedItem>): List<DiscoverFeedPhotoItemView.Model> {
        return items.map {
            // A photo item is tried first, then an article, and anything else becomes an empty
            // Model, so the output keeps the input's size and order.
            it.asDiscoverFeedPhotoItem?.let { photoItem ->
                DiscoverFeedFragment.PhotoModel(photoItem.photo.fragments.photoDetails)
            }
                ?: it.asDiscoverFeedArticleItem?.let { articleItem ->
                    DiscoverFeedFragment.ArticleModel(articleItem.article.fragments.articleDetails)
                }
                ?: DiscoverFeedPhotoItemView.Model()
        }
    }
}
