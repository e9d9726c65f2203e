/*
 * Declares a bar-height contract: a preparation step given the LinearLayoutManager and a
 * per-position adjustment of an ActivityMultiBarView.
 */
package com.elbedor.fi.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import com.elbedor.fi.view.ActivityMultiBarView
import com.elbedor.fi.view.IBarView

interface MaxBarHeightAdjuster<T : IBarView<*>> {

    fun prepareBarHeightAdjustments(layoutManager: LinearLayoutManager)

    fun adjustBarHeightsForView(position: Int, view: ActivityMultiBarView<T>)
}
