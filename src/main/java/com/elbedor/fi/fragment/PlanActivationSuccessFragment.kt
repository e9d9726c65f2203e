/*
 * Shows the confirmation screen after a subscription plan has been activated. The activated plan
 * comes from the fragment's arguments. The layout is a RelativeLayout with a toolbar, a block of
 * text under it that shows the plan card and trial details, and a button pinned to the bottom.
 * Tapping the button closes the hosting activity.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.widget.RelativeLayout
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.model.SubscriptionOptionModel
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SubscriptionOptionView
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class PlanActivationSuccessFragment : BaseFragment() {

    /**
     * The getter is marked as an ActivityStarter argument, and the argExtra delegate reads the
     * value from the fragment's arguments. It is first read inside createView, so the argument has
     * to be set before the view is built.
     */
    @get:Arg
    val activatedSubscription: SubscriptionOptionModel by argExtra()

    override fun createView(ankoContext: AnkoContext<Context>): RelativeLayout = with(ankoContext) {
        relativeLayout {
            // A theme of 0 tells Anko to inflate the view with the given context as it is, with no
            // themed wrapper.
            ankoView({ GenericToolbar(it, "Order Complete") }, theme = 0) {}

            verticalLayout {
                // The card is drawn at the same fixed 128dp height that PlanSelectionFragment
                // uses, so the chosen plan looks the same on both screens.
                ankoView({ SubscriptionOptionView(it, activatedSubscription) }, theme = 0) {}.lparams(matchParent, dip(128)) {
                    topMargin = dip(0)
                    bottomMargin = dip(16)
                }

                textView("Enjoy!") {
                    gravity = android.view.Gravity.CENTER
                    dinNarrowDemi(34f)
                }.lparams(matchParent, wrapContent) {
                    verticalMargin = dip(16)
                }

                textView("You've activated your free 30 day trial. You'll be charged once the trial period is over, and you can cancel at any time.") {
                    setLineSpacing(0.0f, 1.2f)
                    dinNarrowLight(22f)
                }

                textView("Keep an eye out for an email containing more info about your order.") {
                    setLineSpacing(0.0f, 1.2f)
                    dinNarrowLight(22f)
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(16)
                }
            }.lparams(matchParent, wrapContent) {
                // RelativeLayout places this block under the sibling whose id is R.id.toolbar. If
                // no sibling has that id, the rule is ignored and the block starts at the top.
                below(R.id.toolbar)
                horizontalMargin = dip(32)
                verticalMargin = dip(16)
            }

            button("Got It") {
                usePrimaryStyle()
                setOnClickListener{
                    // The activity is null once the fragment is detached, so the tap then does
                    // nothing.
                    activity?.finish()
                }
            }.lparams(matchParent, dimen(R.dimen.button_height)) {
                // The button is anchored to the parent's bottom edge and does not depend on the
                // text block above it.
                alignParentBottom()
                horizontalMargin = dip(16)
                bottomMargin = dip(16)
            }
        }
    }
}
