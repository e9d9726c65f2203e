/*
 * Shows a form for a card holder's name, card number, expiration, CVV and US billing address, and
 * saves it on the server as a payment method. Tapping Done in the toolbar runs
 * updatePaymentMethod. If billingAccount is null, it first creates an account with a GraphQL
 * mutation. It then swaps the card fields for a Recurly payment token and sends that token with
 * the address in an update mutation. The view fields are lateinit and exist only after createView
 * builds the layout, which both onViewCreated and the submit path read. Results go back through
 * the optional Listener, and billingAccount holds the latest account between taps.
 */
package com.elbedor.fi.fragment

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.graphql.CreateBillingAccountMutation
import com.elbedor.fi.graphql.UpdateBillingAccountMutation
import com.elbedor.fi.graphql.type.AddressInput
import com.elbedor.fi.graphql.type.BillingAccountInput
import com.elbedor.fi.graphql.type.BillingInfoInput
import com.elbedor.fi.graphql.type.CreateBillingAccountInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.BillingAccountModel
import com.elbedor.fi.utils.Recurly
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.CreditCardView
import com.elbedor.fi.view.GenericToolbar
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import com.recurly.android.RecurlyApi
import com.recurly.android.model.Address
import com.recurly.android.network.RecurlyError
import com.recurly.android.network.request.CardPaymentRequest
import activitystarter.Arg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Saves still happen when no listener is set; only the callbacks are skipped.
 */
class BillingAccountDetailsFragment : BaseFragment() {

    /**
     * Both callbacks come from updatePaymentMethod after a save succeeds. A new account gets
     * onBillingAccountCreated and then onBillingAccountUpdated in the same tap.
     */
    interface Listener {
        fun onBillingAccountCreated(newBillingAccount: BillingAccountModel)
        fun onBillingAccountUpdated(updatedBillingAccount: BillingAccountModel)
    }

    companion object {
        /**
         * Log tag used when a save fails.
         */
        val TAG = "BillingAccountDetailsFragment"
    }

    /**
     * Every lateinit view here is assigned while createView builds the layout. Reading one before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var firstNameTextView: TextView
    private lateinit var lastNameTextView: TextView
    /**
     * Placeholder "Expiration Date" field. Once it gets text, the month/year row replaces it, and
     * the month and year inputs keep writing "0" into it.
     */
    private lateinit var dummyExpirationTextView: TextView
    private lateinit var expirationMonthTextView: TextView
    private lateinit var expirationYearTextView: TextView
    private lateinit var cvvTextView: TextView
    private lateinit var address1TextView: TextView
    private lateinit var address2TextView: TextView
    private lateinit var cityTextView: TextView
    private lateinit var stateTextView: TextView
    private lateinit var zipTextView: TextView
    private lateinit var creditCardView: CreditCardView

    /**
     * Optional argument. Null means no account exists yet, which makes updatePaymentMethod create
     * one before sending the card.
     */
    @get:Arg(optional = true)
    var billingAccount: BillingAccountModel? by argExtra()

    var listener: Listener? = null

    /**
     * Keeps the keyboard closed when the screen opens and resizes the window while it is open, so
     * the scroll view shrinks instead of being covered.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout = with(ankoContext) {
        verticalLayout {
            // An account whose info is null still gets "Add", so the title reads "Edit" only when
            // saved payment details exist.
            val title = (if (billingAccount?.info == null) "Add" else "Edit") + " Payment Method"

            ankoView({ GenericToolbar(it, title) }, theme = 0) {
                rightTextView.apply {
                    visibility = View.VISIBLE
                    text = "Done"
                    // Done is the only way to submit the form.
                    setOnClickListener {
                        updatePaymentMethod()
                    }
                }
            }

            scrollView {
                verticalLayout {

                    linearLayout {
                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            firstNameTextView = editText {
                                useDefaultStyle()
                                // The keyboard Next chain runs first name, last name, card, month,
                                // year, CVV. The address rows chain Address, Apt, City, State,
                                // Zip.
                                nextFocusDownId = R.id.lastNameText
                                hint = "First Name"
                                inputType = InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            }
                        }.lparams(width = 0, height = dimen(R.dimen.input_height)) {
                            // Each row gives its children width 0 and weights that add up to 1, so
                            // a child's width is its weight times the row width. The two name
                            // fields split the row in half.
                            weight = 0.5F
                        }

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            lastNameTextView = editText {
                                id = R.id.lastNameText
                                useDefaultStyle()
                                hint = "Last Name"
                                inputType = InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 0.5F
                        }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                    }

                    ankoView({ CreditCardView(it) }, theme = 0) {
                        // The card view's text is read directly as the card number in
                        // getPaymentToken.
                        nextFocusDownId = R.id.expirationMonthText
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        topMargin = dip(16)

                    }.apply {
                        creditCardView = this
                    }

                    linearLayout {

                        // Stacks the month/year row on top of the placeholder field. Both fill the
                        // frame, so whichever one is visible takes the same slot.
                        frameLayout {
                            background = context.getDrawable(R.drawable.border_bottom_white_bg)

                            // Month/year inputs stay hidden until the placeholder field receives input
                            val expirationDateLayout = linearLayout {
                                gravity = Gravity.BOTTOM
                                visibility = View.GONE
                                bottomPadding = dip(6)

                                editText {
                                    id = R.id.expirationMonthText
                                    useDefaultStyle()
                                    nextFocusDownId = R.id.expirationYearText
                                    hint = "MM"
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    // At most two characters. getPaymentToken parses the month
                                    // with toInt, so an empty month throws there; for example "07"
                                    // becomes 7.
                                    filters = arrayOf(InputFilter.LengthFilter(2))

                                    afterTextChanged {
                                        // Any edit writes "0" into the placeholder, which runs its
                                        // afterTextChanged handler again and keeps the placeholder
                                        // gone and this row shown.
                                        dummyExpirationTextView.text = "0"
                                    }

                                    // Matches the placeholder's focus handler: it marks the
                                    // placeholder as filled and opens the keyboard on the month
                                    // field.
                                    setOnFocusChangeListener { _, hasFocus ->
                                        if (hasFocus) {
                                            dummyExpirationTextView.text = "0"
                                            expirationMonthTextView.showKeyboard()
                                        }
                                    }
                                }.apply {
                                    expirationMonthTextView = this
                                }

                                textView {
                                    dinNarrowRegular(20F, R.color.black50)
                                    text = "/"
                                }

                                editText {
                                    id = R.id.expirationYearText
                                    useDefaultStyle()
                                    hint = "YYYY"
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    nextFocusDownId = R.id.securityCodeText
                                    // At most four characters, parsed with toInt the same way as
                                    // the month.
                                    filters = arrayOf(InputFilter.LengthFilter(4))

                                    afterTextChanged {
                                        // Keeps the placeholder non-empty, like the month field
                                        // does.
                                        dummyExpirationTextView.text = "0"
                                    }

                                }.apply {
                                    expirationYearTextView = this
                                }
                            }.lparams(width = matchParent, height = matchParent)

                            ankoView({ TextInputLayout(it) }, theme = 0) {

                                editText {
                                    useDefaultStyle()
                                    hint = "Expiration Date"
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    nextFocusDownId = R.id.securityCodeText
                                    filters = arrayOf(InputFilter.LengthFilter(7))

                                    // The first text change hides this field and shows the
                                    // month/year row in its place. Focus setting "0" is one such
                                    // change. Nothing in this class ever hides the row again.
                                    afterTextChanged {
                                        dummyExpirationTextView.visibility = View.GONE
                                        expirationDateLayout.visibility = View.VISIBLE
                                    }

                                    // Tapping the placeholder writes "0", which runs the handler
                                    // above and reveals the month/year row. The keyboard then
                                    // opens on the month field.
                                    setOnFocusChangeListener { _, hasFocus ->
                                        if (hasFocus) {
                                            dummyExpirationTextView.text = "0"
                                            expirationMonthTextView.showKeyboard()
                                        }
                                    }

                                }.apply {
                                    dummyExpirationTextView = this
                                }
                            }.lparams(width = matchParent, height = matchParent)

                        }.lparams(width = 0, height = dimen(R.dimen.input_height)) {
                            // A 0.6 to 0.4 split: on a 360dp row the expiration slot gets 216dp
                            // and the CVV gets 144dp.
                            weight = 0.6F
                        }

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            cvvTextView = editText {
                                useDefaultStyle()
                                id = R.id.securityCodeText
                                inputType = InputType.TYPE_CLASS_NUMBER
                                hint = "CVV"
                                // Up to four digits. The CVV has no nextFocusDownId, so the Next
                                // chain stops here.
                                filters = arrayOf(InputFilter.LengthFilter(4))
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 0.4F
                        }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                    }

                    linearLayout {

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            address1TextView = editText {
                                useDefaultStyle()
                                nextFocusDownId = R.id.address2Text
                                hint = "Address"
                                inputType = InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                            InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                            }
                        }.lparams(width = 0, height = matchParent) {
                            // Address and Apt split the row 70/30; on 360dp that is 252dp and
                            // 108dp.
                            weight = 0.7F
                        }

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            address2TextView = editText {
                                id = R.id.address2Text
                                nextFocusDownId = R.id.cityText
                                useDefaultStyle()
                                hint = "Apt"
                                inputType = InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                            InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 0.3F
                        }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        // This row has a 32dp top margin instead of the 16dp used elsewhere, which
                        // sets the address block apart from the card fields.
                        topMargin = dip(32)
                    }

                    linearLayout {

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            cityTextView = editText {
                                id = R.id.cityText
                                useDefaultStyle()
                                hint = "City"
                                inputType = InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                            InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                                nextFocusDownId = R.id.stateText
                            }

                        }.lparams(width = 0, height = dimen(R.dimen.input_height)) {
                            weight = 0.5F
                        }

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()
                            stateTextView = editText {
                                useDefaultStyle()
                                id = R.id.stateText
                                hint = "State"
                                inputType = InputType.TYPE_CLASS_TEXT
                                // AllCaps runs before the length cap, so typing "ca" gives "CA"
                                // and a third letter is rejected.
                                filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(2))
                                nextFocusDownId = R.id.zipText
                            }
                        }.lparams(width = 0, height = matchParent) {
                            // City, state and zip take 0.5, 0.2 and 0.3 of the row; on 360dp that
                            // is 180, 72 and 108dp.
                            weight = 0.2F
                        }

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            zipTextView = editText {
                                useDefaultStyle()
                                id = R.id.zipText
                                hint = "Zip"
                                inputType = InputType.TYPE_CLASS_NUMBER
                                // Numeric, up to five characters. The same text goes to both the
                                // GraphQL address and the card's billing address.
                                filters = arrayOf(InputFilter.LengthFilter(5))
                            }
                        }.lparams(width = 0, height = dimen(R.dimen.input_height)) {
                            weight = 0.3F
                        }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Prefills only the name and address from the saved info. Card number, expiration and CVV
        // always start empty, so every save needs the full card entered again because a new token
        // is requested each time.
        billingAccount?.info?.let { info ->
            firstNameTextView.text = info.firstName
            lastNameTextView.text = info.lastName
            address1TextView.text = info.address.line1
            address2TextView.text = info.address.line2
            cityTextView.text = info.address.city
            stateTextView.text = info.address.state
            zipTextView.text = info.address.zip
        }
    }

    /**
     * Runs in a coroutine with loading shown. It builds the address, creates an account if there
     * is none, gets a card token, and sends the update. Whatever succeeds before a failure stays
     * in billingAccount.
     */
    private fun updatePaymentMethod() {
        launch {
            setLoading(true)

            try {
                val line1 = address1TextView.text.toString()
                // toString never returns null, so Input.fromNullable always gets a value here. An
                // empty Apt field is sent as an empty string.
                val line2 = Input.fromNullable(address2TextView.text.toString())
                val city = cityTextView.text.toString()
                val state = stateTextView.text.toString()
                val zip = zipTextView.text.toString()

                // The country is fixed to "US" here and in getPaymentToken, which matches the
                // two-letter state and five-digit zip fields.
                val addressInput = AddressInput(line1, line2, city, state, "US", zip)

                // billingAccount is set as soon as creation succeeds. If tokenizing or the update
                // then fails, the next tap on Done skips creation and only retries the update.
                if (billingAccount == null) {
                    // Create the billing account first when none exists yet
                    val response = createBillingAccount(addressInput)

                    // If the response has no details or the model conversion returns null, the
                    // listener is not told and billingAccount stays null, but the update below
                    // still runs.
                    response.data?.createBillingAccount?.fragments?.billingAccountDetails?.let { accountDetails ->
                        BillingAccountModel.fromBillingAccountDetails(accountDetails)?.let { newBA ->
                            billingAccount = newBA
                            listener?.onBillingAccountCreated(newBA)
                        }
                    }
                }
                // Update the payment info for the existing account
                val token = getPaymentToken()
                // If getPaymentToken throws, the update mutation is skipped and control goes
                // straight to the catch block.
                val response = updateBillingAccount(addressInput, token)

                // Replaces billingAccount with the server's copy. If the conversion returns null,
                // billingAccount becomes null and no update callback fires.
                response.data?.updateBillingAccount?.fragments?.billingAccountDetails?.let { accountDetails ->
                    billingAccount = BillingAccountModel.fromBillingAccountDetails(accountDetails)
                }

                // Copied to a local val because billingAccount is a delegated var, which Kotlin
                // cannot smart-cast.
                val account = billingAccount
                if (account != null) {
                    listener?.onBillingAccountUpdated(account)
                }

            } catch (e: Exception) {
                // Every failure ends here with the same message: errors raised by
                // throwIfHasErrors, a token failure, or a NumberFormatException from an empty
                // month or year.
                FiLogger.e(TAG, "Unable to update payment method", e)
                Utils.showMessage(activity, "We're unable to set your payment method. Please make sure all the fields are filled out correctly and try again.")
            } finally {
                // Runs on both success and failure, so the loading state is always cleared.
                setLoading(false)
            }
        }
    }

    /**
     * Runs the create mutation on Dispatchers.Default. It suspends until the Apollo call finishes,
     * then passes the response through throwIfHasErrors before returning it to the caller's
     * context.
     */
    private suspend fun createBillingAccount(addressInput: AddressInput) = withContext(Dispatchers.Default) {
        Apollo.client.mutate(CreateBillingAccountMutation(CreateBillingAccountInput(Input.fromNullable(addressInput)))).await().throwIfHasErrors()
    }

    /**
     * Wraps the payment token in BillingInfoInput and sends it together with the address, with the
     * same Dispatchers.Default and throwIfHasErrors handling as createBillingAccount.
     */
    private suspend fun updateBillingAccount(addressInput: AddressInput, paymentToken: String) = withContext(Dispatchers.Default) {
        Apollo.client.mutate(UpdateBillingAccountMutation(BillingAccountInput(Input.fromNullable(BillingInfoInput(paymentToken)), Input.fromNullable(addressInput)))).await().throwIfHasErrors()
    }

    /**
     * Turns the form into a card payment request and suspends until the callback-based tokenizer
     * answers.
     */
    private suspend fun getPaymentToken(): String {

        val address = Address.Builder().apply {
            setAddress1(address1TextView.text.toString())
            setAddress2(address2TextView.text.toString())
            setCity(cityTextView.text.toString())
            setState(stateTextView.text.toString())
            setPostalCode(zipTextView.text.toString())
            // Uses the same fixed country as the GraphQL address.
            setCountry("US")
        }.build()

        val paymentRequest = CardPaymentRequest.Builder().apply {
            setFirstName(firstNameTextView.text.toString())
            setLastName(lastNameTextView.text.toString())
            // The card view's text is passed on exactly as it stands.
            setNumber(creditCardView.text)
            setCvv(cvvTextView.text.toString())
            // toInt throws NumberFormatException on an empty field, so the call fails before any
            // token request is sent.
            setExpirationMonth(expirationMonthTextView.text.toString().toInt())
            setExpirationYear(expirationYearTextView.text.toString().toInt())
            setBillingAddress(address)
        }.build()

        // Turns the callback API into a suspend call: whichever handler runs resumes the
        // continuation.
        return suspendCancellableCoroutine { cont ->
            Recurly.getInstance().getPaymentToken(paymentRequest, object : RecurlyApi.TokenResponseHandler {
                override fun onTokenFailure(error: RecurlyError?) {
                    // A null error still fails the call, with a fallback Exception, so the
                    // caller's catch always receives a Throwable.
                    cont.resumeWithException(error ?: Exception("Unable to obtain Recurly token"))
                }

                override fun onTokenSuccess(token: String) {
                    // The token string becomes getPaymentToken's return value and is passed on to
                    // updateBillingAccount.
                    cont.resume(token)
                }

            })
        }
    }
}
