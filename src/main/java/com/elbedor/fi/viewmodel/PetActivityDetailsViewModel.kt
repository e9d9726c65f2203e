/*
 * Loads one pet activity segment with a network-only GraphQL query as soon as the view model is
 * created, then turns it into display values such as a location trail, distance, duration, an icon
 * and a styled description. Each private MutableLiveData is exposed read-only through the matching
 * LiveData field below it. The pet itself comes from HouseholdManager's already loaded pets, not
 * from the query. initialLoad starts as Loading and becomes Success only after every other field
 * is set, or Failure if any step of the load throws.
 */
package com.elbedor.fi.viewmodel

import android.text.Spanned

import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkOnlyQuery
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.formatToDecimal
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.extensions.msToMinutes
import com.elbedor.fi.graphql.PetActivitySegmentQuery
import com.elbedor.fi.graphql.fragment.ActivityDetails
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PositionModel
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.model.WalkModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * petId and activityId select the query's segment, and petId also picks the pet out of
 * householdManager.allPets.
 */
class PetActivityDetailsViewModel(
    private val petId: String,
    private val activityId: String,
) : ViewModel(), KoinComponent {

    /**
     * Injected lazily by Koin; only allPets is read, to find the pet by petId.
     */
    val householdManager: HouseholdManager by inject()

    val appState: AppState by inject()

    /**
     * Starts as Loading so observers show a pending state before the coroutine in init finishes.
     */
    private val _initialLoad = MutableLiveData<Result<Any?>>(Result.Loading())
    private val _activityDetails = MutableLiveData<ActivityDetails>()
    private val _pet = MutableLiveData<PetModel>()
    private val _pairedUser = MutableLiveData<AccountModel?>()
    private val _safeZone = MutableLiveData<SafeZoneModel?>()
    private val _locationName = MutableLiveData<String?>()
    private val _locationTrail = MutableLiveData<ArrayList<PositionModel>>()
    private val _steps = MutableLiveData<Int>()
    private val _distanceMiles = MutableLiveData<Double>()
    private val _clapCount = MutableLiveData<Int>()
    private val _durationMinutes = MutableLiveData<Int>()
    private val _play = MutableLiveData<Boolean>()
    private val _mapMatched = MutableLiveData<Boolean>()
    private val _shouldShowApproximateWarning = MutableLiveData<Boolean>()
    private val _shouldShowShareCta = MutableLiveData<Boolean>()
    private val _walkModel = MutableLiveData<WalkModel>()
    private val _activityImageResource = MutableLiveData<Int>()
    private val _spannedDescription = MutableLiveData<Spanned?>()

    val initialLoad: LiveData<Result<Any?>> = _initialLoad
    val pet: LiveData<PetModel> = _pet
    val pairedUser: LiveData<AccountModel?> = _pairedUser
    val safeZone: LiveData<SafeZoneModel?> = _safeZone
    val locationName: LiveData<String?> = _locationName
    val locationTrail: LiveData<ArrayList<PositionModel>> = _locationTrail
    val steps: LiveData<Int> = _steps
    val distanceMiles: LiveData<Double> = _distanceMiles
    val clapCount: LiveData<Int> = _clapCount
    val durationMinutes: LiveData<Int> = _durationMinutes
    val play: LiveData<Boolean> = _play
    val mapMatched: LiveData<Boolean> = _mapMatched
    val shouldShowApproximateWarning: LiveData<Boolean> = _shouldShowApproximateWarning
    val shouldShowShareCta: LiveData<Boolean> = _shouldShowShareCta
    val walkModel: LiveData<WalkModel> = _walkModel
    val activityImageResource: LiveData<Int> = _activityImageResource
    val spannedDescription: LiveData<Spanned?> = _spannedDescription

    init {
        // Runs once per instance; the load is cancelled along with viewModelScope when the view
        // model is cleared.
        viewModelScope.launch {
            try {
                val response = Apollo.client.networkOnlyQuery(PetActivitySegmentQuery(petId, activityId)).await()
                // A null anywhere in the response chain, or a pet missing from the household,
                // throws and is reported as a Failure by the catch below.
                val activityDetails = response.data?.pet?.activity?.fragments?.activityDetails ?: throw RuntimeException("Received null activityDetails")
                val pet = householdManager.allPets.firstOrNull { it.id == petId } ?: throw RuntimeException("Received null pet")
                // Takes the present user from whichever activity variant (rest, play or walk) is
                // set; the result is null if none has one, and pairedUser is then null too.
                val user =
                    activityDetails.asRest?.presentUser?.fragments?.userDetails ?: activityDetails.asPlay?.presentUser?.fragments?.userDetails
                        ?: activityDetails.asWalk?.presentUser?.fragments?.userDetails
                val pairedUser = user?.let {
                    AccountModel.fromUserDetails(it)
                }
                // Only rest and play carry a place, so for walks safeZone is null and locationName
                // falls back to areaName.
                val place = activityDetails.asRest?.place?.fragments?.placeDetails
                    ?: activityDetails.asPlay?.place?.fragments?.placeDetails
                val safeZone = place?.let { SafeZoneModel.fromPlaceDetails(it) }
                val locationName = safeZone?.name ?: activityDetails.areaName
                val mapPath = activityDetails.asWalk?.mapPath
                // Rest and play give a one-point trail from their position. A walk gives the
                // unmatched path, with each point's date, or else the map-matched path without
                // dates. If no branch yields a list, the !! throws and the load fails.
                val locationTrail = (
                    activityDetails.asRest?.position?.fragments?.positionCoordinates
                        ?.let { listOf(PositionModel(it.latitude, it.longitude)) }
                        ?: activityDetails.asPlay?.position?.fragments?.positionCoordinates
                            ?.let { listOf(PositionModel(it.latitude, it.longitude)) }
                        ?: if (activityDetails.asWalk != null) {
                            mapPath?.asUnmatchedPath?.locations?.map {
                                it.fragments.locationPoint.position.fragments.positionCoordinates.let { pos ->
                                    PositionModel(pos.latitude, pos.longitude, it.fragments.locationPoint.date)
                                }
                            }
                                ?: mapPath?.asMapMatchedPath?.path?.map {
                                    it.fragments.positionCoordinates.let { pos ->
                                        PositionModel(pos.latitude, pos.longitude)
                                    }
                                }
                        } else {
                            null
                        }
                    )?.let {
                    ArrayList(it)
                }!!
                // Rejecting an empty trail lets later code assume at least one point; a size above
                // one is what marks a walk route below.
                if (locationTrail.isEmpty()) {
                    throw RuntimeException("locationTrail is empty")
                }
                val steps = activityDetails.totalSteps
                // Only walks have a distance; rest and play report 0.0 miles.
                val distanceMiles = activityDetails.asWalk?.distance?.metersToMiles() ?: 0.0
                // The end minus start difference in milliseconds is narrowed to Int before
                // msToMinutes, and that result is truncated to whole minutes.
                val durationMinutes = (activityDetails.end.time - activityDetails.start.time).toInt().msToMinutes().toInt()
                val play = activityDetails.asPlay != null
                val mapMatched = mapPath?.asMapMatchedPath != null
                // A trail of more than one point gives a walk sentence, naming the companion only
                // when pairedUser is known. A single point gives "was at" plus the location name,
                // or just the bold pet name when no name exists.
                val description = if (locationTrail.size > 1 && pairedUser != null) {
                    HtmlCompat.fromHtml(
                        "<strong>${pet.name}</strong> was on a <strong>${distanceMiles.formatToDecimal()} mile</strong> walk with <strong>${pairedUser.firstName}</strong>",
                        FROM_HTML_MODE_LEGACY,
                    )
                } else if (locationTrail.size > 1) {
                    HtmlCompat.fromHtml(
                        "<strong>${pet.name}</strong> was on a <strong>${distanceMiles.formatToDecimal()} mile</strong> walk",
                        FROM_HTML_MODE_LEGACY,
                    )
                } else {
                    locationName?.let {
                        HtmlCompat.fromHtml("<strong>${pet.name}</strong> was at <strong>${locationName}</strong>", FROM_HTML_MODE_LEGACY)
                    } ?: HtmlCompat.fromHtml("<strong>${pet.name}</strong>", FROM_HTML_MODE_LEGACY)
                }

                // All values are set together on the main dispatcher, and initialLoad is set last,
                // so that by the time observers see Success every other LiveData already holds its
                // value.
                withContext(Dispatchers.Main) {
                    _pet.value = pet
                    _pairedUser.value = pairedUser
                    _safeZone.value = safeZone
                    _locationName.value = locationName
                    _locationTrail.value = locationTrail
                    _steps.value = steps
                    _distanceMiles.value = distanceMiles
                    _clapCount.value = activityDetails.asWalk?.clapCount ?: 0
                    _durationMinutes.value = durationMinutes
                    _play.value = play
                    _mapMatched.value = mapMatched
                    // The share button and the approximate-route warning both need a multi-point
                    // trail. A map-matched path shows the share button, an unmatched one shows the
                    // warning, and a single-point trail shows neither.
                    _shouldShowShareCta.value = mapMatched && locationTrail.size > 1
                    _shouldShowApproximateWarning.value = !mapMatched && locationTrail.size > 1
                    _walkModel.value = WalkModel(
                        date = activityDetails.start,
                        positions = locationTrail,
                        steps = steps,
                        distanceMiles = distanceMiles,
                        durationMinutes = durationMinutes,
                        location = locationName,
                    )
                    // A multi-point trail always picks the walk icon; otherwise play picks the
                    // play icon and anything else the rest icon.
                    _activityImageResource.value =
                        if (locationTrail.size > 1) R.drawable.ic_dog_walk else if (play) R.drawable.ic_dog_play else R.drawable.ic_dog_rest
                    _spannedDescription.value = description
                    _initialLoad.value = Result.Success(null)
                }
            } catch (error: Throwable) {
                FiLogger.e(TAG, "Failure on initial load", error)
                // postValue queues the Failure for the main thread instead of setting it at once.
                _initialLoad.postValue(Result.Failure(error))
            }
        }
    }

    companion object {
        /**
         * Simple class name used as the log tag for load failures.
         */
        val TAG: String = PetActivityDetailsViewModel::class.java.simpleName
    }
}
