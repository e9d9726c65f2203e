/*
 * Plugs DiscoverFeedQuery.AsDiscoverFeedPhotoItem parsing into Apollo's ResponseFieldMapper
 * contract by forwarding the reader unchanged to the invoke factory of that type.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object AsDiscoverFeedPhotoItemCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.AsDiscoverFeedPhotoItem> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.AsDiscoverFeedPhotoItem =
      DiscoverFeedQuery.AsDiscoverFeedPhotoItem.invoke(responseReader)
}
