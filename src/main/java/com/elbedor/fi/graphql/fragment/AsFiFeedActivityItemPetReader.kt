/*
 * A singleton function from ResponseReader to FiFeedItemDetails.Pet that forwards the reader
 * unchanged to Pet.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsFiFeedActivityItemPetReader : Function1<ResponseReader, FiFeedItemDetails.Pet> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.Pet =
      FiFeedItemDetails.Pet.invoke(reader)
}
