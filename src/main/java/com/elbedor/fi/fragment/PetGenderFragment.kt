/*
 * Shows a screen that asks for a pet's gender and hands the chosen value to a host-supplied
 * listener. createView builds a toolbar, a prompt that includes the petName argument, and a row of
 * two equal-width buttons, one for each label-to-Gender pair. A tap on a button calls
 * listener.onSubmitPetGender with that pair's Gender. Once the view exists, onViewCreated records
 * a screen view with analytics.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.graphql.type.Gender
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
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

class PetGenderFragment : BaseFragment() {
    /**
     * Read from the fragment's arguments through argExtra, so it must be supplied before
     * createView runs, because the prompt text is built from it.
     */
    @get:Arg val petName: String by argExtra()

    /**
     * Set by the host. While it is null, taps on the gender buttons do nothing.
     */
    var listener: Listener? = null

    interface Listener {
        fun onSubmitPetGender(gender: Gender)
    }

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        relativeLayout {
            val toolbar = ankoView({ GenericToolbar(it, "Gender") }, theme = 0) {}

            textView("$petName is a good...") {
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

            // Each pair maps a button label to the value sent to the listener, and the array order
            // sets left-to-right order, so "Boy" is on the left and sends MALE.
            val genders = arrayOf(
                Pair("Boy", Gender.MALE),
                Pair("Girl", Gender.FEMALE)
            )

            linearLayout {
                genders.map { gender ->
                    button(gender.first) {
                        usePrimaryStyle()

                        // Captures this pair's Gender, so each button reports its own value.
                        setOnClickListener { listener?.onSubmitPetGender(gender.second) }
                    }.lparams(width = 0, height = matchParent) {
                        margin = dip(8)
                        // This block runs after the lparams arguments, so it replaces matchParent
                        // and each button ends up 176dp tall.
                        height = dip(176)
                        weight = 1.0f
                    }
                }
            }.lparams(matchParent, wrapContent) {
                leftMargin = dip(8)
                rightMargin = dip(8)
                height = wrapContent
                width = matchParent
                // Centres the button row vertically in the whole layout, independent of where the
                // toolbar and prompt sit.
                centerVertically()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sends a screen event on every view creation, so recreating the view records the screen
        // again.
        Segment.analytics.screen("Pet Gender")
    }
}
