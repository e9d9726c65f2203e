/*
 * Draws one chart bar that splits a total into a sleep segment stacked above a nap segment, with a
 * text label underneath. The property initializer stores the default Model without running the
 * setter, so the lateinit views built in init are ready before any later model assignment reaches
 * them. Each assignment updates the bar height, either directly or through a 300 ms animation. It
 * then shares the bar's height between the two segments by LinearLayout weights proportional to
 * their minutes, and fills each segment with a styled duration such as "1h30m". Layout listeners
 * on each segment hide its icon and text once the segment is shorter than 40dp.
 */
package com.elbedor.fi.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

class RestBarView(context: Context) : IBarView<RestBarView.Model>(context) {
    /**
     * Kept so the next model can cancel a running animation; without it two animators would both
     * write heightRatio and the bar would jitter.
     */
    private var heightAnimator: ValueAnimator? = null

    override var model: IBarView.Model = Model()
        set(value) {
            field = value
            // Models of any other IBarView.Model type are stored in the field but leave the views
            // unchanged.
            if (value is Model) {
                heightAnimator?.cancel()
                if (value.isAnimated) {
                    // The animation starts from the current heightRatio, so a new model that
                    // arrives mid-animation continues from wherever the bar is instead of jumping.
                    val animator = ValueAnimator.ofFloat(heightRatio, value.heightRatio.toFloat())
                        .apply {
                            duration = 300
                            interpolator = DecelerateInterpolator()
                            addUpdateListener { heightRatio = it.animatedValue as Float }
                        }
                    heightAnimator = animator
                    animator.start()
                } else {
                    heightRatio = value.heightRatio.toFloat()
                }
                // Nap share of the total, guarded so that zero minutes gives weight 0 instead of
                // NaN. For example, 30 nap and 90 sleep give 0.25 and 0.75. With 0 and 0, the nap
                // weight is 0 and the sleep weight is 1.
                val napWeight = if (value.napMinutes + value.sleepMinutes == 0) 0f else
                    value.napMinutes.toFloat() / (value.napMinutes + value.sleepMinutes)
                val sleepWeight = 1f - napWeight
                // The layout params are written back after changing the weight so that the view
                // requests a new layout and the new weight takes effect.
                napDurationView.text = value.napMinutes.minutes.formatted
                (napView.layoutParams as LinearLayout.LayoutParams)
                    .apply { weight = napWeight }
                    .also { napView.layoutParams = it }
                sleepDurationView.text = value.sleepMinutes.minutes.formatted
                (sleepView.layoutParams as LinearLayout.LayoutParams)
                    .apply { weight = sleepWeight }
                    .also { sleepView.layoutParams = it }
                bottomLabelView.text = value.bottomLabel
                // Each assignment replaces the listener, so only the latest model's callback
                // fires; a null callback makes a click do nothing.
                setOnClickListener { value.onBarClicked?.invoke() }
            }
        }

    private lateinit var napDurationView: TextView
    private lateinit var napView: View
    private lateinit var sleepDurationView: TextView
    private lateinit var sleepView: View
    private val bottomLabelView: TextView

    init {
        verticalLayout {
            clipToPadding = true
            clipChildren = true
            // Vertical gradient with rounded 4dp corners. The second colour is repeated, so the
            // lower half of the background is a flat light purple.
            gradientDrawable(cornerRadius = dip(4))
                .apply {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    setColors(
                        listOf(
                            R.color.sleep_purple,
                            R.color.sleep_purple_light,
                            R.color.sleep_purple_light
                        ).map { context.getColor(it) }.toIntArray()
                    )
                }
                .also { background = it }
            // Clips the segments to the rounded background outline, so that their square corners
            // do not show past it.
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
            // Added first, so it sits above the nap segment. Its height is 0 so that the weight
            // set from the model alone decides its share.
            sleepView = verticalLayout {
                val image = imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    imageTintList = ColorStateList.valueOf(context.getColor(R.color.white80))
                    setImageResource(R.drawable.ic_moon)
                }.lparams(width = dip(8), height = dip(8))
                sleepDurationView = textView {
                    dinNarrowRegular(12f, R.color.white)
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    topPadding = dip(2)
                    singleLine = true
                }
                // Hide the icon and duration when the segment is too short to fit them
                addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    val isTooShort = sleepView.height < dip(40)
                    image.visibility = if (isTooShort) View.INVISIBLE else View.VISIBLE
                    sleepDurationView.visibility = if (isTooShort) View.INVISIBLE else View.VISIBLE
                }
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                topPadding = dip(4)
            }.lparams(width = matchParent, height = 0)
            // Has its own rounded nap-coloured background, drawn over the parent's gradient in the
            // lower part of the bar.
            napView = verticalLayout {
                background = gradientDrawable(
                    fillColor = context.getColor(R.color.nap_purple),
                    cornerRadius = dip(4)
                )
                val image = imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(R.drawable.ic_nap)
                }.lparams(width = dip(8), height = dip(8))
                napDurationView = textView {
                    dinNarrowRegular(12f, R.color.white)
                    gravity = Gravity.CENTER
                    topPadding = dip(2)
                    singleLine = true
                }
                // Hide the icon and duration when the segment is too short to fit them
                addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    val isTooShort = napView.height < dip(40)
                    image.visibility = if (isTooShort) View.INVISIBLE else View.VISIBLE
                    napDurationView.visibility = if (isTooShort) View.INVISIBLE else View.VISIBLE
                }
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                topPadding = dip(4)
            }.lparams(width = matchParent, height = 0)
        }.lparams(width = 0, height = 0) { horizontalMargin = dip(2) }
            .also { bar = it }

        bottomLabelView = textView {
            dinNarrowRegular(12f, R.color.black50)
            backgroundColor = context.getColor(R.color.white)
            gravity = Gravity.CENTER
            topPadding = dip(8)
            bottomPadding = dip(16)
            horizontalPadding = -dip(32)
        }
    }

    /**
     * Builds hours and minutes as bold white digits followed by a dimmed unit letter. For example,
     * 90 minutes gives hours 1 and minutes 30, so "1h30m"; 60 gives "1h"; 0 or a negative value
     * gives an empty string.
     */
    private val Duration.formatted: CharSequence
        get() {
            val primary = context.getColor(R.color.white)
            val dim = context.getColor(R.color.white80)
            val hours = inWholeHours.toInt()
            // The whole hours are subtracted before taking minutes, so that the minutes part stays
            // in 0..59.
            val minutes = (this - hours.hours).inWholeMinutes.toInt()
            val builder = SpannableStringBuilder().apply {
                if (hours > 0) {
                    val start = length
                    append(hours.toString())
                    setSpan(StyleSpan(Typeface.BOLD), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(ForegroundColorSpan(primary), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    val unitStart = length
                    append("h")
                    setSpan(ForegroundColorSpan(dim), unitStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                if (minutes > 0) {
                    val start = length
                    append(minutes.toString())
                    setSpan(StyleSpan(Typeface.BOLD), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(
                        ForegroundColorSpan(primary), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    val unitStart = length
                    append("m")
                    setSpan(ForegroundColorSpan(dim), unitStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            // Returns an immutable copy, so the builder's spans cannot be changed after the text
            // is set on a view.
            return SpannedString(builder)
        }

    /**
     * With the defaults, the bar has zero height, an empty label, both segments at zero minutes
     * and no click action.
     */
    data class Model(
        val heightRatio: Double = 0.0,
        val bottomLabel: String = "",
        val napMinutes: Int = 0,
        val sleepMinutes: Int = 0,
        val isAnimated: Boolean = false,
        val onBarClicked: (() -> Unit)? = null
    ) : IBarView.Model
}
