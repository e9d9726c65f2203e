/*
 * A singleton function that reads a FiFeedItemDetails.Walk by handing the ResponseReader unchanged
 * to Walk.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsFiFeedClappableWalkItemWalkReader : Function1<ResponseReader, FiFeedItemDetails.Walk> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.Walk =
      FiFeedItemDetails.Walk.invoke(reader)
}
