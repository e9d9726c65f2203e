/*
 * Hosts a pet profile editor as a stack of fragments: the root edit screen plus gender, mix, breed
 * and birthday sub-screens pushed on top of it. Each sub-screen reports back through its listener,
 * and the activity copies the edit fragment's current pet with the changed field, hands it back
 * through setUpdatedPet and pops the stack. The pet argument is kept current through onPetUpdated
 * and refreshPet. Backing out of the root returns that pet as the result, while a deletion returns
 * the deleted pet instead.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.EditPetProfileFragment
import com.elbedor.fi.fragment.EditPetProfileFragmentStarter
import com.elbedor.fi.fragment.PetBirthdayFragment
import com.elbedor.fi.fragment.PetBirthdayFragmentStarter
import com.elbedor.fi.fragment.PetBreedFragment
import com.elbedor.fi.fragment.PetBreedFragmentStarter
import com.elbedor.fi.fragment.PetGenderFragment
import com.elbedor.fi.fragment.PetGenderFragmentStarter
import com.elbedor.fi.fragment.PetMixFragment
import com.elbedor.fi.fragment.PetMixFragmentStarter
import com.elbedor.fi.graphql.UserPetProfileQuery
import com.elbedor.fi.graphql.type.Gender
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.BreedModel
import com.elbedor.fi.model.PetModel
import com.marcinmoskala.activitystarter.argExtra
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@MakeActivityStarter(includeStartForResult = true)
class EditPetProfileActivity :
    FragmentContainerActivity(),
    EditPetProfileFragment.Listener,
    PetGenderFragment.Listener,
    PetMixFragment.Listener,
    PetBreedFragment.Listener,
    PetBirthdayFragment.Listener
{
    companion object {
        val TAG = EditPetProfileActivity::class.java.simpleName
    }

    @get:Arg
    var pet: PetModel by argExtra()

    // Assigned only in onAttachFragment, so any callback that reads it before the root edit
    // fragment attaches throws.
    private lateinit var editPetProfileFragment: EditPetProfileFragment

    // The getter builds a new fragment from the current pet on every read.
    override val rootFragment: Fragment
        get() = EditPetProfileFragmentStarter.newInstance(pet)

    override var canGoBackFromRootFragment: Boolean = true

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Every hosted fragment gets this activity as its listener. The root is also cached so
        // that later steps can read and replace its pet.
        when (fragment) {
            is EditPetProfileFragment -> {
                editPetProfileFragment = fragment
                fragment.listener = this
            }
            is PetGenderFragment -> {
                fragment.listener = this
            }
            is PetMixFragment -> {
                fragment.listener = this
            }
            is PetBreedFragment -> {
                fragment.listener = this
            }
            is PetBirthdayFragment -> {
                fragment.listener = this
            }
        }
    }

    override fun onGenderSelected() {
        val f = PetGenderFragmentStarter.newInstance(pet.name)
        pushFragment(f)
    }

    override fun onBreedSelected() {
        val f = PetMixFragmentStarter.newInstance()
        pushFragment(f)
    }

    override fun onSubmitPetMix(isPurebred: Boolean) {
        // The purebred flag is stored on the edit screen right away, before any breed is picked,
        // and is also passed to the breed screen.
        val updatedPet = editPetProfileFragment.pet.copy(isPurebred = isPurebred)
        editPetProfileFragment.setUpdatedPet(updatedPet)
        val f = PetBreedFragmentStarter.newInstance(isPurebred)
        pushFragment(f)
    }

    override fun onBirthdaySelected() {
        val yearOfBirth = editPetProfileFragment.pet.yearOfBirth
        // The fullest starter that the stored date allows is chosen. For example, month 3 with a
        // null day uses the year-and-month starter, and a null month uses the year-only starter
        // even if a day is set.
        val f = editPetProfileFragment.pet.monthOfBirth?.let { monthOfBirth ->
            editPetProfileFragment.pet.dayOfBirth?.let { dayOfBirth ->
                PetBirthdayFragmentStarter.newInstance(yearOfBirth, monthOfBirth, dayOfBirth)
            } ?: PetBirthdayFragmentStarter.newInstance(yearOfBirth, monthOfBirth)
        } ?: PetBirthdayFragmentStarter.newInstance(yearOfBirth)
        pushFragment(f)
    }

    override fun onSubmitPetBirthday(year: Int, month: Int?, day: Int?) {
        val updatedPet = editPetProfileFragment.pet.copy(
            yearOfBirth = year,
            monthOfBirth = month,
            dayOfBirth = day,
        )
        editPetProfileFragment.setUpdatedPet(updatedPet)
        popFragment()
    }

    override fun onSubmitPetGender(gender: Gender) {
        val updatedPet = editPetProfileFragment.pet.copy(gender = gender)
        editPetProfileFragment.setUpdatedPet(updatedPet)
        popFragment()
    }

    override fun onSubmitPetBreed(breed: BreedModel) {
        val updatedPet = editPetProfileFragment.pet.copy(breed = breed)
        editPetProfileFragment.setUpdatedPet(updatedPet)
        // Pop both the breed screen and the mix screen before it
        popFragment()
        popFragment()
    }

    // Keeps the pet argument current, so backing out of the root returns the latest edits and
    // refreshPet queries the same id.
    override fun onPetUpdated(updatedPet: PetModel) {
        pet = updatedPet
    }

    override fun onPetDeleted(deletedPet: PetModel) {
        val intent = Intent()
        intent.putExtra(BundleKey.DELETED_PET, deletedPet as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onInvalidatePet() = refreshPet()

    override fun onBackPressed() {
        // Only a back press on the root screen finishes with a result; on a sub-screen, the
        // superclass handles the press instead.
        if (topFragment is EditPetProfileFragment) {
            val intent = Intent()
            val extras = Bundle()
            intent.putExtra(BundleKey.UPDATED_PET, pet as Serializable)
            intent.putExtras(extras)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun refreshPet() {
        launch {
            try {
                val petResponse = getPet()
                // A response without a profile leaves the pet unchanged and logs nothing.
                val profile = petResponse.data?.pet?.fragments?.petProfile ?: return@launch
                val updatedPet = PetModel.fromPetProfile(profile).also {
                    pet = it
                }
                // Unlike the other callers, this one passes false as the second argument.
                editPetProfileFragment.setUpdatedPet(updatedPet, false)
            } catch (ex: Exception) {
                FiLogger.e(TAG, "Failed to reload pet profile", ex)
            }
        }
    }

    // Runs the query on the Default dispatcher and returns whatever throwIfHasErrors yields for
    // the response.
    private suspend fun getPet() =
        withContext(Dispatchers.Default) {
            // Uses the id of the current pet argument, which onPetUpdated and refreshPet keep up
            // to date.
            val query = UserPetProfileQuery(pet.id)
            val dataClientCall = Apollo.client.query(query)
            val response = dataClientCall.await()
            response.throwIfHasErrors()
        }
}
