/*
 * Collects a new pet's details through six screens in a fixed order: name, gender, purebred or
 * mix, breed, birthday, weight. Each step's listener callback stores its answer in createPetInput
 * and pushes the next fragment. The weight step then sends a create-pet mutation, refreshes the
 * household and opens either the splash screen or the new pet's profile. Answers given before the
 * weight step survive activity recreation through the saved-state bundle. Back on the first screen
 * can offer to sign out.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter

import android.os.Bundle
import androidx.fragment.app.Fragment

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.lbsToKg
import com.elbedor.fi.fragment.PetBirthdayFragment
import com.elbedor.fi.fragment.PetBirthdayFragmentStarter
import com.elbedor.fi.fragment.PetBreedFragment
import com.elbedor.fi.fragment.PetBreedFragmentStarter
import com.elbedor.fi.fragment.PetGenderFragment
import com.elbedor.fi.fragment.PetGenderFragmentStarter
import com.elbedor.fi.fragment.PetMixFragment
import com.elbedor.fi.fragment.PetMixFragmentStarter
import com.elbedor.fi.fragment.PetNameFragment
import com.elbedor.fi.fragment.PetNameFragmentStarter
import com.elbedor.fi.fragment.PetWeightFragment
import com.elbedor.fi.fragment.PetWeightFragmentStarter
import com.elbedor.fi.graphql.CreatePetMutation
import com.elbedor.fi.graphql.type.CreatePetInput
import com.elbedor.fi.graphql.type.Gender
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.model.BreedModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.FiDialog
import com.marcinmoskala.activitystarter.argExtra

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@MakeActivityStarter
class PetCreationActivity : FragmentContainerActivity(), PetNameFragment.Listener, PetGenderFragment.Listener,
    PetBreedFragment.Listener, PetMixFragment.Listener, PetBirthdayFragment.Listener, PetWeightFragment.Listener {

    companion object {
        val TAG = PetCreationActivity::class.java.simpleName
    }

    @get:Arg
    val userAccount: AccountModel by argExtra()
    @get:Arg
    val shouldLaunchSplashOnFinish: Boolean by argExtra()

    /**
     * Set by onSubmitPetName, which runs first, and taken back by a recreated activity. It is read
     * later by the birthday step and the error message, so reading it earlier throws.
     */
    private lateinit var petName: String
    override var canGoBackFromRootFragment: Boolean = true
    override val rootFragment: Fragment = PetNameFragmentStarter.newInstance()

    /**
     * Each step replaces this with a modified copy. The request is sent only from the weight step,
     * so every field here has been overwritten or kept on purpose by then.
     */
    private var createPetInput = CreatePetInput(
        name = "",
        gender = Gender.MALE,
        isPurebred = true,
        birthYear = 2000,
        weightKg = 0.0
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity takes back the answers that onSaveInstanceState kept.
        val state = savedInstanceState?.takeIf { it.containsKey("petName") } ?: return
        petName = state.getString("petName")!!
        createPetInput = createPetInput.copy(
            name = petName,
            gender = state.getSerializable("gender") as Gender,
            isPurebred = state.getBoolean("isPurebred"),
            breedId = Input.fromNullable(state.getString("breedId")),
            birthYear = state.getInt("birthYear"),
            birthMonth = Input.fromNullable(state.get("birthMonth") as Int?),
            birthDay = Input.fromNullable(state.get("birthDay") as Int?)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved before the name step runs. onCreate then finds no "petName" key and
        // starts from the defaults.
        if (!::petName.isInitialized) return
        outState.putString("petName", petName)
        outState.putSerializable("gender", createPetInput.gender)
        outState.putBoolean("isPurebred", createPetInput.isPurebred)
        // breedId is saved as a possibly null string. onCreate restores it through
        // Input.fromNullable.
        outState.putString("breedId", createPetInput.breedId.value)
        outState.putInt("birthYear", createPetInput.birthYear)
        // The month and day keys are written only when set. onCreate reads them with get(...) as
        // Int?, so an absent key comes back as null.
        createPetInput.birthMonth.value?.let { outState.putInt("birthMonth", it) }
        createPetInput.birthDay.value?.let { outState.putInt("birthDay", it) }
    }

    /**
     * Each step fragment gets this activity as its listener when it attaches, so its submit
     * callback reaches the matching onSubmit method here.
     */
    override fun onAttachFragment(fragment: Fragment) {
        when (fragment) {
            is PetNameFragment -> fragment.listener = this
            is PetGenderFragment -> fragment.listener = this
            is PetBreedFragment -> fragment.listener = this
            is PetMixFragment -> fragment.listener = this
            is PetBirthdayFragment -> fragment.listener = this
            is PetWeightFragment -> fragment.listener = this
        }
    }

    override fun onSubmitPetName(petName: String) {
        createPetInput = createPetInput.copy(name = petName)
        this.petName = petName
        val fragment = PetGenderFragmentStarter.newInstance(petName)
        pushFragment(fragment)
    }

    override fun onSubmitPetGender(gender: Gender) {
        createPetInput = createPetInput.copy(gender = gender)
        val fragment = PetMixFragmentStarter.newInstance()
        pushFragment(fragment)
    }

    override fun onSubmitPetMix(isPurebred: Boolean) {
        createPetInput = createPetInput.copy(isPurebred = isPurebred)
        // The breed screen receives the mix answer, so the mix step must come before breed.
        val fragment = PetBreedFragmentStarter.newInstance(isPurebred)
        pushFragment(fragment)
    }

    override fun onSubmitPetBreed(breed: BreedModel) {
        createPetInput = createPetInput.copy(breedId = Input.fromNullable(breed.breedId))
        val fragment = PetBirthdayFragmentStarter.newInstance()
        pushFragment(fragment)
    }

    override fun onSubmitPetBirthday(year: Int, month: Int?, day: Int?) {
        createPetInput = createPetInput.copy(
            birthYear = year,
            birthMonth = Input.fromNullable(month),
            birthDay = Input.fromNullable(day)
        )
        // petName was set by onSubmitPetName, which always runs earlier in this chain.
        val fragment = PetWeightFragmentStarter.newInstance(petName)
        pushFragment(fragment)
    }

    override fun onSubmitPetWeight(weight: Int) {
        // The weight arrives in pounds and is stored in kilograms. weightKg is not saved in
        // onSaveInstanceState, because this step sends the request right away.
        createPetInput = createPetInput.copy(weightKg = weight.lbsToKg())
        loadingView.show()
        launch {
            try {
                val response = createPet(createPetInput)
                // A null data field throws here and is handled by the catch below like any other
                // failure, so no navigation happens.
                val petProfile = response.data!!.createPet.fragments.petProfile
                val pet = PetModel.fromPetProfile(petProfile)
                // The household refresh must finish before navigation. If it fails, the user sees
                // the error message even though the pet was already created.
                householdManager.refreshSuspend()
                if (this@PetCreationActivity.shouldLaunchSplashOnFinish) {
                    SplashActivityStarter.start(this@PetCreationActivity)
                } else {
                    PetProfileActivityStarter.start(this@PetCreationActivity, pet.id)
                }
                // finish removes the creation flow, so back from the next screen does not return
                // to it.
                finish()
            } catch (e: Exception) {
                FiLogger.e(TAG, "Pet creation error", e)
                Utils.showMessage(
                    this@PetCreationActivity,
                    "There was an error creating $petName's profile. Please try again later."
                )
            } finally {
                // This runs on success and on failure, so the loading view never stays up.
                loadingView.hide()
            }
        }
    }

    override fun onBackPressed() {
        // The sign-out prompt appears only on the first step and only when this flow leads to the
        // splash screen. Elsewhere, back just pops a fragment or leaves.
        if (topFragment is PetNameFragment && shouldLaunchSplashOnFinish) {
            val dialog = FiDialog(this)
            dialog.setMessage("Would you like to sign out?")
            dialog.setPositiveButton("Stay Signed In") {
                super.onBackPressed()
            }
            dialog.setNegativeButton("Sign Out") {
                // The session is cleared before the normal back handling runs.
                Utils.clearSession()
                super.onBackPressed()
            }
            dialog.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The mutation runs on the Default dispatcher. Its response passes through throwIfHasErrors,
     * and anything thrown reaches the catch in onSubmitPetWeight.
     */
    private suspend fun createPet(input: CreatePetInput): Response<CreatePetMutation.Data> {
        return withContext(Dispatchers.Default) {
            val call = Apollo.client.mutate(CreatePetMutation(input))
            call.await().throwIfHasErrors()
        }
    }
}
