/*
 * Builds a column with a centred text label on top and a filled bar below it that takes the
 * remaining height. barHeightRatio shrinks the bar to a fraction of its full height. The full
 * height is captured the first time a ratio is applied and reused afterwards, so each later ratio
 * scales against the original size, not the already shrunk one. color repaints the
 * GradientDrawable that init installs as the bar's background.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class LabeledBarView(context: Context): _LinearLayout(context) {
  /**
   * Read on a barHeightRatio assignment once the bar has a measured height, and then cached.
   * Until the bar has been laid out, the assignment is applied again once, after its next layout.
   */
  private var barMeasuredHeight = 0

  private lateinit var barView: View
  var barHeightRatio: Float = 0f
    set(value) { field = value
      // The height is captured only while the cache is still zero. For example, a 200px bar gets
      // 100px at ratio 0.5, and a later 0.75 gives 150px, not 75px.
      if (barMeasuredHeight == 0) barMeasuredHeight = barView.measuredHeight
      // Before the first layout there is no height to scale. Assigning the stored field again
      // after layout re-runs this setter with the latest ratio.
      if (barMeasuredHeight == 0 && !barView.isLaidOut) {
        barView.doOnLayout { barHeightRatio = barHeightRatio }
        return
      }
      barView.layoutParams = barView.layoutParams.apply {
        // The result is truncated toward zero, and a ratio above 1 makes the bar taller than its
        // measured size.
        height = (barMeasuredHeight * value).toInt()
      }
    }

  private val labelTextView: TextView
  var label: String = ""
    set(value) { field = value
      labelTextView.text = value
    }

  var color: Int = Color.TRANSPARENT
    set(value) { field = value
      (barView.background as GradientDrawable).setColor(value)
    }

  init {
    orientation = LinearLayout.VERTICAL

    labelTextView = textView {
      gravity = Gravity.CENTER
      dinNarrowRegular(12f, R.color.black)
    }.lparams(matchParent, wrapContent)

    // The match-parent height lets the bar fill whatever space the label leaves, and that is the
    // height barHeightRatio scales.
    barView = view {
      background = gradientDrawable(
        fillColor = context.getColor(R.color.black10)
      )
    }.lparams(matchParent, matchParent) {
      horizontalMargin = dip(8)
    }
  }
}
