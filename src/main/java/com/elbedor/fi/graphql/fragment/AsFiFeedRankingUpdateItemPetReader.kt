/*
 * A stateless singleton function that reads a FiFeedItemDetails.RankingUpdatePet by passing the
 * ResponseReader directly to RankingUpdatePet.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsFiFeedRankingUpdateItemPetReader :
    Function1<ResponseReader, FiFeedItemDetails.RankingUpdatePet> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.RankingUpdatePet =
      FiFeedItemDetails.RankingUpdatePet.invoke(reader)
}
