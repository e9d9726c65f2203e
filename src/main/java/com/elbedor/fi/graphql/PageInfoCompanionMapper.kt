/*
 * Bridges DiscoverFeedQuery.PageInfo.invoke to Apollo's ResponseFieldMapper interface, so a single
 * shared mapper instance can parse PageInfo objects from any ResponseReader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object PageInfoCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.PageInfo> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.PageInfo = DiscoverFeedQuery.PageInfo
      .invoke(responseReader)
}
