/*
 * Walks a charging base through setup: activation, Wi-Fi network selection, credentials, base
 * location, and an optional address search. Each step's fragment reports back through a listener
 * that this activity implements and attaches in onAttachFragment. The activity then pushes the
 * next fragment. State is shared between the steps: chargingBase is set at activation,
 * connectedNetworkCredentials is carried into the location step, and the stored
 * locationEntryFragment receives the address chosen in the search. The first step depends on the
 * extras passed in.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.elbedor.fi.R
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.AddressSearchFragment
import com.elbedor.fi.fragment.AddressSearchFragmentStarter
import com.elbedor.fi.fragment.BaseActivationFragment
import com.elbedor.fi.fragment.BaseActivationFragmentStarter
import com.elbedor.fi.fragment.LocationEntryFragment
import com.elbedor.fi.fragment.LocationEntryFragmentStarter
import com.elbedor.fi.fragment.WifiCredentialsFragment
import com.elbedor.fi.fragment.WifiCredentialsFragmentStarter
import com.elbedor.fi.fragment.WifiSelectionFragment
import com.elbedor.fi.fragment.WifiSelectionFragmentStarter
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.model.NetworkCredentials
import com.elbedor.fi.model.SafeZoneModel
import com.google.android.gms.maps.model.LatLng
import com.marcinmoskala.activitystarter.argExtra
import java.io.Serializable

class ChargingBaseConfigurationActivity : FragmentContainerActivity(), BaseActivationFragment.Listener, WifiSelectionFragment.Listener, WifiCredentialsFragment.Listener,
    AddressSearchFragment.Listener, LocationEntryFragment.Listener {

    @Arg var chargingBase: ChargingBaseModel? by argExtra()
    @Arg var householdId: String by argExtra()
    @Arg val baseLocationOnly: Boolean by argExtra()

    override var canGoBackFromRootFragment: Boolean = true
    override val rootFragment: Fragment
        get() {
            // Example: a base with an id and baseLocationOnly=true starts at location entry; the
            // same base with false starts at Wi-Fi selection; a null base or null baseId starts at
            // activation for householdId.
            val baseLocationFrag = chargingBase?.baseId?.let {
                if (baseLocationOnly) getBaseLocationFragment()
                else WifiSelectionFragmentStarter.newInstance(it, DeviceType.BASE, false)
            }

            return baseLocationFrag ?: BaseActivationFragmentStarter.newInstance(null, null, householdId)
        }

    private var connectedNetworkCredentials: NetworkCredentials? = null

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Listeners are wired here, not at creation, so fragments rebuilt by the system are
        // reattached too; the location fragment is also kept for onSelectAddress.
        when (fragment) {
            is BaseActivationFragment -> fragment.listener = this
            is WifiSelectionFragment -> fragment.listener = this
            is WifiCredentialsFragment -> fragment.listener = this
            is LocationEntryFragment -> locationEntryFragment = fragment.apply { listener = this@ChargingBaseConfigurationActivity }
            is AddressSearchFragment -> fragment.listener = this
        }
    }

    override fun onBaseActivated(base: ChargingBaseModel) {
        chargingBase = base
        // The result is set as soon as the base is activated, so the caller receives the base when
        // the activity finishes even if later steps are left undone.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(BundleKey.CHARGING_BASE, chargingBase as Serializable?)
        })
    }

    override fun onContinueFromBaseActivation() {
        // Requires onBaseActivated to have run first; otherwise the !! throws.
        val baseId = chargingBase!!.baseId
        pushFragment(WifiSelectionFragmentStarter.newInstance(baseId, DeviceType.BASE, false))
    }

    override fun onPrivateNetworkSelected(networkName: String?, deviceId: String?, deviceType: DeviceType?) {
        // A null deviceId or deviceType throws IllegalArgumentException here, so the later !!
        // cannot fail.
        require(deviceId != null && deviceType != null) { "deviceId and deviceType can't be null" }

        pushFragment(WifiCredentialsFragmentStarter.newInstance(networkName, deviceId, deviceType!!))
    }

    override fun onNetworkConnected(networkCredentials: NetworkCredentials) {
        // Stored before the fragment is built, because getBaseLocationFragment reads it; on the
        // baseLocationOnly path it is still null.
        connectedNetworkCredentials = networkCredentials
        val baseLocationFrag = getBaseLocationFragment()
        pushFragment(baseLocationFrag)
    }

    /**
     * Needs a non-null chargingBase for baseIdToUpdate; the base's saved location, if any, becomes
     * the starting map position.
     */
    private fun getBaseLocationFragment(): LocationEntryFragment {
        return LocationEntryFragmentStarter.newInstance(
            LocationEntryFragment.Options(
                toolbarText = "Base Location",
                householdId = householdId,
                initialPosition = chargingBase?.location,
                positionDrawableRes = R.drawable.ic_pin,
                baseIdToUpdate = chargingBase!!.baseId,
                networkCredentialsToSubmit = connectedNetworkCredentials,
            )
        )
    }

    override fun onLocationSaved(newSafeZone: SafeZoneModel?) {
        // Closes whether or not a safe zone came back; any result set at activation is what the
        // caller receives.
        finish()
    }

    override fun onRequestAddressSearch(initialAddress: String, proximity: LatLng) {
        pushFragment(AddressSearchFragmentStarter.newInstance(initialAddress, proximity))
    }

    override fun onSelectAddress(address: String, location: LatLng) {
        // Requires a LocationEntryFragment attached earlier, or the lateinit access throws; the
        // move is not animated because the fragment is not on screen yet.
        locationEntryFragment.apply {
            moveToLocation(location, animated = false)
            setAddress(address)
        }
        // Pops the address search to show the updated location fragment again.
        popFragment()
    }

    private lateinit var locationEntryFragment: LocationEntryFragment
}
