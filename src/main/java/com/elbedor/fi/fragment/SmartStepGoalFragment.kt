/*
 * Builds a screen for editing one pet's daily step goal with the Anko DSL. The screen has a mode
 * toggle, a bar chart of step buckets, a draggable cursor over the bars, and minus/plus buttons
 * that change the goal. Every label is bound to StepGoalViewModel LiveData through observers
 * registered in createView with viewLifecycleOwner. When buckets arrive, onViewCreated rebuilds
 * barViewModels and then highlights the bar that matches the current goal once the chart has been
 * laid out. Holding a button runs a coroutine that keeps changing the goal and re-highlighting. A
 * drag that starts on the chart picks the bar under the finger and sets the goal to that bar's
 * step count. Save observes the save result and finishes the activity afterwards.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.elbedor.fi.R
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowExtraBold
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getColor
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.paktExtraBold
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BarView
import com.elbedor.fi.view.BarViewModel
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.MultiBarView
import com.elbedor.fi.view.VerticalDashView
import com.elbedor.fi.viewmodel.Result
import com.elbedor.fi.viewmodel.StepGoalViewModel
import com.elbedor.fi.viewmodel.StepGoalViewModelFactory
import com.bumptech.glide.request.RequestOptions
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Reads the pet id from its arguments and keeps the chart highlight, cursor position and
 * goal-button loops in step with the view model's goal and buckets.
 */
class SmartStepGoalFragment : BaseFragment() {
    @get:Arg
    val petId: String by argExtra()
    /**
     * Lazy, so petId is read only when the view model is first requested and not while the
     * fragment is being constructed.
     */
    private val viewModelFactory by lazy { StepGoalViewModelFactory(petId) }
    private val viewModel: StepGoalViewModel by viewModels { viewModelFactory }

    private lateinit var multiBarView: MultiBarView<BarView>
    private lateinit var loadingView: LoadingView
    private lateinit var percentileTextView : TextView
    private lateinit var cursorView : View
    /**
     * Computed once, on first access, from the cursor's width at that moment. It is only read
     * inside highlightIndex branches that run after cursorView has been laid out.
     */
    private val cursorViewHalfWidth by lazy { cursorView.width / 2 }
    /**
     * Separate jobs for each direction let each button's UP or CANCEL stop only its own loop.
     */
    private var goalIncrementJob: Job? = null
    private var goalDecrementJob: Job? = null
    /**
     * Set by ACTION_DOWN on the chart frame and cleared by ACTION_UP in onTouchEvent. handleDrag
     * runs only while it is true.
     */
    private var isDragging = false
    /**
     * Replacing the whole list pushes it to multiBarView so the chart redraws. Editing elements in
     * place does not run this setter, which is why highlightIndex assigns the models again itself.
     */
    private var barViewModels = arrayListOf<BarViewModel>()
        set(barViewModels) {
            field = barViewModels
            multiBarView.models = barViewModels
        }

    override fun createView(ankoContext: AnkoContext<Context>): RelativeLayout {
        return ankoContext.relativeLayout {
            ankoView({ GenericToolbar(it, "Step Goal") }, theme = 0) {
                backgroundColorResource = R.color.fiYellow
                titleTextView.apply {
                    dinNarrowExtraBold(24f)
                    isAllCaps = false
                }
                rightTextView.apply {
                    visibility = View.VISIBLE
                    text = "Save"
                    // Saving reports its progress and result through saveStepGoal's own observer.
                    setOnClickListener { saveStepGoal() }
                }
            }
            verticalLayout {
                linearLayout {
                    // The whole breed/all toggle row is removed from the layout when the view
                    // model says toggling is not possible.
                    viewModel.canToggleBreed.observe(viewLifecycleOwner, Observer { canToggle ->
                        visibility = if (canToggle) View.VISIBLE else View.GONE
                    })
                    backgroundColorResource = R.color.fiYellow
                    horizontalPadding = context.dip(8)
                    verticalPadding = context.dip(16)

                    val segmentButtonDiameter = context.dip(32)
                    // One pill per Mode. Each pill observes currentMode, so the pill that matches
                    // is drawn filled black with white text and the rest are outlined with black
                    // text.
                    StepGoalViewModel.Mode.values().forEach { mode ->
                        val textView = textView {
                            when (mode) {
                                StepGoalViewModel.Mode.ALL -> text = "All Fi Dogs"
                                // The BREED pill has no fixed text; it shows whatever breed name
                                // the view model publishes.
                                StepGoalViewModel.Mode.BREED -> viewModel.petBreedName.observe(viewLifecycleOwner, Observer {
                                    text = it
                                })
                            }
                            gravity = Gravity.CENTER
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            // The currentMode observer below casts this background to
                            // GradientDrawable to recolor its fill, so it has to stay that type.
                            background = gradientDrawable(strokeColor = context.getColor(R.color.black), cornerRadius = segmentButtonDiameter/2)
                            viewModel.currentMode.observe(viewLifecycleOwner, Observer { currentMode ->
                                val isCurrentMode = currentMode == mode
                                if (isCurrentMode)  {
                                    dinNarrowDemi(16f, R.color.white)
                                } else {
                                    dinNarrowRegular(16f, R.color.black)
                                }
                                (background as GradientDrawable).color = ColorStateList.valueOf(context.getColor(if (isCurrentMode) R.color.black else R.color.clear))
                            })
                            setOnClickListener {
                                // Writing the mode back into currentMode is what restyles every
                                // pill, because they all observe it.
                                viewModel.currentMode.value = mode
                            }
                        }
                        // Each pill is 32dp square before weighting; weight 1 then shares the
                        // row's spare width equally among the pills.
                        textView.lparams(segmentButtonDiameter, segmentButtonDiameter) {
                            horizontalMargin = context.dip(8)
                            weight = 1f
                        }
                    }
                }.lparams(matchParent, wrapContent) {
                    weight = 0f
                }
                view {
                    // BOTTOM_TOP puts the first color (clear) at the bottom, giving an 8dp shadow
                    // that is darkest right under the yellow header.
                    background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(
                        getColor(R.color.clear),
                        getColor(R.color.black10)))
                }.lparams(matchParent, context.dip(8)) {
                    weight = 0f
                }
                linearLayout {
                    gravity = Gravity.CENTER
                    textView {
                        dinNarrowDemi(16f)
                        text = "Step average"
                    }
                    textView {
                        viewModel.stepAverage.observe(viewLifecycleOwner, Observer {
                            // The average is formatted with thousands separators, for example
                            // 8,000.
                            text =  it.commaSeparated()
                        })
                        dinNarrowRegular(16f)
                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = context.dip(8)
                    }
                }.lparams(matchParent, wrapContent) {
                    weight = 0f
                    topMargin = context.dip(12)
                    bottomMargin = context.dip(24)
                }
                // A frame that stacks the chart and the cursor column, so the cursor can slide
                // over the bars by changing its left margin alone.
                frameLayout {
                    verticalLayout {
                        val barViewFactory = { BarView(context) }
                        multiBarView = ankoView({ MultiBarView(it, barViewFactory) }, theme = 0) {
                            id = R.id.header
                        }.lparams(matchParent, wrapContent) {
                            weight = 1f
                            topMargin = context.dip(40)
                            horizontalMargin = context.dip(12)
                        }
                        view {
                            // A 4dp rounded gray baseline drawn under the bars.
                            background = gradientDrawable(context.getColor(R.color.gray), cornerRadius = context.dip(1))
                        }.lparams(matchParent, context.dip(4)) {
                            weight = 0f
                            horizontalMargin = context.dip(14)
                            verticalMargin = context.dip(14)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(matchParent, matchParent)

                    // The cursor column holds the percentile label, the pet photo, a dashed line
                    // and a star. highlightIndex moves it so that its center sits over the
                    // highlighted bar.
                    cursorView = verticalLayout {
                        gravity = Gravity.CENTER_HORIZONTAL
                        percentileTextView = textView {
                            singleLine = true
                            dinNarrowDemi(14f)
                        }.lparams(wrapContent, wrapContent) {
                            weight = 0f
                        }
                        imageView {
                            val padding = context.dip(2)
                            setPadding(padding, padding, padding, padding)
                            background = ovalDrawable(context.getColor(R.color.white))
                            elevation = context.dip(4).toFloat()
                            // Each photo URL is loaded circle-cropped, with the dog placeholder
                            // shown while loading and on error.
                            viewModel.petPrimaryPhotoUrl.observe(viewLifecycleOwner, Observer { photoUrl ->
                                GlideApp.with(context)
                                    .load(photoUrl)
                                    .apply(RequestOptions.circleCropTransform()
                                        .error(R.drawable.ic_dog_placeholder)
                                        .placeholder(R.drawable.ic_dog_placeholder))
                                    .into(this)
                            })
                        }.lparams(context.dip(40), context.dip(40)) {
                            weight = 0f
                            margin = context.dip(8)
                        }
                        ankoView({ VerticalDashView(it, R.color.gray) }, theme = 0) {}.lparams(context.dip(2), matchParent) { weight = 1f}
                        imageView {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            val padding = context.dip(4)
                            setPadding(padding, padding, padding, padding)
                            elevation = context.dip(4).toFloat()
                            background = ovalDrawable(context.getColor(R.color.light_blue), context.getColor(R.color.white), context.dip(2))
                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                            setImageResource(R.drawable.ic_star)
                        }.lparams(context.dip(20), context.dip(20)) {
                            weight = 0f
                            margin = context.dip(8)
                            topMargin = context.dip(2)
                        }
                    }.lparams(wrapContent, matchParent)
                    // ACTION_DOWN on the chart area only flags a drag. Returning false leaves the
                    // event unconsumed, and the following moves are handled in onTouchEvent, which
                    // checks the flag.
                    setOnTouchListener { _, ev ->
                        when (ev.action) {
                            MotionEvent.ACTION_DOWN -> {
                                isDragging = true
                                return@setOnTouchListener false
                            }
                        }
                        return@setOnTouchListener false
                    }
                }.lparams(matchParent, wrapContent) { weight = 1f }
                verticalLayout {
                    gravity = Gravity.CENTER
                    textView {
                        viewModel.petName.observe(viewLifecycleOwner, Observer {
                            // Shows the pet's name in the heading, for example "Rex's Step Goal".
                            text =  "$it's Step Goal"
                        })
                        gravity = Gravity.CENTER
                        dinNarrowDemi(18f, R.color.light_blue)
                    }.lparams(matchParent, wrapContent)

                    linearLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        imageButton {
                            id = R.id.leftImageButton
                            background = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                            val padding = context.dip(16)
                            setPadding(padding, padding, padding, padding)
                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.light_blue))
                            setImageResource(R.drawable.ic_minus)

                            // DOWN starts the repeating change and UP or CANCEL stops it. Returning false
                            // leaves the event unconsumed.
                            setOnTouchListener { _, ev ->
                                when (ev.action) {
                                    MotionEvent.ACTION_DOWN -> startGoalDecrements()
                                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopGoalDecrements()
                                }
                                return@setOnTouchListener false
                            }
                        }.lparams(context.dip(48), context.dip(48)) { leftMargin = context.dip(32); weight = 0f }
                        textView {
                            viewModel.stepGoal.observe(viewLifecycleOwner, Observer { stepGoal ->
                                text =  stepGoal.commaSeparated()
                            })
                            singleLine = true
                            gravity = Gravity.CENTER
                            paktExtraBold(52f)
                        }.lparams(matchParent, wrapContent) { weight = 1f }
                        imageButton {
                            id = R.id.rightImageButton
                            background = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                            val padding = context.dip(16)
                            setPadding(padding, padding, padding, padding)
                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.light_blue))
                            setImageResource(R.drawable.ic_plus)

                            // The plus button mirrors the minus button, driving the increment job
                            // instead.
                            setOnTouchListener { _, ev ->
                                when (ev.action) {
                                    MotionEvent.ACTION_DOWN -> startGoalIncrements()
                                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopGoalIncrements()
                                }
                                return@setOnTouchListener false
                            }
                        }.lparams(context.dip(48), context.dip(48)) { rightMargin = context.dip(32); weight = 0f }
                    }.lparams(matchParent, wrapContent) { bottomMargin = -context.dip(8)}
                    linearLayout {
                        setPadding(context.dip(12), context.dip(12), context.dip(12), context.dip(12))
                        linearLayout {
                            gravity = Gravity.CENTER
                            textView {
                                dinNarrowRegular(18f, R.color.black50)
                                text = "Weekly"
                            }.lparams(wrapContent, wrapContent) {
                                rightMargin = context.dip(8)
                            }
                            textView {
                                viewModel.stepGoal.observe(viewLifecycleOwner, Observer {
                                    // The weekly figure is seven times the daily goal, so a goal
                                    // of 8,000 shows 56,000.
                                    text =  (it * 7).commaSeparated()
                                })
                                dinNarrowRegular(18f)
                            }
                        }.lparams(0, wrapContent) { weight = 1f }
                        linearLayout {
                            gravity = Gravity.CENTER
                            textView {
                                dinNarrowRegular(18f, R.color.black50)
                                text = "Monthly"
                            }.lparams(wrapContent, wrapContent) {
                                rightMargin = context.dip(8)
                            }
                            textView {
                                dinNarrowRegular(18f)
                                viewModel.stepGoal.observe(viewLifecycleOwner, Observer {
                                    // The monthly figure uses a flat 30 days, so a goal of 8,000
                                    // shows 240,000.
                                    text =  (it * 30).commaSeparated()
                                })
                            }
                        }.lparams(0, wrapContent) { weight = 1f }
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent) {
                    weight = 0f
                    verticalMargin = context.dip(32)
                }
            }.lparams(matchParent, matchParent) {
                below(R.id.toolbar)
            }
            // Added last, so it draws above the content below the toolbar and can cover it while
            // loading or saving.
            loadingView = ankoView({ LoadingView(it) }, theme = 0) {}.lparams(matchParent, matchParent) {
                below(R.id.toolbar)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading and success toggle the loading state. A failed first load shows a message and
        // closes the activity once the user confirms.
        viewModel.initialLoad.observe(viewLifecycleOwner, Observer { resource ->
            when (resource) {
                is Result.Loading -> setLoading(true)
                is Result.Success -> setLoading(false)
                is Result.Failure -> Utils.showMessage(activity, "We're unable to load step data. Please try again later.", onOk = {
                    activity?.finish()
                })
            }
        })
        // The emitted value is ignored; displayBuckets reads viewModel.buckets.value itself.
        viewModel.buckets.observe(viewLifecycleOwner, Observer { _buckets ->
            displayBuckets()
        })
    }

    /**
     * Steps once right away, waits 400ms, then steps every 100ms until cancelled. Holding for one
     * second gives steps at 0, 400, 500 … 1000ms, eight in all, which lowers the goal by 4,000.
     */
    private fun startGoalDecrements() {
        // Cancels any earlier loop first, so a repeated DOWN never leaves two loops running at
        // once.
        goalDecrementJob?.cancel()
        goalDecrementJob = launch {
            viewModel.incrementStepGoal(-STEP_INCREMENT_AMOUNT)
            highlightIndexOfCurrentStepGoal()
            delay(400)
            while (true) {
                viewModel.incrementStepGoal(-STEP_INCREMENT_AMOUNT)
                highlightIndexOfCurrentStepGoal()
                delay(100)
            }
        }
    }

    /**
     * Returns Unit, or null when no job was ever started; callers ignore the value.
     */
    private fun stopGoalDecrements() = goalDecrementJob?.let {
        it.cancel()
        Unit
    }

    private fun startGoalIncrements() {
        // Same timing as startGoalDecrements: one step, a 400ms pause, then a step every 100ms,
        // each time raising the goal by STEP_INCREMENT_AMOUNT.
        goalIncrementJob?.cancel()
        goalIncrementJob = launch {
            viewModel.incrementStepGoal(STEP_INCREMENT_AMOUNT)
            highlightIndexOfCurrentStepGoal()
            delay(400)
            while (true) {
                viewModel.incrementStepGoal(STEP_INCREMENT_AMOUNT)
                highlightIndexOfCurrentStepGoal()
                delay(100)
            }
        }
    }

    private fun stopGoalIncrements() = goalIncrementJob?.let {
        it.cancel()
        Unit
    }

    /**
     * Moves are always consumed but drive the goal only while a drag is flagged; UP ends the drag.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action)  {
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    // rawX is a screen coordinate, which matches the getLocationOnScreen positions
                    // used in handleDrag.
                    handleDrag(event.rawX.toInt())
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                isDragging = false
                return true
            }
        }
        return false
    }

    private fun handleDrag(targetX : Int) {
        // Finds the bar whose on-screen span [left, left + width) contains the finger's x. For a
        // bar at left 100 and width 40, x values 100 to 139 match. Gaps between bars and points
        // outside the chart give -1.
        val hoverIndex = multiBarView.barViews.indexOfFirst {
            val barViewLeft = IntArray(2).also { location -> it.getLocationOnScreen(location) }.first()
            (barViewLeft until (barViewLeft + it.width)).contains(targetX)
        }
        if (hoverIndex != -1) {
            highlightIndex(hoverIndex, targetX)
            // The goal jumps to that bucket's step count. This relies on the buckets and the bar
            // views sharing the same index order.
            viewModel.setStepGoal((viewModel.buckets.value ?: return)[hoverIndex].steps)
        }
    }

    /**
     * Highlights the last bucket whose steps are not above the goal. With buckets 2,000, 4,000 and
     * 6,000 and a goal of 5,000, the loop stops at index 2 and index 1 is highlighted. A goal
     * below every bucket gives 0 after coercion, and a goal above all of them gives the last
     * index.
     */
    private fun highlightIndexOfCurrentStepGoal() {
        val buckets = viewModel.buckets.value ?: return
        // Last bucket whose step count does not exceed the current goal
        var index = 0
        while (index < buckets.size) {
            // The non-null assertion throws if stepGoal has no value yet.
            if (buckets[index].steps > viewModel.stepGoal.value!!) break
            index++
        }
        highlightIndex((index - 1).coerceAtLeast(0), null)
    }

    /**
     * Marks one bar as highlighted, updates the percentile label and moves the cursor. The cursor
     * is centered at the drag x when there is one, otherwise at the bar's on-screen center.
     */
    private fun highlightIndex(targetIndex : Int, dragX : Int?) {
        val buckets = viewModel.buckets.value ?: return
        val centerX = dragX ?: run {
            val targetBarView = multiBarView.barViewAt(targetIndex)
            IntArray(2).also { targetBarView.getLocationOnScreen(it) }.first() + targetBarView.width / 2
        }

        // Clears any earlier highlight by swapping in copies, so exactly one model ends up
        // highlighted.
        barViewModels.forEachIndexed { index, model ->
            if (model.isHighlighted) {
                barViewModels[index] = model.copy(isHighlighted = false)
            }
        }
        barViewModels[targetIndex] = barViewModels[targetIndex].copy(isHighlighted = true)
        // An explicit reassignment is needed because editing elements in place does not trigger
        // the barViewModels setter.
        multiBarView.models = barViewModels
        // A bucket percentile of 85 reads "Top 15%".
        percentileTextView.text = "Top ${100 - buckets[targetIndex].percentile}%"
        // Moves the cursor now if it is laid out with no layout pending. Otherwise a one-shot
        // listener, which removes itself, waits for the next layout so the width-based half width
        // is valid.
        if (ViewCompat.isLaidOut(cursorView) && !cursorView.isLayoutRequested) {
            cursorView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                leftMargin = centerX - cursorViewHalfWidth
            }
        }
        else {
            cursorView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    cursorView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        leftMargin = centerX - cursorViewHalfWidth
                    }
                }
            })
        }
    }

    private fun displayBuckets() {
        val buckets = viewModel.buckets.value ?: return
        // The non-null assertion throws on an empty bucket list. Each bar's value is its
        // percentage relative to the largest, so the largest bucket gets the full ratio of 1.
        val highestPercentageValue = buckets.maxByOrNull { it.percentage }!!.percentage
        barViewModels = ArrayList(buckets.map { BarViewModel(it.percentage / highestPercentageValue) })

        // Highlighting reads bar positions on screen, so it waits for the chart's first layout
        // when that has not happened yet.
        if (ViewCompat.isLaidOut(multiBarView) && !multiBarView.isLayoutRequested) {
            highlightIndexOfCurrentStepGoal()
        }
        else {
            multiBarView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    highlightIndexOfCurrentStepGoal()
                }
            })
        }
    }

    private fun saveStepGoal() {
        // Each tap starts a fresh save and observes its result. Loading shows the overlay, success
        // shows a centered toast and closes, and failure shows a message and closes after
        // confirmation.
        viewModel.saveStepGoal().observe(viewLifecycleOwner, Observer { result ->
            when (result) {
                is Result.Loading -> loadingView.show()
                is Result.Success -> {
                    Toast.makeText(requireContext(), "Step goal updated", Toast.LENGTH_SHORT).apply {
                        setGravity(Gravity.CENTER, 0, 0)
                    }.show()
                    activity?.finish()
                }
                is Result.Failure -> Utils.showMessage(activity,
                    "We're unable to update your step goal. Please try again later.", onOk = {
                        activity?.finish()
                    })
            }
        })
    }

    companion object {
        /**
         * The number of steps each minus/plus tick moves the goal by.
         */
        const val STEP_INCREMENT_AMOUNT = 500
    }
}
