/*
 * A stateless singleton function from ResponseReader to
 * FiFeedItemDetails.AsFiFeedClappableWalkItem that hands the reader unchanged to
 * AsFiFeedClappableWalkItem.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object FiFeedItemDetailsAsFiFeedClappableWalkItemReader :
    Function1<ResponseReader, FiFeedItemDetails.AsFiFeedClappableWalkItem> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.AsFiFeedClappableWalkItem =
      FiFeedItemDetails.AsFiFeedClappableWalkItem.invoke(reader)
}
