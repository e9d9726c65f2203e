package com.elbedor.fi.fragment

import com.elbedor.fi.R
import com.elbedor.fi.view.BarView
import org.jetbrains.anko._LinearLayout

/**
 * Each call builds a new BarView; the clear strokes leave only the two black fills visible.
 */
internal class SmartStepGoalBarFactory(private val layout: _LinearLayout) : () -> BarView {
    override fun invoke(): BarView = BarView(layout.context, false, true).apply {
        setHighlightStrokeColor(context.getColor(R.color.clear))
        setNeutralFillColor(context.getColor(R.color.black50))
        setNeutralFillSecondaryColor(context.getColor(R.color.black20))
        setNeutralStrokeColor(context.getColor(R.color.clear))
    }
}
