/*
 * Shows each hourly step summary as a multi-bar page and keeps a cursor per page. Position 0 gets
 * special handling: setting liveSteps rebinds it, it receives live step text, and its cursor
 * starts at the current hour. A bar tapped on any page is remembered by position in
 * lastCursorIndices. On rebind, that remembered bar takes priority over the default selection.
 */
package com.elbedor.fi.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.formattedDurationUntilNow
import com.elbedor.fi.extensions.pluralSuffix
import com.elbedor.fi.extensions.stepsFormatted
import com.elbedor.fi.model.HourlyStepSummary
import com.elbedor.fi.model.LiveSteps
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.BarView
import com.elbedor.fi.view.BarViewModel
import com.elbedor.fi.view.StepMultiBarView
import org.jetbrains.anko.matchParent
import java.util.Calendar
import java.util.Locale

class HourlyStepsAdapter : DiffableAdapter<HourlyStepSummary>() {

    var liveSteps: LiveSteps? = null
        set(value) {
            field = value
            notifyItemChanged(0)
        }

    /**
     * Last bar index tapped at each adapter position; entries are only added or overwritten, never
     * cleared here.
     */
    private val lastCursorIndices = hashMapOf<Int, Int>()

    /**
     * Read fresh from the device calendar on each access, giving 0 to 23, and compared directly
     * with bar indices.
     */
    private val currentHourIndex get() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hourlyStepSummary: HourlyStepSummary = getItem(position)

        val stepMultiBarView = holder.itemView as StepMultiBarView
        stepMultiBarView.setFirst(position == 0)
        stepMultiBarView.hideCursor()

        stepMultiBarView.multiBarView.setModels(hourlyStepSummary.hoursInDay.mapIndexed { i, hour ->
            BarViewModel(
                heightRatio = hour.ratio,
                bottomLabel = if (i % 2 == 0) format(hour.start, "h") else "",
                isHighlighted = true,
                onBarClicked = View.OnClickListener {
                    stepMultiBarView.moveCursor(i, hour.steps, if (position == 0) liveSteps else null)
                    lastCursorIndices[position] = i
                }
            )
        })

        var cursorIndex = lastCursorIndices[position]
        if (cursorIndex == null) {
            // Today's page starts on the current hour; for example, at 2:30 pm the cursor starts
            // at index 14.
            if (position == 0) cursorIndex = currentHourIndex
            else if (position > 0) {
                // Preselect the most active hour, but only if it had more than 99 steps
                cursorIndex = hourlyStepSummary.hoursInDay.indices.maxByOrNull { hourlyStepSummary.hoursInDay[it].steps }
                // A peak of 99 steps gives no cursor, while a peak of 100 selects that hour; an
                // empty hour list already yields null.
                if (cursorIndex != null && hourlyStepSummary.hoursInDay[cursorIndex].steps <= 99)
                    cursorIndex = null
            }
        }
        if (cursorIndex != null) {
            stepMultiBarView.post {
                stepMultiBarView.moveCursor(cursorIndex, hourlyStepSummary.hoursInDay[cursorIndex].steps, if (position == 0) liveSteps else null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val stepMultiBarView = StepMultiBarView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
        }
        return object : RecyclerView.ViewHolder(stepMultiBarView) {}
    }

    /**
     * Live text is kept only when index is the current hour, otherwise it is null. It reads
     * "offline" or the step count with its plural suffix, then a line with the elapsed time, all
     * uppercased.
     */
    private fun ActivityMultiBarView<BarView>.moveCursor(index: Int, steps: Int, liveSteps: LiveSteps?) = moveCursor(
        index = index,
        text = steps.stepsFormatted(),
        liveText = liveSteps?.run {
            buildString {
                append(if (isOffline) "offline" else "${this@run.steps.stepsFormatted()} step${this@run.steps.pluralSuffix()}")
                append("\n${date.formattedDurationUntilNow()} ago")
            }.uppercase(Locale.ROOT)
        }.takeIf { currentHourIndex == index },
        isOffline = currentHourIndex == index && liveSteps?.isOffline == true
    )
}
