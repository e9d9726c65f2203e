/*
 * Builds a pet's collar settings screen in code with Anko and sends each row's tap to a
 * host-supplied Listener, except deactivation, which runs a GraphQL mutation itself. createView
 * lays the rows out once and keeps references to the light-color row, its swatch and the
 * subscription row. onViewCreated then calls setUpdatedPet, which fills those references from the
 * pet's device; the host can call it again with fresh data. Whether the household, subscription
 * and deactivate rows exist is decided once, through the lazy isOwner.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.HouseholdActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.makeGone
import com.elbedor.fi.extensions.makeVisible
import com.elbedor.fi.graphql.UnassignDeviceMutation
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.genericItemView
import com.elbedor.fi.view.genericToolbar
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class CollarSettingsFragment : BaseFragment() {
    /**
     * The host implements this; every callback except onDeviceUnassigned receives the current pet,
     * so the host can open the matching screen for it.
     */
    interface Listener {
        fun onViewSubscriptionSelected(pet: PetModel)
        fun onActivateSubscriptionSelected(pet: PetModel)
        fun onAlertSettingsSelected(pet: PetModel)
        fun onLightColorSelected(pet: PetModel)
        fun onDeviceUnassigned()
    }

    /**
     * Every call goes through ?., so taps made while no listener is set do nothing.
     */
    var listener: Listener? = null

    /**
     * Read from the starting arguments through argExtra and reassigned by setUpdatedPet, so click
     * lambdas, which read pet when tapped, always see the latest value.
     */
    @Arg
    var pet: PetModel by argExtra()

    /**
     * Assigned only inside createView; setUpdatedPet dereferences both, so it must not run before
     * the view exists.
     */
    private lateinit var lightColorLayout: View
    private lateinit var lightColorView: View
    /**
     * Stays null for non-owners, which makes setUpdatedPet skip its subscription block.
     */
    private var subscriptionItemView: GenericItemView? = null

    /**
     * Evaluated on first read during createView and then cached, so a later role change does not
     * add or remove rows; a missing household counts as not owner.
     */
    private val isOwner: Boolean by lazy { householdManager.householdForPetWithId(pet.id)?.role == UserHouseholdRole.OWNER }

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout = with(ankoContext) {
        verticalLayout {
            genericToolbar("${pet.name}'s Settings")

            scrollView {
                backgroundColor = context.getColor(R.color.light_gray)

                verticalLayout {
                    topPadding = dip(16)
                    backgroundColor = context.getColor(R.color.white)

                    if (isOwner) {
                        genericItemView {
                            titleTextView.text = "Owners / Dog Walkers"
                            rightImageView.makeVisible()
                            rightImageView.setImageResource(R.drawable.ic_caret)

                            background = context.getDrawable(R.drawable.border_bottom_white_bg)
                            setOnClickListener { HouseholdActivityStarter.start(context, pet) }
                        }.lparams(width = matchParent, height = dimen(R.dimen.input_height))

                        // Title, click handler and right-side text are left unset here because
                        // setUpdatedPet fills them from the device's subscription state.
                        subscriptionItemView = genericItemView {
                            rightImageView.makeVisible()
                            rightImageView.setImageResource(R.drawable.ic_caret)
                            rightTextView.textColorResource = R.color.black50
                            rightTextView.textSize = 18.0f
                            background = context.getDrawable(R.drawable.border_bottom_white_bg)
                        }.lparams(width = matchParent, height = dimen(R.dimen.input_height))
                    }

                    genericItemView {
                        titleTextView.text = "Alert Settings"
                        // The row is hidden when the flag is true and shown when it is false.
                        visibility = if (featureFlagManager.notificationsMenuItemEnabled) View.GONE else View.VISIBLE
                        rightImageView.makeVisible()
                        rightImageView.setImageResource(R.drawable.ic_caret)

                        background = context.getDrawable(R.drawable.border_bottom_white_bg)
                        setOnClickListener { listener?.onAlertSettingsSelected(pet) }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height))

                    // Kept as a field so setUpdatedPet can hide the whole row when the device
                    // offers no LED colors.
                    lightColorLayout = relativeLayout {
                        horizontalPadding = dip(16)
                        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
                        background = context.getDrawable(R.drawable.border_bottom_white_bg)

                        textView {
                            dinNarrowLight(20.0f)
                            text = "Light Color"
                        }.lparams { centerVertically() }

                        lightColorView = view {
                            // The swatch's background must stay a GradientDrawable, since
                            // setUpdatedPet casts it back to recolor the fill; this sets only the
                            // 1dp outline.
                            val borderDrawable = GradientDrawable()
                            borderDrawable.shape = GradientDrawable.OVAL
                            borderDrawable.setStroke(
                                    dip(1),
                                    ColorStateList.valueOf(context.getColor(R.color.black20))
                            )

                            background = borderDrawable
                        }.lparams(width = dip(40), height = dip(40)) {
                            centerVertically()
                            alignParentEnd()
                        }

                        setOnClickListener { listener?.onLightColorSelected(pet) }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height))

                    // A 40dp gray gap that separates the deactivate row from the rows above.
                    view {
                        backgroundColorResource = R.color.light_gray
                    }.lparams(width = matchParent, height = dip(40))

                    if (isOwner) {
                        genericItemView {
                            titleTextView.text = "Deactivate Collar"
                            titleTextView.setTextColor(context.getColor(R.color.red))
                            background = context.getDrawable(R.drawable.border_top_bottom_white_bg)
                            // Nothing is sent until the user confirms; the confirmed action starts
                            // handleDeactivateCollar.
                            setOnClickListener { Utils.showConfirmation(activity, "Are you sure you want to deactivate ${pet.name}'s collar?", { handleDeactivateCollar() }) }
                        }.lparams(width = matchParent, height = dimen(R.dimen.input_height))
                    }
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    /**
     * Loading is switched on before the coroutine and off in finally, so it clears on success and
     * failure alike; on any exception the user sees a generic message and the listener is not
     * notified.
     */
    private fun handleDeactivateCollar() {
        setLoading(true)

        launch {
            try {
                unassignDevice()
                listener?.onDeviceUnassigned()
            } catch (exception: Exception) {
                Utils.showMessage(activity, "Unable to deactivate collar. Please try again later.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Runs after createView, so the lateinit views are assigned when setUpdatedPet touches them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpdatedPet(pet)
    }

    fun setUpdatedPet(updatedPet: PetModel) {
        pet = updatedPet
        // Shown first and hidden again below when the device has no LED colors, so a row hidden by
        // an earlier call can reappear.
        lightColorLayout.makeVisible()

        // A pet without a device throws here, so callers must pass a pet that has one.
        val device = updatedPet.device!!

        // For example, an empty availableLedColors list removes the row; a non-empty list fills
        // the swatch with the device's current ledColor.
        if (device.availableLedColors.isNotEmpty()) {
            lightColorLayout.makeVisible()

            val backgroundDrawable = lightColorView.background as GradientDrawable
            backgroundDrawable.setColor(ColorStateList.valueOf(device.ledColor.color))
        } else {
            lightColorLayout.makeGone()
        }

        // There are three states: active with a subscriptionId shows "Subscription", clickable
        // with caret and "Plan Details"; active without an id is not clickable and shows neither;
        // inactive shows "Activate Subscription" with the caret only. Every branch sets the click
        // handler and visibility explicitly, so repeated calls leave no stale state from a
        // previous pet.
        subscriptionItemView?.also {
            if (device.hasActiveSubscription) {
                it.titleTextView.text = "Subscription"

                if (device.subscriptionId != null) {
                    it.setOnClickListener { listener?.onViewSubscriptionSelected(pet) }
                    it.rightImageView.makeVisible()
                    it.rightTextView.makeVisible()
                    it.rightTextView.text = "Plan Details"
                } else {
                    it.setOnClickListener(null)
                    it.rightImageView.makeGone()
                    it.rightTextView.makeGone()
                }
            } else {
                it.titleTextView.text = "Activate Subscription"
                it.setOnClickListener { listener?.onActivateSubscriptionSelected(pet) }
                it.rightImageView.makeVisible()
                it.rightTextView.makeGone()
            }
        }
    }

    /**
     * Sends the mutation with the pet id and the device moduleId on Dispatchers.Default and
     * suspends until the response arrives, then passes it through throwIfHasErrors. Any exception
     * propagates to the catch in handleDeactivateCollar, and this also requires the pet to have a
     * device.
     */
    private suspend fun unassignDevice(): Response<UnassignDeviceMutation.Data> {
        return withContext(Dispatchers.Default) { Apollo.client.mutate(UnassignDeviceMutation(pet.id, pet.device!!.moduleId)).await().throwIfHasErrors() }
    }
}
