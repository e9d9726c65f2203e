/*
 * Exposes one pack's state for an acting pet as LiveData, driven by a pack query that is read from
 * cache and then watched. Each response replaces `_pack`, and most public values are mapped from
 * it, so they stay empty until the first pack arrives. A second watch tracks the pet's
 * subscription, and `_showRankChange` combines subscription, membership and rank pending state.
 * Join and leave run a mutation that refetches `packQuery` and the pack feed, and each call
 * returns its own LiveData that goes from Loading to Success or Failure. `getAgeRank` runs a
 * separate one-off query for the age rankings.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQuery
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.AgePackRanksQuery
import com.elbedor.fi.graphql.HasActiveSubscriptionQuery
import com.elbedor.fi.graphql.JoinPackMutation
import com.elbedor.fi.graphql.LeavePackMutation
import com.elbedor.fi.graphql.PackFeedQuery
import com.elbedor.fi.graphql.PackQuery
import com.elbedor.fi.graphql.type.PackAgeFilter
import com.elbedor.fi.model.PackModel
import com.elbedor.fi.model.PackRankModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch

class PackViewModel(
    val actingPetId: String,
    val packId: String,
    val ageFilter: PackAgeFilter?
) : ViewModel()
{
    /**
     * The same instance is watched in `init` and listed for refetch after join or leave, so both
     * act on one query with identical variables.
     */
    private val packQuery = PackQuery(
        actingPetId,
        packId,
        Input.optional(ageFilter)
    )

    /**
     * Raw pack from the watcher; the mapped LiveData below emit only after this is first set.
     */
    private val _pack = MutableLiveData<PackQuery.Pack>()

    /** The pack details for the current active pet. */
    val pack: LiveData<PackModel> = _pack.map { PackModel.from(it.fragments.packDetails) }

    /** Current active pet's ranking in the pack. */
    val packRank: LiveData<PackRankModel> =
        _pack.map { PackRankModel.from(it.petRanking.fragments.packRankingDetails) }

    /** True if acting pet is a member in this pack. */
    val actingPetIsMember: LiveData<Boolean> =
        _pack.map { it.fragments.packDetails.actingPetIsMember }

    /**
     * Membership alone is not enough: a member whose ranking is still pending yields false.
     */
    val actingPetIsRankedMember: LiveData<Boolean> =
        _pack.map { it.fragments.packDetails.actingPetIsMember && !it.petRanking.fragments.packRankingDetails.isPending }

    /** The reason the acting pet is a member (ie criteria they meet). */
    fun getActingPetMembershipReason() : String? =
        _pack.value?.fragments?.packDetails?.actingPetMembershipReason

    /**
     * Whether pet can explicitly leave the pack.
     */
    val actingPetCanLeave: LiveData<Boolean> =
        _pack.map { it.fragments.packDetails.actingPetCanLeave }

    /**
     * Whether acting pet is part of the pack because they joined manually (versus being auto enrolled if they met
     * criteria).
     */
    val actingPetDidManuallyJoin: Boolean
        get() {
            // Compares with true so that a missing pack or a null chain reads as false.
            return _pack.value?.fragments?.packDetails?.actingPetDidManuallyJoin == true
        }

    /** The reason the acting pet cannot join the pack. */
    val actingPetCannotJoinReason: LiveData<String?> =
        _pack.map { it.fragments.packDetails.actingPetCannotJoinReason }

    /** True if acting pet can manually join the pack. */
    val actingPetCanJoin: LiveData<Boolean> =
        _pack.map { it.fragments.packDetails.actingPetCanJoin }

    /** The leaderboard's age filter options; falls back to ALL when none has enough ranked pets. */
    val ageFilters: LiveData<List<PackAgeFilter>> = _pack.map {
        val ageFiltersWithEnoughRankedPets = it.fragments.packDetails.ageFiltersWithEnoughRankedPets
        // For example, an empty list becomes [ALL], while [PUPPY, ADULT] is returned unchanged.
        if (ageFiltersWithEnoughRankedPets.isEmpty()) listOf(PackAgeFilter.ALL) else ageFiltersWithEnoughRankedPets
    }

    private val _hasSubscription = MutableLiveData<Boolean>()
    /** True if acting pet has an active subscription on their device. */
    val hasSubscription: LiveData<Boolean> = _hasSubscription

    /**
     * Recomputed by `updateShowRankChange` whenever any of the three sources below emits.
     */
    private val _showRankChange = MediatorLiveData<Boolean>()

    init {
        // MediatorLiveData observes its sources only while it has active observers of its own.
        _showRankChange.addSource(hasSubscription)  { updateShowRankChange() }
        _showRankChange.addSource(actingPetIsMember) { updateShowRankChange() }
        _showRankChange.addSource(packRank)          { updateShowRankChange() }

        viewModelScope.launch {
            try {
                val packWatcher = Apollo.client.cacheFirstQueryThenWatch(packQuery)
                // `collectLatest` cancels handling of a previous response when a newer one
                // arrives; responses without a pack are skipped, so the last pack is kept.
                packWatcher.toFlow().collectLatest { response ->
                    response.data?.pack?.let {
                        // Set directly rather than posted, since this collector runs in
                        // `viewModelScope` on the main dispatcher.
                        _pack.value = it
                    }
                }
            } catch (e: Exception) {
                // NOP: No data, so present empty

            }
        }

        // Watch subscription info
        viewModelScope.launch {
            try {
                val petWatcher = Apollo.client.cacheFirstQueryThenWatch(
                    HasActiveSubscriptionQuery(actingPetId)
                )
                // Only ApolloException is caught here, unlike the pack watcher, which catches any
                // Exception.
                petWatcher.toFlow().collectLatest { response ->
                    response.data?.pet?.device?.let { device ->
                        _hasSubscription.postValue(device.hasActiveSubscription)
                    }
                }
            } catch (e: ApolloException) {
                // NOP: No data, so present empty
            }
        }
    }

    /** Attempts to leave pack. Posts a failure result on error. */
    fun leavePack(): LiveData<Result<Any?>> {
        // A new LiveData is created for each call, so callers observe only this attempt's outcome.
        val result = MutableLiveData<Result<Any?>>(Result.Loading())

        viewModelScope.launch {
            try {
                val mutation = Apollo.client
                    .mutate(LeavePackMutation(actingPetId, packId))
                    .toBuilder()
                    .refetchQueries(
                        listOf(
                            packQuery,
                            PackFeedQuery(actingPetId)
                        )
                    )
                    .build()
                // `single()` suspends until the flow completes and throws if it emitted no item or
                // more than one; either case ends in Failure.
                mutation.toFlow().single()

                result.postValue(Result.Success(null))

            } catch (e: Exception) {
                result.postValue(Result.Failure())
            }
        }

        return result
    }

    /** Attempts to join pack. Posts a failure result on error. */
    fun joinPack(): LiveData<Result<Any?>> {
        // Mirrors `leavePack` with the join mutation and the same refetch list.
        val result = MutableLiveData<Result<Any?>>(Result.Loading())

        viewModelScope.launch {
            try {
                val mutation = Apollo.client
                    .mutate(JoinPackMutation(actingPetId, packId))
                    .toBuilder()
                    .refetchQueries(
                        listOf(
                            packQuery,
                            PackFeedQuery(actingPetId)
                        )
                    )
                    .build()
                mutation.toFlow().single()

                result.postValue(Result.Success(null))

            } catch (e: Exception) {
                result.postValue(Result.Failure())
            }
        }

        return result
    }

    /**
     * Finds the first age group whose ranking is not pending, in the order PUPPY, ADULT, SENIOR.
     */
    fun getAgeRank(): LiveData<Result<Pair<PackAgeFilter, PackRankModel>?>> {
        val result =
            MutableLiveData<Result<Pair<PackAgeFilter, PackRankModel>?>>(Result.Loading())

        viewModelScope.launch {
            try {
                val query = Apollo.client
                    .cacheFirstQuery(AgePackRanksQuery(actingPetId, packId))
                // Anything thrown here, or by the query, is reported as Failure rather than as a
                // null Success.
                val response = query.await().throwIfHasErrors()
                val pack = response.data?.pack
                val ranks = pack?.let {
                    // `mapOf` keeps insertion order, which sets the order the search below checks
                    // the age groups in.
                    mapOf(
                        PackAgeFilter.PUPPY to PackRankModel.from(it.puppyRanking.fragments.packRankingDetails),
                        PackAgeFilter.ADULT to PackRankModel.from(it.adultRanking.fragments.packRankingDetails),
                        PackAgeFilter.SENIOR to PackRankModel.from(it.seniorRanking.fragments.packRankingDetails)
                    )
                }
                // If the puppy ranking is pending and the adult one is not, the result is (ADULT,
                // adult rank); if all are pending or there is no pack, it is null and still posted
                // as Success.
                val packRank = ranks?.entries?.firstOrNull { !it.value.isPending }?.toPair()

                result.postValue(Result.Success(packRank))
            } catch (e: Exception) {
                result.postValue(Result.Failure())
            }
        }

        return result
    }

    private fun updateShowRankChange() {
        // All three must hold; a subscription value that has not arrived yet counts as false, and
        // so does a missing rank.
        _showRankChange.value =
            actingPetIsMember.value == true && packRank.value?.isPending == false && hasSubscription.value == true
    }
}
