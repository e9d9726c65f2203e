/*
 * Abstract vertical base for bar views whose children stack from the bottom, centred across. A
 * subclass must assign bar before setting barWidthDp or heightRatio, because both setters resize
 * it; with weightSum 1, a heightRatio of 0.5 gives the bar half the free height.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

abstract class IBarView<T: IBarView.Model>(context: Context): _LinearLayout(context) {
    protected lateinit var bar: View

    var barWidthDp: Int = 0
        set(value) {
            field = value
            bar.layoutParams = bar.layoutParams.apply { width = context.dip(value) }
        }

    var heightRatio: Float = 0f
        set(value) {
            field = value
            // The cast needs bar's params to be LinearLayout params, so bar must be a child of
            // this layout.
            bar.layoutParams = (bar.layoutParams as LinearLayout.LayoutParams).apply { weight = heightRatio }
        }

    abstract var model: Model

    interface Model

    init {
        clipToPadding = false
        clipChildren = false
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        orientation = LinearLayout.VERTICAL
        weightSum = 1f
    }
}
