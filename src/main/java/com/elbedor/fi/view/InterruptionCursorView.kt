/*
 * Builds a centred vertical marker for one interruption: the start time above the duration, with a
 * pink dashed line either above the labels (TOP) or below them (BOTTOM). The children are fixed at
 * construction, and bind only replaces the two texts, so one view can be bound again.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.format
import com.elbedor.fi.model.OvernightSummary
import java.util.Locale
import org.jetbrains.anko.dip
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class InterruptionCursorView(context: Context, direction: Direction) : _LinearLayout(context) {
  private var timeView: TextView
  private var durationView: TextView

  enum class Direction {
    TOP,
    BOTTOM
  }

  init {
    orientation = LinearLayout.VERTICAL
    gravity = Gravity.CENTER

    // The dash is 26dp long above the labels for TOP and 18dp long below them for BOTTOM, so its
    // position in the child order decides which end of the stack it extends from.
    if (direction == Direction.TOP) {
      verticalDashView(R.color.interruption_pink).lparams(dip(1), dip(26))
    }
    timeView = textView {
      dinNarrowRegular(12f, R.color.white80)
      singleLine = true
    }.lparams(wrapContent, wrapContent)

    durationView = textView {
      dinNarrowRegular(12f, R.color.interruption_pink)
      singleLine = true
    }.lparams(wrapContent, wrapContent)

    if (direction == Direction.BOTTOM) {
      verticalDashView(R.color.interruption_pink).lparams(dip(1), dip(18))
    }
  }

  fun bind(interruption: OvernightSummary.Interruption) {
    // If format returns "9:05pm", the label reads "9:05PM". Locale.ROOT keeps the uppercasing the
    // same whatever the device language is.
    timeView.text = interruption.start.format("h:mma").uppercase(Locale.ROOT)
    durationView.text = "${interruption.durationMinutes}mins"
  }

}
