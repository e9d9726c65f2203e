/*
 * Shows one pet's live location screen: a map, floating action buttons, selectors that slide up
 * from the bottom, and panels that slide down from the top. The screen is driven by two observers.
 * Pet state updates arrive through onPetStateChanged. Device operation-parameter updates arrive
 * through onOperationParamsChanged, which calls setUpdatedPet, and the property setters there run
 * the panel animations, the light pulse and BLE LED commands. Taps only ask OperationParamsManager
 * for new parameters; the visible light and lost dog state follow later, through setUpdatedPet.
 * Phone location fixes move the user marker, and while lost dog mode is on, each fix is sent to
 * the server.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.doOnLayout
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.activity.PlanActivationActivityStarter
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.ble.LedCoordinator
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.extensions.getColor
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.putObject
import com.elbedor.fi.extensions.statusBarHeight
import com.elbedor.fi.extensions.toLatLng
import com.elbedor.fi.graphql.SetDeviceLedMutation
import com.elbedor.fi.graphql.UpdateUserLocationMutation
import com.elbedor.fi.graphql.type.LocationReportInput
import com.elbedor.fi.graphql.type.ObfuscatedReason
import com.elbedor.fi.graphql.type.OperationParamsMode
import com.elbedor.fi.graphql.type.PositionInput
import com.elbedor.fi.manager.OperationParamsManager
import com.elbedor.fi.manager.PetStateManager
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.model.ColorModel
import com.elbedor.fi.model.OngoingActivityModel
import com.elbedor.fi.model.OperationParamsModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PetStateModel
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.FiDialog
import com.elbedor.fi.view.LedColorSelectorView
import com.elbedor.fi.view.LiveActivityPanelView
import com.elbedor.fi.view.LostDogPanelView
import com.elbedor.fi.view.MapStyleMode
import com.elbedor.fi.view.MapStyleSelectorView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.maps.android.SphericalUtil
import com.marcinmoskala.activitystarter.argExtra
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent

/**
 * The two observer registrations have different lifetimes. Pet state is registered in onResume and
 * removed in onPause. Operation params are registered in onViewCreated and removed in
 * onDestroyView.
 */
class LiveFragment : BaseFragment(), PetStateManager.Observer, OperationParamsManager.Observer {
    /**
     * Read and reassigned by setUpdatedPet; most members use pet.device!!, so a device is
     * required.
     */
    @get:Arg var pet: PetModel by argExtra()
    @get:Arg val withBackButton: Boolean by argExtra()

    private lateinit var lostDogPanelViewContainer: View
    private lateinit var blockerView: BlockerView
    private lateinit var blockerNoticeView: TextView
    private lateinit var lightSwitchButton: ImageButton
    private lateinit var mapStyleButton: ImageButton
    private lateinit var mapFragment: PetLocationMapFragment
    private lateinit var mapStyleSelectorView: MapStyleSelectorView
    private lateinit var mapRecenterButton: ImageButton

    private lateinit var actionButtonsContainer: View
    /**
     * Stays null when the device offers no LED colors; every use goes through ?. so those devices
     * simply have no color selector.
     */
    private var ledColorSelectorView: LedColorSelectorView? = null
    lateinit var activityPanelView: LiveActivityPanelView
    lateinit var lostDogPanelView: LostDogPanelView

    /**
     * Turning the light off and closing the LED selector happens before the field flips, while the
     * old mode is still in effect. The field must change before resolvePairedUser runs, because
     * that method returns null in lost dog mode. Entering lost dog mode slides the lost dog panel
     * down and the activity panel up, and clears safe zones from the map. mapFragment must already
     * exist, so this must not change before onViewCreated.
     */
    private var isLostDogMode = false
        set(value) {
            if (field == value) return
            Segment.analytics.track("Live > Lost Dog " + if (value) "On" else "Off")
            if (isLightOn) isLightOn = false
            if (isSelectingLedColor) isSelectingLedColor = false
            field = value
            mapFragment.pairedUser = resolvePairedUser()
            if (value) {
                lostDogPanelViewHeightAnimator.start()
                activityPanelViewHeightAnimator.reverse()
            } else {
                lostDogPanelViewHeightAnimator.reverse()
                activityPanelViewHeightAnimator.start()
            }
            mapFragment.setSafeZones(if (value) emptyList() else safeZones)
        }

    /**
     * Opening the selector tints its button light blue and slides the selector up into view;
     * closing reverses both.
     */
    private var isSelectingMapStyle = false
        set(value) {
            if (field == value) return
            field = value
            mapStyleButton.imageTintList = ColorStateList.valueOf(getColor(if (value) R.color.light_blue else R.color.black))
            if (value) mapStyleSelectorViewHeightAnimator.start()
            else mapStyleSelectorViewHeightAnimator.reverse()
        }

    /**
     * Sends the LED state over BLE on every change. Turning on starts the pulsing button
     * background. Turning off stops the pulse and restores the grey icon and white background.
     */
    private var isLightOn = false
        set(value) {
            if (field == value) return
            Segment.analytics.track("Live > Light " + if (value) "On" else "Off")
            field = value
            lightSwitchButton.imageResource = if (value) R.drawable.ic_light else R.drawable.ic_light_off
            updateLightViaBle()
            if (value) activateLightSwitch()
            else {
                lightPulseAnimator?.cancel()
                lightSwitchButton.imageTintList = ColorStateList.valueOf(getColor(R.color.black50))
                (lightSwitchButton.background as GradientDrawable).setColor(getColor(R.color.white))
            }
        }

    /**
     * Has no visible effect when the device has no LED colors, because the animator is then null.
     */
    private var isSelectingLedColor = false
        set(value) {
            if (field == value) return
            field = value
            ledColorSelectorViewHeightAnimator?.let {
                if (value) it.start()
                else it.reverse()
            }
        }

    /**
     * A null fix still recomputes the paired user but leaves the map's last user location
     * unchanged. In lost dog mode every fix is reported, which can be as often as once per second
     * given the request in onResume.
     */
    private var lastUserLocation: Location? = null
        set(value) {
            field = value
            if (value != null) mapFragment.userLocation = value.toLatLng()
            mapFragment.pairedUser = resolvePairedUser()
            if (isLostDogMode) submitUserLocation()
        }

    private var lightPulseAnimator: ValueAnimator? = null

    private var currentOngoingActivity: OngoingActivityModel? = null

    /**
     * Serial numbers of modules currently reached over BLE, replaced as a whole every 5 s by
     * launchModuleConnectionPolling and compared against pet.device.moduleId.
     */
    private var connectedModuleIds: List<String> = emptyList()
    private var isRequestingLocationUpdates: Boolean = false

    /**
     * Lazy, so the height is captured on first use, which has to come after layout; a height of 0
     * would make the slide a no-op. start() animates translationY from height to 0 (slides into
     * view), and reverse() goes back to height (hidden below the bottom edge). Each frame moves
     * the action buttons with the selector, and the map padding is refreshed once the slide ends.
     */
    private val mapStyleSelectorViewHeightAnimator by lazy { ValueAnimator.ofInt(mapStyleSelectorView.height, 0).apply {
        addUpdateListener {
            mapStyleSelectorView.translationY = (it.animatedValue as Int).toFloat()
            updateActionButtonsBottomMargin()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                updateMapPadding()
            }
        })
        duration = 200
    } }

    /**
     * Same slide as the map style selector, but null when no LED selector exists.
     */
    private val ledColorSelectorViewHeightAnimator by lazy { ledColorSelectorView?.let { view ->
        ValueAnimator.ofInt(view.height, 0).apply {
            addUpdateListener {
                view.translationY = (it.animatedValue as Int).toFloat()
                updateActionButtonsBottomMargin()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    updateMapPadding()
                }
            })
            duration = 200
        } } }

    /**
     * The value is negated, so the top panel moves between -height (hidden above) and 0. With
     * start() in place the panel runs from its shown position, so reverse() on a fresh animator
     * would have nothing to undo; isLostDogMode calls reverse() to hide it and start() to bring it
     * back.
     */
    private val activityPanelViewHeightAnimator by lazy { ValueAnimator.ofInt(activityPanelView.height, 0).apply {
        addUpdateListener {
            activityPanelView.translationY = -(it.animatedValue as Int).toFloat()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                updateMapPadding()
            }
        })
        duration = 400
    } }

    /**
     * Slides the lost dog container between -height (hidden, as set in onViewCreated) and 0. It
     * takes 400 ms, twice the bottom selectors' 200 ms.
     */
    private val lostDogPanelViewHeightAnimator by lazy { ValueAnimator.ofInt(lostDogPanelViewContainer.height, 0).apply {
        addUpdateListener {
            lostDogPanelViewContainer.translationY = -(it.animatedValue as Int).toFloat()
            updateActionButtonsBottomMargin()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                updateMapPadding()
            }
        })
        duration = 400
    } }

    /**
     * Each batch of fixes reduces to its most recent fix, which is pushed through the
     * lastUserLocation setter.
     */
    private val lastUserLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.let { lastUserLocation = it.lastLocation }
        }
    }

    /**
     * Read fresh on each access from the household holding this pet; the !! throws if no such
     * household is found.
     */
    private val safeZones: ArrayList<SafeZoneModel> get() =
        householdManager.householdForPetWithId(pet.id)!!.safeZones

    /**
     * Children are stacked in z-order, later ones drawn on top: map, action buttons, bottom
     * selectors, blocker with its notice, then the lost dog panel and the activity panel
     * uppermost. Several lateinit fields are assigned here, so createView must run before anything
     * reads them.
     */
    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        frameLayout {
            frameLayout {
                id = R.id.mapContainer
            }.lparams(matchParent, matchParent)

            // This container's bottom margin is rewritten by updateActionButtonsBottomMargin, so
            // the buttons ride just above whichever bottom selector is showing.
            frameLayout {
                actionButtonsContainer = this

                if (withBackButton) imageButton(R.drawable.ic_back) {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    padding = dip(12)
                    elevation = dip(6).toFloat()
                    background = ovalDrawable(context.getColor(R.color.white))
                    setOnClickListener { activity?.onBackPressed() }
                }.lparams(dip(44), dip(44)) {
                    bottomMargin = dip(24)
                    horizontalMargin = dip(12)
                    gravity = Gravity.BOTTOM
                    topMargin = dip(6)
                }

                verticalLayout {
                    frameLayout {
                        background = ovalDrawable(context.getColor(R.color.white))
                        elevation = dip(6).toFloat()

                        imageButton(R.drawable.ic_light_off) {
                            lightSwitchButton = this
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            padding = dip(12)
                            background = ovalDrawable(context.getColor(R.color.white))
                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                            // When the LED selector is open, a tap only closes it. Otherwise the
                            // tap requests the opposite of the current light state, and the icon
                            // changes only when the new operation params come back.
                            setOnClickListener {
                                if (isSelectingLedColor) isSelectingLedColor = false
                                else {
                                    val lightOn = !isLightOn
                                    setLedEnabled(lightOn)
                                    // Without a BLE connection the change goes through the server and reaches the collar later
                                    if (pet.device!!.moduleId !in connectedModuleIds) {
                                        Toast.makeText(requireActivity(), "It may take a minute for the collar light to turn " + (if (lightOn) "on" else "off") + ".", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            // A long press closes the map style selector and toggles the LED
                            // selector. Opening the selector also asks for the LED to be on, so
                            // color choices can be seen on the collar.
                            setOnLongClickListener {
                                if (isSelectingMapStyle) isSelectingMapStyle = false
                                if (!isSelectingLedColor) setLedEnabled(true)
                                isSelectingLedColor = !isSelectingLedColor
                                true
                            }
                        }.lparams(dip(44), dip(44))
                    }.lparams(dip(44), dip(44)) {
                        verticalMargin = dip(6)
                        horizontalMargin = dip(12)
                    }

                    imageButton(R.drawable.ic_layer) {
                        mapStyleButton = this
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        padding = dip(12)
                        elevation = dip(6).toFloat()
                        background = ovalDrawable(context.getColor(R.color.white))
                        // The two bottom selectors are kept exclusive: opening map style closes
                        // the LED selector first.
                        setOnClickListener {
                            if (isSelectingLedColor) isSelectingLedColor = false
                            isSelectingMapStyle = !isSelectingMapStyle
                        }
                    }.lparams(dip(44), dip(44)) {
                        verticalMargin = dip(6)
                        horizontalMargin = dip(12)
                    }

                    imageButton {
                        mapRecenterButton = this
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        padding = dip(12)
                        elevation = dip(6).toFloat()
                        background = ovalDrawable(context.getColor(R.color.white))
                    }.lparams(dip(44), dip(44)) {
                        bottomMargin = dip(24)
                        horizontalMargin = dip(12)
                        topMargin = dip(6)
                    }
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.BOTTOM or Gravity.END
                }
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.BOTTOM
            }

            mapStyleSelectorView = ankoView({ MapStyleSelectorView(it) }, theme = 0) {
                // The chosen style is persisted under "mapStyleMode", and onViewCreated restores
                // it from there with SATELLITE as the default.
                onModeChanged {
                    mapFragment.mapStyleMode = it
                    Utils.getSharedPreferences().edit().putObject("mapStyleMode", it).apply()
                }
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.BOTTOM
            }

            // The LED selector exists only when the device lists at least one color, which is why
            // the field, its animator and footerHeight all allow null.
            if (pet.device!!.availableLedColors.isNotEmpty()) {
                val availableLedColors = pet.device!!.availableLedColors
                ledColorSelectorView = ankoView({ LedColorSelectorView(it, availableLedColors) }, theme = 0) {
                    // The color is stored on the server in the background, with failures ignored.
                    // When the light is already on, the new color is also sent over BLE at once
                    // and the pulse restarts in that color.
                    onLedColorSelected = {
                        launchSetDeviceLed(it.code)
                        if (isLightOn) {
                            updateLightViaBle()
                            activateLightSwitch()
                        }
                    }
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.BOTTOM
                }
            }

            ankoView({ BlockerView(it) }, theme = 0) {
                backgroundColorResource = R.color.light_gray
                visibility = View.GONE
                blockerView = this
            }.lparams(matchParent, matchParent)

            textView {
                gravity = Gravity.CENTER
                visibility = View.GONE
                dinNarrowLight(16f, R.color.black50)
                blockerNoticeView = this
            }.lparams(matchParent, wrapContent) {
                bottomMargin = dip(32)
                horizontalMargin = dip(64)
                gravity = Gravity.BOTTOM
            }

            lostDogPanelViewContainer = verticalLayout {
                ankoView({ LostDogPanelView(it) }, theme = 0) {
                    topPadding = context.statusBarHeight()
                    pet = this@LiveFragment.pet
                    this@LiveFragment.lostDogPanelView = this
                    // Leaving lost dog mode needs confirmation; only the "Disable" button requests
                    // NORMAL mode, and that request also turns the LED off.
                    onExit {
                        FiDialog(requireActivity()).apply {
                            setTitle("WARNING")
                            setMessage("Do not disable lost dog mode if you have not found your dog.\n\nThe Fi System is trying to reach the collar to enable lost dog mode, interrupting it will substantially delay this operation.")
                            setPositiveButton("Stay on Lost Dog")
                            setNegativeButton("Disable") { setLostDogEnabled(false) }
                        }.show()
                    }
                }.lparams(matchParent, wrapContent)

                // An 8 dp red fade under the panel. headerHeight measures only the panel itself,
                // so this strip may overlap the map's padded area.
                view {
                    background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(context.getColor(R.color.clear), context.getColor(R.color.red35)))
                }.lparams(matchParent, dip(8))
            }.lparams(matchParent, wrapContent)

            ankoView({ LiveActivityPanelView(it) }, theme = 0) {
                topPadding = context.statusBarHeight()
                // Lost dog mode is offered only with an active subscription; otherwise a dialog
                // links to plan activation.
                onLostDogClicked {
                    if (pet.device!!.hasActiveSubscription) {
                        setLostDogEnabled(true)
                    } else {
                        FiDialog(requireContext()).apply {
                            setMessage("Lost Dog Mode is only available with a GPS\u00a0Subscription.")
                            setPositiveButton("Learn More") { startPlanActivation() }
                        }.show()
                    }
                }
                activityPanelView = this
            }.lparams(matchParent, wrapContent)
        }
    }

    /**
     * Updates for other pets are ignored. The update is moved to the main thread and deferred
     * until the view has been laid out, since PetStateUpdateAction may depend on view sizes; when
     * there is no view it is dropped.
     */
    override suspend fun onPetStateChanged(petState: PetStateModel) {
        if (petState.pet.id != pet.id) return
        withContext (Dispatchers.Main) {
            doOnViewLayout(PetStateUpdateAction(this@LiveFragment, petState))
        }
    }

    /**
     * Registration is per module, so the new params are taken as this pet's and merged into a copy
     * of the current device.
     */
    override suspend fun onOperationParamsChanged(newOperationParams: OperationParamsModel) {
        withContext (Dispatchers.Main) {
            setUpdatedPet(pet.copy(device = pet.device!!.copy(operationParams = newOperationParams)))
        }
    }

    /**
     * Order matters. pet is replaced first because later steps read pet.device. The LED color is
     * set before isLightOn so that updateLightViaBle sends the new color. isLostDogMode is applied
     * before isLightOn because its setter turns the light off. Example: params with LOST_DOG and
     * ledEnabled=true first switch the light off, then switch it back on, now sending RED_SOS
     * because the mode is already lost dog.
     */
    fun setUpdatedPet(updatedPet: PetModel) {
        pet = updatedPet
        ledColorSelectorView?.selectedLedColor = updatedPet.device!!.ledColor
        lostDogPanelView.pet = updatedPet
        lostDogPanelView.device = updatedPet.device
        isLostDogMode = updatedPet.device!!.operationParams.mode == OperationParamsMode.LOST_DOG
        isLightOn = updatedPet.device!!.operationParams.ledEnabled
        mapFragment.setUpdatedPet(updatedPet)
    }

    /**
     * The blocker and notice cover the map unless the reason is HAS_ACCESS. NO_SUBSCRIPTION shows
     * a "Learn More" button; every other reason hides it. In lost dog mode the map trail shrinks
     * to the single last position.
     */
    fun setOngoingActivity(ongoingActivity: OngoingActivityModel) {
        currentOngoingActivity = ongoingActivity
        when (ongoingActivity.obfuscatedReason) {
            ObfuscatedReason.HAS_ACCESS -> {
                blockerView.visibility = View.GONE
                blockerNoticeView.visibility = View.GONE
                if (!pet.device!!.hasActiveSubscription) {
                    activityPanelView.showMessage("Activate GPS Subscription to unlock all features") { startPlanActivation() }
                } else activityPanelView.hideMessage()
            }
            ObfuscatedReason.NO_SUBSCRIPTION -> {
                blockerView.visibility = View.VISIBLE
                blockerView.textView.text = "GPS data is only available with a Fi\u00a0Subscription. Subscribe to see activity."
                blockerView.button.visibility = View.VISIBLE
                blockerView.button.text = "Learn More"
                blockerView.button.setOnClickListener { startPlanActivation() }

                blockerNoticeView.visibility = View.VISIBLE
                blockerNoticeView.text = pet.name + "'s location will be available when " + pet.pronoun + " Fi Collar comes back in bluetooth range."
                activityPanelView.hideMessage()
            }
            else -> {
                blockerView.visibility = View.VISIBLE
                blockerView.textView.text = "Sorry, you don't have permission to view " + pet.name + "’s location"
                blockerView.button.visibility = View.GONE

                blockerNoticeView.visibility = View.VISIBLE
                blockerNoticeView.text = pet.name + "'s location will be available when " + pet.pronoun + " owner gives you access."
                activityPanelView.hideMessage()
            }
        }
        mapFragment.pairedUser = resolvePairedUser()
        mapFragment.locationTrail = if (isLostDogMode) listOf(ongoingActivity.lastPosition) else ongoingActivity.locationTrail
        lostDogPanelView.ongoingActivity = ongoingActivity
    }

    // The current user counts as the paired user when standing within 50 m of the pet's last position
    private fun resolvePairedUser(): AccountModel? {
        // Example: a user fix 30 m from the last trail point returns the household's userAccount.
        // At 80 m, or with an empty trail or no user fix, it falls back to presentUser, which may
        // be null. Lost dog mode never shows a paired user.
        if (isLostDogMode) return null
        val currentOngoingActivity = currentOngoingActivity ?: return null
        val mapLocationTrail = currentOngoingActivity.locationTrail.map { it.toLatLng() }
        val userLocation = mapFragment.userLocation
        return if (userLocation != null && mapLocationTrail.isNotEmpty() &&
                SphericalUtil.computeDistanceBetween(userLocation, mapLocationTrail.last()) < 50) householdManager.userAccount
        else currentOngoingActivity.presentUser
    }

    /**
     * Visible height of the taller bottom selector: height minus translationY. Example: a 120 px
     * selector translated by 120 shows 0 px, and fully raised shows 120 px. The list always has
     * two entries, so maxOrNull() is never null here.
     */
    private val footerHeight get() = listOf(ledColorSelectorView?.let { (it.height - it.translationY).toInt() } ?: 0, (mapStyleSelectorView.height - mapStyleSelectorView.translationY).toInt()).maxOrNull()!!

    /**
     * Visible height of the taller top panel: height plus a translationY that is negative or zero.
     * Example: a 200 px panel at -200 counts as 0.
     */
    private val headerHeight get() = listOf((activityPanelView.height + activityPanelView.translationY).toInt(), (lostDogPanelView.height + lostDogPanelViewContainer.translationY).toInt()).maxOrNull()!!

    /**
     * The map fragment is committed with commitNow so that mapFragment is attached before
     * getMapAsync and the layout callback below use it. Rotation, tilt, compass, toolbar and
     * indoor picker are switched off.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activityPanelView.state = LiveActivityPanelView.State.Loading

        mapFragment = PetLocationMapFragmentStarter.newInstance(householdManager.userAccount, true).apply {
            this@LiveFragment.childFragmentManager.beginTransaction().replace(R.id.mapContainer, this).commitNow()

            getMapAsync {
                it.uiSettings.apply {
                    isRotateGesturesEnabled = false
                    isMapToolbarEnabled = false
                    isCompassEnabled = false
                    isTiltGesturesEnabled = false
                    isIndoorLevelPickerEnabled = false
                }
            }
        }

        // Runs once the views have sizes, because hiding each slider means translating it by its
        // own measured height. The map padding is posted rather than applied here, so it runs on a
        // later main-thread pass after these translations.
        view.doOnLayout {
            val mapStyleMode = Utils.getSharedPreferences().getObject("mapStyleMode", MapStyleMode.SATELLITE) as MapStyleMode
            mapFragment.mapStyleMode = mapStyleMode
            mapStyleSelectorView.selectedMode = mapStyleMode
            mapFragment.recenterButton = mapRecenterButton

            // Selectors and the lost dog panel start hidden off screen
            ledColorSelectorView?.let { it.translationY = it.height.toFloat() }
            mapStyleSelectorView.translationY = mapStyleSelectorView.height.toFloat()
            lostDogPanelViewContainer.translationY = -lostDogPanelViewContainer.height.toFloat()

            view.post { updateMapPadding() }

            mapFragment.setSafeZones(safeZones)
        }

        launchModuleConnectionPolling()

        OperationParamsManager.instance.registerObserver(pet.device!!.moduleId, this)
    }

    fun startPlanActivation() {
        PlanActivationActivityStarter.start(requireContext(), pet.device!!.moduleId)
    }

    // Refreshes the serial numbers of modules connected over BLE every 5 seconds
    private fun launchModuleConnectionPolling() {
        launch(Dispatchers.Default) {
            val bleDeviceManager = FiApplication.instance.bleDeviceManager
            while (true) {
                connectedModuleIds = bleDeviceManager.connectedOrUpdatingModules.mapNotNull { it.getInfo()?.serialNumber }
                delay(5000)
            }
        }
    }

    /**
     * Location updates are requested only once per resume, and only with background location
     * access. The interval is 5 s, faster fixes are accepted down to 1 s, and high accuracy is
     * asked for. A null looper makes the fused provider use the calling thread's looper, which
     * here is the main thread.
     */
    override fun onResume() {
        super.onResume()
        if (!isRequestingLocationUpdates && Utils.canAccessBackgroundLocation()) {
            LocationServices.getFusedLocationProviderClient(requireContext())
                .requestLocationUpdates(LocationRequest.create().setInterval(5000).setFastestInterval(1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                    lastUserLocationCallback, null)
            isRequestingLocationUpdates = true
        }
        PetStateManager.instance.registerObserver(pet.id, this)
    }

    /**
     * Resetting the flag lets the next onResume request location updates again.
     */
    override fun onPause() {
        super.onPause()
        LocationServices.getFusedLocationProviderClient(requireContext()).removeLocationUpdates(lastUserLocationCallback)
        isRequestingLocationUpdates = false
        PetStateManager.instance.unregisterObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        OperationParamsManager.instance.unregisterObserver(this)
    }

    /**
     * Keeps the current mode and changes only the LED flag.
     */
    private fun setLedEnabled(ledEnabled: Boolean) {
        updateOperationParams(OperationParamsModel(ledEnabled, if (isLostDogMode) OperationParamsMode.LOST_DOG else OperationParamsMode.NORMAL))
    }

    /**
     * The LED flag follows the mode: enabling lost dog mode also requests the LED on, and
     * disabling it requests the LED off.
     */
    fun setLostDogEnabled(lostDogEnabled: Boolean) {
        updateOperationParams(OperationParamsModel(lostDogEnabled, if (lostDogEnabled) OperationParamsMode.LOST_DOG else OperationParamsMode.NORMAL))
    }

    private fun updateOperationParams(newOperationParams: OperationParamsModel) {
        OperationParamsManager.instance.updateDeviceOperationParams(pet.device!!.moduleId, newOperationParams)
    }

    /**
     * LED code sent over BLE: 0 when off, RED_SOS in lost dog mode, and otherwise the selected
     * color's code, falling back to 0 when there is no selector or no selection.
     */
    private fun updateLightViaBle() {
        FiApplication.instance.bleDeviceManager.setModuleLed(pet.device!!.moduleId,
            if (isLightOn)
                if (isLostDogMode) LedCoordinator.LED_COLOR_CODE_RED_SOS else ledColorSelectorView?.selectedLedColor?.code ?: 0
            else 0)
    }

    /**
     * In normal mode with no selected color, it returns before touching the current pulse. The
     * icon turns white on dark colors. The background pulses between the color and a softer
     * target: gray for white, alpha 64 for dark colors, alpha 32 for the rest. Each leg takes 1.1
     * s and reverses indefinitely, so a full cycle lasts 2.2 s.
     */
    private fun activateLightSwitch() {
        val color = if (isLostDogMode) {
            ColorModel(LedCoordinator.LED_COLOR_CODE_RED_SOS, getColor(R.color.red))
        } else ledColorSelectorView?.selectedLedColor ?: return
        lightPulseAnimator?.cancel()
        lightSwitchButton.imageTintList = ColorStateList.valueOf(getColor(if (color.isDark) R.color.white else R.color.black))
        lightPulseAnimator = ValueAnimator.ofObject(ArgbEvaluator(), color.color, when {
            color.isWhite -> getColor(R.color.gray)
            color.isDark -> color.color.withAlpha(64)
            else -> color.color.withAlpha(32)
        })
            .apply {
                duration = 1100
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    (lightSwitchButton.background as GradientDrawable).setColor(it.animatedValue as Int)
                }
            }.also { it.start() }
    }

    /**
     * The map keeps a 12 dp margin plus whatever the top panels and bottom selectors currently
     * cover. A map that was centered is recentered within the new visible area.
     */
    fun updateMapPadding() {
        val padding = dip(12)
        mapFragment.getMapAsync {
            it.setPadding(padding, headerHeight + padding, padding, footerHeight + padding)
            if (mapFragment.isCentered) mapFragment.recenter()
        }
    }

    /**
     * Assigning the params back is what makes the view take the new margin.
     */
    fun updateActionButtonsBottomMargin() {
        actionButtonsContainer.layoutParams = (actionButtonsContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = footerHeight
        }
    }

    /**
     * Fire-and-forget: any exception, including one raised by throwIfHasErrors, is discarded
     * without feedback.
     */
    private fun launchSetDeviceLed(ledColorCode: Int) {
        launch {
            try {
                setDeviceLed(ledColorCode)
            } catch (ignored: Exception) {
            }
        }
    }

    private suspend fun setDeviceLed(ledColorCode: Int) = withContext(Dispatchers.Default) {
        Apollo.client.mutate(SetDeviceLedMutation(pet.device!!.moduleId, ledColorCode)).await().throwIfHasErrors()
    }

    /**
     * Does nothing before the first fix.
     */
    private fun submitUserLocation() {
        lastUserLocation?.let {
            launch {
                submitLocation(it)
            }
        }
    }

    /**
     * Any failure is swallowed, so the lastUserLocation setter never sees an error.
     */
    private suspend fun submitLocation(userLocation: Location) {
        try {
            withContext(Dispatchers.Default) {
                sendUserLocation(userLocation)
            }
        } catch (error: Exception) {
            // Failed location reports are silently dropped
        }
    }

    /**
     * The report is stamped with the current time, not the fix's own time, and sends the fix's
     * accuracy radius as a Double.
     */
    private suspend fun sendUserLocation(userLocation: Location) = Apollo.client
            .mutate(UpdateUserLocationMutation(LocationReportInput(
                    date = Date(),
                    position = PositionInput(latitude = userLocation.latitude, longitude = userLocation.longitude),
                    horizontalAccuracy = userLocation.accuracy.toDouble())))
            .await()
            .throwIfHasErrors()

    /**
     * doOnLayout runs the action right away if the view is already laid out and has no pending
     * layout, and otherwise after the next layout.
     */
    private fun doOnViewLayout(action: () -> Unit) {
        view?.doOnLayout { action() }
    }

    companion object {
        val TAG: String = "LiveFragment"
    }
}
