/*
 * A singleton function that reads a FiFeedItemDetails.FollowedPet by passing the ResponseReader
 * straight to FollowedPet.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsFiFeedClappableWalkItemFollowedPetReader :
    Function1<ResponseReader, FiFeedItemDetails.FollowedPet> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.FollowedPet =
      FiFeedItemDetails.FollowedPet.invoke(reader)
}
