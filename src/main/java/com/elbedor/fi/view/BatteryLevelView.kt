/*
 * Shows a horizontal row with a battery icon and a percent label. In warning mode, a pulsing red
 * "CHARGE COLLAR" label comes first. Setting batteryPercent or isCharging calls updateView only
 * when the stored value really changes. That method picks the icon and decides whether the warning
 * or the percent label is shown. The warning's alpha animator starts during init, restarts on
 * attach and is cancelled on detach.
 */
package com.elbedor.fi.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko._LinearLayout

class BatteryLevelView(context: Context, withLowBatteryWarningOnly: Boolean = false) : _LinearLayout(context) {
    private lateinit var imageView: ImageView
    private var warningView: TextView? = null
    private var warningAnimator: ValueAnimator? = null
    private lateinit var textView: TextView

    private val emptyBatteryMaxPercent = 3
    private val lowBatteryMaxPercent = 20

    /**
     * The starting -1 skips the setter, so init's updateView shows "-1%" with the low icon until
     * the first reading arrives.
     */
    var batteryPercent = -1
        set(value) {
            // Readings at or below the empty threshold are shown as 0
            val percent = if (value <= emptyBatteryMaxPercent) 0 else value
            // Compares the mapped value, so going from 2 to 1 (both stored as 0) triggers no
            // redraw, while 50 to 2 does.
            val changed = field != percent
            field = percent
            if (changed) updateView()
        }

    var isCharging = false
        set(value) {
            val changed = field != value
            field = value
            if (changed) updateView()
        }

    init {
        orientation  = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        if (withLowBatteryWarningOnly) {
            warningView = textView { dinNarrowDemi(12f, R.color.red) ; text = "CHARGE COLLAR" }.lparams {
                rightMargin = dip(4)
            }

            // REVERSE with INFINITE repeats fades the label in over 1.6 s and back out, pulsing
            // for as long as the animator runs.
            warningAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 1600
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                addUpdateListener {
                    warningView?.alpha = it.animatedValue as Float
                }
                start()
            }
        }
        imageView = imageView()
        textView = textView {
            gravity = Gravity.CENTER_VERTICAL
            dinNarrowRegular(14f, R.color.black50)
        }.lparams {
            leftMargin = dip(6)
        }
        updateView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A cancelled animator is no longer started, so the pulse resumes when the view is
        // attached again.
        warningAnimator?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        warningAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private fun updateView() {
        textView.text = "$batteryPercent%"

        if (isCharging) {
            (context.getDrawable(R.drawable.charging) as AnimationDrawable).run {
                start()
                imageView.setImageDrawable(this)
            }
            warningView?.visibility = View.GONE
            textView.visibility = View.VISIBLE
        } else {
            // Since values up to 3 are stored as 0, this gives: 0 empty, 4–20 low, 21–49 fair,
            // 50–79 good, 80 and up full.
            imageView.imageResource =
                    when {
                        batteryPercent == 0 -> R.drawable.ic_battery_empty
                        batteryPercent <= lowBatteryMaxPercent -> R.drawable.ic_battery_low
                        batteryPercent < 50 -> R.drawable.ic_battery_fair
                        batteryPercent < 80 -> R.drawable.ic_battery_good
                        else -> R.drawable.ic_battery_full
                    }
            warningView?.visibility = if (batteryPercent <= lowBatteryMaxPercent) View.VISIBLE else View.GONE
            // Without warning mode, warningView is null, the comparison is false and the percent
            // label always stays visible.
            textView.visibility = if (warningView?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
}
