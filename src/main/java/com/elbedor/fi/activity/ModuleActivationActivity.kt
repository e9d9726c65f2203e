/*
 * Hosts the module activation fragment in a container activity and, once a module is activated,
 * reloads the pet profile and the user's Wi-Fi networks in the background to decide whether Wi-Fi
 * setup should follow. The fragment reports activation and continuing through its listener, which
 * is set when it attaches. needsWifiConfig is the only state shared between the background load
 * and the continue step; it starts false and keeps its last value if either query throws.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import androidx.fragment.app.Fragment
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.fragment.ModuleActivationFragment
import com.elbedor.fi.fragment.ModuleActivationFragmentStarter
import com.elbedor.fi.graphql.GetWifiNetworksQuery
import com.elbedor.fi.graphql.UserPetProfileQuery
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.PetModel
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@MakeActivityStarter(includeStartForResult = true)
class ModuleActivationActivity : FragmentContainerActivity(), ModuleActivationFragment.Listener {
    @get:Arg
    var pet: PetModel by argExtra()

    /**
     * Becomes true only when the pet's household has no Wi-Fi networks and the pet's device has
     * Wi-Fi enabled; it is read when the user continues.
     */
    private var needsWifiConfig = false

    override var canGoBackFromRootFragment = true
    override val rootFragment: Fragment
        get() = ModuleActivationFragmentStarter.newInstance(pet.id, pet.name, null)

    private fun getHouseholdId() : String {
        // The !! throws if the pet belongs to no known household.
        return householdManager.householdForPetWithId(pet.id)!!.id
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is ModuleActivationFragment -> {
                fragment.listener = this
            }
        }
    }

    override fun onModuleActivated(module: DeviceModel) {
        launch {
            try {
                val petResponse = pet.id.getPet()
                petResponse.data?.pet?.fragments?.petProfile?.let {
                    pet = PetModel.fromPetProfile(it)
                }

                val wifiResponse = getWifiNetworks()
                wifiResponse.data?.currentUser?.userHouseholds?.let { households ->
                    val household = households.find { it.household.id == getHouseholdId() }
                    household?.household?.wifiNetworks?.let { wifiNetworks ->
                        needsWifiConfig = wifiNetworks.networks.isEmpty() && (pet.device?.isWifiEnabled ?: false)
                    }
                }
            }
            catch (e: Exception) {
                // Failures leave needsWifiConfig unchanged
            }
        }
    }

    override fun onContinueFromModuleActivation() {
        if (needsWifiConfig) {
            // The load in onModuleActivated is not awaited, so continuing before it completes
            // reads the earlier value; finish runs either way.
            WifiNetworkActivityStarter.start(this, getHouseholdId(), null)
        }
        finish()
    }

    /**
     * Both queries run on the Default dispatcher and pass the response through throwIfHasErrors
     * before returning it.
     */
    private suspend fun String.getPet() = withContext(Dispatchers.Default) {
        val petQuery = UserPetProfileQuery(id = this@getPet)
        Apollo.client.query(petQuery).await().throwIfHasErrors()
    }

    private suspend fun getWifiNetworks() = withContext(Dispatchers.Default) {
        val deviceQuery = GetWifiNetworksQuery()
        Apollo.client.query(deviceQuery).await().throwIfHasErrors()
    }
}
