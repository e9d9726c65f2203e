/*
 * Turns three generated pack query result shapes into one PackSearchResult holding the pack, its
 * pet ranking and two flags for the acting pet. Each from overload reads the same packDetails and
 * packRankingDetails fragments, so equal fragment data gives equal models whichever query it came
 * from.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.BrowsePacksQuery
import com.elbedor.fi.graphql.SearchPacksQuery
import com.elbedor.fi.graphql.SuggestedPacksQuery

data class PackSearchResult(
        val pack: PackModel,
        val rank: PackRankModel,
        val actingPetCanJoin: Boolean,
        val actingPetIsMember: Boolean
) : PackSearchItem {
    /**
     * The id comes from the wrapped pack, so two results for the same pack share an id even when
     * their rank or flags differ.
     */
    override val id: String
        get() = pack.id

    companion object {
        /**
         * The join and membership flags are read straight from the details fragment, not from the
         * mapped PackModel.
         */
        fun from(pack: SuggestedPacksQuery.Pack): PackSearchResult {
            return PackSearchResult(
                    PackModel.from(pack.fragments.packDetails),
                    PackRankModel.from(pack.petRanking.fragments.packRankingDetails),
                    pack.fragments.packDetails.actingPetCanJoin,
                    pack.fragments.packDetails.actingPetIsMember
            )
        }

        fun from(pack: BrowsePacksQuery.Pack): PackSearchResult {
            return PackSearchResult(
                    PackModel.from(pack.fragments.packDetails),
                    PackRankModel.from(pack.petRanking.fragments.packRankingDetails),
                    pack.fragments.packDetails.actingPetCanJoin,
                    pack.fragments.packDetails.actingPetIsMember
            )
        }

        fun from(pack: SearchPacksQuery.Pack): PackSearchResult {
            return PackSearchResult(
                    PackModel.from(pack.fragments.packDetails),
                    PackRankModel.from(pack.petRanking.fragments.packRankingDetails),
                    pack.fragments.packDetails.actingPetCanJoin,
                    pack.fragments.packDetails.actingPetIsMember
            )
        }
    }
}
