/*
 * Draws one step bar per month, with 3.5 bars per parent width. A bar's height is its steps
 * divided by maxSteps. prepareBarHeightAdjustments sets maxSteps from the visible months, floored
 * at the caller-set baseMaxSteps, and adjustBarHeightsForView reapplies the ratio with animation.
 * Streak months get a highlighted bar and a star icon, and the current month's label is
 * highlighted. Raising baseMaxSteps above the current scale rescales every bar at once; lowering
 * it takes effect only at the next prepareBarHeightAdjustments.
 */
package com.elbedor.fi.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isThisMonth
import com.elbedor.fi.extensions.stepsFormatted
import com.elbedor.fi.model.MonthlyStepSummary
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.BarView
import com.elbedor.fi.view.BarViewModel
import com.elbedor.fi.view.StepMultiBarView
import org.jetbrains.anko.matchParent

class MonthlyStepsAdapter : DiffableAdapter<MonthlyStepSummary>(),
    MaxBarHeightAdjuster<BarView> {

    /**
     * Floor for the bar scale, set from outside the adapter.
     */
    var baseMaxSteps = 0
        set(value) {
            field = value
            // The scale only grows here. A smaller value is stored but leaves maxSteps unchanged.
            if (field > maxSteps) {
                maxSteps = field
                // Rebinds every item so all bars use the larger scale.
                notifyDataSetChanged()
            }
        }

    /**
     * Zero until set; while zero every ratio is 0.0.
     */
    private var maxSteps = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            StepMultiBarView(parent.context).also {
                it.layoutParams = RecyclerView.LayoutParams(
                    (parent.measuredWidth / BARS_PER_PAGE).toInt(),
                    matchParent
                )
            }
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.let { view ->
            view as StepMultiBarView

            view.setFirst(position == 0)

            view.multiBarView.models = listOf(
                BarViewModel(
                    heightRatio = calculateHeightRatio(item.steps),
                    topLabel = item.steps.stepsFormatted(1000),
                    bottomLabel = item.start.format("MMMM"),
                    isHighlighted = item.streak,
                    isBottomLabelHighlighted = item.start.isThisMonth(),
                    iconRes = if (item.streak) R.drawable.ic_star else null
                )
            )
        }
    }

    override fun adjustBarHeightsForView(position: Int, view: ActivityMultiBarView<BarView>) =
        with(view) {
            multiBarView.models = multiBarView.models.map {
                // Assumes every model is a BarViewModel; any other type throws ClassCastException.
                with(it as BarViewModel) {
                    copy(
                        heightRatio = calculateHeightRatio(getItem(position).steps),
                        isAnimated = true
                    )
                }
            }
        }

    override fun prepareBarHeightAdjustments(layoutManager: LinearLayoutManager) {
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        // -1 means nothing is visible, so the scale stays as it was.
        if (firstVisible == -1) return

        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (lastVisible == -1) return

        val stepsInside = (firstVisible..lastVisible).map(::getItem).map(MonthlyStepSummary::steps)
        // For example, with baseMaxSteps 10000, visible steps 4000 and 8000 give a scale of 10000,
        // and 15000 raises it to 15000.
        maxSteps = (stepsInside.maxOrNull() ?: return).coerceAtLeast(baseMaxSteps)
    }

    /**
     * For example, 5000 steps against 10000 gives 0.5, and 12000 gives 1.0.
     */
    private fun calculateHeightRatio(steps: Int) =
        if (maxSteps == 0) 0.0 else if (steps >= maxSteps) 1.0 else (steps.toDouble() / maxSteps)

    companion object {
        private const val BARS_PER_PAGE = 3.5f
    }
}
