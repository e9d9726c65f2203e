/*
 * Holds the signed-in user's account and household list in memory, restoring both from shared
 * preferences on construction and replacing them after each successful GraphQL fetch. The derived
 * lists and the id lookups all read allHouseholds, so they fail if called before the cache or a
 * refresh has set it. refresh launches refreshSuspend on this scope. refreshSuspend fetches the
 * data, persists it, swaps the in-memory values, then on the main dispatcher re-points the current
 * pet and the social opt-out flag in AppState.
 */
package com.elbedor.fi.manager

import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.putObject
import com.elbedor.fi.graphql.CurrentUserHouseholdsQuery
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.SafeZoneModel
import com.elbedor.fi.model.UserHouseholdModel
import com.elbedor.fi.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.CoroutineContext

class HouseholdManager : CoroutineScope, KoinComponent {

    /**
     * Coroutines launched here run on the Default dispatcher under the single job below; job is
     * initialized before init can call refresh because its declaration comes first.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
    private var job = Job()

    private val appState by inject<AppState>()

    /**
     * Set only from the cached value or by a successful refreshSuspend.
     */
    lateinit var userAccount: AccountModel
    lateinit var allHouseholds: ArrayList<UserHouseholdModel>

    companion object {
        val TAG: String = HouseholdManager::class.java.simpleName
    }

    init {
        val sharedPreferences = Utils.getSharedPreferences()
        // A missing cached value leaves the property unassigned rather than null.
        sharedPreferences.getObject<AccountModel?>("households.user", defaultValue = null)?.let {
            userAccount = it
        }

        sharedPreferences.getObject<ArrayList<UserHouseholdModel>?>("households.all", defaultValue = null)?.let {
            allHouseholds = it
        }

        // When not logged in, the state comes from the cache alone.
        if(Utils.isLoggedIn) {
            refresh()
        }
    }

    val ownedHouseholds
        get(): List<UserHouseholdModel> = allHouseholds.filter { it.role == UserHouseholdRole.OWNER }

    val allPets
        get(): List<PetModel> = allHouseholds.flatMap { it.pets }

    val ownedPets
        get(): List<PetModel> = ownedHouseholds.flatMap { it.pets }

    val bases
        get(): List<ChargingBaseModel> = allHouseholds.flatMap { it.bases }

    fun householdForPetWithId(id: String): UserHouseholdModel? {
        return allHouseholds.find { it.pets.any { pet -> pet.id == id } }
    }

    fun householdForBaseWithId(baseId: String): UserHouseholdModel? {
        return allHouseholds.find { it.bases.any { base -> base.baseId == baseId } }
    }

    fun householdWithId(id: String): UserHouseholdModel? {
        return allHouseholds.find { it.id == id }
    }

    fun petWithId(id: String): PetModel? {
        return allPets.find { it.id == id }
    }

    fun refresh() {
        launch {
            refreshSuspend()
        }
    }

    /**
     * Returns true on success. On any Exception it logs and returns false, or rethrows when
     * shouldThrowOnError is true; a null response.data fails at the !! and lands in the same
     * catch.
     */
    suspend fun refreshSuspend(shouldThrowOnError: Boolean = false): Boolean {
        try {
            val response = loadCurrentUserHouseholds()
            val userResponse = response.data!!.currentUser
            val account = AccountModel.fromUserDetails(userResponse.fragments.userDetails)
            // The account is persisted before it replaces the in-memory value; apply queues the
            // write without waiting for it.
            Utils.getSharedPreferences().edit().putObject("households.user", account).apply()

            Utils.identifyUser(account.id, account.email, account.firstName)

            userAccount = account

            // This local shadows the property, which is assigned only after the list has been
            // persisted.
            val allHouseholds = ArrayList(userResponse.userHouseholds.map { userHousehold ->
                UserHouseholdModel(
                    userHousehold.household.id,
                    userHousehold.householdRole,
                    ArrayList(userHousehold.household.pets.map { PetModel.fromPetProfile(it.fragments.petProfile) }),
                    ArrayList(userHousehold.household.places.map { SafeZoneModel.fromPlaceDetails(it.fragments.placeDetails) }),
                    ArrayList(userHousehold.household.bases.map { ChargingBaseModel.fromBaseDetails(it.fragments.baseDetails) }),
                    userHousehold.household.socialOptedOut
                )
            })

            Utils.getSharedPreferences().edit().putObject("households.all", allHouseholds).apply()
            this.allHouseholds = allHouseholds

            // AppState values are read and written on the main dispatcher.
            withContext(Dispatchers.Main) {
                // Swaps the current pet for the freshly fetched pet with the same id, or null if
                // no household still contains it, in which case the next block is skipped.
                appState.currentPet.value?.let { currentPet ->
                    appState.currentPet.value = allPets.find { it.id == currentPet.id }
                }

                appState.currentPet.value?.let { currentPet ->
                    val socialOptedOut = userResponse.userHouseholds.find { it.household.id == householdForPetWithId(currentPet.id)?.id }?.household?.socialOptedOut ?: false
                    if(appState.isSociallyOptedOut.value != socialOptedOut) {
                        appState.isSociallyOptedOut.value = socialOptedOut
                    }
                }
            }
        } catch (e: Exception) {
            FiLogger.e(TAG, "Error refreshing user households", e)

            if(shouldThrowOnError) {
                throw e
            }

            return false
        }

        return true
    }

    /**
     * Errors raised by throwIfHasErrors or by the query propagate to the catch in refreshSuspend.
     */
    private suspend fun loadCurrentUserHouseholds(): Response<CurrentUserHouseholdsQuery.Data> = withContext(Dispatchers.Default) {
        Apollo.client.query(CurrentUserHouseholdsQuery())
            .await().throwIfHasErrors()
    }
}
