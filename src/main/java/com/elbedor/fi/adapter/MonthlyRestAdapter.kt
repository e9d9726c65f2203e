/*
 * Draws one bar per month for rest, carrying nap and sleep minutes, with each item view sized so
 * that 3.5 bars fit across the parent's width. Bar height is the month's total rest minutes
 * divided by maxRestMinutes. prepareBarHeightAdjustments sets that scale from the currently
 * visible months, and adjustBarHeightsForView then recomputes an already bound view's ratio with
 * animation. The scale starts at zero, so bars bound before the first prepareBarHeightAdjustments
 * call get height 0.
 */
package com.elbedor.fi.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.format
import com.elbedor.fi.model.MonthlyRestSummary
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.RestBarView
import com.elbedor.fi.view.RestMultiBarView
import org.jetbrains.anko.matchParent

class MonthlyRestAdapter : DiffableAdapter<MonthlyRestSummary>(),
    MaxBarHeightAdjuster<RestBarView> {

    /**
     * Shared scale for onBindViewHolder and adjustBarHeightsForView. While zero, every ratio is
     * 0.0.
     */
    private var maxRestMinutes = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            RestMultiBarView(parent.context).also {
                // For example, a parent measured at 700 px gives 700 / 3.5 = 200 px per bar.
                it.layoutParams = RecyclerView.LayoutParams(
                    (parent.measuredWidth / BARS_PER_PAGE).toInt(),
                    matchParent
                )
            }
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.let { view ->
            view as RestMultiBarView

            view.setFirst(position == 0)

            view.multiBarView.models = listOf(
                RestBarView.Model(
                    heightRatio = calculateHeightRatio(item.totalRestMinutes),
                    item.start.format("MMMM"),
                    napMinutes = item.napMinutes,
                    sleepMinutes = item.sleepMinutes
                )
            )
        }
    }

    override fun adjustBarHeightsForView(position: Int, view: ActivityMultiBarView<RestBarView>) =
        with(view) {
            multiBarView.models = multiBarView.models.map {
                // Assumes the models set in onBindViewHolder are RestBarView.Model. Any other
                // model type throws ClassCastException.
                with(it as RestBarView.Model) {
                    // Only the ratio and animation flag change. The ratio is recomputed from the
                    // item at position, not from the old model.
                    copy(
                        heightRatio = calculateHeightRatio(getItem(position).totalRestMinutes),
                        isAnimated = true
                    )
                }
            }
        }

    override fun prepareBarHeightAdjustments(layoutManager: LinearLayoutManager) {
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        // -1 means no item is visible, so the previous scale is kept.
        if (firstVisible == -1) return

        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (lastVisible == -1) return

        // Both visible positions are included in the range.
        val totalsInside = (firstVisible..lastVisible).map(::getItem).map(MonthlyRestSummary::totalRestMinutes)
        // The visible maximum is floored at BASE_MAX_REST_MINUTES. For example, visible totals
        // 12000 and 20000 give 20000, while totals all under 18600 give 18600.
        maxRestMinutes = (totalsInside.maxOrNull() ?: return).coerceAtLeast(BASE_MAX_REST_MINUTES)
    }

    /**
     * For example, 9300 minutes against a max of 18600 gives 0.5, and totals above the max are
     * clipped to 1.0.
     */
    private fun calculateHeightRatio(minutes: Int) =
        if (maxRestMinutes == 0) 0.0 else (minutes.toDouble() / maxRestMinutes).coerceAtMost(1.0)

    companion object {
        const val BARS_PER_PAGE = 3.5f
        // Work backwards: 31 days / month * 10 hours / day * 60 minutes / hour = 18600 minutes / month
        private const val BASE_MAX_REST_MINUTES = 18600
    }
}
