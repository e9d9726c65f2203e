/*
 * Shows one pet's profile on top of the shared base profile screen, loading the pet through a view
 * model keyed by the petId argument and redrawing every field each time the observed profile
 * emits. Edit, add-collar and photo taps go to an optional Listener, and are silently dropped when
 * none is set. The Instagram row is the exception: it either opens the pet's Instagram page or
 * starts image selection itself. Profile editing is allowed only when the current user's household
 * role for this pet is OWNER.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.elbedor.fi.extensions.kgToLbs
import com.elbedor.fi.extensions.pluralSuffix
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.utils.Age
import com.elbedor.fi.utils.ImageUtils
import com.elbedor.fi.viewmodel.PetProfileViewModel
import com.elbedor.fi.viewmodel.PetProfileViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import java.util.Calendar
import kotlin.math.roundToInt

class PetProfileFragment : BasePetProfileFragment() {

    @Arg
    override val petId: String by argExtra()

    @Arg
    val withToolbar: Boolean by argExtra()

    /**
     * The factory is lazy, so petId, which comes from the arguments, is read only when the view
     * model is first requested rather than when the fragment is constructed.
     */
    private val viewModelFactory by lazy { PetProfileViewModelFactory(petId) }
    private val viewModel: PetProfileViewModel by viewModels { viewModelFactory }

    override val allowEditPhotos = true
    override val allowFollow = false

    var listener: Listener? = null

    // region Fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.visibility = if (withToolbar) View.VISIBLE else View.GONE
        editProfileButton?.setOnClickListener {
            // Needs the profile to have emitted before the tap; before that, the !! throws.
            listener?.onRequestEditProfile(viewModel.profile.value!!)
        }

        // Tied to the view lifecycle, so updates stop once the view is destroyed; each emission
        // rebuilds all fields below.
        viewModel.profile.observe(viewLifecycleOwner) {
            setUpdatedPet(it)
        }
    }

    // endregion

    // region Interfaces

    interface Listener {
        fun onRequestEditProfile(pet: PetModel)
        fun onRequestAddCollar(pet: PetModel)
        fun onRequestViewPhoto(photoId: String)
    }

    // endregion

    // region BasePetProfileFragment

    override val allowEditProfile
        get() = householdManager.householdForPetWithId(petId)?.role == UserHouseholdRole.OWNER

    /**
     * Photo taps are only forwarded; nothing happens here if no listener is attached.
     */
    override fun onPetPhotoSelected(photoId: String) {
        listener?.onRequestViewPhoto(photoId)
    }

    // endregion

    // region Companion

    companion object {
        val TAG: String = "PetProfileFragment"
    }

    // endregion

    private fun setUpdatedPet(pet: PetModel) {
        toolbar.titleTextView.text = pet.name
        toolbar.subtitleTextView.visibility = View.VISIBLE
        toolbar.subtitleTextView.text = pet.fiHandle?.let { "@$it" }

        addCollarSection?.visibility = if (pet.device == null) View.VISIBLE else View.GONE
        // The click listener is replaced on every update, so it always passes the most recently
        // observed pet.
        addCollarButton?.setOnClickListener { listener?.onRequestAddCollar(pet) }

        breedView.value = pet.breed.name
        // The kgToLbs result is rounded to the nearest whole number; roundToInt rounds halves up,
        // so 22.5 shows as 23.
        weightView.value = pet.weight.kgToLbs().roundToInt().toString()

        val cityState = pet.homeCityState

        if (cityState == null) {
            locationLayout.visibility = View.GONE
        } else {
            locationLayout.visibility = View.VISIBLE
            locationView.text = cityState
        }

        // Missing month or day of birth falls back to the first one
        val birthCal = Calendar.getInstance()
        birthCal.set(Calendar.YEAR, pet.yearOfBirth)
        // Calendar months are zero-based, so a stored month of 3 (March) becomes 2.
        birthCal.set(Calendar.MONTH, (pet.monthOfBirth ?: 1) - 1)
        birthCal.set(Calendar.DAY_OF_MONTH, pet.dayOfBirth ?: 1)
        val birthday = birthCal.time
        val age = Age.fromDate(birthday)

        // Pets younger than one year show no years field at all.
        if (age.years > 0) {
            yearsView.visibility = View.VISIBLE
            yearsView.value = "${age.years}"
            yearsView.unit = "yr${age.years.pluralSuffix()}"
        } else {
            yearsView.visibility = View.GONE
        }

        // Months appear only when a real birth month exists, because the January fallback would
        // produce a misleading month count; a count of zero also leaves the field empty.
        if (pet.monthOfBirth != null) {
            monthsView.value = if (age.months > 0) "${age.months}" else null
            monthsView.unit = if (age.months > 0) "mo${age.months.pluralSuffix()}" else null
        } else {
            monthsView.value = null
            monthsView.unit = null
        }

        // With a handle, the row links to that Instagram profile; without one, it becomes a prompt
        // that starts Instagram image selection for this pet.
        pet.instagramHandle?.let { instagramHandle ->
            instagramView.value = instagramHandle
            instagramView.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/$instagramHandle"))
                startActivity(intent)
            }
        } ?: run {
            instagramView.value = "Connect to Instagram"
            instagramView.setOnClickListener {
                ImageUtils.selectImage(
                    this@PetProfileFragment,
                    petId,
                    ImageUtils.ImageSelectionSource.Instagram()
                )
            }
        }
    }
}
