/*
 * Loads a pet's breed and step goal, then the general and breed step count distributions for its
 * breed and age range, and exposes them as LiveData for a step goal screen. Loading runs once in
 * init. Each stage posts its results and finishes by reporting success or failure through
 * initialLoad. The chart values (stepAverage, buckets) are derived from currentMode and read the
 * distributions only when the mode changes. So the mode is posted last, after the distributions.
 * Goal edits are clamped locally, and saveStepGoal sends the current value as a mutation.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQuery
import com.elbedor.fi.graphql.PetBreedAndStepGoalQuery
import com.elbedor.fi.graphql.StepCountDistributionsQuery
import com.elbedor.fi.graphql.UpdateDailyStepGoalMutation
import com.elbedor.fi.graphql.fragment.StepCountDistributionResult
import com.elbedor.fi.graphql.type.AgeRange
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch

/**
 * ViewModel for managing and interacting with a dog's step goal information. This is done by
 * performing queries and mutations using the [Apollo.client] instance and exposing the results
 * as [LiveData] objects.
 */
class StepGoalViewModel(val petId: String) : ViewModel() {
  /**
   * Represents which step count distribution is currently selected. Breed data is only
   * available when it has been returned by the backend (see [canToggleBreed]).
   */
  enum class Mode {
    ALL,
    BREED
  }

  /**
   * Starts as Loading; becomes Failure on missing pet or distribution data or an ApolloException,
   * and Success once both distributions are posted.
   */
  private val _initialLoad = MutableLiveData<Result<Any?>>(Result.Loading())
  private val _pet = MutableLiveData<PetBreedAndStepGoalQuery.Pet>()
  private val _generalDistribution = MutableLiveData<StepCountDistributionResult?>()
  private val _breedDistribution = MutableLiveData<StepCountDistributionResult?>()
  private val _stepGoal = MutableLiveData<Int>()

  val initialLoad: LiveData<com.elbedor.fi.viewmodel.Result<Any?>> = _initialLoad
  val currentMode = MutableLiveData<Mode>()
  val petName = Transformations.map(_pet) { it.name }
  val petBreedName = Transformations.map(_pet) { it.breed!!.name }
  val petPrimaryPhotoUrl = Transformations.map(_pet) { it.photos.first?.image?.fullSize }
  val stepGoal: LiveData<Int> = _stepGoal
  /**
   * Recomputed only when currentMode changes, so a distribution that changes later is not
   * reflected until the mode is set again. A null mode gives 0.
   */
  val stepAverage = Transformations.map(currentMode) {
    when (it) {
      Mode.ALL -> _generalDistribution.value?.averageStepCount ?: 0
      Mode.BREED -> _breedDistribution.value?.averageStepCount ?: 0
      else -> 0
    }
  }
  /**
   * Like stepAverage, this reads the selected distribution at mode-change time, and an absent
   * distribution gives an empty list.
   */
  val buckets: LiveData<List<StepCountDistributionResult.Bucket>> =
      Transformations.map(currentMode) {
        when (it) {
          Mode.ALL -> _generalDistribution.value?.buckets ?: listOf()
          Mode.BREED -> _breedDistribution.value?.buckets ?: listOf()
          else -> listOf()
        }
      }
  /**
   * True only when the backend returned a breed distribution, which also decides the initial mode
   * below.
   */
  val canToggleBreed = Transformations.map(_breedDistribution) { it != null }

  init {
    viewModelScope.launch {
      try {
        // Either a null response or a null pet ends loading here as a Failure, without touching
        // the other LiveData.
        val pet = loadPet()?.pet ?: run {
          _initialLoad.postValue(Result.Failure())
          return@launch
        }
        _pet.postValue(pet)
        _stepGoal.postValue(pet.currentActivitySummary.stepGoal)

        val breed = pet.breed!!
        val data = loadStepCountDistributions(breed.id, pet.ageRange)

        if (data == null) {
          _initialLoad.postValue(Result.Failure())
        } else {
          _generalDistribution.postValue(data.generalDistribution!!.fragments.stepCountDistributionResult)
          // May post null, which makes canToggleBreed false.
          _breedDistribution.postValue(data.breedDistribution?.fragments?.stepCountDistributionResult)
          _initialLoad.postValue(Result.Success(null))

          // this should trigger the charts to update
          currentMode.postValue(if (data.breedDistribution != null) Mode.BREED else Mode.ALL)
        }
      } catch (e: ApolloException) {
        _initialLoad.postValue(Result.Failure())
      }
    }
  }

  /**
   * Increments the step goal by [amount].
   */
  fun incrementStepGoal(amount: Int) {
    // Does nothing until a goal has loaded. For example, 9500 plus 1000 gives 10500, while 500
    // plus 100 is raised to 1000 by setStepGoal.
    setStepGoal((_stepGoal.value ?: return) + amount)
  }

  /**
   * Sets the step goal, clamped to between 1000 and 1,000,000.
   */
  fun setStepGoal(value: Int) {
    // Because postValue is asynchronous, stepGoal.value may still hold the old goal right after
    // this call.
    _stepGoal.postValue(value.coerceIn(1000..100_0000))
  }

  /**
   * Each call returns its own LiveData, which starts at Loading and is marked Failure at once if
   * no goal is loaded yet.
   */
  fun saveStepGoal(): LiveData<Result<Any?>> {
    val data = MutableLiveData<Result<Any?>>(Result.Loading())

    val stepGoal = stepGoal.value ?: run {
      data.postValue(Result.Failure())
      return data
    }

    viewModelScope.launch {
      try {
        // single() expects exactly one response from the mutation flow, and Success is posted from
        // the toResult callback.
        Apollo.client.mutate(UpdateDailyStepGoalMutation(petId, stepGoal))
            .toFlow()
            .single()
            .toResult {
              data.postValue(Result.Success(null))
            }
      } catch (e: ApolloException) {
        data.postValue(Result.Failure())
      }
    }
    return data
  }

  /**
   * Returns the query's data, or null when the response carries none.
   */
  private suspend fun loadPet() = Apollo.client
      .cacheFirstQuery(
          PetBreedAndStepGoalQuery(petId))
      .toFlow()
      .single()
      .data

  /**
   * Null breed or age range values are passed as Input.fromNullable rather than being left out.
   */
  private suspend fun loadStepCountDistributions(breedId: String?, ageRange: AgeRange?) =
      Apollo.client.cacheFirstQuery(
          StepCountDistributionsQuery(Input.fromNullable(breedId), Input.fromNullable(ageRange))
      )
          .toFlow()
          .single()
          .data
}
