/*
 * Apollo ResponseFieldMapper for DiscoverFeedQuery.CurrentUser; map delegates entirely to
 * CurrentUser.invoke, so any field reading and validation happen there.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object CurrentUserCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.CurrentUser> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.CurrentUser = DiscoverFeedQuery.CurrentUser
      .invoke(responseReader)
}
