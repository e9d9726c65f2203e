/*
 * Wraps a notification feed item as an InboxFeedItem, keeping only its id, GraphQL typename and
 * timestamp, copied by from.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.NotificationFeedQuery
import java.util.Date

data class UnknownInboxFeedItem(
  override val id: String,
  override val typename: String,
  override val timestamp: Date
) : InboxFeedItem {

  companion object {

    fun from(item: NotificationFeedQuery.FeedItem): UnknownInboxFeedItem {
      return UnknownInboxFeedItem(
        id = item.id,
        typename = item.__typename,
        timestamp = item.timestamp
      )
    }
  }
}
