/*
 * An `ActivityMultiBarView` for steps whose factory makes each `BarView` with a grey secondary
 * highlight fill, a light grey neutral fill and clear strokes.
 */
package com.elbedor.fi.view

import android.content.Context

import com.elbedor.fi.R

class StepMultiBarView(context: Context): ActivityMultiBarView<BarView>(context, createBarView = {
    BarView(context).apply {
        this.highlightFillSecondaryColor = context.getColor(R.color.black50)
        this.highlightStrokeColor = context.getColor(R.color.clear)
        this.neutralFillColor = context.getColor(R.color.black20)
        this.neutralStrokeColor = context.getColor(R.color.clear)
    }
})
