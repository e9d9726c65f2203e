/*
 * Pages a horizontal list of weeks, drawing each week as a row of day bars sized by step count. It
 * uses the same shared-scale scheme as the rest adapter: maxSteps starts at 0 and is set from the
 * first fully visible week by prepareBarHeightAdjustments. adjustBarHeightsForView then animates a
 * bound view's bars to that scale. Unlike the rest adapter, the floor baseMaxSteps is set from
 * outside. Bars show formatted counts and a star on streak days, and they have no click handler.
 */
package com.elbedor.fi.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isToday
import com.elbedor.fi.extensions.stepsFormatted
import com.elbedor.fi.model.DailyStepSummary
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.BarView
import com.elbedor.fi.view.BarViewModel
import com.elbedor.fi.view.MultiBarView
import com.elbedor.fi.view.StepMultiBarView
import org.jetbrains.anko.matchParent
import kotlin.math.max

class DailyStepsAdapter :
    DiffableAdapter<DailyStepSummary>(), MaxBarHeightAdjuster<BarView> {

    companion object {
        private const val BARS_PER_PAGE = 7
        private const val N_DAYS_IN_WEEK = 7
    }

    private var maxSteps = 0

    /**
     * The setter only raises the scale: with maxSteps at 8000, setting 10000 moves maxSteps to
     * 10000 and rebinds every item. Setting a lower value leaves maxSteps alone until the next
     * prepare call.
     */
    var baseMaxSteps = 0
        set(value) {
            field = value

            if (field > maxSteps) {
                maxSteps = field
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = StepMultiBarView(parent.context)

        // This trims the width to a multiple of seven, as in the rest adapter; for example, 1080
        // gives 1078.
        val barWidth = (parent.measuredWidth / BARS_PER_PAGE) * N_DAYS_IN_WEEK
        view.layoutParams = RecyclerView.LayoutParams(barWidth, matchParent)

        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stepSummary = getItem(position)
        val view = holder.itemView as StepMultiBarView

        view.setFirst(position == 0)

        val multiBarView: MultiBarView<BarView> = view.multiBarView

        // Each day carries its ratio, its count formatted through stepsFormatted(1000), a
        // one-letter day label, its streak and today flags, and ic_star only when streak is true.
        multiBarView.setModels(stepSummary.daysInWeek.map { week ->
            BarViewModel(
                calculateHeightRatio(week.steps),
                week.steps.stepsFormatted(1000),
                format(week.start, "E").first().toString(),
                week.streak,
                week.start.isToday(),
                false,
                if (week.streak) R.drawable.ic_star else null,
                null
            )
        })
    }

    override fun adjustBarHeightsForView(position: Int, view: ActivityMultiBarView<BarView>) {
        val multiBarView: MultiBarView<BarView> = view.multiBarView

        val currentModels = view.multiBarView.models
        // The models are matched by index to that position's days, so a view bound to another
        // position would take the wrong counts.
        multiBarView.setModels(
            currentModels.mapIndexed { i, model ->
                val steps = getItem(position).daysInWeek[i].steps
                (model as BarViewModel).copy(
                    heightRatio = calculateHeightRatio(steps),
                    isAnimated = true
                )
            }
        )
    }

    override fun prepareBarHeightAdjustments(layoutManager: LinearLayoutManager) {
        val firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition()

        // -1 is the value of RecyclerView.NO_POSITION, so when no item is fully visible the old
        // scale is kept.
        if (firstVisibleIndex != -1) {
            val daysInWeek = getItem(firstVisibleIndex).daysInWeek

            // first() requires a non-empty week. For example, counts of 4000, 12000 and 9000 give
            // 12000, which is then raised to baseMaxSteps if that is larger.
            val maxForWeek = daysInWeek.fold(daysInWeek.first().steps) { acc, week ->
                max(acc, week.steps)
            }

            maxSteps = maxForWeek.coerceAtLeast(baseMaxSteps)
        }
    }

    /**
     * With a scale of 10000, 5000 steps gives 0.5, and 12000 steps is clamped to 1.0. A zero scale
     * gives 0.0 instead of dividing.
     */
    private fun calculateHeightRatio(steps: Int) = when {
        maxSteps == 0 -> 0.0
        steps >= maxSteps -> 1.0
        else -> steps.toDouble() / maxSteps
    }
}
