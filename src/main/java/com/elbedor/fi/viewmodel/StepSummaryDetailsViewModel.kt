/*
 * A view model for one pet's step-summary detail screen. It picks a pager by mode, tracks the
 * summary at the scrolled position, and feeds streak, step-goal and live-step LiveData from Apollo
 * queries. notifyScrollToPosition sets the current summary from the pager list. The pager list
 * observer swaps in a newer copy of that summary. currentStepSummaryGroup turns it into a group. A
 * loop polls every POLL_INTERVAL_MS, fetching live steps in LIVE mode and refreshing the pager's
 * first page in every mode.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.adapter.Diffable
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.graphql.CurrentStreakQuery
import com.elbedor.fi.graphql.LiveStepsQuery
import com.elbedor.fi.graphql.StepGoalQuery
import com.elbedor.fi.model.LiveSteps
import com.elbedor.fi.model.MonthlyStepSummary
import com.elbedor.fi.model.MonthlyStepSummaryGroup
import com.elbedor.fi.model.StepSummary
import com.elbedor.fi.model.StepSummaryGroup
import com.elbedor.fi.model.StepSummaryMode
import com.elbedor.fi.pager.ActivityPager
import com.elbedor.fi.pager.DailyStepSummaryPager
import com.elbedor.fi.pager.HourlyStepSummaryPager
import com.elbedor.fi.pager.MonthlyStepSummaryPager
import com.elbedor.fi.pager.WeeklyStepSummaryPager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class StepSummaryDetailsViewModel(
    val petId: String,
    val mode: StepSummaryMode
) : ViewModel() {
    private val _streakData = MutableLiveData<CurrentStreakQuery.StepActivityInfo>()
    /**
     * Both streak values appear only after the first streak response sets _streakData.
     */
    val currentStreak = _streakData.map { it.currentStepGoalStreak }
    val longestStreak = _streakData.map { it.longestStepGoalStreak }
    private val _stepGoal = MutableLiveData<Int>()
    val stepGoal: LiveData<Int> = _stepGoal

    /**
     * Although lazy, it is created while the object is built, because stepSummaries below reads
     * summaryPager.list.
     */
    private val summaryPager: ActivityPager<out StepSummary> by lazy {
        when (mode) {
            StepSummaryMode.LIVE -> HourlyStepSummaryPager(petId)
            StepSummaryMode.DAILY -> DailyStepSummaryPager(petId)
            StepSummaryMode.WEEKLY -> WeeklyStepSummaryPager(petId)
            StepSummaryMode.MONTHLY -> MonthlyStepSummaryPager(petId)
        }
    }
    val stepSummaries = summaryPager.list
    /**
     * Keeps the current summary in step with polling, but only checks index 0, the most recent
     * item.
     */
    private val pagerListObserver = Observer<List<Diffable>> {
        val currentStepSummaryValue = _currentStepSummary.value
        // Until the first notifyScrollToPosition call, _currentStepSummary is null, so list
        // changes are ignored.
        if (it == null || currentStepSummaryValue == null) {
            return@Observer
        }

        if (it.isNotEmpty()) {
            val mostRecentItem = it[0]
            // Example: the shown summary has id "a", and a refresh puts a new "a" with more steps
            // at index 0; the ids match but the objects differ, so it is replaced and the group
            // mapping runs again.
            if (mostRecentItem is StepSummary && currentStepSummaryValue.id == mostRecentItem.id && currentStepSummaryValue != mostRecentItem) {
                _currentStepSummary.value = mostRecentItem
            }
        }
    }

    // Summary at the pager's current scroll position
    private val _currentStepSummary = MutableLiveData<StepSummary>()
    /**
     * Monthly summaries are grouped with their neighbours; any type other than a group or monthly
     * summary throws.
     */
    val currentStepSummaryGroup: LiveData<StepSummaryGroup> =
        _currentStepSummary.map {
            when (it) {
                is StepSummaryGroup -> it
                is MonthlyStepSummary -> getCurrentMonthlyStepSummaryGroup()
                else -> throw RuntimeException("Not supported")
            }
        }

    // For the Live card
    private val _liveSteps = MutableLiveData<LiveSteps>()
    val liveSteps: LiveData<LiveSteps> = _liveSteps

    init {
        // observeForever is used because a ViewModel has no lifecycle owner, so onCleared must
        // remove the observer.
        summaryPager.list.observeForever(pagerListObserver)
        summaryPager.initialize()

        viewModelScope.launch {
            try {
                Apollo.client
                    .cacheFirstQueryThenWatch(CurrentStreakQuery(petId))
                    .toFlow()
                    .collectLatest {
                        // Responses without data or pet keep the previous streak value.
                        it.data?.pet?.let { petData ->
                            _streakData.value = petData.stepActivityInfo
                        }
                    }
            } catch (e: ApolloException) {

            }
        }
        viewModelScope.launch {
            try {
                Apollo.client
                    .cacheFirstQueryThenWatch(StepGoalQuery(petId))
                    .toFlow()
                    .collectLatest {
                        // The goal is only updated when both the activity summary and its stepGoal
                        // are non-null.
                        it.data?.pet?.let { petData ->
                            petData.currentActivitySummary?.stepGoal?.let { stepGoal ->
                                _stepGoal.value = stepGoal
                            }
                        }
                    }

            } catch (e: ApolloException) {

            }
        }

        // Runs until viewModelScope is cancelled when the view model is cleared; delay is where
        // the cancellation takes effect.
        viewModelScope.launch {
            while (true) {
                try {
                    if (mode == StepSummaryMode.LIVE) {
                        val response = Apollo.client
                            .query(LiveStepsQuery(petId))
                            .await()
                        // The third LiveSteps value is true only when the collar state has reports
                        // and its status is the offline type.
                        response.data?.pet?.let {
                            it.latestStepActivity?.let { latestStepActivity ->
                                _liveSteps.value = LiveSteps(
                                    latestStepActivity.stepCount,
                                    latestStepActivity.date,
                                    it.petCollarState.asHasReportsState?.collarStatus?.asOfflineCollarStatus != null
                                )
                            }
                        }
                    }
                    summaryPager.refreshFirstPage()
                } catch (e: ApolloException) {
                    // Do nothing here, it is fine to skip a poll, hopefully the next poll is successful
                }
                // The wait also follows a skipped poll, so retries happen at the same interval.
                delay(Companion.POLL_INTERVAL_MS)
            }
        }
    }

    override fun onCleared() {
        summaryPager.list.removeObserver(pagerListObserver)
    }

    /**
     * The position is stored first because getCurrentMonthlyStepSummaryGroup reads positionOnView
     * when the mapping runs; a position outside the list leaves the current summary unchanged.
     */
    fun notifyScrollToPosition(position: Int) {
        summaryPager.positionOnView = position
        summaryPager.list.value?.getOrNull(position)?.let {
            _currentStepSummary.value = it
        }
    }

    /**
     * Takes up to three items around the position. With 5 items: position 0 gives 0..2, position 3
     * gives 2..4 and position 4 gives 3..4. The slice is reversed, so the item at the highest
     * index comes first.
     */
    private fun getCurrentMonthlyStepSummaryGroup(): MonthlyStepSummaryGroup {
        val monthlyPosition: Int = summaryPager.positionOnView!!
        val stepSummaries = summaryPager.list.value!!
        val range = if (monthlyPosition == 0) {
            (0..2.coerceAtMost(stepSummaries.size - 1))
        }
        else {
            (monthlyPosition - 1..(monthlyPosition + 1).coerceAtMost(stepSummaries.size - 1))
        }
        return MonthlyStepSummaryGroup.from(
            stepSummaries.slice(
                range
            ).reversed() as List<MonthlyStepSummary>
        )
    }

    companion object {
        // Polling to update the current steps on the LIVE card and load new data in the first Pager page
        const val POLL_INTERVAL_MS = 10_000L
    }
}
