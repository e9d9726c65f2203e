/*
 * Shows each hourly rest summary as one full-size multi-bar page, with one bar per hour,
 * highlighted when the hour's type is SLEEP, and a cursor that shows rest minutes. Binding
 * rebuilds the bar models and shows the no-data view when the hour list is null. After layout, it
 * moves the cursor to the hour with the most rest.
 */
package com.elbedor.fi.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.extensions.format
import com.elbedor.fi.graphql.type.SleepType
import com.elbedor.fi.model.HourlyRestSummary
import com.elbedor.fi.view.BarViewModel
import com.elbedor.fi.view.HourlyRestMultiBarView
import org.jetbrains.anko.matchParent

class HourlyRestAdapter : DiffableAdapter<HourlyRestSummary>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hourlyRestSummary: HourlyRestSummary = getItem(position)

        val activityMultiBarView = holder.itemView as HourlyRestMultiBarView
        activityMultiBarView.setFirst(position == 0)
        // Views are recycled, so clear any cursor left from the summary this view showed before.
        activityMultiBarView.hideCursor()

        // Only even-indexed bars get an hour label, so labels appear every other bar; a null hour
        // list gives no bars.
        activityMultiBarView.multiBarView.setModels(hourlyRestSummary.hoursInDay?.mapIndexed { i, hour ->
            BarViewModel(
                heightRatio = hour.ratio,
                bottomLabel = if (i % 2 == 0) format(hour.start, "h") else "",
                isHighlighted = hour.type == SleepType.SLEEP,
                onBarClicked = View.OnClickListener { activityMultiBarView.moveCursor(i, "${hour.restMinutes}m") }
            )
        } ?: emptyList())
        activityMultiBarView.dataUnavailableView.visibility =
            if (hourlyRestSummary.hoursInDay == null) View.VISIBLE else View.GONE

        // Preselect the hour with the most rest minutes among those above 20 minutes
        val maxRestHour = hourlyRestSummary.hoursInDay?.indices
            ?.filter { hourlyRestSummary.hoursInDay[it].restMinutes > 20 }
            ?.maxByOrNull { hourlyRestSummary.hoursInDay[it].restMinutes }
        if (maxRestHour != null) {
            // Posted so the cursor moves after the view lays out the new bars. For example, rests
            // of 15, 30 and 45 minutes select index 2, while hours that are all at or below 20
            // minutes leave no cursor.
            activityMultiBarView.post {
                activityMultiBarView.moveCursor(maxRestHour, "${hourlyRestSummary.hoursInDay!![maxRestHour].restMinutes}m")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val activityMultiBarView = HourlyRestMultiBarView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
        }
        return object : RecyclerView.ViewHolder(activityMultiBarView) {}
    }
}
