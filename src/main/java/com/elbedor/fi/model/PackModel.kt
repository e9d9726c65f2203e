/*
 * Maps a GraphQL pack fragment into a Serializable model holding the pack's identity, avatar and
 * ranked step total.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PackDetails
import java.io.Serializable

data class PackModel(
  val id: String,
  val name: String,
  val imageUrl: String?,
  val abbreviation: String?,
  val isAllFiDogsPack: Boolean,
  val isLocationPack: Boolean,
  val totalRankedSteps: Long
) : Serializable {

  companion object {

    /**
     * The avatar is either an image or an abbreviation, so the field for the variant that doesn't
     * match stays null.
     */
    fun from(pack: PackDetails): PackModel = PackModel(
      pack.id,
      pack.name,
      pack.avatar
        .asAvatarImage
        ?.image
        ?.fullSize,
      pack.avatar
        .asAvatarAbbreviation
        ?.abbreviation,
      pack.isAllFiDogsPack,
      pack.isLocationPack,
      pack.totalRankedSteps.toLong()
    )

  }

}
