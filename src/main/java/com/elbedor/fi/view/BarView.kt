/*
 * Draws one bar of a chart as a column of views: a top label, a bar frame holding an optional
 * icon, and, when enabled, a bottom label with an optional separator line. Assigning model is the
 * only entry point. Its setter calls updateView, which copies a BarViewModel's fields into private
 * properties whose setters restyle the child views.
 */
package com.elbedor.fi.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view

/**
 *  This class is deprecated. Extend IBarView for custom usage.
 */

@Deprecated("Extend IBarView for custom usage")
class BarView(context: Context, withBottomLabel: Boolean = true, val version2: Boolean = false, private val roundedCorners: Boolean = false): IBarView<BarViewModel>(context) {

    /**
     * The initializer does not run the setter, so updateView first runs when a caller assigns a
     * model.
     */
    override var model: IBarView.Model = BarViewModel()
        set(value) {
            field = value
            updateView()
        }

    private var topLabel: String? = null
        set(value) {
            field = value
            topLabelView.text = value
        }
    private var bottomLabel: String? = null
        set(value) {
            field = value
            bottomLabelView?.text = value
            // Labelled bars are raised above unlabelled ones; updateView turns a null label into
            // an empty string, which counts as blank and gives z 1.
            z = if (value.isNullOrBlank()) 1.0f else 2.0f
        }
    private var isHighlighted = false
        set(value) {
            field = value

            val strokeColor = if (value) highlightStrokeColor else neutralStrokeColor
            // Rebuilds the whole background on every assignment: the stroke is 6dp in version2 and
            // 1dp otherwise, and corners are 4dp only with roundedCorners.
            bar.background = gradientDrawable(strokeColor = strokeColor, strokeWidth = dip(if (version2) 6 else 1), cornerRadius = if (roundedCorners) dip(4) else 0)
                    .also { it.orientation = GradientDrawable.Orientation.TOP_BOTTOM }
                    .also {
                        val fillColor = if (value) highlightFillColor else neutralFillColor
                        val fillSecondaryColor = if (value) highlightFillSecondaryColor else neutralFillSecondaryColor
                        // With a secondary color the fill is a two-stop gradient from top to
                        // bottom; without one it is a single solid color.
                        if (fillSecondaryColor != null) {
                            it.colors = intArrayOf(fillColor, fillSecondaryColor)
                        } else {
                            it.color = ColorStateList.valueOf(fillColor)
                        }
                    }
        }
    private var isBottomLabelHighlighted = false
        set(value) {
        field = value
            // Outside version2 the flag is stored, but the label keeps the bold style set in init.
            if (version2) {
                bottomLabelView?.let {
                if (value) {
                    it.dinNarrowDemi(12f, R.color.black)
                } else {
                    it.dinNarrowRegular(12f, R.color.black50)
                }
            }
        }
    }

    private lateinit var topLabelView: TextView
    private lateinit var iconView: ImageView
    /**
     * Stays null when withBottomLabel is false, which is why the setters reach it through safe
     * calls.
     */
    private var bottomLabelView: TextView? = null
    private var heightAnimator: ValueAnimator? = null

    /**
     * Read only when the isHighlighted setter runs, so changing these takes effect at the next
     * model assignment.
     */
    var highlightFillColor: Int = getContext().getColor(R.color.black)
    var highlightFillSecondaryColor: Int? = null
    var highlightStrokeColor: Int = getContext().getColor(R.color.black)
    var neutralFillColor: Int = getContext().getColor(R.color.clear)
    var neutralFillSecondaryColor: Int? = null
    var neutralStrokeColor: Int = getContext().getColor(R.color.black)

    init {
        topLabelView = textView {
            dinNarrowRegular(12f, R.color.black80)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            verticalPadding = dip(8)
            horizontalPadding = -dip(32)
        }
        // The frame is added with zero width and height; its size is not set in this class.
        bar = frameLayout {
            iconView = imageView {
                visibility = View.GONE
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
            }.lparams(width = dip(12), height = dip(12)) {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                bottomMargin = context.dip(8)
            }
        }.lparams(width = 0, height = 0) {
            horizontalMargin = dip(2)
        }
        if (withBottomLabel) {
            if (!version2) {
                // A 1dp line whose -1dp top margin pulls it up over the bar's bottom edge, drawn
                // only in the non-version2 style.
                view {
                    backgroundColor = context.getColor(R.color.black)
                }.lparams(width = matchParent, height = dip(1)) {
                    topMargin = -dip(1)
                }
            }
            bottomLabelView = textView {
                if (version2) {
                    dinNarrowRegular(12f, R.color.black50)
                } else {
                    dinNarrowBold(12f, R.color.black)
                }
                backgroundColor = context.getColor(R.color.white)
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                topPadding = dip(8)
                bottomPadding = dip(16)
                horizontalPadding = -dip(32)
            }
        }

        // Runs the setter once so the bar gets its neutral background; it must come after bar is
        // created and after the color fields above are initialized.
        isHighlighted = false
    }

    private fun updateView() {
        (model as? BarViewModel)?.let { data ->
            bottomLabel = data.bottomLabel ?: ""
            isBottomLabelHighlighted = data.isBottomLabelHighlighted
            topLabel = data.topLabel ?: ""
            isHighlighted = data.isHighlighted
            val icon = data.iconRes
            if(icon != null) {
                iconView.visibility = View.VISIBLE
                iconView.imageResource = icon
            } else {
                iconView.visibility = View.GONE
            }
            setOnClickListener(data.onBarClicked)
            // setOnClickListener marks the view clickable even for a null listener, so this resets
            // it when onBarClicked is null.
            isClickable = data.onBarClicked != null
            // Cancelling first stops an older animator from writing heightRatio after the new
            // target is set.
            heightAnimator?.cancel()
            if (data.isAnimated) {
                // Starts from the current heightRatio, so an update during an animation continues
                // from where the bar is, for example from 0.4 to 0.8 over 300 ms, slowing toward
                // the end.
                heightAnimator = ValueAnimator.ofFloat(heightRatio, data.heightRatio.toFloat()).apply {
                    duration = 300
                    interpolator = DecelerateInterpolator()
                    addUpdateListener { heightRatio = it.animatedValue as Float }
                }.also { it.start() }
            } else {
                heightRatio = data.heightRatio.toFloat()
            }
        }
    }
}
