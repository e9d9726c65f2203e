/*
 * Lists days as full-width rows 146 dp tall, each loading its overnight rest summary through the
 * supplied suspend function. Loads run on the main dispatcher under a job created when the adapter
 * is attached and cancelled when it is detached, so binding needs a prior attach. Each bind resets
 * its view and launches a load. A result is dropped if the holder no longer shows the same day.
 * Pet name and gender come from the injected AppState when views are created, and creating a view
 * throws if no pet is current.
 */
package com.elbedor.fi.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.di.AppState
import com.elbedor.fi.model.DailyRestSummary
import com.elbedor.fi.model.OvernightSummary
import com.elbedor.fi.view.RestSummaryHeaderItemView
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OvernightRestAdapter(
    val getOvernightRestSummary: suspend (Date) -> OvernightSummary
) : DiffableAdapter<DailyRestSummary.DayInWeek>(),
    KoinComponent,
    CoroutineScope {

    private val appState: AppState by inject()

    /**
     * Touching coroutineContext before the first attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A fresh job on every attach, because the one from the last detach is cancelled and
        // cannot start new children.
        job = Job()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            RestSummaryHeaderItemView(
                parent.context,
                (appState.currentPet.value!!).name,
                (appState.currentPet.value!!).gender
            ).also {
                it.layoutParams = RecyclerView.LayoutParams(
                    matchParent,
                    it.context.dip(146)
                )
            }
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.let { view ->
            view as RestSummaryHeaderItemView

            // Clears earlier content so a recycled view does not show another day while the load
            // runs.
            view.reset()

            // Captured before the launch so the result can be matched to this day later.
            val day = list[position]
            launch {
                val restSummary = try {
                    getOvernightRestSummary(day.start)
                } catch (e: Exception) {
                    // A failed load leaves the view in its reset state.
                    return@launch
                }

                val current = holder.adapterPosition
                // Skips the result if the holder was recycled, removed, or now points at a
                // different day.
                if (current == RecyclerView.NO_POSITION || list.getOrNull(current) != day) return@launch

                try {
                    view.bind(restSummary)
                } catch (e: Exception) {
                    // a failed bind leaves the view in its reset state
                }
            }
        }
    }

    fun positionForDay(day: DailyRestSummary.DayInWeek) =
        list.indexOfFirst { it == day }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cancels every pending load launched by this adapter.
        job.cancel()
    }
}
