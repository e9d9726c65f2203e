/*
 * Places the given tab views side by side in one row, each with an equal share of the width, and
 * lets callers visit them in order.
 */
package com.elbedor.fi.view

import android.content.Context
import android.widget.LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalMargin

class BottomTabBarView(context: Context, private val bottomTabs: List<BottomTabItemView>) : LinearLayout(context) {
	init {
		bottomTabs.forEach {
			addView(it)
			// Width 0 with weight 1 splits the width equally, so four tabs each get a quarter.
			it.layoutParams = LinearLayout.LayoutParams(0, matchParent).apply {
				verticalMargin = dip(2)
				weight = 1f
			}
		}
	}

	internal fun forEachTab(action: (BottomTabItemView) -> Unit) {
		bottomTabs.forEach(action)
	}
}
