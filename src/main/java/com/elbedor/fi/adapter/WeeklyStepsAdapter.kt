package com.elbedor.fi.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isSameMonth
import com.elbedor.fi.extensions.isThisWeek
import com.elbedor.fi.extensions.stepsFormatted
import com.elbedor.fi.model.WeeklyStepSummary
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.BarView
import com.elbedor.fi.view.BarViewModel
import com.elbedor.fi.view.StepMultiBarView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WeeklyStepsAdapter : DiffableAdapter<WeeklyStepSummary>() , MaxBarHeightAdjuster<BarView> {
	/**
	 * The number of bars to display in a page of this pager.
	 */
	companion object {
		private const val BARS_PER_PAGE = 4.5f
	}

	var baseMaxSteps: Int = 0
		set(value) {
			field = value
			// Only a higher base rebinds; lowering it leaves the current maxSteps until the next
			// visible-range recalculation.
			if (value > maxSteps) {
				maxSteps = value
				notifyDataSetChanged()
			}
		}

	/**
	 * The number of steps forming the tallest bar in the chart
	 */
	private var maxSteps = 0
	private var containerWidth = -1
	private val completeWeeksMap = HashMap<Int, List<WeeklyStepSummary.WeekInMonth>>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Measured once, on the first holder created; -1 means not yet measured.
		if (containerWidth == -1) {
			// On the first view holder creation, set the containerWidth
			containerWidth = parent.measuredWidth
		}

		return object : RecyclerView.ViewHolder(
			StepMultiBarView(parent.context).apply {
				layoutParams = RecyclerView.LayoutParams(wrapContent, matchParent)
			}
		) {}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val completeMonths = completeWeeksForItem(position)
		val multiBar = holder.itemView as StepMultiBarView

		multiBar.setFirst(position == 0)

		// Size the multi bar appropriately:
		multiBar.multiBarView.apply {
			// With a 1080 px container, 1080 / 4.5 = 240 px per week, so a five-week month gets
			// 1200 px.
			val barWidth = (containerWidth / BARS_PER_PAGE)
			layoutParams = (multiBar.multiBarView.layoutParams as ViewGroup.MarginLayoutParams).apply {
				width = barWidth.toInt() * completeMonths.size
			}
		}.setModels(
			completeMonths.map { month ->
				BarViewModel(
					heightRatio = calculateHeightRatio(month.steps),
					topLabel = month.steps.stepsFormatted(1000),
					bottomLabel = "${month.start.format("MMM d")} - ${month.end.format(if (month.end.isSameMonth(month.start)) "d" else "MMM d")}",
					isHighlighted = month.streak,
					isBottomLabelHighlighted = month.start.isThisWeek(),
					iconRes = month.takeIf { it.streak }?.let { R.drawable.ic_star },
				)
			}
		)
	}

	private fun completeWeeksForItem(position: Int): List<WeeklyStepSummary.WeekInMonth> =
		completeWeeksMap.getOrPut(position) {
			getItem(position).let { weeklySummary ->
					when (weeklySummary.partialEndWeek) {
							null -> null
							else -> weeklySummary.partialEndWeek.let { firstPartial ->
								firstPartial.daysInMonth.let { firstPartialDays ->
									(if (position > 0) getItem(position - 1) else null)?.partialStartWeek?.let { lastPartial ->
										WeeklyStepSummary.WeekInMonth(firstPartialDays + lastPartial.daysInMonth)
									} ?: WeeklyStepSummary.WeekInMonth.fill(firstPartialDays, WeeklyStepSummary.WeekInMonth.FillDirection.END)
								}
							}
						} ?.let(weeklySummary.completeWeeksInMonth::plus)
						?: weeklySummary.completeWeeksInMonth
				}
		}

	override fun adjustBarHeightsForView(position: Int, view: ActivityMultiBarView<BarView>) {
		// Adjust the current bars:
		view.multiBarView.apply {
			setModels(models.mapIndexed { index, model ->
				(model as BarViewModel).copy(
					heightRatio = calculateHeightRatio(completeWeeksMap[position]?.get(index)?.steps ?: 0),
					isAnimated = true,
				)
			})
		}
	}

	/**
	 * Recalculates the step count of the tallest bar from the weeks currently in view.
	 *
	 * @param layoutManager	The LinearLayoutManager attached to the parent RecyclerView
	 */
	override fun prepareBarHeightAdjustments(layoutManager: LinearLayoutManager) {
		val firstInView = layoutManager.findFirstVisibleItemPosition()
		val lastInView = when (firstInView) {
			-1 -> return // No items in view
			else -> when (val last = layoutManager.findLastVisibleItemPosition()) {
				-1 -> return
				else -> last
			}
		}

		// Tallest visible week, but never below baseMaxSteps
		maxSteps = when (val max = (firstInView..lastInView).map(::completeWeeksForItem).flatten().map { it.steps }.maxOrNull()) {
			// Visible items with no weeks keep the previous maxSteps.
			null -> return
			else -> max.coerceAtLeast(baseMaxSteps)
		}
	}

	/**
	 * Safely calculates the ratio steps / maxSteps. It will return a double value between 0.0 and 1.0: 0.0 if maxSteps is zero,
	 * and 1.0 if steps >= maxSteps, so a bar never goes beyond the full visible bar height.
	 */
	private fun calculateHeightRatio(steps: Int): Double = when {
		maxSteps == 0 -> 0.0
		// Clamped so a week above the visible maximum draws at full height.
		steps >= maxSteps -> 1.0
		else -> steps.toDouble() / maxSteps
	}
}
