/*
 * Shows a screen that asks whether a pet is purebred or mixed and hands the answer to a
 * host-supplied listener. createView builds a toolbar, a fixed prompt and a row of two equal-width
 * buttons from label-to-Boolean pairs. A tap on a button calls listener.onSubmitPetMix with that
 * pair's Boolean. onViewCreated records the screen view with analytics.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.view.GenericToolbar
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

@MakeActivityStarter
class PetMixFragment : BaseFragment() {
    /**
     * Set by the host. While it is null, taps on the buttons are ignored.
     */
    var listener: Listener? = null

    interface Listener {
        fun onSubmitPetMix(isPurebred: Boolean)
    }

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        relativeLayout {
            val toolbar = ankoView({ GenericToolbar(it, "Mix") }, theme = 0) {}

            textView("Pure breed or mixed breed?") {
                gravity = Gravity.CENTER
                this@textView.textColor = this@textView.context.getColor(R.color.black)
                this@textView.textSize = 22.0f
                typeface = ResourcesCompat.getFont(this@textView.context, R.font.din_narrow_light)
            }.lparams(wrapContent, wrapContent) {
                below(toolbar)
                centerHorizontally()
                height = wrapContent
                width = wrapContent
                topMargin = dip(32)
            }

            // The Boolean is the isPurebred value sent on tap: "Pure" sends true and "Mixed" sends
            // false. Array order sets the left-to-right button order.
            val mixes = arrayOf(
                Pair("Pure", true),
                Pair("Mixed", false)
            )

            linearLayout {
                mixes.map { mix ->
                    button(mix.first) {
                        usePrimaryStyle()

                        // Captures this pair's Boolean, so each button reports its own answer.
                        setOnClickListener { listener?.onSubmitPetMix(mix.second) }
                    }.lparams(width = 0, height = matchParent) {
                        margin = dip(8)
                        // This block runs after the lparams arguments, so the final button height
                        // is 176dp, not matchParent.
                        height = dip(176)
                        weight = 1.0f
                    }
                }
            }.lparams(matchParent, wrapContent) {
                leftMargin = dip(8)
                rightMargin = dip(8)
                height = wrapContent
                width = matchParent
                // The row is centred vertically in the full layout, apart from the toolbar and
                // prompt above it.
                centerVertically()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sends a screen event each time the view is created.
        Segment.analytics.screen("Pet Breed Mixed/Pure")
    }
}
