/*
 * Builds a checkout screen for one subscription option, showing the plan, a feature checklist, the
 * saved card, an optional gift card field and tax and total lines, and then places the order. The
 * price preview and the purchase both build their request from the same input: the option's sku,
 * the target module id and the trimmed gift card code. That way the preview is priced from the
 * same values the purchase would submit. The preview runs once after the view is created and again
 * each time Apply is pressed, while the purchase runs on Place Order. Results reach the host
 * through Listener, and the host hands a changed billing account back through
 * updateBillingAccount.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.extensions.useSmallSecondaryStyle
import com.elbedor.fi.graphql.PreviewSubscriptionQuery
import com.elbedor.fi.graphql.PurchaseSubscriptionMutation
import com.elbedor.fi.graphql.type.PurchaseSubscriptionInput
import com.elbedor.fi.graphql.type.RedeemGiftCardInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.BillingAccountModel
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.SubscriptionOptionModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.ChecklistView
import com.elbedor.fi.view.CreditCardView
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SubscriptionOptionView
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class PlanCheckoutFragment : BaseFragment() {

    /**
     * Resizing the window keeps the bottom-aligned payment section above the keyboard, and the
     * keyboard starts hidden when the screen opens.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN

    /**
     * These are filled from the fragment's arguments by activitystarter. subscriptionOption is
     * read-only, while billingAccount can be replaced later by updateBillingAccount.
     */
    @get:Arg
    val subscriptionOption: SubscriptionOptionModel by argExtra()

    @get:Arg
    var billingAccount: BillingAccountModel by argExtra()

    @get:Arg
    var targetModuleId: String by argExtra()

    /**
     * This is null when the field is empty or only whitespace, so no gift card is sent in that
     * case; otherwise it is the trimmed text, so " AB12 " becomes "AB12". It reads giftCardInput,
     * so it only works after createView has run.
     */
    private val giftCardCode: String? get() = giftCardInput.text.trim().toString().takeIf { it.isNotBlank() }

    /**
     * These fields are assigned inside createView, and reading any of them before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var applyGiftCardButton: Button
    private lateinit var creditCardView: CreditCardView
    private lateinit var giftCardInput: TextView
    private lateinit var giftCardLabelTextView: TextView
    private lateinit var giftCardValueTextView: TextView

    private lateinit var paymentSection: View
    private lateinit var taxTextView: TextView
    private lateinit var totalTextView: TextView

    /**
     * This holds the host callbacks. While it is null, placeOrder sends no purchase request.
     */
    var listener: Listener? = null

    /**
     * This is called from onViewCreated and by the host after billing changes, and it needs
     * creditCardView, so it only works once createView has run. info must be non-null or the !!
     * throws. When cardInfo is null, the card view keeps whatever mask it showed before.
     */
    fun updateBillingAccount(updatedBillingAccount: BillingAccountModel) {
        billingAccount = updatedBillingAccount
        val cardInfo = billingAccount.info!!.cardInfo
        if (cardInfo != null) {
            creditCardView.mask(cardInfo.lastFour, cardInfo.type)
        }
    }

    /**
     * The toolbar sits at the top, the payment section is pinned to the bottom, and the scrolling
     * plan content fills the space between them.
     */
    override fun createView(ankoContext: AnkoContext<Context>): RelativeLayout = with(ankoContext) {
        relativeLayout {
            ankoView({ GenericToolbar(it, "Check Out") }, theme = 0) {}
            scrollView {
                backgroundColor = context.getColor(R.color.light_gray)

                verticalLayout {
                    topPadding = dip(8)

                    ankoView({ SubscriptionOptionView(it, subscriptionOption) }, theme = 0) {
                        (background as? GradientDrawable)?.apply {
                            setColor(ColorStateList.valueOf(context.getColor(R.color.white)))
                        }
                    }.lparams(matchParent, dip(128)) {
                        horizontalMargin = dip(32)
                        verticalMargin = dip(16)
                    }

                    ankoView({ ChecklistView(it) }, theme = 0) {
                        title = "GPS Subscription"
                        subtitle = "Try it free for 30 days"
                        items = sequenceOf(
                            "Daily, weekly & monthly activity history.",
                            "Track your dog anytime, from anywhere.",
                            "Safe zones, escape monitoring & alerts.",
                            "24/7 nationwide GPS-LTE tracking."
                        )
                    }.lparams(matchParent, wrapContent) {
                        verticalMargin = dip(16)
                    }
                }
            }.lparams(matchParent, wrapContent) {
                // Both rules together keep the scroll content between the toolbar and the pinned
                // payment section, so the section never covers the checklist.
                below(R.id.toolbar)
                above(R.id.paymentSection)
            }

            paymentSection = verticalLayout {
                // The scroll view's above() rule refers to this id, so the id must stay set or the
                // content would slide under the payment section.
                id = R.id.paymentSection

                view { backgroundColor = context.getColor(R.color.black20) }.lparams(matchParent, dip(1)) {
                    bottomMargin = dip(16)
                }

                creditCardView = ankoView({ CreditCardView(it) }, theme = 0) {
                    // Tapping the card only asks the host for a billing update; the new account
                    // comes back through updateBillingAccount.
                    setOnClickListener { listener?.onRequestUpdateBillingAccount() }
                }.lparams(matchParent, dimen(R.dimen.input_height))

                val giftCardLayout = relativeLayout {
                    visibility = View.GONE

                    background = gradientDrawable(
                        strokeColor = context.getColor(R.color.black20),
                        strokeWidth = dip(1),
                        cornerRadius = dip(4)
                    )

                    ankoView({ TextInputLayout(it) }, theme = 0) {
                        useDefaultStyle()
                        // Clearing the TextInputLayout background leaves only the parent's
                        // outlined border visible around the field.
                        background = null
                        giftCardInput = editText {
                            useDefaultStyle()
                            hint = "Gift Card"
                        }
                    }.lparams(matchParent, dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                        // leftOf stops the input from running under the Apply button.
                        // alignWithParent lets the rule fall back to the parent edge once the
                        // button is set to GONE after a gift card is applied.
                        leftOf(R.id.applyButton)
                        alignWithParent = true
                    }

                    applyGiftCardButton = button {
                        id = R.id.applyButton
                        useSmallSecondaryStyle(true)
                        horizontalPadding = dip(8)
                        dinNarrowRegular(14F, R.color.white)
                        // This reruns the preview with fromGiftCard set to true, so success shows
                        // a toast and failure shows the gift card error message.
                        setOnClickListener { updatePaymentTotal(true) }
                        text = "Apply"
                    }.lparams(wrapContent, dimen(R.dimen.small_button_height)) {
                        rightMargin = dip(16)
                        alignParentEnd()
                        centerVertically()
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(16)
                    horizontalMargin = dip(32)
                }

                textView {
                    gravity = Gravity.CENTER
                    dinNarrowRegular(18F, R.color.light_blue)
                    // The reveal only goes one way: it shows the field, opens the keyboard and
                    // hides the link itself, and nothing in this class shows the link again.
                    setOnClickListener {
                        giftCardLayout.visibility = View.VISIBLE
                        giftCardInput.showKeyboard()
                        visibility = View.GONE
                    }
                    text = "I have a gift card"
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(16)
                }

                // Labels sit in the left column and values in a right-aligned column. The rows
                // only line up because both columns use the same text sizes in the same order (20,
                // 20 and 24).
                relativeLayout {
                    verticalLayout {
                        giftCardLabelTextView = textView {
                            // The gift card row stays hidden until a preview returns a gift card
                            // amount.
                            visibility = View.GONE
                            dinNarrowRegular(20F)
                            text = "Gift Card"
                        }

                        textView {
                            dinNarrowRegular(20F)
                            text = "Estimated Tax"
                        }

                        textView {
                            dinNarrowDemi(24F)
                            text = "Total"
                        }
                    }
                    verticalLayout {
                        giftCardValueTextView = textView {
                            visibility = View.GONE
                            gravity = Gravity.END
                            dinNarrowRegular(20F)
                        }
                        taxTextView = textView {
                            gravity = Gravity.END
                            dinNarrowRegular(20F)
                            // The "--" placeholders remain until the first preview succeeds, and
                            // they stay if that preview fails.
                            text = "--"
                        }
                        totalTextView = textView {
                            gravity = Gravity.END
                            dinNarrowDemi(24F)
                            text = "--"
                        }
                    }.lparams {
                        alignParentRight()
                    }
                }.lparams(matchParent, wrapContent) {
                    verticalMargin = dip(16)
                    horizontalMargin = dip(32)
                }

                button {
                    usePrimaryStyle()
                    setOnClickListener { placeOrder() }
                    text = "Place Order"
                }.lparams(matchParent, dimen(R.dimen.button_height)) {
                    horizontalMargin = dip(16)
                    bottomMargin = dip(16)
                }
            }.lparams(matchParent, wrapContent) {
                alignParentBottom()
            }
        }
    }

    /**
     * The card mask and the first price preview both run here because they need the views built in
     * createView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateBillingAccount(billingAccount)
        updatePaymentTotal()
    }

    /**
     * setLoading(false) sits in finally so loading ends on both success and failure. The request
     * runs inside withContext, which returns to the launching context before the views below are
     * updated.
     */
    private fun updatePaymentTotal(fromGiftCard: Boolean = false) {
        setLoading(true)
        launch {
            try {
                val response = getOrderPreview()
                // The !! throws when the response has no data; the catch below turns that into the
                // error message like any other failure.
                val preview = response.data!!.previewSubscription
                val taxInCents = preview.taxInCents
                val totalInCents = preview.totalInCents
                val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)
                // Values in cents are divided by 100 and formatted as US currency, so a taxInCents
                // of 1234 is shown as "$12.34".
                taxTextView.text = currencyFormat.format(taxInCents / 100.0)
                totalTextView.text = currencyFormat.format(totalInCents / 100.0)

                val giftCardAmount = preview.giftCardAmountInCents
                // A non-null amount shows the discount row, stops the field from taking focus and
                // hides Apply, so the code that was priced is the one the purchase later reads.
                // For example, 2500 is shown as "-$25.00".
                if (giftCardAmount != null) {
                    giftCardLabelTextView.visibility = View.VISIBLE
                    giftCardValueTextView.visibility = View.VISIBLE
                    giftCardValueTextView.text = "-" + currencyFormat.format(giftCardAmount / 100.0)
                    giftCardInput.isFocusable = false
                    applyGiftCardButton.visibility = View.GONE
                    if (fromGiftCard) {
                        Toast.makeText(requireContext(), "Gift card applied", Toast.LENGTH_LONG).show()
                    }
                } else {
                    giftCardLabelTextView.visibility = View.GONE
                    giftCardValueTextView.visibility = View.GONE
                }
            } catch (e: Exception) {
                FiLogger.e(TAG, "Error updating payment total", e)
                Utils.showMessage(
                    activity, if (fromGiftCard) {
                        "Unable to apply gift card. Please double check your entry and try again.\n\n" +
                                "If the issue continues, contact support@company.example for assistance."
                    } else {
                        "We're unable to process your order at this time. Please try again later."
                    }
                )
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * When listener is null nothing is requested, and loading only switches on and then off.
     */
    private fun placeOrder() {
        setLoading(true)
        launch {
            try {
                listener?.let {
                    val response = purchaseSubscription()
                    // The !! throws when there is no data. Otherwise the returned device details
                    // are converted into a DeviceModel and passed to the host.
                    it.onOrderPlaced(DeviceModel.fromDeviceDetails(response.data!!.purchaseSubscription.fragments.deviceDetails))
                }
            } catch (e: Exception) {
                FiLogger.e(TAG, "Error purchasing subscription", e)
                Utils.showMessage(activity, "We're unable to process your order at this time. Please contact support or try again later.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Both network calls run on Dispatchers.Default, and the response goes through
     * throwIfHasErrors before the callers read its data.
     */
    private suspend fun purchaseSubscription(): Response<PurchaseSubscriptionMutation.Data> = withContext(Dispatchers.Default) {
        Apollo.client.mutate(PurchaseSubscriptionMutation(buildPurchaseSubscriptionInput())).await().throwIfHasErrors()
    }

    private suspend fun getOrderPreview(): Response<PreviewSubscriptionQuery.Data> = withContext(Dispatchers.Default) {
        Apollo.client.query(PreviewSubscriptionQuery(buildPurchaseSubscriptionInput())).await().throwIfHasErrors()
    }

    /**
     * The gift card code is read at call time, so the preview and the purchase both use whatever
     * text the field holds at that moment.
     */
    private fun buildPurchaseSubscriptionInput(): PurchaseSubscriptionInput {
        return PurchaseSubscriptionInput(
            subscriptionOption.sku,
            targetModuleId,
            Input.optional(giftCardCode?.let { RedeemGiftCardInput(it) })
        )
    }

    companion object {
        val TAG = "PlanCheckoutFragment"
    }

    /**
     * The host implements this to receive the device updated by a purchase and to handle a request
     * to change the billing account.
     */
    interface Listener {
        fun onOrderPlaced(updatedDevice: DeviceModel)
        fun onRequestUpdateBillingAccount()
    }
}
