/*
 * Serializable record of a pet's breed rank and overall rank as of rankDate.
 */
package com.elbedor.fi.model

import java.io.Serializable
import java.util.Date

data class FeedRankModel(
    val petName: String,
    val petAvatarUrl: String?,
    val rankDate: Date,
    val breed: BreedModel,
    val breedRank: Int,
    val overallRank: Int
) : Serializable
