/*
 * Shows a screen where the user types the SMS code for a phone number given as a launch argument,
 * then sends the number and code together in an update-phone-number mutation. createView builds
 * the layout and stores the code input and verify button in fields that the text listener and
 * verifyPhoneNumber read later. onViewCreated opens the keyboard after a short delay. The result,
 * verified or skipped, reaches the rest of the app only through the optional listener.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useLargeStyle
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.graphql.CurrentUserPhoneNumberQuery
import com.elbedor.fi.graphql.UpdatePhoneNumberMutation
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.below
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
import org.jetbrains.anko.wrapContent

class PhoneNumberVerificationFragment: BaseFragment() {
    @Arg
    val phoneNumber: String by argExtra()

    /**
     * Resize mode shrinks the window when the keyboard opens, so the bottom-aligned verify button
     * stays above it.
     */
    override val softInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    /**
     * Nullable: when no listener is set, Skip and a successful verification change nothing on
     * screen.
     */
    var listener: Listener? = null

    lateinit var codeInput: TextView
    /**
     * Assigned in createView, where the button is built before the edit text, because the edit
     * text's change handler reads this field.
     */
    private lateinit var continueButton: Button

    interface Listener {
        fun onPhoneNumberVerified(phoneNumber: String)
        fun onPhoneNumberVerificationSkipped()
    }

    override fun createView (ankoContext: AnkoContext<Context>): RelativeLayout {
        return with (ankoContext) {
            relativeLayout {
                ankoView({ GenericToolbar (it, "Verify Phone Number") }, theme = 0) {
                    rightTextView.apply {
                        visibility = View.VISIBLE
                        text = "Skip"
                        setOnClickListener {
                            listener?.onPhoneNumberVerificationSkipped()
                        }
                    }
                }

                textView("Enter the code we just sent you via SMS") {
                    id = R.id.title
                    horizontalPadding = dip(32)
                    dinNarrowLight(20F, R.color.black50)
                    gravity = Gravity.CENTER
                    setLineSpacing(0F, 1.2F)
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(32)
                    below(R.id.toolbar)
                    centerHorizontally()
                }

                button("Verify") {
                    id = R.id.continueButton
                    continueButton = this
                    usePrimaryStyle()

                    // Hidden at first because the code input starts empty; the edit text's change
                    // handler shows it.
                    visibility = View.INVISIBLE
                    setOnClickListener {
                        verifyPhoneNumber()
                    }
                }.lparams(matchParent, dimen(R.dimen.button_height)) {
                    alignParentBottom()
                }

                editText {
                    codeInput = this
                    gravity = Gravity.CENTER
                    useLargeStyle()
                    hint = " "
                    setInputType(InputType.TYPE_CLASS_NUMBER)

                    // The verify button is only shown once a code has been entered
                    afterTextChanged {
                        // Whitespace-only input counts as blank, so typing a single space leaves
                        // the button hidden.
                        continueButton.visibility = if (text?.isBlank() == false) View.VISIBLE else View.INVISIBLE
                    }
                }.lparams(wrapContent, wrapContent) {
                    centerHorizontally()
                    below(R.id.title)
                    // Anchoring below the title and above the button centres the input in the
                    // space between them, which shrinks when the window resizes.
                    above(R.id.continueButton)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handler() with no argument uses the current thread's looper, here the main thread, so
        // showKeyboard runs on the UI thread 400 ms later.
        Handler().postDelayed({
            codeInput.showKeyboard()
        }, 400)
    }

    private fun verifyPhoneNumber () {
        launch {
            setLoading(true)

            try {
                withContext(Dispatchers.Default) {
                    // The network call runs off the main thread. refetchQueries makes Apollo run
                    // CurrentUserPhoneNumberQuery again after the mutation. Exceptions thrown by
                    // await or throwIfHasErrors go to the catch below.
                    Apollo.client.mutate(
                            UpdatePhoneNumberMutation(phoneNumber, codeInput.text.toString())
                        ).toBuilder()
                        .refetchQueries(listOf(CurrentUserPhoneNumberQuery()))
                        .build()
                        .await()
                        .throwIfHasErrors()
                }

                // Reached only when the mutation completes without throwing, back on the
                // coroutine's original context.
                listener?.onPhoneNumberVerified(phoneNumber)
            } catch (e: Exception) {
                // Every exception, including network failures, shows this same invalid-code
                // message.
                Utils.showMessage(activity, "The code you entered is invalid.")
            } finally {
                // Clears the loading state on both the success and failure paths.
                setLoading(false)
            }
        }
    }
}
