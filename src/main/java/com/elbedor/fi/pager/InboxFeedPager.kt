/*
 * Loads the notification feed page by page, 50 items per request, using a network-first query that
 * then keeps watching the cache. Each call awaits the first result to save that page's end cursor
 * and whether more pages exist, then returns a flow of mapped inbox items. processItems turns each
 * GraphQL item variant into its model and drops items it cannot map. onCleared resets the cursor
 * so the next load starts again from the first page.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.graphql.NotificationFeedQuery
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.type.PagingDirection
import com.elbedor.fi.graphql.type.PagingInstruction
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.model.FiNewsInboxFeedItem
import com.elbedor.fi.model.InboxFeedItem
import com.elbedor.fi.model.NewClapInboxFeedItem
import com.elbedor.fi.model.NewCommentInboxFeedItem
import com.elbedor.fi.model.NewFollowerInboxFeedItem
import com.elbedor.fi.model.NewLikeInboxFeedItem
import com.elbedor.fi.model.NewStrangerPhotoInboxFeedItem
import com.elbedor.fi.model.UnknownInboxFeedItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class InboxFeedPager : FeedPager<InboxFeedItem>() {
    private var hasNext = true
    /**
     * Null until a page has loaded, so the first request is sent without a cursor.
     */
    private var nextPagingInstruction: PagingInstruction? = null
    override val prefetchDistance = 30

    override val hasNextPage: Boolean
        get() = hasNext

    /**
     * Gives the first page only when nextPagingInstruction is still null, as on a fresh pager or
     * after onCleared.
     */
    override suspend fun loadInitialPage(): Flow<List<InboxFeedItem>> {
        return loadNextPage()
    }

    override suspend fun loadNextPage(): Flow<List<InboxFeedItem>> {
        val currentFeed = Apollo.client.networkFirstQueryThenWatch(
            NotificationFeedQuery(
                Input.fromNullable(50),
                Input.fromNullable(nextPagingInstruction)
            )
        ).toFlow()
            .mapNotNull { it.data?.currentUser?.notificationFeed }

        // Suspends until the first non-null feed arrives, so the cursor moves forward before the
        // flow is returned and the next call asks for the following page.
        val feedData = currentFeed.first()
        prepareNextPage(feedData.pageInfo.fragments.pageInfoDetails)
        return currentFeed.map { processItems(it.feedItems) }
    }

    override fun onCleared() {
        hasNext = true
        nextPagingInstruction = null
    }

    private fun prepareNextPage(fromPageInfo: PageInfoDetails) {
        // A page with hasNextPage true but a null endCursor still ends paging, since there is no
        // cursor to continue from.
        hasNext = fromPageInfo.hasNextPage && fromPageInfo.endCursor != null
        nextPagingInstruction = fromPageInfo.endCursor?.let { cursor ->
            PagingInstruction(
                cursor,
                PagingDirection.BACKWARD
            )
        }
    }

    /**
     * The elvis chain tries the variants in order, and the first one that matches decides the
     * model.
     */
    fun processItems(items: List<NotificationFeedQuery.FeedItem>): List<InboxFeedItem> =
        items.map { feedItem ->
            feedItem.asNotificationFeedFiNewsItem?.let { FiNewsInboxFeedItem.from(it) }
                ?: feedItem.asNotificationFeedFollowedPetPhotoAddedItem?.let {
                    NewStrangerPhotoInboxFeedItem.from(it)
                }
                ?: feedItem.asNotificationFeedPetFollowedItem?.let { NewFollowerInboxFeedItem.from(it) }
                ?: feedItem.asNotificationFeedPhotoCommentItem?.let { NewCommentInboxFeedItem.from(it) }
                ?: feedItem.asNotificationFeedPhotoLikedItem?.let { NewLikeInboxFeedItem.from(it) }
                // Clap items are only shown while the walk claps feature is enabled
                ?: feedItem.asNotificationFeedWalkClappedItem?.let {
                    // When the flag is off, takeIf turns the clap result into null, so the item
                    // becomes UnknownInboxFeedItem and the filter below removes it.
                    NewClapInboxFeedItem.from(it)
                }.takeIf { FeatureFlagManager.instance.walkClapsEnabled }
                ?: UnknownInboxFeedItem.from(feedItem)
        }.filterNot { it is UnknownInboxFeedItem }
}
