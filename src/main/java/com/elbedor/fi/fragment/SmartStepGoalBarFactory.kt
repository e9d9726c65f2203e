/*
 * Builds a new BarView in the layout's context on each call, with its highlight and neutral stroke
 * and fill colours taken from colour resources.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.R
import com.elbedor.fi.view.BarView
import org.jetbrains.anko._LinearLayout

internal class SmartStepGoalBarFactory(private val layout: _LinearLayout) : () -> BarView {
    override fun invoke(): BarView = BarView(layout.context, false, true).apply {
        highlightStrokeColor = context.getColor(R.color.clear)
        neutralFillColor = context.getColor(R.color.black50)
        neutralFillSecondaryColor = context.getColor(R.color.black20)
        neutralStrokeColor = context.getColor(R.color.clear)
    }
}
