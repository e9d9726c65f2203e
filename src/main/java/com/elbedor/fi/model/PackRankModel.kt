/*
 * Maps a GraphQL pack ranking fragment into a Serializable model, whose defaults describe an empty
 * rank.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PackRankingDetails
import java.io.Serializable

data class PackRankModel(
  val number: Int = 0,
  val percentile: Int = 0,
  val change: Int? = null,
  val stepCount: Int = 0,
  val isPending: Boolean = false
) : Serializable {

  companion object {

    /**
     * change stays null when the ranking carries no rankChange.
     */
    fun from(packRanking: PackRankingDetails): PackRankModel = PackRankModel(
      packRanking.rankNumber,
      packRanking.rankPercentile,
      packRanking.rankChange?.amount,
      packRanking.stepCount,
      packRanking.isPending
    )

  }

}
