/*
 * Lists the available subscription plans as tappable cards in a scrolling column under a toolbar.
 * The plans come from the fragment's arguments. Each tap is passed to the listener that the host
 * assigns. If no listener is set, taps are dropped.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.widget.LinearLayout
import com.elbedor.fi.model.SubscriptionOptionModel
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SubscriptionOptionView
import com.marcinmoskala.activitystarter.argExtra
import java.util.ArrayList
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin

class PlanSelectionFragment : BaseFragment() {

    @get:Arg
    val subscriptionOptions: ArrayList<SubscriptionOptionModel> by argExtra()

    /**
     * Set by the host. While this is null, taps on cards do nothing.
     */
    var listener: Listener? = null

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout = with(ankoContext) {
        verticalLayout {
            ankoView({ GenericToolbar(it, "Choose a Plan") }, theme = 0) {}

            scrollView {
                verticalLayout {
                    topPadding = dip(16)
                    // An empty list shows no cards, only the 16dp top padding.
                    subscriptionOptions.forEach { option ->
                        ankoView({ SubscriptionOptionView(it, option) }, theme = 0) {
                            setOnClickListener {
                                // Each click handler captures its own option, so the listener gets
                                // exactly the plan that was tapped.
                                listener?.onSelectSubscriptionPlan(option)
                            }
                        }.lparams(matchParent, dip(128)) {
                            horizontalMargin = dip(32)
                            // LinearLayout margins add up rather than overlapping. Adjacent cards
                            // are 8 + 8 = 16dp apart, and the first card sits 16 + 8 = 24dp below
                            // the top of the list.
                            verticalMargin = dip(8)
                        }
                    }
                }
            }.lparams(matchParent, matchParent)
        }
    }

    /**
     * Implemented by the host to react once the user picks a plan.
     */
    interface Listener {
        fun onSelectSubscriptionPlan(subscriptionOption: SubscriptionOptionModel)
    }
}
