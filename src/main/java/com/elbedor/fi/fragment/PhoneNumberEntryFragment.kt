/*
 * Collects the user's phone number and passes it to a listener. As the user types, a
 * PhoneNumberFormattingTextWatcher inserts separators. The Continue button appears only while the
 * text passes isValidPhoneNumber, and tapping it sends the formatted text. The input sits between
 * the explanation text and the bottom button, and the window is set to resize for the keyboard.
 * The keyboard opens 400 ms after the view is created and is hidden when the fragment pauses.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.isValidPhoneNumber
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useLargeStyle
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.view.GenericToolbar
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView

@MakeActivityStarter
class PhoneNumberEntryFragment : BaseFragment() {
    /**
     * With ADJUST_RESIZE the window shrinks for the keyboard, so the bottom-aligned button and the
     * input stay visible above it.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    var listener: Listener? = null

    private lateinit var continueButton: Button
    private lateinit var phoneNumberInput: TextView

    override fun createView(ankoContext: AnkoContext<Context>): RelativeLayout = ankoContext.run {

        relativeLayout {

            ankoView({ GenericToolbar(it, "Enter Phone Number") }, theme = 0) {}

            textView {
                id = R.id.title
                horizontalPadding = dip(32)
                text = "We use your phone number to send you important alerts, like when your dog escapes a safe zone or when the Fi Collar needs to be recharged."
                dinNarrowLight(20f, R.color.black50)
                gravity = Gravity.CENTER
                setLineSpacing(0f, 1.2f)
            }.lparams {
                // Anchored by id through an explicit rule rather than by a view reference.
                addRule(RelativeLayout.BELOW, R.id.toolbar)
                centerHorizontally()
                topMargin = dip(32)
            }

            button {
                // The id lets the input below anchor itself ABOVE the button.
                id = R.id.continueButton

                usePrimaryStyle()

                visibility = View.INVISIBLE
                text = "Continue"

                setOnClickListener {
                    // Sends the text as displayed, including any separators the formatting watcher
                    // inserted, not bare digits.
                    listener?.onPhoneNumberSubmitted(phoneNumberInput.text.toString())
                }

            }.lparams(matchParent, dimen(R.dimen.button_height)) {
                alignParentBottom()
            }.also { continueButton = it }

            editText {
                gravity = Gravity.CENTER
                useLargeStyle()
                textSize = 32f

                // The watcher rewrites the text while the user types, so the afterTextChanged
                // check below sees the formatted string.
                addTextChangedListener(PhoneNumberFormattingTextWatcher())
                hint = " "
                inputType = InputType.TYPE_CLASS_PHONE

                afterTextChanged {
                    // Visibility is recomputed on every edit, so deleting characters hides the
                    // button again.
                    continueButton.visibility = if (text.toString().isValidPhoneNumber()) View.VISIBLE else View.INVISIBLE
                }
            }.lparams {
                centerHorizontally()
                addRule(RelativeLayout.BELOW, R.id.title)
                // The BELOW and ABOVE rules together make the input fill the space between the
                // title and the button.
                addRule(RelativeLayout.ABOVE, R.id.continueButton)
            }.also { phoneNumberInput = it }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the view's own postDelayed, so the keyboard request runs 400 ms later on the UI
        // thread.
        view.postDelayed({ phoneNumberInput.showKeyboard() }, 400)
    }

    override fun onPause() {
        // Hides the keyboard before the pause continues, so it does not stay open over whatever
        // screen comes next.
        phoneNumberInput.hideKeyboard()
        super.onPause()
    }

    interface Listener {
        fun onPhoneNumberSubmitted(phoneNumber: String)
    }
}
