/*
 * Builds a pet's step summary screen: a header with the current group's date and streak, three
 * stat tiles for steps, distance and record streak, and a horizontal bar list whose adapter
 * depends on the mode argument. Every visible value comes from LiveData on the view model,
 * observed with the view lifecycle owner inside the view builder. Scrolling flows back the other
 * way: the scroll listener reports the most visible item position to the view model. When
 * scrolling settles, it asks the adapter to rescale the bars of the attached children.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.adapter.DailyStepsAdapter
import com.elbedor.fi.adapter.HourlyStepsAdapter
import com.elbedor.fi.adapter.MaxBarHeightAdjuster
import com.elbedor.fi.adapter.MonthlyStepsAdapter
import com.elbedor.fi.adapter.WeeklyStepsAdapter
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.format
import com.elbedor.fi.model.StepSummaryMode
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.BarView
import com.elbedor.fi.view.VerticalStatView
import com.elbedor.fi.viewmodel.StepSummaryDetailsViewModel
import com.elbedor.fi.viewmodel.StepSummaryDetailsViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.allCaps
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class StepSummaryDetailsFragment : BaseFragment() {
    /**
     * Both arguments feed the lazy factory, so they are read only when the view model is first
     * requested.
     */
    @get:Arg val petId: String by argExtra()
    @get:Arg val mode: StepSummaryMode by argExtra()

    private val viewModelFactory by lazy { StepSummaryDetailsViewModelFactory(petId, mode) }
    /**
     * Scoped to this fragment through the lazy factory, which passes the pet id and mode to the
     * view model.
     */
    private val viewModel: StepSummaryDetailsViewModel by viewModels { viewModelFactory }

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.verticalLayout {
        relativeLayout {
            textView {
                // Observing with the view lifecycle owner ties this text to the view's lifetime,
                // not the fragment's.
                viewModel.currentStepSummaryGroup.observe(viewLifecycleOwner, Observer {
                    text = it.formattedDate
                })
                dinNarrowDemi(16f)
                allCaps = true
            }.lparams(wrapContent, wrapContent) {
                centerVertically()
            }

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL

                imageView {
                    imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                    setImageResource(R.drawable.ic_star)
                }.lparams(dip(12), dip(12)) {
                    rightMargin = dip(4)
                }

                textView {
                    viewModel.currentStreak.observe(viewLifecycleOwner, Observer {
                        // A streak of 0 or 1 shows the prompt; 2 or more shows the count, for
                        // example "5 day streak!".
                        text = if (it >= 2) "$it day streak!" else "Start a streak!"
                    })
                    dinNarrowRegular(16f)
                }
            }.lparams(wrapContent, wrapContent) {
                centerVertically()
                alignParentEnd()
            }
        }.lparams(matchParent, dip(56)) {
            horizontalMargin = dip(20)
        }

        view {
            backgroundColorResource = R.color.gray
        }.lparams(matchParent, dip(1)) {
            bottomMargin = dip(16)
            horizontalMargin = dip(20)
        }

        linearLayout {
            ankoView({ VerticalStatView(it) }, 0) {
                viewModel.currentStepSummaryGroup.observe(viewLifecycleOwner, Observer {
                    valueView.text = buildSpannedString {
                        // Three scales: 9,999 stays "9,999"; 12,345 becomes 12.345 formatted with
                        // pattern 0.# plus "k"; 2,500,000 becomes 2.5 with pattern 0.## plus "M".
                        // Only the number is bold, not the suffix.
                        if (it.totalSteps < 10_000) {
                            bold { append(it.totalSteps.commaSeparated()) }
                        } else if (it.totalSteps < 1_000_000) {
                            bold { append(format(it.totalSteps / 1_000.0, "0.#")) }
                            append("k")
                        } else {
                            bold { append(format(it.totalSteps / 1_000_000.0, "0.##")) }
                            append("M")
                        }
                    }
                })
                labelView.text = "STEPS"
                iconView.imageResource = R.drawable.ic_paw
            }.lparams(0, wrapContent) {
                weight = 1f
            }

            ankoView({ VerticalStatView(it) }, 0) {
                viewModel.currentStepSummaryGroup.observe(viewLifecycleOwner, Observer {
                    valueView.text = buildSpannedString {
                        bold {
                            // Under 100 miles one optional decimal is kept; from 100 up the value
                            // is truncated, so 123.9 shows as "123mi".
                            if (it.totalDistanceMiles < 100.0) {
                                append(format(it.totalDistanceMiles, "0.#"))
                            } else {
                                append(it.totalDistanceMiles.toInt().commaSeparated())
                            }
                        }
                        append("mi")
                    }
                })
                labelView.text = "WALKED"
                iconView.imageResource = R.drawable.ic_pin
            }.lparams(0, wrapContent) {
                weight = 1f
            }

            ankoView({ VerticalStatView(it) }, 0) {
                viewModel.longestStreak.observe(viewLifecycleOwner, Observer {
                    valueView.text = buildSpannedString {
                        // The record streak is shown as a bold day count followed by "d".
                        bold { append(it.toString()) }
                        append("d")
                    }
                })
                labelView.text = "RECORD"
                iconView.imageResource = R.drawable.ic_star
            }.lparams(0, wrapContent) {
                weight = 1f
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = dip(16)
            horizontalMargin = dip(20)
        }

        ankoView({ RecyclerView(it) }, 0) {
            // The when covers all four modes, so the adapter type is fixed by the mode argument
            // for the view's lifetime.
            val adapter = when (mode) {
                StepSummaryMode.LIVE -> HourlyStepsAdapter()
                StepSummaryMode.DAILY -> DailyStepsAdapter()
                StepSummaryMode.WEEKLY -> WeeklyStepsAdapter()
                StepSummaryMode.MONTHLY -> MonthlyStepsAdapter()
            }
            this.adapter = adapter
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            // Reverse layout places adapter position 0 at the end edge, so the list starts there
            // and scrolls back toward higher positions.
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)

            viewModel.stepSummaries.observe(viewLifecycleOwner, Observer {
                // The unchecked cast lets one observer feed whichever adapter was chosen, since
                // their element types differ.
                adapter.submitList(it as List<Nothing>)
            })

            // Bar scale leaves headroom above the daily goal; weekly and monthly bars sum their days.
            viewModel.stepGoal.observe(viewLifecycleOwner, Observer {
                // For a goal of 10,000 this gives 12,000 for daily bars, 84,000 for weekly and
                // 372,000 for monthly; the hourly adapter receives no base value.
                val minMaxSteps = (it * 1.2).toInt()
                (adapter as? DailyStepsAdapter)?.baseMaxSteps = minMaxSteps
                (adapter as? WeeklyStepsAdapter)?.baseMaxSteps = minMaxSteps * 7
                (adapter as? MonthlyStepsAdapter)?.baseMaxSteps = minMaxSteps * 31
            })

            if (adapter is HourlyStepsAdapter) {
                // Only changed live step values reach the hourly adapter, so repeated equal
                // emissions do not touch it.
                Transformations.distinctUntilChanged(viewModel.liveSteps).observe(viewLifecycleOwner, Observer {
                    adapter.liveSteps = it
                })
            }

            if (mode == StepSummaryMode.LIVE || mode == StepSummaryMode.DAILY) {
                // Live and daily views snap one item at a time; weekly and monthly scroll freely.
                PagerSnapHelper().attachToRecyclerView(this)
            }

            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // onScrolled also fires after layout changes with no user scroll, so the idle
                    // check below rescales bars after new data too, not just after a drag or fling
                    // ends.
                    onScrollPositionChanged(recyclerView)

                    if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        adjustBarHeights(recyclerView)
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        adjustBarHeights(recyclerView)
                    }
                }
            })
        }.lparams(matchParent, matchParent)
    }

    /**
     * Finds the item at the list's horizontal midpoint and reports its position to the view model;
     * if no child or no adapter position is found there, it returns without reporting anything.
     */
    private fun onScrollPositionChanged(recyclerView: RecyclerView) {
        if (recyclerView.visibility != View.VISIBLE) {
            return
        }

        val mostVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).run {
            // When position 0 is fully visible the list is at its start, so 0 is reported even if
            // another item sits under the midpoint.
            if (findFirstCompletelyVisibleItemPosition() == 0) {
                0
            } else {
                // The probe uses half the list's width and its top edge; a gap there makes the
                // method return early.
                val center = recyclerView.findChildViewUnder(recyclerView.width.toFloat() / 2, recyclerView.top.toFloat()) ?: return

                val viewAtCenter = recyclerView.getChildAdapterPosition(center)
                if (viewAtCenter == RecyclerView.NO_POSITION) return
                else viewAtCenter
            }
        }

        viewModel.notifyScrollToPosition(mostVisibleItemPosition)
    }

    /**
     * Rescales bars only for adapters implementing MaxBarHeightAdjuster; other adapters are left
     * alone. A hidden list is skipped so work is not done for views that are not shown.
     */
    private fun adjustBarHeights(recyclerView: RecyclerView) {
        if (recyclerView.visibility != View.VISIBLE) {
            return
        }

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        when (val adapter = recyclerView.adapter) {
            is MaxBarHeightAdjuster<*> -> {
                // The adapter prepares using the layout manager before any child is adjusted, so
                // each per-view call below relies on that preparation.
                adapter.prepareBarHeightAdjustments(layoutManager)

                for (i in 0 until recyclerView.childCount) {
                    // Every attached child is treated as an ActivityMultiBarView of BarView.
                    val view = recyclerView.getChildAt(i) as ActivityMultiBarView<BarView>
                    val viewPosition = layoutManager.getPosition(view)
                    // Children with no position, such as views being laid out or removed, are
                    // skipped rather than adjusted with an invalid index.
                    if (viewPosition == RecyclerView.NO_POSITION) continue

                    (adapter as MaxBarHeightAdjuster<BarView>).adjustBarHeightsForView(viewPosition, view)
                }
            }
        }
    }
}
