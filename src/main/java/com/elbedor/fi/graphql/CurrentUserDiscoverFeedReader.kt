/*
 * Function object producing a DiscoverFeedQuery.DiscoverFeed from a ResponseReader by calling
 * DiscoverFeed.invoke, so it can be passed as a nested-object reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object CurrentUserDiscoverFeedReader : Function1<ResponseReader, DiscoverFeedQuery.DiscoverFeed> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.DiscoverFeed = DiscoverFeedQuery.DiscoverFeed.invoke(reader)
}
