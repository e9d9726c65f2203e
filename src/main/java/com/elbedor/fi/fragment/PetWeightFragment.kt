/*
 * Collects a pet's weight in whole pounds and hands it to a listener. The layout stacks a toolbar,
 * a prompt naming the pet, a numeric input and a bottom Continue button. The button stays hidden
 * until the input parses to a positive integer. The keyboard's done action and the button both go
 * through submitPetWeight, which validates again before calling the listener. When the view is
 * ready, the screen is reported to Segment and the keyboard opens after a short delay.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useLargeStyle
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class PetWeightFragment : BaseFragment() {
    /**
     * Read from the fragment's arguments through argExtra and used in the title text, so it must
     * be supplied before createView runs.
     */
    @get:Arg
    val petName: String by argExtra()

    var listener: Listener? = null

    private lateinit var continueButton: Button
    private lateinit var weightInput: EditText

    /**
     * Re-parsed on every read, so it always matches the current text. "12" gives 12, while empty
     * text, non-digits or a number past Int range give null.
     */
    private val weight: Int?
        get() = weightInput.text.toString().toIntOrNull()

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.run {

            relativeLayout {

                val toolbar = ankoView({ GenericToolbar(it, "Weight") }, theme = 0) {}

                val title = textView {
                    id = R.id.title
                    text = "How many pounds does $petName weigh?"
                    gravity = Gravity.CENTER
                    textColor = context.getColor(R.color.black)
                    textSize = 22f
                    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_light)
                }.lparams {
                    centerHorizontally()
                    below(toolbar)
                    height = wrapContent
                    width = wrapContent
                    topMargin = dip(32)
                }

                editText {
                    useLargeStyle()

                    hint = " "
                    inputType = InputType.TYPE_CLASS_NUMBER

                    // The done key and the Continue button share one submit path, so validation
                    // lives in one place.
                    onEditorDone { submitPetWeight() }
                    afterTextChanged {
                        // continueButton is only assigned in the button's also block further down.
                        // This works because the callback runs on later edits, after the whole
                        // layout has been built.
                        continueButton.visibility = if (isValidWeight(weight)) View.VISIBLE else View.INVISIBLE
                    }
                }.lparams {
                    centerHorizontally()
                    below(title)
                    height = wrapContent
                    width = wrapContent
                    topMargin = dip(48)
                }.also { weightInput = it }

                button {
                    usePrimaryStyle()

                    // Starts hidden because the input starts empty, which is not a valid weight.
                    visibility = View.INVISIBLE
                    text = "Continue"

                    setOnClickListener {
                        submitPetWeight()
                    }
                }.lparams(matchParent, dimen(R.dimen.button_height)) {
                    bottomMargin = dip(16)
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                    alignParentBottom()
                }.also { continueButton = it }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Segment.analytics.screen("Pet Weight")
        // Posts the keyboard request 400 ms later, giving the view time to attach before focus is
        // requested.
        Handler().postDelayed({ weightInput.showKeyboard() }, 400)
    }

    /**
     * A weight must parse and be strictly positive: "0" gives false and "15" gives true.
     */
    private fun isValidWeight(weight: Int?) = weight != null && weight > 0
    private fun submitPetWeight() {
        // The done key can fire while the button is hidden, so invalid text is rejected here. Once
        // this check passes, weight!! cannot be null, because the text has not changed in between.
        if (!isValidWeight(weight)) return
        listener?.onSubmitPetWeight(weight!!)
    }

    interface Listener {
        fun onSubmitPetWeight(weight: Int)
    }
}
