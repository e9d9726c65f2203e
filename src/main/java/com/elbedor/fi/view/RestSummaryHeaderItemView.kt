/*
 * Builds a vertical header for one night's sleep summary and fills it from an OvernightSummary.
 * init creates every child with Anko builders and ends by calling reset, which hides most of them.
 * bind then uses inProgress and isUnavailable to choose which parts appear: the date row, the
 * no-data messages, the progress animation, the sleep meter and the time-asleep row. bind also
 * records whether the night has interruptions. When it does, tapping the header swaps the date and
 * time-asleep rows for two rows of interruption cursors around the meter, and a second tap swaps
 * them back.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.view.isVisible

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.elbedor.fi.R
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.lottieAnimationView
import com.elbedor.fi.extensions.makeGone
import com.elbedor.fi.extensions.makeVisible
import com.elbedor.fi.extensions.possessivePronoun
import com.elbedor.fi.extensions.pluralSuffix
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.graphql.type.Gender
import com.elbedor.fi.model.OvernightSummary

import kotlin.time.Duration.Companion.hours

import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

/**
 * petName and petGender are read only when bind builds the subtitle text.
 */
class RestSummaryHeaderItemView(
    context: Context,
    val petName: String,
    val petGender: Gender
) : _LinearLayout(context) {
    private lateinit var dateLabelTextView: TextView
    private lateinit var dateValueTextView: TextView
    /**
     * The top group receives the even-indexed interruptions and the bottom group the odd-indexed
     * ones; both are assigned in init, so they need no lateinit.
     */
    private var interruptionCursorGroupTop: InterruptionCursorGroup
    private var interruptionCursorGroupBottom: InterruptionCursorGroup
    private var sleepMeterView: SleepMeterView
    private lateinit var timeAsleepView: HorizontalStatView
    private var timeAsleepContainer: View
    private var noDataTitleView: TextView
    private var noDataSubtitleView: TextView
    private lateinit var noDataIcon: ImageView
    private lateinit var interruptionsTextView: TextView
    private var sleepProgressView: LottieAnimationView
    /**
     * Stays false until a bind sees at least one interruption, so taps before that point do
     * nothing.
     */
    private var canShowInterruptions = false
    /**
     * Holds the whole row with the icon, label and value, so hiding it hides all three together.
     */
    private var dateView: View

    init {
        orientation = VERTICAL
        dateView = linearLayout {
            topPadding = dip(16)
            gravity = Gravity.CENTER
            noDataIcon = imageView(R.drawable.ic_no_collar_yellow).lparams {
                rightMargin = dip(8)
            }
            dateLabelTextView = textView {
                dinNarrowDemi(size = 16f, color = R.color.white)
                letterSpacing = 0.05f
                isAllCaps = true
                text = "Night of"
            }.lparams {
                rightMargin = dip(6)
            }
            dateValueTextView = textView {
                dinNarrowRegular(size = 16f, color = R.color.white80)
                isAllCaps = true
                letterSpacing = 0.05f
                text = ""
            }
        }

        // The cursor rows point toward the meter: the row above uses Direction.BOTTOM and the row
        // below uses Direction.TOP.
        interruptionCursorGroupTop = interruptionCursorGroup(InterruptionCursorView.Direction.BOTTOM) {
            visibility = View.GONE
        }.lparams(width = matchParent) {
            // The meter has a 12dp margin on every side, so this -12dp margin brings the cursor
            // row flush against it; the -3dp sides let the row reach 3dp past this layout's width.
            bottomMargin = -dip(12)
            horizontalMargin = -dip(3)
        }
        sleepMeterView = sleepMeterView().lparams(width = matchParent, height = dip(24)) {
            margin = dip(12)
        }
        interruptionCursorGroupBottom = interruptionCursorGroup(InterruptionCursorView.Direction.TOP) {
            visibility = View.GONE
        }.lparams(width = matchParent) {
            topMargin = -dip(12)
            horizontalMargin = -dip(3)
        }

        timeAsleepContainer = frameLayout {
            horizontalPadding = dip(24)
            timeAsleepView = horizontalStatView {
                unitView.textColorResource = R.color.white80
                unitView.text = "TIME\nASLEEP"
                iconView.makeGone()
            }.lparams(width = wrapContent, height = wrapContent)
            verticalLayout {
                gravity = Gravity.END
                textView {
                    dinNarrowRegular(size = 14f, color = R.color.white)
                    text = ""
                }.lparams(width = wrapContent, height = wrapContent)
                interruptionsTextView = textView {
                    dinNarrowRegular(size = 14f, color = R.color.white)
                }.lparams(width = wrapContent, height = wrapContent)
            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.CENTER_VERTICAL or Gravity.END
            }
        }.lparams(width = matchParent, height = wrapContent)
        noDataTitleView = textView {
            gravity = Gravity.CENTER
            dinNarrowDemi(size = 20f, color = R.color.fiYellow)
            text = "No sleep data collected"
        }.lparams(width = matchParent) {
            topMargin = dip(24)
        }
        // The animation loops forever while it is visible; bind starts it only for an in-progress
        // night and pauses it otherwise.
        sleepProgressView = lottieAnimationView {
            setAnimation(R.raw.anim_sleep_progress)
            visibility = GONE
            repeatCount = LottieDrawable.INFINITE
        }.lparams(width = matchParent) {
            topMargin = dip(16)
            height = dip(68)
        }
        noDataSubtitleView = textView {
            gravity = Gravity.CENTER
            dinNarrowRegular(size = 16f, color = R.color.white)
            setLineSpacing(0f, 1.2f)
        }.lparams(width = matchParent)
        // A tap anywhere on the header toggles the interruption view.
        setOnClickListener {
            toggleInterruptions()
        }
        // Leaves the header mostly empty until the first bind. The progress animation is already
        // GONE from its builder.
        reset()
    }

    fun reset() {
        interruptionCursorGroupTop.makeGone()
        interruptionCursorGroupBottom.makeGone()
        noDataIcon.makeGone()
        noDataTitleView.makeGone()
        noDataSubtitleView.makeGone()
        sleepMeterView.makeGone()
        timeAsleepContainer.makeGone()
        dateLabelTextView.makeGone()
        dateValueTextView.makeGone()
    }

    /**
     * Three cases. While in progress, the date row is hidden and the animation shows; the subtitle
     * also shows if the data is unavailable. When finished but unavailable, the icon, title and
     * collar subtitle show, and the meter and time row are hidden. When available, the meter and
     * time row show.
     */
    fun bind(summary: OvernightSummary) {
        // Collapses any cursors left expanded by an earlier tap, so a rebound view always starts
        // with the date and time rows.
        interruptionCursorGroupTop.makeGone()
        interruptionCursorGroupBottom.makeGone()
        dateView.isVisible = !summary.inProgress
        noDataIcon.isVisible = summary.isUnavailable && !summary.inProgress
        noDataTitleView.isVisible = summary.isUnavailable && !summary.inProgress
        sleepProgressView.isVisible = summary.inProgress
        if (summary.inProgress) {
            sleepProgressView.playAnimation()
        } else {
            sleepProgressView.pauseAnimation()
        }
        noDataSubtitleView.isVisible = summary.isUnavailable
        // The text is set in both cases, even when the subtitle is hidden.
        noDataSubtitleView.text = if (summary.inProgress) {
            "Fi is collecting sleep data about $petName's night.\nCheck back later for insights."
        } else {
            "To track ${petGender.possessivePronoun} sleep, put $petName's Fi collar on at night"
        }

        sleepMeterView.isVisible = !summary.isUnavailable
        timeAsleepContainer.isVisible = !summary.isUnavailable
        // These always turn on, but they are only seen when the enclosing dateView is visible.
        dateLabelTextView.makeVisible()
        dateValueTextView.makeVisible()
        dateValueTextView.text = summary.date.format("MMM d")
        // The meter receives each interruption as a pair of its start and end coordinates.
        sleepMeterView.interruptions = (summary.interruptions.map {
            it.startCoordinate to it.endCoordinate
        })
        sleepMeterView.timeRange = summary.timeRange

        // Example: 7h45m gives hours 7, then 7h45m minus 7h gives minutes 45, shown as "7hr 45min
        // ". A duration of exactly 8h shows "8hr " and 45 minutes shows "45min ". Under a minute
        // leaves the text empty.
        val hours = summary.duration.inWholeHours
        val minutes = (summary.duration - hours.hours).inWholeMinutes
        val textView = timeAsleepView.valueView
        textView.text = buildSpannedString {
            val valueColor = context.getColor(R.color.white)
            val unitColor = context.getColor(R.color.white80)
            if (hours > 0) {
                color(valueColor) {
                    bold {
                        append(hours.toString())
                    }
                }
                color(unitColor) { append("hr ") }
            }
            if (minutes > 0) {
                color(valueColor) {
                    bold {
                        append(minutes.toString())
                    }
                }

                color(unitColor) { append("min ") }
            }
        }
        // Decides whether later taps may expand the cursor rows.
        canShowInterruptions = summary.interruptions.isNotEmpty()
        interruptionsTextView.text = buildSpannedString {
            val interruptionColor = context.getColor(R.color.interruption_pink)
            // The count is appended even when it is zero, so a night without interruptions still
            // shows "0" before the word.
            val interruptionCount = summary.interruptions.size
            color(interruptionColor) {
                bold {
                    append(interruptionCount.toString())
                }
            }
            append(" interruption" + interruptionCount.pluralSuffix())
        }

        // Interruptions alternate between the cursor rows above and below the meter.
        interruptionCursorGroupBottom.bind(summary.interruptions.filterIndexed { index, interruption ->
            index % 2 == 1
        })
        // Example: with five interruptions, indices 0, 2 and 4 go to the top row and 1 and 3 go to
        // the bottom row.
        interruptionCursorGroupTop.bind(summary.interruptions.filterIndexed { index, interruption ->
            index % 2 == 0
        })
    }

    /**
     * The top row's visibility serves as the expanded or collapsed state, so the two rows must
     * always be shown and hidden together.
     */
    private fun toggleInterruptions() {
        if (!canShowInterruptions) {
            return
        }
        if (interruptionCursorGroupTop.visibility == VISIBLE) {
            hideInterruptions()
        } else {
            showInterruptions()
        }
    }

    /**
     * Shows the date and time rows again without rechecking the flags that bind used.
     */
    private fun hideInterruptions() {
        dateView.makeVisible()
        timeAsleepContainer.makeVisible()
        interruptionCursorGroupTop.makeGone()
        interruptionCursorGroupBottom.makeGone()
    }

    /**
     * Hides the date and time rows so the cursor rows take their place around the meter.
     */
    private fun showInterruptions() {
        dateView.makeGone()
        timeAsleepContainer.makeGone()
        interruptionCursorGroupTop.makeVisible()
        interruptionCursorGroupBottom.makeVisible()
    }
}
