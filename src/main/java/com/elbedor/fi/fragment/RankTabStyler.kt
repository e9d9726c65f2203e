package com.elbedor.fi.fragment

import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.graphql.type.PackAgeFilter
import com.google.android.material.tabs.TabLayout

internal class RankTabStyler(private val age: PackAgeFilter, private val fragment: PackFragment) : Function2<TabLayout.Tab, Boolean, Unit> {
    override fun invoke(tab: TabLayout.Tab, selected: Boolean) {
        // The selected tab always styles as selected; other tabs match this styler's age against the filter
        // at that position, so missing filters or out-of-range positions style as unselected.
        val tabSelected = if (selected) true else age == fragment.viewModel.ageFilters.value?.getOrNull(tab.position)
        val color = if (tabSelected) R.color.black else R.color.black50
        (tab.customView as? TextView)?.apply {
            if (tabSelected) {
                dinNarrowBold(24F, color)
            } else {
                dinNarrowRegular(24F, color)
            }
        }
    }
}
