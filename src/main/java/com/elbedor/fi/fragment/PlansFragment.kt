/*
 * Builds a fixed subscription-plans screen with the Anko layout DSL and passes its one user action
 * back to whoever sets listener. A relative layout holds a toolbar, a vertical column of two
 * checklist cards anchored under the toolbar, and a full-width button pinned to the bottom. The
 * only click that leaves the fragment is the button's, which goes through
 * Listener.onRequestChoosePlan.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.content.res.ColorStateList
import android.widget.RelativeLayout
import com.elbedor.fi.R
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.view.ChecklistView
import com.elbedor.fi.view.GenericToolbar
import kotlin.sequences.sequenceOf
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

@MakeActivityStarter
class PlansFragment : BaseFragment() {

    /**
     * The host sets this. While it is null, tapping the button does nothing, because the call is
     * made with a safe call.
     */
    var listener: Listener? = null

    interface Listener {
        fun onRequestChoosePlan()
    }

    override fun createView(ankoContext: AnkoContext<Context>): RelativeLayout =
            with(ankoContext) {
                relativeLayout {

                    backgroundColor = context.getColor(R.color.light_gray)

                    ankoView({ GenericToolbar(it, "Subscription Plans") }, theme = 0) {}

                    verticalLayout {
                        // The first card shows the free plan on a white background with gray icons
                        // and text, which sets it apart from the light gray page. The second card
                        // keeps ChecklistView's own colors.
                        ankoView({ ChecklistView(it) }, theme = 0) {
                            backgroundColor = context.getColor(R.color.white)
                            topPadding = dip(16)
                            bottomPadding = dip(32)
                            title = "Current free plan:"
                            itemIconTint = ColorStateList.valueOf(context.getColor(R.color.gray))
                            itemTextColor = context.getColor(R.color.black50)
                            items = sequenceOf(
                                    "Monitor your dog’s activity for the day.",
                                    "Set custom activity goals.",
                                    "Track your dog’s location on walks.",
                                    "Multi-owner and dog walker features."
                            )
                        }.lparams(matchParent, wrapContent)

                        ankoView({ ChecklistView(it) }, theme = 0) {
                            topPadding = dip(32)
                            title = "GPS Subscription"
                            subtitle = "Try it free for 30 days"
                            items = sequenceOf(
                                    "Daily, weekly & monthly activity history.",
                                    "Track your dog anytime, from anywhere.",
                                    "Safe zones, escape monitoring & alerts.",
                                    "24/7 nationwide GPS-LTE tracking."
                            )
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent) {
                        // The column is anchored to the sibling whose id is R.id.toolbar, so the
                        // toolbar view must carry that id for the cards to sit beneath it.
                        below(R.id.toolbar)
                    }

                    button("Choose a Plan") {
                        usePrimaryStyle()
                        setOnClickListener { listener?.onRequestChoosePlan() }
                    }.lparams(matchParent, dimen(R.dimen.button_height)) {
                        alignParentBottom()
                        horizontalMargin = dip(16)
                        bottomMargin = dip(16)
                    }
                }
            }
}
