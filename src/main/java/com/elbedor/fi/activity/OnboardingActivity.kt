/*
 * Runs a pet's device onboarding as a stack of fragments, starting from the pet profile and
 * pushing the next screen whenever the current fragment reports back through its listener. The
 * steps run through base activation, wifi selection and credentials, escape detection, safe-zone
 * entry, optional walk tracking, module activation, and then the contacts and referral screens.
 * Fields hold what earlier steps produced (base, module, wifi credentials, first safe zone), and
 * later steps read them to pick a branch or prefill a screen. Feature flags and device state, such
 * as an online base or wifi being enabled, decide which screens appear. The flow ends by starting
 * the splash screen and finishing this activity.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.extensions.minutesToMs
import com.elbedor.fi.fragment.AddressSearchFragment
import com.elbedor.fi.fragment.AddressSearchFragmentStarter
import com.elbedor.fi.fragment.BaseActivationFragment
import com.elbedor.fi.fragment.BaseActivationFragmentStarter
import com.elbedor.fi.fragment.BaseFragment
import com.elbedor.fi.fragment.ConnectContactsFragment
import com.elbedor.fi.fragment.ConnectContactsFragmentStarter
import com.elbedor.fi.fragment.EscapeDetectionFragment
import com.elbedor.fi.fragment.EscapeDetectionFragmentStarter
import com.elbedor.fi.fragment.FollowContactsFragment
import com.elbedor.fi.fragment.FollowContactsFragmentStarter
import com.elbedor.fi.fragment.LocationEntryFragment
import com.elbedor.fi.fragment.LocationEntryFragmentStarter
import com.elbedor.fi.fragment.ModuleActivationFragment
import com.elbedor.fi.fragment.ModuleActivationFragmentStarter
import com.elbedor.fi.fragment.PetProfileFragment
import com.elbedor.fi.fragment.PetProfileFragmentStarter
import com.elbedor.fi.fragment.ReferralWelcomeFragment
import com.elbedor.fi.fragment.ReferralWelcomeFragmentStarter
import com.elbedor.fi.fragment.WalkTrackingFragment
import com.elbedor.fi.fragment.WalkTrackingFragmentStarter
import com.elbedor.fi.fragment.WifiCredentialsFragment
import com.elbedor.fi.fragment.WifiCredentialsFragmentStarter
import com.elbedor.fi.fragment.WifiSelectionFragment
import com.elbedor.fi.fragment.WifiSelectionFragmentStarter
import com.elbedor.fi.graphql.GetWifiNetworksQuery
import com.elbedor.fi.graphql.UserPetProfileQuery
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.NetworkCredentials
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.FiDialog
import com.google.android.gms.maps.model.LatLng
import com.marcinmoskala.activitystarter.argExtra
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements every fragment listener so that each step calls back into this activity, which
 * decides what to push next.
 */
class OnboardingActivity : FragmentContainerActivity(),
    BaseActivationFragment.Listener, WifiSelectionFragment.Listener, WifiCredentialsFragment.Listener, AddressSearchFragment.Listener,
    EscapeDetectionFragment.Listener, LocationEntryFragment.Listener, ModuleActivationFragment.Listener,
    PetProfileFragment.Listener, ReferralWelcomeFragment.Listener, ConnectContactsFragment.Listener,
    FollowContactsFragment.Listener, WalkTrackingFragment.Listener {

    companion object {
        /**
         * Log tag for this activity's log lines.
         */
        val TAG = OnboardingActivity::class.java.simpleName
    }

    // main parameters
    @Arg var pet: PetModel by argExtra()
    /**
     * Must match a household known to householdManager, because onCreate dereferences the lookup
     * with !! and throws if it is missing.
     */
    @Arg val householdId: String by argExtra()

    // logic
    private val bluetoothAdapter: BluetoothAdapter by lazy {
        // Resolved lazily on first use, which is the permission check in onRequestAddCollar.
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return@lazy bluetoothManager.adapter
    }
    /**
     * Set in onCreate, replaced by onBaseActivated. It decides whether base activation and wifi
     * setup can be skipped, and its id is passed on to safe-zone entry.
     */
    private var activatedBase: ChargingBaseModel? = null
    /**
     * Stays null until onModuleActivated. In onLocationSaved, null means the module step still
     * lies ahead.
     */
    private var activatedModule: DeviceModel? = null
    /**
     * Saved by onNetworkConnected and handed to LocationEntryFragment. It is null if wifi setup
     * was skipped.
     */
    private var networkCredentials: NetworkCredentials? = null
    /**
     * Prefills location entry when the user returns to that step, and is overwritten by each save.
     */
    private var firstSafeZone: SafeZoneModel? = null

    // fragments
    private lateinit var locationEntryFragment: LocationEntryFragment

    /**
     * Builds a new profile fragment for the current pet on every access, so it reflects any pet
     * that has been reassigned.
     */
    override val rootFragment: Fragment get() {
        return PetProfileFragmentStarter.newInstance(pet.id, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prefer an online base from this household, otherwise take the first one
        activatedBase = householdManager.householdWithId(householdId)!!.bases.minByOrNull { if (it.isOnline) 0 else 1 }
        // The base above is picked by minByOrNull with key 0 for online and 1 for offline, so the
        // first online base wins. For example, [offline A, online B, online C] gives B, an
        // all-offline list gives its first base, and an empty list gives null.
        FiLogger.i(TAG, "Starting device activation with petId=${pet.id} and baseId=${activatedBase?.baseId}")
    }

    override fun onResume() {
        super.onResume()

        // Refreshes on every resume so that edits made in other activities (profile, photos) show
        // up here.
        refreshPet()
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Wires each known fragment type's listener back to this activity. LocationEntryFragment
        // is also kept so onSelectAddress can update it. That makes an attached location entry
        // fragment a precondition of onSelectAddress, since the lateinit field is otherwise
        // uninitialized.
        when(fragment) {
            is PetProfileFragment -> {
                fragment.listener = this
            }

            is BaseActivationFragment -> {
                fragment.listener = this
            }

            is WifiSelectionFragment -> {
                fragment.listener = this
            }

            is WifiCredentialsFragment -> {
                fragment.listener = this
            }

            is LocationEntryFragment -> {
                fragment.listener = this
                locationEntryFragment = fragment
            }

            is AddressSearchFragment -> {
                fragment.listener = this
            }

            is ModuleActivationFragment -> {
                fragment.listener = this
            }

            is ConnectContactsFragment -> {
                fragment.listener = this
            }

            is FollowContactsFragment -> {
                fragment.listener = this
            }

            is WalkTrackingFragment -> {
                fragment.listener = this
            }

            is EscapeDetectionFragment -> {
                fragment.listener = this
            }

            is ReferralWelcomeFragment -> {
                fragment.listener = this
            }
        }
    }

    override fun onRequestEditProfile(pet: PetModel) {
        // Request code 0 is shared with the photo screen; onActivityResult tells results apart
        // only by the extras they carry.
        EditPetProfileActivityStarter.startForResult(this, pet, 0)
    }

    override fun onRequestViewPhoto(photoId: String) {
        startActivityForResult(
            PetPhotosListActivityStarter.getIntent(this, pet.id, photoId),
            0
        )
    }

    override fun onRequestAddCollar(pet: PetModel) {
        // Starting collar setup needs Bluetooth on, Bluetooth access and background location
        // access. Missing any of these opens the matching blocker screens instead.
        if (bluetoothAdapter.isEnabled && Utils.canAccessBluetooth() && Utils.canAccessBackgroundLocation()) {
            val fragment: BaseFragment
            // An online base goes straight to module activation, reusing any module already
            // activated. Otherwise base activation runs with the current base id, which may be
            // null.
            if (activatedBase?.isOnline == true) {
                fragment = ModuleActivationFragmentStarter.newInstance(
                    pet.id,
                    pet.name,
                    activatedModule?.moduleId
                )
            } else {
                fragment = BaseActivationFragmentStarter.newInstance(
                    pet.name,
                    activatedBase?.baseId,
                    householdId
                )
            }
            pushFragment(fragment)

        } else {
            // The checks are independent, so both blockers are started when both kinds of access
            // are missing.
            if (!Utils.canAccessBackgroundLocation()) {
                LocationBlockerActivityStarter.start(this)
            }

            if (!bluetoothAdapter.isEnabled || !Utils.canAccessBluetooth()) {
                BluetoothBlockerActivityStarter.start(this)
            }
        }
    }

    override fun onBaseActivated(base: ChargingBaseModel) {
        activatedBase = base
    }

    override fun onContinueFromBaseActivation() {
        // Requires a base chosen in onCreate or reported by onBaseActivated. The !! throws if
        // neither happened.
        val base = activatedBase!!
        val fragment: BaseFragment
        if (base.isOnline) {
            // An online base needs no wifi setup, so wifi selection is skipped
            fragment = ModuleActivationFragmentStarter.newInstance(
                pet.id,
                pet.name,
                activatedModule?.moduleId
            )
        } else {
            // An offline base needs wifi configured, so wifi selection is opened for that base
            // with the false flag.
            fragment = WifiSelectionFragmentStarter.newInstance(base.baseId, DeviceType.BASE, false)
        }
        pushFragment(fragment)
    }

    override fun onPrivateNetworkSelected(networkName: String?, deviceId: String?, deviceType: DeviceType?) {
        // The credentials screen cannot target a device without an id and type. A null network
        // name is passed through unchanged.
        if (deviceId == null || deviceType == null) throw IllegalArgumentException("deviceId and deviceType can't be null")
        val fragment = WifiCredentialsFragmentStarter.newInstance(networkName, deviceId, deviceType)
        pushFragment(fragment)
    }

    override fun onNetworkConnected(
        networkCredentials: NetworkCredentials
    ) {
        // Kept so the safe-zone step can receive the same credentials.
        this.networkCredentials = networkCredentials
        val fragment = EscapeDetectionFragmentStarter.newInstance(pet.name)
        pushFragment(fragment)
    }

    override fun onContinueFromEscapeDetection() {
        // Safe-zone entry is prefilled with any zone saved earlier, the active base id and the
        // wifi credentials from the previous step.
        val fragment = LocationEntryFragmentStarter.newInstance(
            LocationEntryFragment.Options(
                "Create Safe Zone",
                householdId,
                null,
                R.drawable.ic_pin,
                firstSafeZone,
                true,
                activatedBase?.baseId,
                networkCredentials
            )
        )
        pushFragment(fragment)
    }

    override fun onLocationSaved(newSafeZone: SafeZoneModel?) {
        firstSafeZone = newSafeZone

        // Without an activated module, the flow continues toward module activation. Walk tracking
        // is inserted first only when motion reporting is flagged on and activity-recognition
        // access is missing. With a module, it moves on to the post-setup screens.
        if (activatedModule == null) {
            if (featureFlagManager.motionActivityReportingEnabled && !Utils.canAccessActivityRecognition) {
                val fragment = WalkTrackingFragmentStarter.newInstance(pet.name)
                pushFragment(fragment)
            } else {
                val fragment = ModuleActivationFragmentStarter.newInstance(pet.id, pet.name, null)
                pushFragment(fragment)
            }
        } else {
            // Priority after setup is contacts, then referrals, then finishing. This is the same
            // order used after module activation.
            if(FeatureFlagManager.instance.contactSuggestionsEnabled) {
                val fragment = ConnectContactsFragmentStarter.newInstance()
                pushFragment(fragment)
            } else if (FeatureFlagManager.instance.referralsEnabled) {
                val fragment = ReferralWelcomeFragmentStarter.newInstance()
                pushFragment(fragment)
            } else {
                finishOnboarding()
            }
        }
    }

    override fun onContinueFromWalkTracking() {
        val fragment = ModuleActivationFragmentStarter.newInstance(pet.id, pet.name,null)
        pushFragment(fragment)
    }

    override fun onRequestAddressSearch(initialAddress: String, proximity: LatLng) {
        val fragment = AddressSearchFragmentStarter.newInstance(initialAddress, proximity)
        pushFragment(fragment)
    }

    override fun onSelectAddress(address: String, location: LatLng) {
        // Updates the kept location entry fragment before popping, so the map and address are
        // already set when it returns to the top.
        locationEntryFragment.moveToLocation(location, false)
        locationEntryFragment.address = address
        popFragment()
    }

    override fun onModuleActivated(module: DeviceModel) {
        activatedModule = module
    }

    override fun onContinueFromModuleActivation() {
        // Runs in the activity's coroutine scope because deciding on wifi selection may need a
        // network query.
        launch {
            // Wifi selection is shown only for a wifi-enabled module whose household has no
            // networks. Any failure also counts as "no networks": a query error, null data, or no
            // household with this id (first throws). For example, a wifi-enabled module with two
            // saved networks skips to contacts or referrals.
            val showWifiSelection = if (!activatedModule!!.isWifiEnabled) {
                // Never show wifi selection when the module has wifi turned off
                false
            } else {
                try {
                    // Refetch user's household to determine if a wifi network has already been set up
                    val householdPayload = getWifiNetworks().data!!.currentUser.userHouseholds.first { it.household.id == householdId }
                    householdPayload.household.wifiNetworks.networks.isEmpty()
                } catch (e: Exception) {
                    // If there's an error, assume no wifi networks are present for the household and continue
                    true
                }
            }

            if (showWifiSelection) {
                // If the user's household has no wifi networks set up, prompt wifi selection
                val fragment = WifiSelectionFragmentStarter.newInstance(null, null, true)
                pushFragment(fragment)
            } else if (FeatureFlagManager.instance.contactSuggestionsEnabled) {
                val fragment = ConnectContactsFragmentStarter.newInstance()
                pushFragment(fragment)
            } else if (FeatureFlagManager.instance.referralsEnabled) {
                val fragment = ReferralWelcomeFragmentStarter.newInstance()
                pushFragment(fragment)
            } else {
                finishOnboarding()
            }
        }
    }

    override fun onSkipConnectContact() {
        FiLogger.i(TAG,"Connect Contacts skipped")
        // Skipping contacts jumps past the follow-contacts screen.
        if (FeatureFlagManager.instance.referralsEnabled) {
            val fragment = ReferralWelcomeFragmentStarter.newInstance()
            pushFragment(fragment)
        } else {
            finishOnboarding()
        }
    }

    override fun onContactsConnected() {
        FiLogger.i(TAG,"Connect Contacts complete")
        // The button label for the follow screen is passed in.
        val fragment = FollowContactsFragmentStarter.newInstance("Next")
        pushFragment(fragment)
    }

    override fun onContinueFromFollowContacts() {
        FiLogger.i(TAG,"Follow Contacts complete")
        if (FeatureFlagManager.instance.referralsEnabled) {
            val fragment = ReferralWelcomeFragmentStarter.newInstance()
            pushFragment(fragment)
        } else {
            finishOnboarding()
        }
    }

    override fun onContinueFromReferral() {
        finishOnboarding()
    }

    private fun finishOnboarding() {
        // Splash is started before finishing so the task does not end up empty.
        SplashActivityStarter.start(this@OnboardingActivity)
        finish()
    }

    override fun onBluetoothStateChanged(isEnabled: Boolean) {
        super.onBluetoothStateChanged(isEnabled)

        if (!isEnabled) {
            // Show the blocker again only if it was not dismissed within the last minute
            val lastDismissed = Utils.sharedPreferences.getLong(BluetoothBlockerActivity::class.simpleName + ".lastDismissed", 0L)
            // Re-shows the blocker only if more time than 1.minutesToMs() has passed since the
            // last dismissal. This keeps repeated Bluetooth state changes from reopening it right
            // after a dismissal.
            if (Date().time - lastDismissed > 1.minutesToMs()) {
                FiLogger.i(PermissionBlockerActivity.TAG, "Launching blocker: " + BluetoothBlockerActivity::class.simpleName)
                BluetoothBlockerActivityStarter.start(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Restart from the splash screen if the pet was deleted
        if (data?.getSerializableExtra(BundleKey.DELETED_PET) != null) {
            finish()
            SplashActivityStarter.start(this)
            return
        }

        // The safe cast ignores results without an updated pet, such as a cancelled edit.
        val petModel = data?.getSerializableExtra(BundleKey.UPDATED_PET) as? PetModel
        if (petModel != null) {
            pet = petModel
        }
    }

    override fun onBackPressed() {
        val topFragment = topFragment
        // Back on the root profile screen asks whether to sign out. Both choices then perform the
        // normal back action, and signing out clears the session first.
        if (topFragment is PetProfileFragment) {
            FiDialog(this).apply {
                setMessage("Would you like to sign out?")
                setPositiveButton("Stay Signed In") { super.onBackPressed() }
                setNegativeButton("Sign Out") {
                    Utils.clearSession()
                    super.onBackPressed()
                }
                show()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Fetches pet data and updates our local instance with any changes from the server.
     */
    private fun refreshPet() {
        launch {
            try {
                // A null anywhere in the response chain ends the coroutine and leaves the current
                // pet unchanged.
                val updatedPet = getPet().data?.pet?.fragments?.petProfile ?: return@launch
                // Reassigns the argument-backed pet, so later screens and queries use the server's
                // version.
                pet = PetModel.fromPetProfile(updatedPet)
            } catch (e: Exception) {
                FiLogger.e(TAG, "Failed to reload pet profile", e)
            }
        }
    }

    private suspend fun getPet(): Response<UserPetProfileQuery.Data> {
        // Runs the query off the main thread. throwIfHasErrors turns a response carrying errors
        // into an exception, which refreshPet catches and logs.
        return withContext(Dispatchers.Default) {
            Apollo.client.query(UserPetProfileQuery(pet.id)).await().throwIfHasErrors()
        }
    }

    private suspend fun getWifiNetworks(): Response<GetWifiNetworksQuery.Data> {
        return withContext(Dispatchers.Default) {
            // Same pattern as getPet, except that errors reach onContinueFromModuleActivation,
            // which treats them as "no networks".
            Apollo.client.query(GetWifiNetworksQuery()).await().throwIfHasErrors()
        }
    }
}
