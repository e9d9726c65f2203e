/*
 * Writes FeedItem values into an Apollo ListItemWriter, emitting each item's own marshaller in
 * list order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseWriter
import kotlin.Unit

internal object DiscoverFeedMarshallerListWriter : Function2<List<DiscoverFeedQuery.FeedItem>?, ResponseWriter.ListItemWriter,
    Unit> {
  override fun invoke(list: List<DiscoverFeedQuery.FeedItem>?, listItemWriter: ResponseWriter.ListItemWriter): Unit {
    // A null list makes no writes at all, and neither does an empty one.
    if(list != null) {
      list.forEach {
        listItemWriter.writeObject(it.marshaller())
      }
    }
  }
}
