/*
 * Shows a rank as a vertical stack: an optional centered title, then a row with a small caps unit
 * label beside a large bold number. Setting value or percentile rewrites the same two text views,
 * so whichever was set last is shown. A zero or negative input in either one shows an empty unit
 * and a dash.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.paktExtraBold
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding

class RankView(
        context: Context,
        title: String?
) : _LinearLayout(context) {
    lateinit var unitTextView: TextView
        private set
    lateinit var valueTextView: TextView
        private set
    private var percentile: Int = 0

    init {
        orientation = LinearLayout.VERTICAL
        if (title != null) {
            textView {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                dinNarrowRegular(16f, R.color.black50)
                text = title
            }
        }
        linearLayout {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // Baseline alignment is off so both labels sit at the top, and the unit label's larger
            // top padding lowers it beside the big number.
            isBaselineAligned = false
            unitTextView = textView {
                topPadding = context.dip(8)
                dinNarrowRegular(14f, R.color.black80)
                setAllCaps(true)
            }
            valueTextView = textView {
                topPadding = context.dip(4)
                paktExtraBold(48f)
                singleLine = true
                text = "--"
            }
        }
    }

    /**
     * Renames the generated JVM setter so it does not clash with the explicit setValue below.
     */
    @set:JvmName("value")
    var value: Int = 0
        set(value) {
            field = value
            // Example: 12 shows "No." and "12", while 0 shows an empty unit and "--".
            unitTextView.text = if (value > 0) "No." else ""
            valueTextView.text = if (value > 0) value.toString() else "--"
        }
    fun setValue(value: Int) { this.value = value }

    fun getPercentile(): Int {
        return percentile
    }

    fun setPercentile(value: Int) {
        this.percentile = value
        unitTextView.text = if (value > 0) "Top" else ""
        // Example: 10 shows "Top" and "10%".
        valueTextView.text = if (value > 0) "$value%" else "--"
    }
}
