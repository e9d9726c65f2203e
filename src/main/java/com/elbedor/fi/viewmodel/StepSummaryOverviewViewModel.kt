/*
 * Exposes one pet's step goal, step count and distance in miles for today, plus whether its device
 * has an active subscription. Two coroutines in viewModelScope feed the private LiveData. The
 * first watches the daily-total query and, whenever collection ends through an Apollo error or
 * completion, waits ten seconds and starts again. The second watches the subscription query once.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.graphql.CurrentDailyTotalStepsQuery
import com.elbedor.fi.graphql.HasActiveSubscriptionQuery
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class StepSummaryOverviewViewModel(val petId: String) : ViewModel() {
    private val _stepData = MutableLiveData<CurrentDailyTotalStepsQuery.CurrentActivitySummary>()
    private val _hasSubscription = MutableLiveData<Boolean>()

    /**
     * These mappings rerun on each new summary and emit nothing until the first summary arrives.
     */
    val todayStepGoal: LiveData<Int> = _stepData.map { it.stepGoal }
    val todayStepCount: LiveData<Int> = _stepData.map { it.totalSteps }
    val todayDistanceMiles: LiveData<Double> = _stepData.map { it.totalDistance.metersToMiles() }
    val hasSubscription: LiveData<Boolean> = _hasSubscription

    init {
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled when the view model is cleared.
            while (true) {
                try {
                    val query = CurrentDailyTotalStepsQuery(petId)
                    cacheFirstQueryThenWatch(Apollo.client, query).toFlow().collectLatest { action ->
                        action.data?.pet?.let {
                            // viewModelScope runs on the main dispatcher, so setting the value
                            // directly is allowed here; a null data or pet keeps the previous
                            // summary.
                            _stepData.value = it.currentActivitySummary
                        }
                    }
                } catch (e: ApolloException) {
                    // Ignored; the query is retried after the poll interval
                }
                delay(POLL_INTERVAL_MS)
            }
        }
        viewModelScope.launch {
            try {
                val query = HasActiveSubscriptionQuery(petId)
                cacheFirstQueryThenWatch(Apollo.client, query).toFlow().collectLatest { action ->
                    action.data?.pet?.device?.let {
                        val hasActiveSubscription = it.hasActiveSubscription
                        // postValue hands the update to the main thread; if several arrive before
                        // it runs, only the last is delivered.
                        _hasSubscription.postValue(hasActiveSubscription)
                    }
                }
            } catch (e: ApolloException) {
                // Ignored; the subscription state stays unset
            }
        }
    }

    companion object {
        const val POLL_INTERVAL_MS = 10_000L
    }
}
