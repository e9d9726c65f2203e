/*
 * Function object that reads a DiscoverFeedQuery.PageInfo by passing the ResponseReader on to
 * PageInfo.invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DiscoverFeedPageInfoReader : Function1<ResponseReader, DiscoverFeedQuery.PageInfo> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.PageInfo = DiscoverFeedQuery.PageInfo.invoke(reader)
}
