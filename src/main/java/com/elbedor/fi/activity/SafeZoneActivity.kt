/*
 * Drives the safe zone editor. The root location entry fragment is set up from the optional
 * safeZone extra, and an address search fragment can be pushed on top of it. A chosen address
 * flows back into the location entry fragment before the search is popped. onAttachFragment makes
 * this activity the listener of both fragments and keeps a reference to the location entry
 * fragment, which onSelectAddress needs. Saving a location finishes the activity.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import androidx.fragment.app.Fragment
import com.elbedor.fi.R
import com.elbedor.fi.fragment.AddressSearchFragment
import com.elbedor.fi.fragment.AddressSearchFragmentStarter
import com.elbedor.fi.fragment.LocationEntryFragment
import com.elbedor.fi.fragment.LocationEntryFragmentStarter
import com.elbedor.fi.model.SafeZoneModel
import com.google.android.gms.maps.model.LatLng
import com.marcinmoskala.activitystarter.argExtra

/**
 * Edit or create a safe zone
 */
class SafeZoneActivity : FragmentContainerActivity(), LocationEntryFragment.Listener, AddressSearchFragment.Listener {
    override val canGoBackFromRootFragment = true

    /**
     * Set only in onAttachFragment, so onSelectAddress throws if it runs before a
     * LocationEntryFragment has been attached.
     */
    private lateinit var locationEntryFragment: LocationEntryFragment

    @Arg
    val householdId: String by argExtra()

    @Arg
    val safeZone: SafeZoneModel? by argExtra()

    override val rootFragment: Fragment
        get() {
            // A null safeZone means a new zone, so the title is "Add Safe Zone"; any non-null zone
            // gives "Edit Safe Zone".
            val title = (if (safeZone == null) "Add" else "Edit") + " Safe Zone"
            return LocationEntryFragmentStarter.newInstance(LocationEntryFragment.Options(
                toolbarText = title,
                householdId = householdId,
                initialPosition =  safeZone?.position,
                positionDrawableRes = R.drawable.ic_pin,
                safeZoneToEdit = safeZone,
                shouldCreateSafeZone = true
            ))
        }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is LocationEntryFragment) {
            fragment.listener = this
            locationEntryFragment = fragment
        } else if (fragment is AddressSearchFragment) {
            fragment.listener = this
        }
    }

    override fun onRequestAddressSearch(initialAddress: String, proximity: LatLng) {
        pushFragment(AddressSearchFragmentStarter.newInstance(initialAddress, proximity))
    }

    override fun onLocationSaved(newSafeZone: SafeZoneModel?) {
        finish()
    }

    override fun onSelectAddress(address: String, location: LatLng) {
        locationEntryFragment.moveToLocation(location, false)
        locationEntryFragment.setAddress(address)
        popFragment()
    }
}
