/*
 * Draws a horizontal progress bar for daily steps against a goal. A rounded grey track fills the
 * view, and inside it a black rounded meter holds a "Goal" label on the left and either a
 * percentage or a steps-left message on the right. Setting stepCount or stepGoal runs updateView,
 * which recomputes the text, the meter width, the star's visibility and the meter's fill colour.
 * The meter is sized only through its layout weight inside a track whose weights sum to 1.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class GoalMeterView(context: Context) : _FrameLayout(context) {

    private lateinit var meterView: View
    private lateinit var percentTextView: TextView
    private lateinit var starView: ImageView

    /**
     * Each setter redraws at once. Nothing runs updateView during init, so the percent text stays
     * empty until one of these two is assigned.
     */
    var stepCount: Int = 0
        set(value) {
            field = value
            updateView()
        }

    var stepGoal: Int = 10000
        set(value) {
            field = value
            updateView()
        }

    init {

        // A grey star pinned to the end, added first so the track and meter are drawn over it.
        imageView {

            imageTintList = ColorStateList.valueOf(context.getColor(R.color.black65))
            setImageResource(R.drawable.ic_star)

        }.apply {

            layoutParams =
                    FrameLayout.LayoutParams(
                            dip(12),
                            dip(12)
                    ).apply {

                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        rightMargin = dip(8)

                    }

        }

        linearLayout {

            // With a weight sum of 1, the meter's weight is directly the fraction of the track's
            // width it takes.
            weightSum = 1.0f
            background = gradientDrawable(
                    cornerRadius = dip(12),
                    fillColor = context.getColor(R.color.black10)
            )

            frameLayout {

                horizontalPadding = dip(8)
                background =
                        gradientDrawable(
                                cornerRadius = dip(12),
                                fillColor = context.getColor(R.color.black)
                        )

                textView {

                    dinNarrowRegular(
                            size = 14f,
                            color = R.color.white80
                    )

                    text = "Goal"

                }.apply {

                    layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {

                        gravity = Gravity.CENTER_VERTICAL

                    }

                }

                // Show Percentage

                linearLayout {

                    gravity = Gravity.CENTER_VERTICAL

                    percentTextView = textView {

                        dinNarrowDemi(
                                size = 14f,
                                color = R.color.white80
                        )

                    }

                    starView = imageView {

                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.fiYellow))
                        setImageResource(R.drawable.ic_star)

                    }.apply {

                        layoutParams =
                                LinearLayout.LayoutParams(
                                        dip(12),
                                        dip(12)
                                ).apply {

                                    leftMargin = dip(8)

                                }

                    }

                }.apply {

                    layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {

                        gravity = Gravity.END or Gravity.CENTER_VERTICAL

                    }

                }

            }.apply {

                layoutParams = LinearLayout.LayoutParams(
                        wrapContent,
                        matchParent
                ).apply {

                    weight = 0.1f

                }

                // Keeps the black inner frame so updateView can change its weight and fill colour
                // later.
                meterView = this

            }

        }.apply {

            layoutParams = FrameLayout.LayoutParams(
                    matchParent,
                    matchParent
            )

        }

    }

    private fun updateView() {

        // Ratio of steps done to goal, for example 9200 / 10000 = 0.92. It goes above 1 once the
        // goal is passed.
        val percentage = stepCount.toDouble() / stepGoal

        val walkLeft = stepGoal - stepCount

        // Within 1 to 999 steps of the goal, the remainder is shown (9200 of 10000 gives "Only 800
        // left!"). Otherwise the rounded-down percentage is shown, such as 50% at 5000 steps, or
        // 105% at 10500, where walkLeft is -500.
        percentTextView.text = when (walkLeft) {
            in 1..999 -> "Only $walkLeft left!"
            else -> "${(percentage * 100).toInt()}%"
        }

        // The yellow star next to the text appears only once the goal is reached or passed.
        starView.visibility = if (stepCount >= stepGoal) View.VISIBLE else View.GONE

        (meterView.layoutParams as LinearLayout.LayoutParams).apply {
            // Clamped so the meter never falls below a tenth of the track, leaving room for its
            // labels, and never overflows it. For example, 0.03 becomes 0.1 and 1.05 becomes 1.
            // Assigning the params back makes the view lay out again.
            weight = percentage.toFloat()
                    .coerceIn(0.1f, 1f)
        }.let {
            meterView.layoutParams = it

        }

        (meterView.background as GradientDrawable).apply {

            // Below 1% progress the meter is drawn lighter (black50) instead of solid black.
            setColor(context.getColor(
                    if (percentage < 0.01) R.color.black50 else R.color.black))

        }

    }

}
