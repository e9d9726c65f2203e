/*
 * Sets up an activity bar chart whose bars are rounded BarViews with purple fills and clear
 * strokes. It also adds a centered placeholder, an icon above a "No sleep data available" message,
 * which starts hidden.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class HourlyRestMultiBarView(context: Context) : ActivityMultiBarView<BarView>(context, {
    /**
     * The lambda goes to the superclass constructor. Highlighted bars get sleep_purple and neutral
     * bars nap_purple. Both strokes use the clear color, so bars differ only by fill.
     */
    BarView(context,
        roundedCorners = true).apply {
        highlightFillColor = context.getColor(R.color.sleep_purple)
        highlightStrokeColor = context.getColor(R.color.clear)
        neutralFillColor = context.getColor(R.color.nap_purple)
        neutralStrokeColor = context.getColor(R.color.clear)
    }
}) {
    // The placeholder is GONE at construction, so it takes no layout space until its visibility is
    // changed. The matchParent lparams make it fill the parent.
    val dataUnavailableView: View = verticalLayout {
        gravity = Gravity.CENTER
        visibility = View.GONE

        bottomPadding = dip(32)

        imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_no_collar)
        }.lparams(width = dip(40), height = dip(40))

        textView("No sleep data available") {
            dinNarrowDemi(18.0f)
        }.lparams(width = wrapContent, height = wrapContent)
    }.lparams(width = matchParent, height = matchParent)
}
