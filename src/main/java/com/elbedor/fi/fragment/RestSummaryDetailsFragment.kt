/*
 * Builds one pet's rest-summary screen with Anko: a header showing the current group's date and a
 * share button, three stat tiles (sleep, nap, total), and a horizontal bar list whose adapter
 * depends on mode. A view model built from the petId and mode arguments supplies two LiveData
 * streams: currentRestSummaryGroup feeds the header and tiles, and restSummaries feeds the list.
 * Scroll events send the visible adapter position back through notifyScrollToPosition, and once
 * scrolling is idle the adapter rescales the visible bars. The host can react to daily bar clicks
 * and daily list updates, and can request more data.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.adapter.DailyRestAdapter
import com.elbedor.fi.adapter.DiffableAdapter
import com.elbedor.fi.adapter.HourlyRestAdapter
import com.elbedor.fi.adapter.MaxBarHeightAdjuster
import com.elbedor.fi.adapter.MonthlyRestAdapter
import com.elbedor.fi.adapter.WeeklyRestAdapter
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.model.DailyRestSummary
import com.elbedor.fi.model.HourlyRestSummary
import com.elbedor.fi.model.RestSummaryMode
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.BarView
import com.elbedor.fi.view.VerticalStatView
import com.elbedor.fi.viewmodel.RestSummaryDetailsViewModel
import com.elbedor.fi.viewmodel.RestSummaryDetailsViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Every observer below is bound to viewLifecycleOwner, so updates stop when the view is destroyed
 * and no references to old views are kept.
 */
class RestSummaryDetailsFragment : BaseFragment() {
    @Arg
    val petId: String by argExtra()

    @Arg
    val mode: RestSummaryMode by argExtra()

    /**
     * Lazy, so petId and mode are read from the arguments only when the view model is first
     * requested, not when the fragment is constructed.
     */
    private val viewModelFactory: RestSummaryDetailsViewModelFactory by lazy {
        RestSummaryDetailsViewModelFactory(petId, mode)
    }

    /**
     * Scoped to this fragment, so the same view model instance serves every observer in
     * createView.
     */
    private val viewModel: RestSummaryDetailsViewModel by viewModels {
        viewModelFactory
    }

    /**
     * Called only by the DailyRestAdapter click handler, so it fires only in DAILY mode, and a
     * null value means clicks are ignored.
     */
    var onDailyBarClicked: ((DailyRestSummary.DayInWeek) -> Unit)? = null
    /**
     * Called with each list restSummaries emits, but only while the adapter is a DailyRestAdapter.
     */
    var onDailySummariesUpdated: ((List<DailyRestSummary>) -> Unit)? = null

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            relativeLayout {
                textView {
                    viewModel.currentRestSummaryGroup.observe(viewLifecycleOwner) {
                        text = it.formattedDate
                    }
                    dinNarrowDemi(16f)
                    isAllCaps = true

                }.lparams(
                    width = wrapContent,
                    height = wrapContent
                ) {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }

                linearLayout {
                    gravity = Gravity.CENTER
                    // Hidden until the first group arrives, so the click handler below never sees
                    // a null group.
                    visibility = View.GONE

                    viewModel.currentRestSummaryGroup.observe(viewLifecycleOwner) {
                        // Visible only when both averages are finite and sleep exceeds nap: sleep
                        // 480 and nap 90 shows the button, while a NaN average or equal values
                        // hides it.
                        val visibility = if (it.averageNapMinutes.isFinite() && it.averageSleepMinutes.isFinite() && it.averageSleepMinutes > it.averageNapMinutes) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        setVisibility(visibility)
                    }

                    leftPadding = dip(18)
                    rightPadding = dip(12)
                    // A corner radius of half the button height makes the ends fully round.
                    background = rippleDrawable(fillColor = context.getColor(R.color.black20), cornerRadius = dimen(R.dimen.small_button_height)/2)

                    textView("Share") {
                        gravity = Gravity.CENTER
                        rightPadding = dip(8)
                        dinNarrowRegular(14f)
                    }.lparams(
                        width = wrapContent,
                        height = wrapContent
                    )

                    imageView {
                        setImageResource(R.drawable.ic_send)
                    }.lparams(
                        width = dip(16),
                        height = dip(16)
                    )

                    setOnClickListener {
                        // The non-null assertion holds because the button becomes clickable only
                        // after the observer has received a group.
                        ShareSleepFragmentStarter.newInstance(viewModel.currentRestSummaryGroup.value!!)
                            .show(childFragmentManager, null)
                        }
                }.lparams(
                    width = wrapContent,
                    height = dimen(R.dimen.small_button_height)
                ) {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                }
            }.lparams(
                width = matchParent,
                height = dip(56)
            ) {
                horizontalMargin = dip(20)
            }

            view {
                backgroundColorResource = R.color.gray
            }.lparams(
                width = matchParent,
                height = dip(1)
            ) {
                horizontalMargin = dip(20)
                bottomMargin = dip(16)
            }

            linearLayout {
                ankoView({ VerticalStatView(it) }, theme = 0) {
                    viewModel.currentRestSummaryGroup.observe(viewLifecycleOwner) {
                        // A NaN average, meaning no data, shows a dash instead of a number.
                        valueView.text = if (it.averageSleepMinutes.isNaN()) {
                            "--"
                        } else {
                            buildSpannedString {
                                bold {
                                    // The average in minutes is converted to hours before
                                    // formatting, so 450 minutes becomes 7.5.
                                    append(it.averageSleepMinutes.toDuration(DurationUnit.MINUTES).toDouble(DurationUnit.HOURS).format("0.#"))
                                }
                                append("hr")
                            }
                        }

                        // Hourly groups cover a single period, so their label has no per-night
                        // suffix.
                        labelView.text = if (it is HourlyRestSummary) {
                            "SLEEP"
                        } else {
                            "SLEEP/NIGHT"
                        }
                    }
                    // Clearing the tint lets the drawable keep its own colours, while the total
                    // tile below keeps the theme tint.
                    iconView.imageTintList = null
                    iconView.setImageResource(R.drawable.ic_moon_circle)
                }.lparams(
                    width = 0,
                    height = wrapContent
                ) {
                    weight = 1f
                }

                ankoView({ VerticalStatView(it) }, theme = 0) {
                    viewModel.currentRestSummaryGroup.observe(viewLifecycleOwner) {
                        valueView.text = if (it.averageNapMinutes.isNaN()) {
                            "--"
                        } else {
                            buildSpannedString {
                                bold {
                                    append(it.averageNapMinutes.toDuration(DurationUnit.MINUTES).toDouble(DurationUnit.HOURS).format("0.#"))
                                }
                                append("hr")
                            }
                        }

                        labelView.text = if (it is HourlyRestSummary) {
                            "NAP"
                        } else {
                            "NAP/DAY"
                        }
                    }
                    iconView.imageTintList = null
                    iconView.setImageResource(R.drawable.ic_nap_circle)
                }.lparams(
                    width = 0,
                    height = wrapContent
                ) {
                    weight = 1f
                }

                ankoView({ VerticalStatView(it) }, theme = 0) {
                    viewModel.currentRestSummaryGroup.observe(viewLifecycleOwner) {
                        // The total needs both averages: 420 sleep plus 60 nap gives 480 minutes,
                        // shown as 8. If either average is NaN, a dash is shown.
                        valueView.text = if (!it.averageNapMinutes.isNaN() && !it.averageSleepMinutes.isNaN()) {
                            val minutes = it.averageNapMinutes + it.averageSleepMinutes
                            buildSpannedString {
                                bold {
                                    append(minutes.toDuration(DurationUnit.MINUTES).toDouble(DurationUnit.HOURS).format("0.#"))
                                }
                                append("hr")
                            }
                        } else {
                            "--"
                        }

                        labelView.text = if (it is HourlyRestSummary) {
                            "TOTAL"
                        } else {
                            "TOTAL/DAY"
                        }
                    }
                    iconView.setImageResource(R.drawable.ic_dog_rest)
                }.lparams(
                    width = 0,
                    height = wrapContent
                ) {
                    weight = 1f
                }
            }.lparams(
                width = matchParent,
                height = wrapContent
            ) {
                horizontalMargin = dip(20)
                bottomMargin = dip(16)
            }

            ankoView({ RecyclerView(it) }, theme = 0) {
                // The when covers all four modes, and only the daily adapter gets a click
                // callback.
                val restAdapter: DiffableAdapter<*> = when (mode) {
                    RestSummaryMode.HOURLY -> HourlyRestAdapter()
                    RestSummaryMode.DAILY -> DailyRestAdapter {
                        onDailyBarClicked?.invoke(it)
                    }
                    RestSummaryMode.WEEKLY -> WeeklyRestAdapter()
                    RestSummaryMode.MONTHLY -> MonthlyRestAdapter()
                }
                // The adapter is cast so it can be assigned to the RecyclerView, while restAdapter
                // keeps the DiffableAdapter type that submitList needs.
                adapter = restAdapter as RecyclerView.Adapter<*>

                overScrollMode = View.OVER_SCROLL_NEVER

                // With reverseLayout set to true, adapter position 0 sits at the end edge and
                // higher positions extend toward the start.
                layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    true
                )

                viewModel.restSummaries.observe(viewLifecycleOwner) {
                    // The unchecked cast to List<Nothing> lets the list be passed to a
                    // star-projected adapter, so the element type must match the adapter built for
                    // the current mode.
                    restAdapter.submitList(it as List<Nothing>)
                    if (restAdapter is DailyRestAdapter) {
                        onDailySummariesUpdated?.invoke(it)
                    }
                }

                // Hourly and daily lists snap one item at a time, while weekly and monthly lists
                // scroll freely.
                if (mode == RestSummaryMode.HOURLY || mode == RestSummaryMode.DAILY) {
                    PagerSnapHelper().attachToRecyclerView(this)
                }

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // The position is reported on every scroll step, not only when scrolling
                        // ends.
                        onScrollPositionChanged(recyclerView)

                        // Adjust bar heights again once scrolling has settled.
                        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            // RecyclerView also calls onScrolled with zero deltas after a layout
                            // pass changes the visible range, so this covers new data arriving
                            // without a user scroll.
                            adjustBarHeights(recyclerView)
                        }
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            adjustBarHeights(recyclerView)
                        }
                    }
                })
            }.lparams(
                width = matchParent,
                height = matchParent
            )
        }
    }

    /**
     * Reports a single adapter position to the view model: 0 when the first item is fully visible,
     * otherwise the item under the horizontal midpoint.
     */
    private fun onScrollPositionChanged(recyclerView: RecyclerView) {
        // Ignore scroll events while the list isn't visible.
        if (recyclerView.visibility != View.VISIBLE) {
            return
        }

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        // Checked first because, at the edge of the list, the item under the midpoint may not be
        // position 0 even though the list is scrolled all the way.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            viewModel.notifyScrollToPosition(0)
        }
        else {
            // If no child lies under the probe point, for example in a gap between items, nothing
            // is reported.
            val centerChildView =
                recyclerView.findChildViewUnder(recyclerView.width / 2.toFloat(), recyclerView.top.toFloat()) ?: return
            val childPosition = recyclerView.getChildAdapterPosition(centerChildView)

            // NO_POSITION appears for a child that is being removed or is waiting for an adapter
            // update, and reporting it would pass -1 to the view model.
            if (childPosition == RecyclerView.NO_POSITION) {
                return
            }

            viewModel.notifyScrollToPosition(childPosition)
        }
    }

    /**
     * Lets adapters that implement MaxBarHeightAdjuster rescale the bars of every child currently
     * laid out. Other adapters are skipped.
     */
    private fun adjustBarHeights(recyclerView: RecyclerView) {
        // Ignore while the list isn't visible.
        if (recyclerView.visibility != View.VISIBLE) {
            return
        }

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // The safe cast returns null for adapters without the interface, which ends the method.
        val barHeightAdjuster: MaxBarHeightAdjuster<BarView>? = recyclerView.adapter as? MaxBarHeightAdjuster<BarView>

        if (barHeightAdjuster != null) {
            // Preparation runs once with the layout manager before any per-view adjustment, so
            // each view is scaled against the same visible range.
            barHeightAdjuster.prepareBarHeightAdjustments(layoutManager)
            for (i in 0 until recyclerView.childCount) {
                // Every child is cast to ActivityMultiBarView, so each adapter that implements the
                // interface must create only that view type.
                val barView = recyclerView.getChildAt(i) as ActivityMultiBarView<BarView>
                val barPosition = layoutManager.getPosition(barView)
                // Children that are detaching have no position, so they are left unchanged.
                if (barPosition != RecyclerView.NO_POSITION) {
                    barHeightAdjuster.adjustBarHeightsForView(barPosition, barView)
                }
            }
        }
    }

    /**
     * Public hook for the host to request the next batch of summaries, which arrive through the
     * restSummaries observer.
     */
    fun needsMoreRestSummaries() {
        viewModel.fetchMoreRestSummaries()
    }
}
