/*
 * Builds a pet's daily step summary screen. A yellow header shows today's date, a goal meter, step
 * and distance stats and an edit-goal button. Below it sit a container holding one child details
 * fragment per StepSummaryMode, a mode selector and two overlays. The header views observe
 * LiveData from a view model keyed by petId, and every observer is tied to viewLifecycleOwner.
 * onViewCreated adds the mode fragments and then shows the initial one, and selector taps call
 * showFragmentForMode to swap which fragment is visible.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.fragment.app.viewModels
import com.elbedor.fi.R
import com.elbedor.fi.activity.PlanActivationActivityStarter
import com.elbedor.fi.activity.StepGoalActivityStarter
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.model.StepSummaryMode
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.GoalMeterView
import com.elbedor.fi.view.HorizontalStatView
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.RadioButtonGroupView
import com.elbedor.fi.viewmodel.StepSummaryOverviewViewModel
import com.elbedor.fi.viewmodel.StepSummaryOverviewViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import java.util.Date

/**
 * Builds its view tree in createView through Anko, and handles the child fragment transactions in
 * onViewCreated and showFragmentForMode.
 */
class StepSummaryOverviewFragment : BaseFragment() {

    /**
     * Read from the fragment arguments through argExtra. The view model factory, the goal editor,
     * the upgrade button and every details fragment are all given this same id.
     */
    @get:Arg
    val petId: String by argExtra()

    /**
     * Lazy, so petId is read from the arguments only when the view model is first requested, not
     * while the fragment is being constructed.
     */
    private val viewModelFactory by lazy { StepSummaryOverviewViewModelFactory(petId) }
    private val viewModel by viewModels<StepSummaryOverviewViewModel> { viewModelFactory }

    /**
     * Serves both as the selector's starting index and as the mode shown after the first commit,
     * which keeps the two in agreement.
     */
    private val initialMode = StepSummaryMode.LIVE

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            verticalLayout {
                backgroundColorResource = R.color.fiYellow
                topPadding = dip(16)

                linearLayout {
                    gravity = Gravity.CENTER
                    textView {
                        dinNarrowDemi(16f)
                        letterSpacing = 0.05f
                        text = "TODAY"
                    }.lparams { rightMargin = dip(6) }
                    textView {
                        dinNarrowRegular(16f, R.color.black65)
                        setAllCaps(true)
                        letterSpacing = 0.05f
                        text = Date().format("MMM d")
                    }
                }

                // stepGoal and stepCount come from two separate LiveData sources, so either value
                // may reach the meter first.
                ankoView({ GoalMeterView(it) }, theme = 0) {
                    viewModel.todayStepGoal.observe(viewLifecycleOwner) {
                        stepGoal = it
                    }
                    viewModel.todayStepCount.observe(viewLifecycleOwner) {
                        stepCount = it
                    }
                }.lparams(matchParent, dip(24)) {
                    margin = dip(12)
                }

                frameLayout {
                    horizontalPadding = dip(24)

                    linearLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        ankoView({ HorizontalStatView(it) }, theme = 0) {
                            viewModel.todayStepCount.observe(viewLifecycleOwner) {
                                valueView.text = buildSpannedString {
                                    // Counts below 10,000 are shown in full with comma separators,
                                    // for example 9,876. Counts of 10,000 or more are divided by
                                    // 1000 and formatted with one optional decimal plus "k", so
                                    // 12,345 enters the formatter as 12.345.
                                    if (it < 10000) {
                                        bold { append(it.commaSeparated()) }
                                    } else {
                                        bold { append((it / 1000.0).format("#.#")) }
                                        append("k")
                                    }
                                }
                            }

                            unitView.text = "STEPS"

                            iconView.imageResource = R.drawable.ic_paw
                        }.lparams(wrapContent, wrapContent) {
                            rightMargin = dip(20)
                        }
                        ankoView({ HorizontalStatView(it) }, theme = 0) {
                            viewModel.todayDistanceMiles.observe(viewLifecycleOwner) {
                                valueView.text = buildSpannedString {
                                    bold {
                                        // Distances below 100 miles keep one optional decimal.
                                        // From 100 up, toInt truncates the fraction before comma
                                        // separation, so 123.9 is shown as 123.
                                        if (it < 100.0) {
                                            append(it.format("0.#"))
                                        } else {
                                            append(it.toInt().commaSeparated())
                                        }
                                    }
                                }
                            }

                            unitView.text = "MILES"

                            iconView.imageResource = R.drawable.ic_pin
                        }.lparams(wrapContent, wrapContent) {
                            rightMargin = dip(32)
                        }
                    }.lparams {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    linearLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = dip(12)
                        // The clear fill leaves the button looking flat while the ripple still
                        // gives press feedback, clipped to 4dp corners.
                        background = rippleDrawable(
                            fillColor = context.getColor(R.color.clear),
                            rippleColor = context.getColor(R.color.black50),
                            cornerRadius = dip(4)
                        )

                        textView {
                            dinNarrowRegular(14f)
                            text = "Edit Goal"
                        }.lparams { rightMargin = dip(6) }
                        textView {
                            dinNarrowRegular(14f, R.color.black50)

                            // The goal is always shown in thousands with an uppercase "K", unlike
                            // the step count, which switches only at 10,000. A goal of 5000 enters
                            // the formatter as 5.0.
                            viewModel.todayStepGoal.observe(viewLifecycleOwner) { goal ->
                                text = (goal / 1000.0).format("#.#") + "K"
                            }
                        }

                        // Opens the goal editor for this pet. The meter and label update only when
                        // todayStepGoal next emits.
                        setOnClickListener { StepGoalActivityStarter.start(requireContext(), petId) }
                    }.lparams(wrapContent, dimen(R.dimen.small_button_height)) {
                        gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    }

                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, dip(146))

            frameLayout {
                verticalLayout {
                    frameLayout {
                        // This id is the target of the add transaction in onViewCreated. Weight 1
                        // lets the container take the height left over by the divider and the
                        // selector.
                        id = R.id.stepSummaryDetailsContainer
                    }.lparams(matchParent, wrapContent) { weight = 1f }
                    view {
                        backgroundColorResource = R.color.gray
                    }.lparams(matchParent, dip(1)) {
                        verticalMargin = dip(8)
                    }
                    ankoView({
                        // The options are every mode in declaration order, so tap index i maps
                        // back to values()[i]. Reordering the enum reorders the options and this
                        // mapping together.
                        RadioButtonGroupView(it, StepSummaryMode.values().toList(), null) { i ->
                            showFragmentForMode(StepSummaryMode.values()[i])
                        }
                    }, theme = 0) {
                        backgroundStrokeColor = context.getColor(R.color.clear)
                        // The ordinal equals the option index only because the options list is
                        // values() in its declared order.
                        selectedOptionIndex = initialMode.ordinal
                    }.lparams(matchParent, wrapContent) {
                        horizontalMargin = dip(16)
                        bottomMargin = dip(16)
                    }
                }.lparams(matchParent, matchParent)

                // Declared after the content inside the FrameLayout, so it draws on top of it.
                // isClickable stops touches from falling through to the selector and details
                // underneath.
                ankoView({ BlockerView(it) }, theme = 0) {
                    visibility = View.GONE
                    isClickable = true
                    // Only shown to pets without a subscription
                    viewModel.hasSubscription.observe(viewLifecycleOwner) {
                        // Hidden while hasSubscription is true and shown while it is false. It
                        // starts out GONE until the first value arrives.
                        visibility = if (!it) View.VISIBLE else View.GONE
                    }
                    textView.text = "Unlock full activity history & more by upgrading to a GPS\u00a0Subscription."
                    button.text = "Learn More"
                    button.setOnClickListener {
                        // If householdManager has no pet with this id, the tap does nothing. The
                        // pet must also have a device, because device is force-unwrapped to get
                        // moduleId.
                        householdManager.petWithId(petId)?.let { pet ->
                            PlanActivationActivityStarter.start(requireContext(), pet.device!!.moduleId)
                        }
                    }
                }.lparams(matchParent, matchParent)

                // Declared last, so it covers both the content and the blocker. It hides on the
                // first hasSubscription emission whatever the value is, so it only waits for the
                // subscription state to load.
                ankoView({ LoadingView(it) }, theme = 0) {
                    backgroundColorResource = R.color.white
                    show()
                    viewModel.hasSubscription.observe(viewLifecycleOwner) {
                        hide()
                    }
                }.lparams(matchParent, matchParent)

            }.lparams(matchParent, matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The transaction below commits asynchronously. runOnCommit defers showFragmentForMode
        // until the added fragments can be found by their tags. Each time the view is created,
        // this also resets visibility to initialMode, matching the selector's starting index.
        super.onViewCreated(view, savedInstanceState)
        // Add a details fragment per mode up front; switching modes only toggles visibility
        childFragmentManager
            .beginTransaction()
            .apply {
                // Any mode whose tagged fragment already exists is skipped. After the fragment is
                // recreated, the FragmentManager restores its children with their tags, and adding
                // them again would create duplicates.
                StepSummaryMode.values().forEach { mode ->
                    if (childFragmentManager.findFragmentByTag(mode.name) != null) return@forEach
                    // The tag mode.name is how showFragmentForMode finds this fragment later.
                    val fragment = StepSummaryDetailsFragmentStarter.newInstance(petId, mode)
                    add(R.id.stepSummaryDetailsContainer, fragment, mode.name)
                }
            }
            .runOnCommit { showFragmentForMode(initialMode) }
            .commit()
    }

    /**
     * Shows the target fragment and hides every other one in a single transaction, so only the
     * selected mode stays visible. Any mode that has no fragment under its tag is skipped.
     */
    private fun showFragmentForMode(targetMode: StepSummaryMode) {
        childFragmentManager
            .beginTransaction()
            .apply {
                StepSummaryMode.values().forEach { mode ->
                    val fragment = childFragmentManager.findFragmentByTag(mode.name) ?: return@forEach
                    if (targetMode == mode) {
                        show(fragment)
                    } else {
                        hide(fragment)
                    }
                }
            }
            .commit()
    }

}
