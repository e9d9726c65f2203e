/*
 * Shows a rounded horizontal sleep bar with start and end time labels, plus pink bars marking
 * interruptions. Setting timeRange rewrites both labels. Setting interruptions calls
 * applyInterruptions, which reuses and grows a pool of child views. Each bar's width and left
 * offset are computed later, in a posted task, from the container's measured width.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.gradientDrawable
import java.util.Date
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class SleepMeterView(context: Context) : _FrameLayout(context) {
    private val interruptionsView: ViewGroup
    /**
     * These are lateinit because they are assigned inside Anko builder lambdas, where a val cannot
     * be set.
     */
    private lateinit var endView: TextView
    private lateinit var startView: TextView

    /**
     * Null only stores the value and leaves the labels showing their previous text.
     */
    var timeRange: Pair<Date, Date>? = null
        set(value) {
            field = value
            value?.let {
                startView.text = it.first.format("h:mm a")
                endView.text = it.second.format("h:mm a")
            }
        }

    /**
     * Each pair holds the lower and upper bounds as fractions of the bar's width, from 0 to 1.
     */
    var interruptions: List<Pair<Float, Float>> = listOf()
        set(value) {
            field = value
            applyInterruptions()
        }

    init {
        // Clipping to the outline keeps the interruption bars inside the rounded corners of the
        // background.
        clipToOutline = true
        background = gradientDrawable(fillColor = context.getColor(R.color.sleep_purple_light), cornerRadius = context.dip(12))
        // Added before the label rows so the interruption bars are drawn underneath the text.
        interruptionsView = frameLayout {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }
        linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            imageView {
                setImageResource(R.drawable.ic_moon)
                LinearLayout.LayoutParams(context.dip(12), context.dip(12)).run {
                    rightMargin = context.dip(2)
                    layoutParams = this
                }
            }
            startView = textView { dinNarrowRegular(14f, R.color.white) }
        }.lparams(width = wrapContent, height = matchParent) {
            gravity = Gravity.CENTER_VERTICAL
            leftMargin = context.dip(8)
        }
        linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            endView = textView { dinNarrowRegular(14f, R.color.white) }
            imageView {
                setImageResource(R.drawable.ic_sun)
                LinearLayout.LayoutParams(context.dip(16), context.dip(16)).run {
                    leftMargin = context.dip(2)
                    layoutParams = this
                }
            }
        }.lparams(width = wrapContent, height = matchParent) {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            rightMargin = context.dip(8)
        }
    }

    /**
     * Hides every pooled child, adds children until there is one per interruption, then shows the
     * first n. With 3 pooled children and 2 interruptions, nothing is added and the third child
     * stays GONE. Children are never removed.
     */
    private fun applyInterruptions() {
        (0 until interruptionsView.childCount).forEach {
            interruptionsView.getChildAt(it).visibility = View.GONE
        }
        val addCount = interruptions.size - interruptionsView.childCount
        if (addCount > 0) {
            repeat(addCount) {
                interruptionsView.addView(View(context).apply {
                    visibility = View.GONE
                    setBackgroundColorResource(R.color.interruption_pink)
                })
            }
        }
        interruptions.forEachIndexed { index, (lower, upper) ->
            interruptionsView.getChildAt(index).apply {
                visibility = View.VISIBLE
                // Bars are sized from the container width, so wait until it has been laid out
                this@SleepMeterView.post {
                    // With a container 300 px wide and the pair (0.2, 0.5), the bar is 90 px wide
                    // and offset 60 px from the left.
                    val width = (interruptionsView.width * (upper - lower)).toInt()
                    val margin = (interruptionsView.width * lower).toInt()
                    layoutParams = FrameLayout.LayoutParams(width, matchParent).apply {
                        leftMargin = margin
                    }
                }
            }
        }
    }
}
