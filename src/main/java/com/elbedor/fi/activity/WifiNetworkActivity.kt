/*
 * Runs the flow for adding or editing a Wi-Fi network as a stack of fragments. With a network
 * argument it opens straight on a location-entry screen that updates only the network's location.
 * Without one it starts at network selection, then pushes a credentials screen, then a
 * location-entry screen that carries the credentials just connected. The activity becomes each
 * fragment's listener as the fragment attaches, and answers their callbacks by pushing or popping
 * fragments. An address chosen in search is written back into the remembered location-entry
 * fragment, and saving a location finishes the activity.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import androidx.fragment.app.Fragment
import com.elbedor.fi.R
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.fragment.AddressSearchFragment
import com.elbedor.fi.fragment.AddressSearchFragmentStarter
import com.elbedor.fi.fragment.LocationEntryFragment
import com.elbedor.fi.fragment.LocationEntryFragmentStarter
import com.elbedor.fi.fragment.WifiCredentialsFragment
import com.elbedor.fi.fragment.WifiCredentialsFragmentStarter
import com.elbedor.fi.fragment.WifiSelectionFragment
import com.elbedor.fi.fragment.WifiSelectionFragmentStarter
import com.elbedor.fi.model.NetworkCredentials
import com.elbedor.fi.model.NetworkModel
import com.elbedor.fi.model.SafeZoneModel
import com.google.android.gms.maps.model.LatLng
import com.marcinmoskala.activitystarter.argExtra

class WifiNetworkActivity : FragmentContainerActivity(),
    WifiSelectionFragment.Listener,
    WifiCredentialsFragment.Listener,
    LocationEntryFragment.Listener,
    AddressSearchFragment.Listener {

    @get:Arg
    val householdId: String by argExtra()
    @get:Arg
    var network: NetworkModel? by argExtra()

    override val canGoBackFromRootFragment = true

    /**
     * Re-evaluated on each read: a null network yields the selection screen with all-null
     * arguments, otherwise an edit screen seeded with that network's position and credentials.
     */
    override val rootFragment
        get() = network?.let {
            LocationEntryFragmentStarter.newInstance(
                LocationEntryFragment.Options(
                    toolbarText = "Edit Wifi Network",
                    householdId = householdId,
                    initialPosition = it.position,
                    positionDrawableRes = R.drawable.ic_wifi,
                    networkCredentialsToSubmit = it.credentials,
                    shouldUpdateNetworkLocationOnly = true
                ))
        }
            ?: WifiSelectionFragmentStarter
                .newInstance(null, null, false)

    /**
     * Set only in onAttachFragment, so a LocationEntryFragment must have attached before
     * onSelectAddress reads it, or the read throws UninitializedPropertyAccessException.
     */
    private lateinit var locationEntryFragment: LocationEntryFragment

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // There is no else branch, so any other fragment type attaches without a listener.
        when (fragment) {
            is WifiSelectionFragment -> fragment.listener = this
            is WifiCredentialsFragment -> fragment.listener = this
            is LocationEntryFragment -> {
                // When a second location fragment attaches, it replaces the first, and later
                // address results go to the newest one.
                locationEntryFragment = fragment
                fragment.listener = this
            }
            is AddressSearchFragment -> fragment.listener = this
        }
    }

    override fun onPrivateNetworkSelected(networkName: String?, deviceId: String?, deviceType: DeviceType?) {
        val newFragment =
            WifiCredentialsFragmentStarter.newInstance(networkName, deviceId, deviceType)

        pushFragment(newFragment)
    }

    override fun onNetworkConnected(networkCredentials: NetworkCredentials) {
        // This comes from the network argument, so without one the new location screen starts with
        // no initial position.
        val position = network?.position

        val newFragment = LocationEntryFragmentStarter.newInstance(
            LocationEntryFragment.Options(
                toolbarText = "Add Wifi Network",
                householdId = householdId,
                initialPosition = position,
                positionDrawableRes = R.drawable.ic_wifi,
                networkCredentialsToSubmit = networkCredentials
            )
        )
        pushFragment(newFragment)
    }

    /**
     * The new safe zone is not used; any save ends the whole flow.
     */
    override fun onLocationSaved(newSafeZone: SafeZoneModel?) {
        finish()
    }

    override fun onRequestAddressSearch(initialAddress: String, proximity: LatLng) {
        val newFragment = AddressSearchFragmentStarter.newInstance(initialAddress, proximity)
        pushFragment(newFragment)
    }

    /**
     * The address goes into the location fragment before the pop, so the screen the user returns
     * to already shows it.
     */
    override fun onSelectAddress(address: String, location: LatLng) {
        locationEntryFragment.moveToLocation(location, false)
        locationEntryFragment.setAddress(address)
        popFragment()
    }
}
