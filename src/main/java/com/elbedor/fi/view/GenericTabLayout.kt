/*
 * Extends TabLayout so that each tab shows a custom TextView label: bold when selected and regular
 * grey otherwise. Tabs come from a ViewPager through setupWithViewPager, or from a plain list of
 * labels through setupWithLabels. Both call applyHyphenIndicator, either at once if the layout is
 * already measured or once on the next layout change. The listener added at construction passes
 * each selected position to onTabSelected and restyles tabs through applyTabStyle, which callers
 * can replace; refresh applies that style to every tab again. tabPaddingDp is read only when
 * labels are created, so set it before setup.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.elbedor.fi.R
import com.elbedor.fi.extensions.applyHyphenIndicator
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowRegular
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding

class GenericTabLayout(context: Context) : TabLayout(context) {

    /**
     * This gets the position before the selected tab is restyled; reselecting a tab does not call
     * it.
     */
    var onTabSelected: ((Int) -> Unit)? = null
    var tabPaddingDp = 0
    /**
     * Tabs whose custom view is not a TextView are left unchanged.
     */
    var applyTabStyle: (Tab, Boolean) -> Unit = { tab, selected ->
        (tab.customView as? TextView)?.also {
            if (selected) {
                it.dinNarrowBold(24f)
            } else {
                it.dinNarrowRegular(24f, R.color.black50)
            }
        }
    }

    init {
        addOnTabSelectedListener(object: OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                onTabSelected?.invoke(tab.position)
                applyTabStyle(tab, true)
            }
            override fun onTabUnselected(tab: Tab) {
                applyTabStyle(tab, false)
            }
            override fun onTabReselected(tab: Tab) {}
        })

        // No ripple!
        tabRippleColor = null
    }

    /**
     * Configure this GenericTabLayout by setting up a ViewPager instance and custom label strings
     * for each index.
     *
     * Note: default tab labels (text views) will be replaced.
     */
    fun setupWithViewPager(viewPager: ViewPager, labelForIndex: (Int) -> String) {
        // Set up standard [TabLayout] stuff
        setupWithViewPager(viewPager)
        // Label each tab
        for (i in 0 until tabCount) {
            // i stays below tabCount, so getTabAt returns a tab here.
            val tab = getTabAt(i)!!

            tab.customView = createLabelTextView(i).also {
                it.text = labelForIndex(i)
            }
        }
        // Apply hyphen indicator after layout is measured
        when {
            // A view that is laid out with no layout pending has current sizes. Otherwise the
            // listener waits for the next layout and then removes itself, so the indicator is
            // applied only once.
            ViewCompat.isLaidOut(this) && !isLayoutRequested -> applyHyphenIndicator()
            else ->
                addOnLayoutChangeListener(object: OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        applyHyphenIndicator()
                    }
                })
        }
    }

    fun setupWithLabels(labels: List<String>) {
        // Label each tab
        for (i in labels.indices) {
            // New tabs are appended, but i restarts at 0, so label styling assumes the layout had
            // no tabs yet.
            val tab = newTab()
            tab.customView = createLabelTextView(i).also {
                it.text = labels[i]
            }
            addTab(tab)
        }
        when {
            ViewCompat.isLaidOut(this) && !isLayoutRequested -> applyHyphenIndicator()
            else ->
                addOnLayoutChangeListener(object: OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        applyHyphenIndicator()
                    }
                })
        }
    }

    private fun createLabelTextView(index: Int) = TextView(context).apply {
        horizontalPadding = dip(tabPaddingDp)
        gravity = Gravity.CENTER
        when {
            // Index 0 starts bold as the initially selected tab; the others start regular grey
            // until applyTabStyle restyles them.
            index > 0 -> dinNarrowRegular(24f, R.color.black50)
            else -> dinNarrowBold(24f)
        }
    }

    /**
     * Tabs keep their old styling until restyled, so call this after replacing applyTabStyle.
     */
    fun refresh() {
        for (i in 0 until tabCount) {
            getTabAt(i)?.also {
                applyTabStyle(it, selectedTabPosition == i)
            }
        }
    }

}
