/*
 * Wraps FiFeedItemDetails.AsFiFeedClappableWalkItem.invoke as an Apollo ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AsFiFeedClappableWalkItemMapper : ResponseFieldMapper<FiFeedItemDetails.AsFiFeedClappableWalkItem> {
  /**
   * Parsing, and any error raised while reading, comes from AsFiFeedClappableWalkItem.invoke and
   * not from this mapper.
   */
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.AsFiFeedClappableWalkItem =
      FiFeedItemDetails.AsFiFeedClappableWalkItem.invoke(responseReader)
}
