/*
 * Shows another pet's profile by id with editing turned off, filling the inherited views from the
 * view model's profile LiveData each time it emits. Each emission runs setUpdatedPet, which
 * redraws every field and rebinds the follow button, so its click handler always uses the latest
 * follow status. Follow, unfollow, block and unblock actions are tracked with Segment first and
 * then sent to the view model. Those actions do not change any view directly; the screen shows the
 * new state only when the profile emits again.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.core.text.bold
import androidx.core.text.toSpanned
import androidx.fragment.app.viewModels
import com.elbedor.fi.activity.PublicPetPhotosListActivityStarter
import com.elbedor.fi.extensions.kgToLbs
import com.elbedor.fi.extensions.pluralSuffix
import com.elbedor.fi.graphql.type.FollowStatus
import com.elbedor.fi.model.PublicPetModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Age
import com.elbedor.fi.view.BottomSheetOptionsDialog
import com.elbedor.fi.viewmodel.PublicPetProfileViewModel
import com.elbedor.fi.viewmodel.PublicPetProfileViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import java.util.Calendar
import kotlin.math.roundToInt

class PublicPetProfileFragment : BasePetProfileFragment() {

    @Arg override val petId: String by argExtra()

    override val allowEditProfile: Boolean = false
    override val allowFollow: Boolean
        get() = householdManager.allPets.find { it.id == petId } == null
    override val allowEditPhotos: Boolean = false

    /**
     * The lazy delegate waits to read petId until the view model is first requested, which happens
     * after the fragment has its arguments.
     */
    private val viewModelFactory by lazy { PublicPetProfileViewModelFactory(petId) }
    private val viewModel by viewModels<PublicPetProfileViewModel> { viewModelFactory }

    override fun onPetPhotoSelected(photoId: String) {
        PublicPetPhotosListActivityStarter.start(requireContext(), petId, photoId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is tied to the view's lifecycle, so updates stop when the view is destroyed
        // even if the fragment lives on.
        viewModel.profile.observe(viewLifecycleOwner) {
            setUpdatedPet(it)
        }
    }

    private fun setUpdatedPet(pet: PublicPetModel) {
        toolbar.titleTextView.text = pet.name
        toolbar.subtitleTextView.visibility = View.VISIBLE
        // With no handle, the subtitle stays visible but its text is null.
        toolbar.subtitleTextView.text = pet.fiHandle?.let { "@${it}" }
        breedView.value = pet.breed.name
        // Weight is stored in kilograms and shown as whole pounds, rounded to the nearest one, so
        // 22.4 shows as "22".
        weightView.value = pet.weight.kgToLbs().roundToInt().toString()

        val location = pet.homeCityState
        if (location == null) {
            locationLayout.visibility = View.GONE
        } else {
            locationLayout.visibility = View.VISIBLE
            locationView.text = location
        }

        followButton?.status = pet.followStatus
        moreFollowOptionsButton?.setOnClickListener {
            showMoreFollowOptions()
        }

        // A blocked pet's follow button gets its listener cleared, so a tap does nothing;
        // unblocking is only possible from the options sheet.
        if (pet.followStatus != FollowStatus.BLOCKED) {
            followButton?.setOnClickListener {
                // The status is read from the pet captured by this emission, and the listener is
                // replaced on every emission.
                val followed = pet.followStatus == FollowStatus.FOLLOWED
                track(
                    Segment.analytics,
                    if (followed) SocialEvent.PetUnfollowed else SocialEvent.PetFollowed,
                    SocialComponent.PetProfile
                )
                viewModel.setPetFollowed(!followed)
            }
        } else {
            followButton?.setOnClickListener(null)
        }

        // A missing month or day falls back to January or the 1st, and the month is reduced by one
        // because Calendar months start at zero (3 becomes index 2, March). The time of day stays
        // at the current time.
        val birthday = Calendar.getInstance().apply {
            set(Calendar.YEAR, pet.yearOfBirth)
            set(Calendar.MONTH, (pet.monthOfBirth ?: 1) - 1)
            set(Calendar.DATE, pet.dayOfBirth ?: 1)
        }.time

        val age = Age.fromDate(birthday)
        // The years cell is hidden for pets younger than one year.
        if (age.years > 0) {
            yearsView.visibility = View.VISIBLE
            yearsView.value = age.years.toString()
            yearsView.unit = "yr${age.years.pluralSuffix()}"
        } else {
            yearsView.visibility = View.GONE
        }

        // Months are shown only when the birth month is known; a count of zero clears both the
        // value and the unit instead of showing "0".
        if (pet.monthOfBirth != null) {
            monthsView.value = if (age.months > 0) age.months.toString() else null
            monthsView.unit = if (age.months > 0) "mo${age.months.pluralSuffix()}" else null
        } else {
            monthsView.value = null
            monthsView.unit = null
        }

        val instagram = pet.instagramHandle
        if (instagram != null) {
            instagramSection.visibility = View.VISIBLE
            instagramView.value = instagram
            instagramView.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/$instagram")))
            }
        } else {
            instagramSection.visibility = View.GONE
        }
    }

    private fun showMoreFollowOptions() {
        // If the profile has not loaded yet, nothing happens.
        val public = viewModel.profile.value ?: return

        // A blocked pet offers only an unblock option; any other status offers a follow toggle and
        // a block option.
        val options = if (public.followStatus == FollowStatus.BLOCKED) {
            listOf(
                BottomSheetOptionsDialog.Option(
                    text = SpannableStringBuilder().bold { append("Unblock ") }.append(public.name).toSpanned(),
                    subtext = "They will be able to see your photos again."
                ) {
                    track(Segment.analytics, SocialEvent.PetUnblocked, SocialComponent.PetProfile)
                    viewModel.setPetBlocked(false)
                    it.dismiss()
                }
            )
        } else {
            // The status is read once when the sheet opens, so each option's label and action
            // match even if the profile changes while the sheet is shown.
            val followed = public.followStatus == FollowStatus.FOLLOWED

            listOf(
                BottomSheetOptionsDialog.Option(
                    text = SpannableStringBuilder()
                        .bold { append(if (followed) "Unfollow " else "Follow ") }
                        .append(public.name)
                        .toSpanned(),
                    subtext = if (followed) {
                        "You will no longer see their photos in your feed."
                    } else {
                        "You will see their photos in your feed."
                    }
                ) {
                    track(
                        Segment.analytics,
                        if (followed) SocialEvent.PetUnfollowed else SocialEvent.PetFollowed,
                        SocialComponent.PetProfile
                    )
                    viewModel.setPetFollowed(!followed)
                    it.dismiss()
                },
                BottomSheetOptionsDialog.Option(
                    text = SpannableStringBuilder()
                        .bold { append("Block ") }
                        .append(public.name)
                        .toSpanned(),
                    subtext = "They will not be able to see your profile and photos."
                ) {
                    track(Segment.analytics, SocialEvent.PetBlocked, SocialComponent.PetProfile)
                    viewModel.setPetBlocked(true)
                    it.dismiss()
                }
            )
        }

        BottomSheetOptionsDialog(requireContext(), options = options).show()
    }
}
