/*
 * Builds a per-pet rest summary screen with a horizontal carousel of overnight summaries on top
 * and, below it, one details fragment per RestSummaryMode that a radio button group switches
 * between. The view model's hasNoSleepData and hasSubscription LiveData drive three overlays
 * stacked over the details: a sleeping-dog empty state, a paywall, and a loading cover. The DAILY
 * details fragment feeds the carousel its items through onDailySummariesUpdated and moves it
 * through onDailyBarClicked. In turn, the carousel asks that fragment for more summaries when
 * scrolling nears the end of its list. The mode fragments are added in onViewCreated and found by
 * their mode-name tags, so switching modes only works once that transaction has committed.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.elbedor.fi.R
import com.elbedor.fi.activity.PlanActivationActivityStarter
import com.elbedor.fi.adapter.OvernightRestAdapter
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.isYesterday
import com.elbedor.fi.model.RestSummaryMode
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.RadioButtonGroupView
import com.elbedor.fi.viewmodel.RestSummaryOverviewViewModel
import com.elbedor.fi.viewmodel.RestSummaryOverviewViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class RestSummaryOverviewFragment : BaseFragment() {

    @Arg
    var petId: String by argExtra()

    /**
     * Lazy, so petId is read from the arguments only when the view model is first requested, not
     * when the fragment is constructed.
     */
    private val viewModelFactory by lazy { RestSummaryOverviewViewModelFactory(petId) }

    private val viewModel by viewModels<RestSummaryOverviewViewModel> { viewModelFactory }

    private lateinit var overnightRestSummaryRecyclerView: RecyclerView

    /**
     * Stays true until a matching day is found in an updated list, so every later DAILY update
     * retries the initial scroll until one succeeds.
     */
    private var needsInitialOvernightRestSummarySelection = true

    /**
     * Adapter position of the first completely visible carousel item, or -1 before any scroll or
     * while no item is fully visible.
     */
    var currentOvernightSummaryPosition = -1

    /**
     * Each date the adapter reports is forwarded to the view model's getOvernightRestSummary.
     */
    val overnightRestAdapter = OvernightRestAdapter { date ->
        viewModel.getOvernightRestSummary(date)
    }

    /**
     * Used both as the radio group's starting selection and as the mode shown once onViewCreated's
     * transaction commits.
     */
    private val initialMode = RestSummaryMode.DAILY

    override fun createView(ankoContext: AnkoContext<Context>) = ankoContext.verticalLayout {

        verticalLayout {

            backgroundColorResource = R.color.black

            overnightRestSummaryRecyclerView = RecyclerView(context).apply {

                // Returning true consumes the touch, so the carousel cannot be dragged while the
                // view model reports no sleep data. A null or false value lets touches through.
                setOnTouchListener { _, _ ->
                    viewModel.hasNoSleepData.value == true
                }

                minimumHeight = context.dip(130)

                overScrollMode = View.OVER_SCROLL_NEVER

                // The last argument reverses the layout, so position 0 sits at the right edge and
                // higher positions lie to the left.
                val manager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    true
                )

                layoutManager = manager

                // Snapping settles on one item at a time, which is what lets the listener treat
                // the first completely visible item as the selected night.
                PagerSnapHelper().attachToRecyclerView(this)

                adapter = overnightRestAdapter

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Example: with 28 items and the first fully visible at 15, 28 - 15 = 13 < 14,
                    // so more summaries are requested. This repeats on every scroll callback while
                    // inside that range.
                    private val fetchDistance = 14
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                        val currentFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition()

                        // NO_POSITION appears mid-swipe when no item is fully visible; the paging
                        // check is skipped then.
                        if (currentFirstVisiblePosition != RecyclerView.NO_POSITION) {
                            if (overnightRestAdapter.list.size - currentFirstVisiblePosition < fetchDistance) {
                                (childFragmentManager.findFragmentByTag(RestSummaryMode.DAILY.name) as? RestSummaryDetailsFragment)?.let {
                                    it.needsMoreRestSummaries()
                                }
                            }
                        }

                        // A -1 here is still stored. Example: moving from 5 through -1 to 6
                        // notifies 5 once, then stores -1 and then 6, without notifying again.
                        if (currentFirstVisiblePosition != currentOvernightSummaryPosition) {
                            // reset last position's selected state
                            if (currentOvernightSummaryPosition != -1) {
                                overnightRestAdapter.notifyItemChanged(currentOvernightSummaryPosition)
                            }

                            // Only the old position is notified; the newly visible item is not
                            // rebound here.
                            currentOvernightSummaryPosition = currentFirstVisiblePosition
                        }
                    }
                })
            }

            addView(
                overnightRestSummaryRecyclerView,
                LinearLayout.LayoutParams(matchParent, wrapContent)
            )

        }.apply {
            // The strip is 146dp tall, leaving room around the carousel's 130dp minimum height.
            layoutParams = LinearLayout.LayoutParams(
                matchParent,
                context.dip(146)
            )
        }

        frameLayout {

            verticalLayout {

                frameLayout {

                    // The child fragments added in onViewCreated target this id, so it must be set
                    // while the view is built.
                    id = R.id.restSummaryDetailsContainer

                }.apply {

                    layoutParams = LinearLayout.LayoutParams(
                        matchParent,
                        wrapContent
                    ).apply {
                        // Weight 1 gives the details container whatever height remains after the
                        // divider and the radio group.
                        weight = 1.0f
                    }
                }

                view {

                    backgroundColorResource = R.color.gray

                }.apply {

                    layoutParams = LinearLayout.LayoutParams(matchParent, context.dip(1)).apply {
                        verticalMargin = context.dip(8)
                    }

                }

                val tabs = RestSummaryMode.values().toList()
                val radioButtonGroup = RadioButtonGroupView(
                    context,
                    tabs,
                    null
                ) {
                    // The tab index equals the mode's ordinal because tabs was built from values()
                    // in the same order.
                    val mode = RestSummaryMode.values()[it]
                    showFragmentForMode(mode)
                }.apply {
                    backgroundStrokeColor = context.getColor(R.color.clear)
                    selectedOptionIndex = initialMode.ordinal
                }

                addView(radioButtonGroup)

                radioButtonGroup.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    horizontalMargin = context.dip(16)
                    bottomMargin = context.dip(16)
                }

            }.apply {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }

            // Children added later are drawn above earlier ones, so the stack from bottom to top
            // is details, empty state, paywall, loading cover.
            frameLayout {

                isClickable = false

                verticalLayout {

                    visibility = View.GONE
                    gravity = Gravity.CENTER
                    backgroundColorResource = R.color.white

                    val animView = LottieAnimationView(context)
                    animView.setAnimation(R.raw.anim_sleeping_dog)
                    animView.repeatCount = LottieDrawable.INFINITE

                    addView(
                        animView,
                        LinearLayout.LayoutParams(
                            wrapContent,
                            context.dip(220)
                        )
                    )

                    // When there is no sleep data, the white panel covers the details and loops
                    // the animation. Otherwise it is hidden and the animation paused.
                    viewModel.hasNoSleepData.observe(viewLifecycleOwner) {
                        visibility = if (it) { View.VISIBLE } else { View.GONE }
                        if (it) {
                            animView.playAnimation()
                        } else {
                            animView.pauseAnimation()
                        }
                    }

                    textView {
                        dinNarrowRegular(26f)
                        gravity = Gravity.CENTER
                        bottomPadding = context.dip(12)
                        text = "No sleep data yet!"
                    }

                    textView {
                        dinNarrowLight(18f)
                        setLineSpacing(0f, 1.2f)
                        horizontalPadding = context.dip(48)
                        gravity = Gravity.CENTER
                        text = "Check back after your dog has slept for a full night, we\u2019ll have some insights for you!"
                    }

                }.apply {
                    layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                }

            }

            val paywall = BlockerView(context).apply {

                visibility = View.GONE
                // Clickable so that taps on the paywall are not passed to the details underneath.
                isClickable = true

                viewModel.hasSubscription.observe(viewLifecycleOwner) {
                    visibility = if (it) { View.GONE } else { View.VISIBLE }
                }

                textView.text = "Unlock full activity history " +
                        "& more by upgrading to a GPS\u00a0Subscription."

                button.text = "Learn More"

                button.setOnClickListener {
                    // If the household manager has no pet for petId, the click does nothing.
                    val pet = householdManager.petWithId(petId) ?: return@setOnClickListener
                    PlanActivationActivityStarter.start(
                        requireContext(),
                        pet.device!!.moduleId
                    )
                }

            }

            addView(paywall)

            paywall.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

            // Shown from the start and hidden on the first hasSubscription emission, true or
            // false. It never reappears after that.
            val loadingView = LoadingView(context).apply {
                backgroundColorResource = R.color.white
                show()
            }

            viewModel.hasSubscription.observe(viewLifecycleOwner) {
                loadingView.hide()
            }

            addView(loadingView)

            loadingView.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every mode's fragment is added into the same container, tagged with its mode name,
        // replacing any restored one. That tag is what showFragmentForMode and the scroll
        // listener look up.
        val transaction = childFragmentManager.beginTransaction()

        RestSummaryMode.values().forEach {
            // Restored instances would lack the callbacks set in createFragmentForMode, because
            // property lambdas are not kept when the framework recreates fragments. Fresh
            // instances are added in their place.
            childFragmentManager.findFragmentByTag(it.name)?.let { restored -> transaction.remove(restored) }
            transaction.add(R.id.restSummaryDetailsContainer, createFragmentForMode(it), it.name)
        }

        // Running after commit ensures findFragmentByTag can see the new fragments. Otherwise
        // nothing would be shown or hidden, and every mode would stay visible at once.
        transaction.runOnCommit {
            showFragmentForMode(initialMode)
        }

        transaction.commit()
    }

    /**
     * Show and hide keep every mode fragment alive with its state, changing only visibility. A
     * mode with no tagged fragment is skipped.
     */
    private fun showFragmentForMode(targetMode: RestSummaryMode) {
        val transaction = childFragmentManager.beginTransaction()
        RestSummaryMode.values().forEach { eachMode ->
            childFragmentManager.findFragmentByTag(eachMode.name)?.let {
                if (targetMode == eachMode) {
                    transaction.show(it)
                } else {
                    transaction.hide(it)
                }
            }
        }

        transaction.commit()
    }

    private fun createFragmentForMode(mode: RestSummaryMode): RestSummaryDetailsFragment {
        val fragment = RestSummaryDetailsFragmentStarter.newInstance(petId, mode)

        // Only the DAILY fragment is wired to the carousel; the other modes get no callbacks.
        if (mode == RestSummaryMode.DAILY) {

            fragment.onDailyBarClicked = { localDate ->
                val position = overnightRestAdapter.positionForDay(localDate)
                if (position != RecyclerView.NO_POSITION) {
                    // positionForDay gives NO_POSITION for a day not in the carousel list, in
                    // which case nothing scrolls.
                    overnightRestSummaryRecyclerView.scrollToPosition(position)
                }
            }

            // Each week's days are reversed and the weeks concatenated in order. Example: weeks
            // [d1..d7], [d8..d14] become d7..d1, d14..d8.
            fragment.onDailySummariesUpdated = {
                val flatList = it.flatMap { weeklyRestSummary ->
                    weeklyRestSummary.daysInWeek.reversed()
                }
                overnightRestAdapter.submitList(flatList) {

                    // The submitList callback runs after the new list is applied, so the indexes
                    // below match what the adapter now holds.
                    if (needsInitialOvernightRestSummarySelection) {

                        val restSummaryDate = viewModel.lastNightRestSummaryDate

                        // The view model's last-night date is tried first. If that date is null or
                        // not in the list, the first entry whose start is yesterday is used
                        // instead.
                        var indexToSelect = restSummaryDate?.let { date ->
                            flatList.indexOfFirst { summary -> summary.start == date }
                                .takeIf { it != RecyclerView.NO_POSITION }
                        }

                        if (indexToSelect == null) {
                            indexToSelect = flatList.indexOfFirst { summary -> summary.start.isYesterday() }
                                .takeIf { it != RecyclerView.NO_POSITION }
                        }

                        // If neither search matches, nothing scrolls and the flag stays true for
                        // the next update.
                        indexToSelect?.let { index ->
                            overnightRestSummaryRecyclerView.scrollToPosition(index)
                            needsInitialOvernightRestSummarySelection = false
                        }
                    }
                }
            }
        }

        return fragment
    }
}
