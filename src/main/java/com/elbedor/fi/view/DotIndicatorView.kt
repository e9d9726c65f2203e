/*
 * Draws a centered row of dotCount gray dots, and highlightAt makes one of them larger and black.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

import com.elbedor.fi.R
import com.elbedor.fi.extensions.ovalDrawable

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view

class DotIndicatorView(context: Context, dotCount: Int) : _LinearLayout(context) {

  init {
      gravity = Gravity.CENTER
      verticalPadding = context.dip(4)

      // A dotCount of zero or less creates no dots.
      for (i in 1..dotCount) {
        view {
          background = ovalDrawable(context.getColor(R.color.gray))
        }.lparams(context.dip(8), context.dip(8)) {
          horizontalMargin = context.dip(7)
        }
      }
  }

  fun highlightAt(targetIndex: Int) {
    (0 until childCount).forEach {  index ->
      val isSelected = index == targetIndex
      getChildAt(index).apply {
        background = ovalDrawable(when {
          isSelected -> this.context.getColor(R.color.black)
          else -> this.context.getColor(R.color.gray)
        })
        // The selected dot is 14dp wide with 4dp side margins and the others are 8dp with 7dp
        // margins, so each takes 22dp across and the row does not shift when the highlight moves.
        // An index outside the children leaves every dot gray.
        layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
          horizontalMargin = context.dip(if (isSelected) 4 else 7)
          height = context.dip(if (isSelected) 14 else 8)
          width = context.dip(if (isSelected) 14 else 8)
        }
      }
    }
  }
}
