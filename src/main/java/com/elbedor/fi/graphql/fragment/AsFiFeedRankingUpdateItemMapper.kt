/*
 * Wraps FiFeedItemDetails.AsFiFeedRankingUpdateItem.invoke as an Apollo ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AsFiFeedRankingUpdateItemMapper : ResponseFieldMapper<FiFeedItemDetails.AsFiFeedRankingUpdateItem> {
  /**
   * Holds no fields, and each call forwards the reader it receives without reading from it first.
   */
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.AsFiFeedRankingUpdateItem =
      FiFeedItemDetails.AsFiFeedRankingUpdateItem.invoke(responseReader)
}
