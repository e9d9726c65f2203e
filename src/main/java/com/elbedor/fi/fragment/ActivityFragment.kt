/*
 * Screen for one pet's activity, built with Anko. It shows a child fragment in a container. When
 * the sleep summary flag is on, two tabs switch that child between the step summary and the rest
 * summary. A thin divider separates the tabs from the content. Without the flag, no tabs are
 * built, and only the step summary is ever shown. Each tab selection replaces the child through
 * childFragmentManager, so only one summary exists at a time.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.View
import com.elbedor.fi.R
import com.google.android.material.tabs.TabLayout
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ActivityFragment : BaseFragment() {

    /**
     * Read from the fragment arguments, which ActivityFragmentStarter.newInstance fills.
     */
    @get:Arg
    val petId: String by argExtra()

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            if (featureFlagManager.sleepSummaryEnabled) {
                tabLayout {
                    addTab(newTab().setText("Activity"))
                    addTab(newTab().setText("Rest"))
                    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab) {
                            // Tab index 0 shows steps, and any other index shows rest.
                            showPage(tab.position)
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab) { }

                        override fun onTabReselected(tab: TabLayout.Tab) { }
                    })

                    // Turns off the ripple drawn on tab touch.
                    tabRippleColor = null
                }.lparams(width = matchParent, height = wrapContent)

                view {
                    backgroundColorResource = R.color.black20
                }.lparams(width = matchParent, height = dip(1))
            }

            frameLayout {
                id = R.id.container
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the child fragment manager restores the shown child itself. Showing
        // page 0 again would replace that restored page.
        if (savedInstanceState == null) {
            showPage(0)
        }
    }

    private fun showPage(position: Int) {
        val fragment = if (position == 0) {
            StepSummaryOverviewFragmentStarter.newInstance(petId)
        } else {
            RestSummaryOverviewFragmentStarter.newInstance(petId)
        }
        // replace removes any previous summary in R.id.container before adding the new one.
        childFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }
}
