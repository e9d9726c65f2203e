/*
 * Pages a horizontal list of weeks, drawing each week as a row of day bars sized by total rest.
 * Bar heights share one scale, maxRestMinutes, which starts at 0, so bars bound before any prepare
 * call have zero height. prepareBarHeightAdjustments derives that scale from the first fully
 * visible week and floors it at BASE_MAX_REST_MINUTES. adjustBarHeightsForView then rebuilds a
 * bound view's bars against the new scale with animation. Tapping a bar passes that day to
 * onBarClicked.
 */
package com.elbedor.fi.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.format
import com.elbedor.fi.model.DailyRestSummary
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.MultiBarView
import com.elbedor.fi.view.RestBarView
import com.elbedor.fi.view.RestMultiBarView
import org.jetbrains.anko.matchParent
import kotlin.math.max

class DailyRestAdapter(val onBarClicked: (DailyRestSummary.DayInWeek) -> Unit) :
    DiffableAdapter<DailyRestSummary>(), MaxBarHeightAdjuster<RestBarView> {

    companion object {
        private const val BARS_PER_PAGE = 7
        private const val N_DAYS_IN_WEEK = 7
        /**
         * 600 minutes, which is ten hours, is the smallest scale, so a week of short rests does
         * not fill the bars.
         */
        private const val BASE_MAX_REST_MINUTES = 60 * 10
    }

    private var maxRestMinutes = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = RestMultiBarView(parent.context)

        // Integer division trims the parent width to a multiple of seven so seven bars split it
        // evenly; for example, 1080 / 7 = 154, and 154 * 7 = 1078.
        val barWidth = (parent.measuredWidth / BARS_PER_PAGE) * N_DAYS_IN_WEEK
        view.layoutParams = RecyclerView.LayoutParams(barWidth, matchParent)

        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val restSummary = getItem(position)
        val view = holder.itemView as RestMultiBarView

        view.setFirst(position == 0)

        val multiBarView: MultiBarView<RestBarView> = view.multiBarView

        // Each day becomes one bar made from its height ratio, the first character of
        // format(start, "E"), its nap and sleep minutes, and a click lambda bound to that day.
        multiBarView.setModels(
            restSummary.daysInWeek.map { week ->
                RestBarView.Model(
                    calculateHeightRatio(week.totalRestMinutes),
                    format(week.start, "E").first().toString(),
                    week.napMinutes,
                    week.sleepMinutes
                ) { onBarClicked(week) }
            }
        )
    }

    override fun adjustBarHeightsForView(position: Int, view: ActivityMultiBarView<RestBarView>) {
        val multiBarView: MultiBarView<RestBarView> = view.multiBarView

        // The current models are paired by index with getItem(position).daysInWeek, so the view
        // must still hold the models for that same position.
        val currentModels = view.multiBarView.models
        multiBarView.setModels(
            currentModels.mapIndexed { i, model ->
                val dailyRest = getItem(position).daysInWeek[i].totalRestMinutes

                (model as RestBarView.Model).copy(heightRatio = calculateHeightRatio(dailyRest), isAnimated = true)
            }
        )
    }

    override fun prepareBarHeightAdjustments(layoutManager: LinearLayoutManager) {
        // When no item is fully visible, the result is NO_POSITION, and the previous scale stays
        // in place.
        val firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (firstVisibleIndex != RecyclerView.NO_POSITION) {
            val daysInWeek = getItem(firstVisibleIndex).daysInWeek

            // The fold is seeded with first(), which throws on an empty week. Daily totals of 300,
            // 720 and 450 give 720, which is above the 600 floor, so the scale becomes 720.
            val maxMinutesForWeek =
                daysInWeek.fold(daysInWeek.first().totalRestMinutes) { acc, week ->
                    max(acc, week.totalRestMinutes)
                }

            maxRestMinutes = maxMinutesForWeek.coerceAtLeast(BASE_MAX_REST_MINUTES)
        }
    }

    /**
     * With a scale of 600, a 300-minute day gives 0.5. Days above the scale, which can happen in
     * weeks other than the one that set it, are capped at 1.0. A zero scale returns 0.0 instead of
     * dividing.
     */
    private fun calculateHeightRatio(minutes: Int) =
        if (maxRestMinutes == 0) 0.0 else (minutes.toDouble() / maxRestMinutes).coerceAtMost(1.0)
}
