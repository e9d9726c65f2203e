/*
 * Builds a rest-summary pager for one pet and mode, exposes its paged list, and turns the entry
 * the view is scrolled to into a RestSummaryGroup. notifyScrollToPosition must run first: it
 * stores the position on the pager and then posts that entry. currentRestSummaryGroup maps the
 * posted entry, passing a group through unchanged and combining a monthly entry with its
 * neighbours.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.elbedor.fi.model.MonthlyRestSummary
import com.elbedor.fi.model.MonthlyRestSummaryGroup
import com.elbedor.fi.model.RestSummary
import com.elbedor.fi.model.RestSummaryGroup
import com.elbedor.fi.model.RestSummaryMode
import com.elbedor.fi.pager.ActivityPager
import com.elbedor.fi.pager.DailyRestSummaryPager
import com.elbedor.fi.pager.HourlyRestSummaryPager
import com.elbedor.fi.pager.MonthlyRestSummaryPager
import com.elbedor.fi.pager.WeeklyRestSummaryPager

class RestSummaryDetailsViewModel(
    val petId: String,
    val mode: RestSummaryMode
) : ViewModel() {
    /**
     * Although lazy, the pager is created during construction, because restSummaries reads
     * summaryPager.list in its initializer.
     */
    private val summaryPager: ActivityPager<out RestSummary> by lazy {
        when (mode) {
            RestSummaryMode.HOURLY -> HourlyRestSummaryPager(petId)
            RestSummaryMode.DAILY -> DailyRestSummaryPager(petId)
            RestSummaryMode.WEEKLY -> WeeklyRestSummaryPager(petId)
            RestSummaryMode.MONTHLY -> MonthlyRestSummaryPager(petId)
        }
    }
    val restSummaries: LiveData<out List<RestSummary>> = summaryPager.list

    private val _currentRestSummary = MutableLiveData<RestSummary>()
    /**
     * Entries that are neither a RestSummaryGroup nor a MonthlyRestSummary throw when mapped, so
     * any other summary type breaks an observer.
     */
    val currentRestSummaryGroup: LiveData<RestSummaryGroup> = _currentRestSummary.map {
        when (it) {
            is RestSummaryGroup -> it
            is MonthlyRestSummary -> getCurrentMonthlyRestSummaryGroup()
            else -> throw RuntimeException("Not supported")
        }
    }

    init {
        summaryPager.initialize()
    }

    /**
     * 在 Monthly 視覺中，會顯示從目前端點到前兩個月的趨勢
     * 也就是:
     * [ x, lastMonth, now ]
     *
     * 但第一次進來不會有上個月，會變成這樣:
     * [ 0, month1, month2 ]
     *
     * 由於從月來看，是未來在左，過去在右，我們看當資料來看時，
     * 就會呈現這樣: [ month2, month1, 0 ]
     */
    private fun getCurrentMonthlyRestSummaryGroup(): MonthlyRestSummaryGroup {
        // Both !! calls rely on notifyScrollToPosition having set the position and found a list
        // before this runs.
        val position = summaryPager.positionOnView!!
        val list = summaryPager.list.value!!
        val end = position.inc().coerceAtMost(list.size - 1)
        // Example with 5 items: position 0 gives 0..2, position 3 gives 2..4, and position 4 gives
        // 3..4, so at the end of the list only two months are sliced.
        val start = if (position == 0) 0..2.coerceAtMost(list.size - 1) else position.dec()..end
        return MonthlyRestSummaryGroup.from(list.slice(start).reversed() as List<MonthlyRestSummary>)
    }

    fun notifyScrollToPosition(position: Int) {
        summaryPager.positionOnView = position
        // An out-of-range position still updates positionOnView but posts nothing, so the current
        // group stays unchanged.
        summaryPager.list.value?.getOrNull(position)?.let { summary -> _currentRestSummary.value = summary }
    }

    /**
     * Forces the pager to request next activities page.
     */
    fun fetchMoreRestSummaries() = summaryPager.forceRequestNextPage()
}
