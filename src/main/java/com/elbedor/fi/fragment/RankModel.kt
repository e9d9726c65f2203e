/*
 * Holds one pet's ranking in a single category, copied field by field from the GraphQL fragment
 * into a Serializable data class so it can go into a Bundle or Intent extra.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.graphql.fragment.PetRankingCategoryDetails
import com.elbedor.fi.graphql.type.PetRankingCategoryType
import java.io.Serializable

data class RankModel(
    val categoryId: String,
    val name: String,
    val type: PetRankingCategoryType,
    val description: String?,
    val rankNumber: Int,
    val rankPercentile: Int
) : Serializable {

    companion object {
        /**
         * Copies each field unchanged; a null description stays null.
         */
        fun fromPetRankingDetails(ranking: PetRankingCategoryDetails): RankModel {
            return RankModel(
                categoryId = ranking.categoryId,
                name = ranking.name,
                type = ranking.type,
                description = ranking.description,
                rankNumber = ranking.rankNumber,
                rankPercentile = ranking.rankPercentile
            )
        }
    }
}
