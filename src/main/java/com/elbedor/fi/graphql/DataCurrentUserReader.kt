/*
 * Reads a DiscoverFeedQuery.CurrentUser by forwarding the given ResponseReader, untouched, to
 * CurrentUser.invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DataCurrentUserReader : Function1<ResponseReader, DiscoverFeedQuery.CurrentUser> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.CurrentUser = DiscoverFeedQuery.CurrentUser.invoke(reader)
}
