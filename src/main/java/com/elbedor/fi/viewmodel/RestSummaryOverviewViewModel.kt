/*
 * Loads the state for a pet's rest summary overview. On creation, three independent coroutines in
 * viewModelScope fetch the subscription status, the date of the last overnight summary and whether
 * sleep data exists. The subscription status is also watched for later cache changes. Results
 * arrive in no fixed order, and fetch errors are swallowed, so a value can stay unset.
 * getOvernightRestSummary is a separate per-date call.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQuery
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.apollo.networkFirstQuery
import com.elbedor.fi.graphql.HasActiveSubscriptionQuery
import com.elbedor.fi.graphql.HasSleepDataQuery
import com.elbedor.fi.graphql.LastOvernightRestSummaryDateQuery
import com.elbedor.fi.graphql.OvernightRestSummaryQuery
import com.elbedor.fi.model.OvernightSummary

import java.util.Date

import kotlin.collections.emptyList
import kotlin.time.Duration

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch

class RestSummaryOverviewViewModel(val petId: String) : ViewModel() {
  /**
   * Stays null until the second init coroutine succeeds and stays null on any failure, including
   * missing data.
   */
  var lastNightRestSummaryDate: Date? = null
    private set

  private val _hasSubscription = MutableLiveData<Boolean>()
  private val _hasNoSleepData = MutableLiveData<Boolean>()

  val hasSubscription: LiveData<Boolean>
    get() = _hasSubscription

  val hasNoSleepData: LiveData<Boolean>
    get() = _hasNoSleepData

  init {
    viewModelScope.launch {
      try {
        Apollo.client.cacheFirstQueryThenWatch(HasActiveSubscriptionQuery(petId)).toFlow().collectLatest {
          // Every emission, from the cache or from a later watch update, refreshes the flag. A
          // null anywhere in the chain skips the update and keeps the previous value.
          it.data?.pet?.device?.hasActiveSubscription?.let { active -> _hasSubscription.postValue(active) }
        }
      } catch (e: ApolloException) {}
    }

    viewModelScope.launch {
      try {
        // The !! operators throw on missing data, and the broad Exception handler catches this.
        lastNightRestSummaryDate =
          Apollo.client.networkFirstQuery(LastOvernightRestSummaryDateQuery(petId)).toFlow().single().data!!.pet!!.lastOvernightRestSummary.date
      } catch (e: Exception) {}
    }
    viewModelScope.launch {
      try {
        // The value is stored inverted, so true means no sleep data. A null result leaves the
        // LiveData unset.
        Apollo.client.networkFirstQuery(HasSleepDataQuery(petId)).toFlow().single().data?.pet?.hasSleepData
          ?.let { hasData -> _hasNoSleepData.value = !hasData }
      } catch (e: ApolloException) {}
    }
  }

  /**
   * single() throws unless the flow emits exactly one response, and the caller receives that
   * exception.
   */
  suspend fun getOvernightRestSummary(date: Date): OvernightSummary {
    return Apollo.client
      .cacheFirstQuery(OvernightRestSummaryQuery(petId, date))
      .toFlow()
      .single()
      .data
      ?.pet
      ?.overnightRestSummary
      ?.fragments
      ?.overnightRestSummaryDetails
      ?.let(OvernightSummary::from)
      // No summary for that night: return an empty one for the requested date
      ?: OvernightSummary(date, emptyList(), null, Duration.ZERO, false)
  }
}
