/*
 * Lays out a text label on the left and an 80dp-wide switch pinned to the parent's end, both
 * vertically centred, with 16dp side margins. Both children are public, so callers set the label
 * text and use the switch directly.
 */
package com.elbedor.fi.view

import android.content.Context
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class LabeledSwitchView(context: Context) : _RelativeLayout(context) {
  val labelView: TextView
  val switchView: SwitchView

  init {
    labelView = textView {
      dinNarrowLight(20f, R.color.black)
    }.lparams {
      centerVertically()
      leftMargin = dip(16)
    }

    switchView = switchView()
      .lparams(dip(80), wrapContent) {
        alignParentEnd()
        centerVertically()
        rightMargin = dip(16)
      }

  }
}
