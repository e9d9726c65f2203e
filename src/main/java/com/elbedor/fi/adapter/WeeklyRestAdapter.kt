/*
 * Draws one RestMultiBarView per WeeklyRestSummary item, with one bar per complete week of that
 * item. Each bar is one 4.5th of the container width wide. Its height is the week's total rest as
 * a ratio of maxRestMinutes. A partial end week is joined with the previous item's partial start
 * week, and the resulting week list is cached per position. prepareBarHeightAdjustments must run
 * before adjustBarHeightsForView, because it sets the maximum from the visible items, and until
 * then every height ratio is 0.
 */
package com.elbedor.fi.adapter

import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isSameMonth
import com.elbedor.fi.model.WeeklyRestSummary
import com.elbedor.fi.model.WeeklyRestSummary.WeekInMonth
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.RestBarView
import com.elbedor.fi.view.RestMultiBarView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WeeklyRestAdapter : DiffableAdapter<WeeklyRestSummary>(), MaxBarHeightAdjuster<RestBarView> {

    /**
     * Stays 0 until prepareBarHeightAdjustments finds a visible maximum, so bars bound before that
     * get a height ratio of 0.0.
     */
    private var maxRestMinutes = 0
    /**
     * Set from the parent's measured width on the first onCreateViewHolder call and not updated
     * after that.
     */
    private var containerWidth = -1
    private val completeWeeksMap: MutableMap<Int, List<WeekInMonth>> = HashMap()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        if (containerWidth == -1) {
            containerWidth = parent.measuredWidth
        }
        return object : RecyclerView.ViewHolder(
            RestMultiBarView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(wrapContent, matchParent)
            }
        ) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val completeWeeksInMonth = completeWeeksForItem(position)
        val restBarView = holder.itemView as RestMultiBarView
        restBarView.setFirst(position == 0)
        restBarView.multiBarView.apply {
            // Example: a 900 px container gives 200 px per bar, so an item with 4 weeks is 800 px
            // wide. toInt truncates any fractional pixel.
            val totalContainerWidth = containerWidth / BARS_PER_PAGE
            updateLayoutParams<ViewGroup.MarginLayoutParams> {
                width = totalContainerWidth.toInt() * completeWeeksInMonth.size
            }
            models = completeWeeksInMonth.map { week ->
                val heightRatio = calculateHeightRatio(week.totalRestMinutes)
                val nap = week.napMinutes
                val sleep = week.sleepMinutes
                // Produces labels such as "Mar 29 - Apr 4" when the week crosses a month, and "Mar
                // 1 - 7" when it does not.
                val dateFormatString =
                    if (week.end.isSameMonth(week.start)) "d" else "MMM d"
                val label = "${week.start.format("MMM d")} - ${week.end.format(dateFormatString)}"
                RestBarView.Model(heightRatio, label, nap, sleep)
            }
        }
    }

    /**
     * Gets the complete weeks for the item at [position] and caches them.
     * A partial end week is completed with the previous item's partial start week, or filled up otherwise.
     */
    private fun completeWeeksForItem(position: Int): List<WeekInMonth> {
        val completeWeeksInMonth = completeWeeksMap[position]
        if (completeWeeksInMonth != null) {
            return completeWeeksInMonth
        }
        val item = getItem(position)
        // Complete a partial end week
        val partialEndWeek = item.partialEndWeek
        val partialStartWeek = if (partialEndWeek != null) {
            // Position 0 has no previous item, so its partial end week is always completed with
            // WeekInMonth.fill toward the END direction.
            val previousWeek = if (position > 0) getItem(position - 1) else null
            val expandedFirstWeek = previousWeek
                ?.let { prevWeek ->
                    prevWeek.partialStartWeek?.daysInMonth?.let { partialStartDays ->
                        WeekInMonth(partialEndWeek.daysInMonth + partialStartDays)
                    }
                }
            expandedFirstWeek
                ?: WeekInMonth.fill(
                    partialEndWeek.daysInMonth,
                    WeekInMonth.FillDirection.END,
                )
        } else {
            null
        }
        // The merged week goes after the item's complete weeks. An item's own partial start week
        // never becomes a bar of that item; it only helps complete the next item's last week.
        val complete = partialStartWeek?.let { item.completeWeeksInMonth + it }
            ?: item.completeWeeksInMonth
        completeWeeksMap[position] = complete
        return complete
    }

    override fun adjustBarHeightsForView(
        position: Int,
        view: ActivityMultiBarView<RestBarView>,
    ) {
        with(view.multiBarView) {
            // Reads the cache directly. Models are matched to cached weeks by index, and a missing
            // entry counts as 0 minutes. Animation is turned off so bars jump to the new height.
            val completeWeeksInMonth = completeWeeksMap[position]
            models = models.mapIndexed { i, barModel ->
                val week = completeWeeksInMonth?.get(i)
                val totalRestMinutes = week?.totalRestMinutes ?: 0

                (barModel as RestBarView.Model).copy(
                    heightRatio = calculateHeightRatio(totalRestMinutes),
                    isAnimated = false,
                )
            }
        }
    }

    override fun prepareBarHeightAdjustments(layoutManager: LinearLayoutManager) {
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        // Returns without changing maxRestMinutes when nothing is visible, for example when the
        // list is empty.
        if (firstVisiblePosition == RecyclerView.NO_POSITION) return
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        if (lastVisiblePosition == RecyclerView.NO_POSITION) return
        val completeWeeksInMonth = (firstVisiblePosition..lastVisiblePosition)
            .map { position -> completeWeeksForItem(position) }
            .flatten()
        // If the visible items have no weeks, the previous maximum is kept.
        val newMax = completeWeeksInMonth.map { it.totalRestMinutes }.maxOrNull() ?: return
        // The maximum never drops below 4200 minutes. A visible maximum of 3000 gives 4200, so a
        // 2100-minute week gets a ratio of 0.5. A visible maximum of 5000 is used as is.
        maxRestMinutes = if (newMax > BASE_MAX_REST_MINUTES) newMax else BASE_MAX_REST_MINUTES
    }

    private fun calculateHeightRatio(totalRestMinutes: Int): Double =
        when (maxRestMinutes) {
            0 -> 0.0
            else -> minOf(1.0, (totalRestMinutes / maxRestMinutes.toDouble()))
        }

    companion object {
        private const val BASE_MAX_REST_MINUTES = 60 * 70 // 70h
        private const val BARS_PER_PAGE = 4.5f
    }
}
