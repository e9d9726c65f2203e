/*
 * Holds two rankings pagers for one pack and age filter, one listing the top rankings and one
 * listing rankings around the acting pet. Both are initialized when the view model is built and
 * cleared in onCleared.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import com.elbedor.fi.graphql.type.PackAgeFilter
import com.elbedor.fi.pager.PackRankingsPager

class PackRankingsViewModel(
    val actingPetId: String,
    val packId: String,
    val ageFilter: PackAgeFilter
) : ViewModel() {
    val topRankingsPager: PackRankingsPager = PackRankingsPager(packId = packId, ageFilter = ageFilter)
    /**
     * Passing actingPetId as adjacentPetId is the only difference from topRankingsPager.
     */
    val adjacentRankingsPager: PackRankingsPager = PackRankingsPager(packId = packId, ageFilter = ageFilter, adjacentPetId = actingPetId)

    init {
        topRankingsPager.initialize()
        adjacentRankingsPager.initialize()
    }

    override fun onCleared() {
        topRankingsPager.clear()
        adjacentRankingsPager.clear()
    }
}
