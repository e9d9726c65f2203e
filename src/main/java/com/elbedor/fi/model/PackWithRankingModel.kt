/*
 * Pairs a feed pack with its pet ranking, both mapped from the feed query's fragments; its
 * Diffable id is the pack's id, so a rank change keeps the id.
 */
package com.elbedor.fi.model

import com.elbedor.fi.adapter.Diffable
import com.elbedor.fi.graphql.PackFeedQuery

data class PackWithRankingModel(
    val pack: PackModel,
    val rank: PackRankModel
) : Diffable {

    override val id: String
        get() = pack.id

    companion object {
        fun from(pack: PackFeedQuery.Pack): PackWithRankingModel {
            return PackWithRankingModel(
                    PackModel.from(pack.fragments.packDetails),
                    PackRankModel.from(pack.petRanking.fragments.packRankingDetails)
            )
        }
    }
}
