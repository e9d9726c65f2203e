/*
 * Shows a one-screen form that asks for a pet's name, with a toolbar, a title, a text field and a
 * Continue button pinned to the bottom. The field's text decides whether the button is visible.
 * The keyboard Done action and the button both call submitPetName, which checks the two-character
 * minimum again before passing the name on. nameInput and continueButton are set while createView
 * builds the layout, so that has to happen before onViewCreated or any text callback reads them.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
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

@MakeActivityStarter
class PetNameFragment : BaseFragment() {
    private lateinit var nameInput: EditText
    private lateinit var continueButton: Button

    /**
     * Only gets names that have passed isValidPetName.
     */
    interface Listener {
        fun onSubmitPetName(petName: String)
    }

    /**
     * Starts as null, and while it is null a valid submission does nothing, so the hosting code
     * has to assign it.
     */
    var listener: Listener? = null

    override fun createView(ankoContext: AnkoContext<Context>): View {
        return with(ankoContext) {
            relativeLayout {
                val toolbar = ankoView({ GenericToolbar(it, "Dog's Name") }, theme = 0) {}
                val title = textView {
                    id = R.id.title
                    text = "What do you call your pup?"
                    gravity = Gravity.CENTER
                    textColor = context.getColor(R.color.black)
                    textSize = 22f
                    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_light)
                }.lparams {
                    centerHorizontally()
                    below(toolbar)
                    topMargin = dip(32)
                }
                editText {
                    useLargeStyle()
                    hint = " "
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                    onEditorDone { submitPetName() }
                    // continueButton is only assigned further down, in the button block, so this
                    // works only if no text change fires before that block runs. For example, "R"
                    // keeps the button hidden, "Re" shows it, and deleting back to "R" hides it
                    // again.
                    afterTextChanged { continueButton.visibility = if (isValidPetName(it)) View.VISIBLE else View.INVISIBLE }
                    nameInput = this
                }.lparams {
                    centerHorizontally()
                    below(title)
                    topMargin = dip(48)
                }
                button {
                    usePrimaryStyle()
                    text = "Continue"
                    setOnClickListener { submitPetName() }
                    // Starts hidden because the field starts empty, which matches the validity
                    // rule.
                    visibility = View.INVISIBLE
                    continueButton = this
                }.lparams {
                    alignParentBottom()
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                    bottomMargin = dip(16)
                    height = dimen(R.dimen.button_height)
                    width = matchParent
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Segment.analytics.screen("Pet Name")

        // Runs on the current thread's looper 400 ms later; nameInput is already assigned because
        // createView ran first.
        Handler().postDelayed({ nameInput.showKeyboard() }, 400)
    }

    private fun isValidPetName(name: String): Boolean {
        // Counts raw characters, including spaces, so "  " passes and "a" fails.
        return name.length >= 2
    }

    private fun submitPetName() {
        val petName = nameInput.text.toString()
        // This guard is needed because the Done key calls this even while the button is hidden.
        if (!isValidPetName(petName)) {
            return
        }
        listener?.onSubmitPetName(petName)
    }
}
