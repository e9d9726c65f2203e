/*
 * Runs a plan purchase for one target module. On each resume it queries the subscription flow data
 * off the main thread and stores the billing account and the available options. It then opens a
 * web page, closes with a message, or reveals the root plans fragment. Each child fragment reports
 * back through a listener set in onAttachFragment, and the activity pushes the next step: plan
 * selection, then billing details or checkout depending on the stored account. Placing an order
 * returns the updated device to the caller and opens the success screen.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.BillingAccountDetailsFragment
import com.elbedor.fi.fragment.BillingAccountDetailsFragmentStarter
import com.elbedor.fi.fragment.PlanCheckoutFragment
import com.elbedor.fi.fragment.PlanCheckoutFragmentStarter
import com.elbedor.fi.fragment.PlanSelectionFragment
import com.elbedor.fi.fragment.PlanSelectionFragmentStarter
import com.elbedor.fi.fragment.PlansFragment
import com.elbedor.fi.fragment.PlansFragmentStarter
import com.elbedor.fi.graphql.GetSubscriptionFlowDataQuery
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.BillingAccountModel
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.SubscriptionOptionModel
import com.elbedor.fi.utils.Utils
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.backgroundColorResource

@MakeActivityStarter(
    includeStartForResult = true
)
class PlanActivationActivity : FragmentContainerActivity(),
    PlansFragment.Listener,
    PlanSelectionFragment.Listener,
    BillingAccountDetailsFragment.Listener,
    PlanCheckoutFragment.Listener {

    /**
     * Required extra; it keys the query, the web purchase page and every checkout fragment.
     */
    @get:Arg
    val targetModuleId: String by argExtra()

    override val rootFragment: PlansFragment = PlansFragmentStarter.newInstance()
    override var canGoBackFromRootFragment: Boolean = true

    /**
     * Null means the user has no billing account yet; the billing callbacks replace it when the
     * user creates or edits one.
     */
    private var billingAccount: BillingAccountModel? = null
    /**
     * Set only in onSelectSubscriptionPlan; the billing and order callbacks read it, so they throw
     * UninitializedPropertyAccessException if they run before a plan was chosen.
     */
    private lateinit var selectedSubscriptionOption: SubscriptionOptionModel
    /**
     * Filled on each successful load; onRequestChoosePlan reads it and throws if it runs before
     * the first load completes.
     */
    private lateinit var subscriptionOptions: ArrayList<SubscriptionOptionModel>

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Wiring listeners at attach time covers every fragment attached to this activity,
        // whichever code created it.
        when (fragment) {
            is PlansFragment -> fragment.listener = this
            is PlanSelectionFragment -> fragment.listener = this
            is BillingAccountDetailsFragment -> fragment.listener = this
            is PlanCheckoutFragment -> fragment.listener = this
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to this screen covers the fragments and reloads the
        // data.
        loadingView.backgroundColorResource = R.color.white
        loadingView.show()

        launch {
            try {
                // A response without data is treated like any other failure and lands in the catch
                // below.
                val subscriptionData = getSubscriptionFlowData().data ?: throw Exception("Subscription flow data is null")

                // Stays null when the user has no account or the response lacks its details
                // fragment.
                billingAccount = subscriptionData.currentUser.billingAccount?.fragments?.billingAccountDetails?.let {
                    BillingAccountModel.fromBillingAccountDetails(it)
                }

                subscriptionOptions =
                    ArrayList(subscriptionData.availableSubscriptionOptions.map {
                        SubscriptionOptionModel.fromSubscriptionOptionDetails(it.fragments.subscriptionOptionDetails)
                    })

                // When this flag is set, the data just loaded goes unused; the purchase continues
                // in a web page for the target module and this activity closes.
                if (featureFlagManager.webviewSubscriptionPurchaseEnabled){
                    WebViewActivityStarter.start(this@PlanActivationActivity, null, "https://shop.petstore.example/purchasesubscription/${targetModuleId}", null)
                    finish()
                    return@launch
                }

                // With no options there is nothing to choose, so the activity closes once the
                // message is dismissed; the loading view stays up until then.
                if (subscriptionOptions.isEmpty()) {
                    Utils.showMessage(
                        this@PlanActivationActivity,
                        "Please contact Support at support@petstore.example for assistance with purchasing a subscription."
                    ) {
                        finish()
                    }
                    return@launch
                }

            } catch (e: Exception) {
                // Any exception from the query or from mapping its response ends here.
                FiLogger.e(TAG, "Unable to load subscription data", e)

                Utils.showMessage(
                    this@PlanActivationActivity,
                    "Unable to load subscription plans. Please try again later."
                ) {
                    finish()
                }

                // Returning skips hiding the loading view, so the plans are never shown before the
                // activity finishes.
                return@launch
            }

            // Hide the loading view so the plans fragment becomes visible.
            loadingView.hide()
        }
    }

    override fun onRequestChoosePlan() {
        val subscriptionPlansFragment = PlanSelectionFragmentStarter.newInstance(subscriptionOptions)
        pushFragment(subscriptionPlansFragment)
    }

    override fun onSelectSubscriptionPlan(subscriptionOption: SubscriptionOptionModel) {
        selectedSubscriptionOption = subscriptionOption

        // An account with info, card info and isPayPal false goes straight to checkout. An account
        // that is PayPal, has null isPayPal or lacks card info opens the details form prefilled.
        // No account opens an empty details form.
        val nextFragment =
            if (billingAccount != null && billingAccount?.info != null && billingAccount?.info?.cardInfo != null && billingAccount?.info?.isPayPal == false) {
                PlanCheckoutFragmentStarter.newInstance(
                    selectedSubscriptionOption,
                    billingAccount,
                    targetModuleId
                )
            } else if (billingAccount != null) {
                BillingAccountDetailsFragmentStarter.newInstance(billingAccount!!)
            } else {
                BillingAccountDetailsFragmentStarter.newInstance()
            }

        pushFragment(nextFragment)
    }

    /**
     * Only records the account; no fragment is pushed or popped here.
     */
    override fun onBillingAccountCreated(newBillingAccount: BillingAccountModel) {
        billingAccount = newBillingAccount
    }

    override fun onBillingAccountUpdated(updatedBillingAccount: BillingAccountModel) {
        billingAccount = updatedBillingAccount
        // After popping the details form, a checkout fragment underneath is refreshed in place;
        // otherwise the details were reached from plan selection and a new checkout is pushed.
        popFragment()

        if (topFragment is PlanCheckoutFragment) {
            (topFragment as PlanCheckoutFragment).updateBillingAccount(updatedBillingAccount)
        } else {
            // The checkout fragment is not on the stack, so construct it here.
            val nextFragment = PlanCheckoutFragmentStarter.newInstance(
                selectedSubscriptionOption,
                billingAccount,
                targetModuleId
            )
            pushFragment(nextFragment)
        }
    }

    override fun onRequestUpdateBillingAccount() {
        // Passes the current account, possibly null, so the form opens prefilled when one exists.
        val nextFragment = BillingAccountDetailsFragmentStarter.newInstance(billingAccount)
        pushFragment(nextFragment)
    }

    // PlanCheckoutFragment.Listener
    override fun onOrderPlaced(updatedDevice: DeviceModel) {
        val bundle = Intent()
        bundle.putExtra(BundleKey.UPDATED_DEVICE, updatedDevice)
        // The result is set before finish so the starting activity receives the updated device.
        setResult(Activity.RESULT_OK, bundle)

        finish()

        // Started after finish, so backing out of the success screen does not return to checkout.
        PlanActivationSuccessActivityStarter.start(this, selectedSubscriptionOption)
    }

    /**
     * Runs the query on the Default dispatcher and hands the response through throwIfHasErrors
     * before returning it.
     */
    private suspend fun getSubscriptionFlowData() = withContext(Dispatchers.Default) {
        throwIfHasErrors(
            Apollo.client.query(
                GetSubscriptionFlowDataQuery(
                    targetModuleId
                )
            ).await()
        )
    }

    companion object {
        val TAG = PlanActivationActivity::class.java.simpleName
    }
}
